package com.talvovex.slark.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

/**
 * Nine-patch drawable drawn with a tint, the nine-patch counterpart of
 * TintedTextureRegionDrawable.
 */
public class TintedNinePatchDrawable extends NinePatchDrawable {

	public TintedNinePatchDrawable(NinePatch patch) {
		super(patch);
	}

	/**
	 * The tint is set on the patch itself, so a patch shared with other drawables is tinted for
	 * them too.
	 */
	public TintedNinePatchDrawable setTintColor(Color color) {
		getPatch().setColor(color);
		return this;
	}
}
