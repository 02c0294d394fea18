package com.talvovex.slark.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Generic drawable class that could drawn with pre define tint
 */
public class TintedTextureRegionDrawable extends TextureRegionDrawable {
	/**
	 * Scratch color reused on every draw to avoid allocation, shared by all instances.
	 */
	private final static Color tempColor = new Color();

	/**
	 * Batch color saved before tinting, restored after drawing.
	 */
	private final static Color previousColor = new Color();

	/**
	 * Tint multiplied into the batch color before drawing.
	 */
	private final Color tint = new Color(Color.WHITE);

	public TintedTextureRegionDrawable(TextureRegion region) {
		super(region);
	}

	/**
	 * Multiplies the batch color by the tint.
	 * 
	 * @param spriteBatch
	 */
	private void applyTint(Batch spriteBatch) {
		// The previous batch color is kept so it can be restored after drawing.
		previousColor.set(spriteBatch.getColor());
		spriteBatch.setColor(tempColor.set(previousColor).mul(tint));
	}

	public void setTint(Color color) {
		// Copies the components, so later changes to the passed color leave the tint unchanged.
		tint.set(color);
	}

	@Override
	public void draw(Batch batch, float x, float y, float width, float height) {
		applyTint(batch);
		super.draw(batch, x, y, width, height);
		batch.setColor(previousColor);
	}

	@Override
	public void draw(Batch batch, float x, float y, float originX,
			float originY, float width, float height, float scaleX,
			float scaleY, float rotation) {
		applyTint(batch);
		super.draw(batch, x, y, originX, originY, width, height, scaleX,
				scaleY, rotation);
		batch.setColor(previousColor);
	}
}
