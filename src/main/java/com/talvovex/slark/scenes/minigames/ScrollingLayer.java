/*
 * Draws one background texture as a window that moves with a camera, giving a parallax effect. The
 * constructor sets the texture's wrap mode so that region coordinates past the texture edge repeat
 * on the axes marked repeatable. Each draw method then takes a source origin from the camera
 * position times the speed and draws at the view's lower-left corner plus the offset. setCamera
 * must be called before any draw method, since each one reads the camera first.
 */
package com.talvovex.slark.scenes.minigames;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ScrollingLayer {
	Texture texture;
	float speed;
	boolean repeatX;
	boolean repeatY;
	float offsetX = 0;
	float offsetY = 0;
	float scaleY = 1;
	float scaleX = 1;
	TextureRegion region;
	Camera camera;
	
	public ScrollingLayer(Texture texture, float speed, boolean repeatX, boolean repeatY) {
		this.texture = texture;
		this.speed = speed;
		this.repeatX = repeatX;
		this.repeatY = repeatY;
		
		// Repeat wrap is what lets a region run past the texture edge and tile; the non-repeating
		// axis uses the texture's own size in the draw methods instead.
		texture.setWrap(repeatX ? TextureWrap.Repeat : TextureWrap.ClampToEdge, repeatY ? TextureWrap.Repeat : TextureWrap.ClampToEdge);
		region = new TextureRegion(texture);
	}
	public void moveUp(){
		offsetY+=10;
	}
	/**
	 * Scale sets how many texels the region spans, and the batch draws the region at that same
	 * size, so zooming in by 0.1 shrinks the covered area rather than magnifying the image.
	 */
	public void zoomIn(){
		scaleY-=0.1f;
		scaleX-=0.1f;
	}
	public void zoomOut(){
		scaleY+=0.1f;
		scaleX+=0.1f;
	}
	public void release(){
		texture.dispose();
		camera = null;
		texture = null;
		region.getTexture().dispose();
	}
	/**
	 * The source origin is the camera position times speed, wrapped to the texture size: x 1000 at
	 * speed 0.1 gives 100, which stays 100 on a 512-wide texture.
	 */
	public void drawScrolled(SpriteBatch spriteBatch) {
		int x = (int) (camera.position.x * speed);
		int y = (int) (camera.position.y * speed);
		
		// Java's remainder keeps the sign, so a camera left of zero gives a negative origin;
		// drawTiled shifts it into range, while this method leaves it to the texture wrap.
		region.setRegionX(x%texture.getWidth());
		region.setRegionY(y%texture.getHeight());
		region.setRegionWidth((int)((repeatX ? camera.viewportWidth : texture.getWidth()) * scaleX));
		region.setRegionHeight((int)((repeatY ? camera.viewportHeight : texture.getHeight()) * scaleY));
		// The lower-left corner of the view is the camera centre minus half the viewport, so the
		// layer stays fixed on screen while only its texture coordinates move.
		spriteBatch.draw(region, camera.position.x - camera.viewportWidth / 2 + offsetX, camera.position.y - camera.viewportHeight / 2 + offsetY);
	}
	/**
	 * Same as drawScrolled except that the vertical origin ignores speed and runs opposite to the
	 * camera at full rate: camera y 280 gives -280 before the remainder.
	 */
	public void drawHorizontal(SpriteBatch batch){
		int x = (int) (camera.position.x * speed);
		int y = (int) (camera.position.y * -1f);
		
		region.setRegionX(x%texture.getWidth());
		region.setRegionY(y%texture.getHeight());
		region.setRegionWidth((int)((repeatX ? camera.viewportWidth : texture.getWidth()) * scaleX));
		region.setRegionHeight((int)((repeatY ? camera.viewportHeight : texture.getHeight()) * scaleY));
		batch.draw(region, camera.position.x - camera.viewportWidth / 2 + offsetX, camera.position.y - camera.viewportHeight / 2 + offsetY);
	}
	public void drawStretched(SpriteBatch batch){
		// Horizontal scroll runs four times faster than in drawScrolled, to match the region below
		// that is four viewports wide.
		int x = (int) (camera.position.x * speed * 4);
		int y = (int) (camera.position.y * -1f);
		
		region.setRegionX(x%texture.getWidth());
		region.setRegionY(y%texture.getHeight());
		region.setRegionWidth(repeatX ? 4 * (int)((camera.viewportWidth) * scaleX)  : (int)(texture.getWidth() * scaleX) );
		region.setRegionHeight((int)((repeatY ? camera.viewportHeight : texture.getHeight()) * scaleY));
		// Unlike the other draw methods, width and height here are fixed world sizes, so the
		// region is squeezed or stretched to them whatever its texel size.
		batch.draw(region, camera.position.x - camera.viewportWidth / 2 + offsetX, camera.position.y - camera.viewportHeight / 2 + offsetY,
				
				1365f,
				527f
				);
	}
	/**Tiling not autotextured**/
	public void drawTiled(SpriteBatch spriteBatch) {
		// Draws straight from the texture with source coordinates and leaves the shared region
		// untouched.
		Texture drawedTexture = region.getTexture();
		
		int regionX = (int) (camera.position.x * speed) % drawedTexture.getWidth();
		int regionY = (int) (camera.position.y * speed) % drawedTexture.getHeight();
		
		// Negative remainders are shifted into range: camera x -300 at speed 1 on a 512-wide
		// texture gives -300, then 212.
		if(regionX < 0){
			regionX+=drawedTexture.getWidth();
		}
		if(regionY < 0){
			regionY+=drawedTexture.getHeight();
		}
		
		// Only repeating axes are scaled; a clamped axis draws the full texture once.
		int width = (int) (repeatX ? (camera.viewportWidth) * scaleX : drawedTexture.getWidth());
		int height = (int) (repeatY ? (camera.viewportHeight) * scaleY : drawedTexture.getHeight());
		
		spriteBatch.draw(drawedTexture, camera.position.x - camera.viewportWidth / 2 + offsetX, camera.position.y - camera.viewportHeight / 2 + offsetY, regionX, regionY, width, height);
	}

	public void setCamera(Camera scrollingCam) {
		camera = scrollingCam;
	}
	public void setOffset(float left, float top) {
		offsetX = left;
		offsetY = top;
	}
	/**
	 * The arguments are vertical first, then horizontal.
	 */
	public void setScale(float sy, float sx){
		scaleY = sy;
		scaleX = sx;
	}
}
