package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * An Image scaled and aligned inside its bounds, with an optional mask drawn over it across the
 * whole bounds.
 */
public class ScalingImage extends Image {

	private final Drawable mask;

	public ScalingImage(Drawable drawable, Drawable mask, Scaling scaling, int align) {
		super(drawable, scaling, align);
		this.mask = mask;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (mask != null) {
			mask.draw(batch, getX(), getY(), getWidth() * getScaleX(), getHeight() * getScaleY());
		}
	}
}
