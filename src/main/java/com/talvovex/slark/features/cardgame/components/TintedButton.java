/*
 * A button that shows one texture region, drawn through a tintable drawable. The tint is
 * recomputed on every draw: dark gray while pressed, light gray when disabled, white otherwise.
 * Pressed is checked first, so it wins over disabled.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.slark.utils.TintedTextureRegionDrawable;

public class TintedButton extends Button {

    TintedTextureRegionDrawable tintable;
    Image image;

    public TintedButton(TextureRegion textureRegion, ButtonStyle buttonStyle) {
        super(buttonStyle);
        // The image draws through this drawable, so tint changes made in draw show on the image.
        tintable = new TintedTextureRegionDrawable(textureRegion);
        image = new Image(tintable);
        image.setOrigin(Align.center);
        image.setScaling(Scaling.fit);
        add(image).expand().center().fill();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The tint is set before super.draw so this frame's image reflects the current state.
        if (isPressed()) tintable.setTint(Color.DARK_GRAY);
        else if (isDisabled()) tintable.setTint(Color.LIGHT_GRAY);
        else tintable.setTint(Color.WHITE);
        super.draw(batch, parentAlpha);
    }

}
