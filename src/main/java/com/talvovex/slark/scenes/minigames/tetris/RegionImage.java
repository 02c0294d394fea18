package com.talvovex.slark.scenes.minigames.tetris;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/** Extension of {@link Image} with the option to change the TextureRegion at runtime. **/
public class RegionImage extends Image {
	public RegionImage(TextureRegion region) {
		super(region);
	}

	/** Changes the TextureRegion used by this {@link Image}.
	 * @param newRegion */
	public void setRegion(TextureRegion newRegion) {
		setDrawable(new TextureRegionDrawable(newRegion));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}
}
