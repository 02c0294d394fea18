/*
 * Draws a health-style bar as a scene2d Actor. The foreground drawable is filled to currentValue;
 * behind it, the background drawable is drawn to displayValue, which lags behind. After a drop,
 * act waits half a second, then shrinks displayValue toward currentValue every frame, leaving a
 * trailing strip for the lost amount. decreaseValue, increaseValue and setValue clamp to 0..1; a
 * value from setTargetValue takes effect only on the next act after targetUpdatePending is set.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

public class ValueBarActor extends Actor {
    private static final float HOLD_TIME = 0.5f;

    private final NinePatchDrawable foregroundDrawable;
    private final NinePatchDrawable backgroundDrawable;

    float currentValue; // 0f to 1f
    private float targetValue; // Used for external changes
    float displayValue;
    private float holdTimer;

    public boolean targetUpdatePending;
    public boolean highlighted;

    public ValueBarActor() {
        Texture redBar = new Texture(Gdx.files.internal("minigames_runner/stickmanflash/red_square.png"));
        Texture whiteBar = new Texture(Gdx.files.internal("minigames_runner/stickmanflash/white_square.png"));

        // The zero borders make each nine-patch the whole texture stretched to the drawn size. The
        // foreground uses red_square.png and the background uses white_square.png.
        NinePatch card_background_red = new NinePatch(new TextureRegion(whiteBar), 0, 0, 0, 0);
        NinePatch card_background_grey = new NinePatch(new TextureRegion(redBar), 0, 0, 0, 0);

        foregroundDrawable = new NinePatchDrawable(card_background_grey);
        backgroundDrawable = new NinePatchDrawable(card_background_red);

        currentValue = 1f;
        targetValue = 1f;
        displayValue = 1f;
    }

    public void setTargetValue(float value) {
        targetValue = value;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The pending target is applied once and clamped only at zero.
        if (targetUpdatePending) {
            currentValue = targetValue;
            targetUpdatePending = false;
            if (currentValue < 0)
                currentValue = 0f;
        }

        // While highlighted, the trailing strip stays at its current width.
        if (highlighted) {
            return;
        }

        if (displayValue > currentValue) {
            holdTimer += delta;
            if (holdTimer > HOLD_TIME) {
                // The step is per call and not scaled by delta. Example: going from 1.0 to 0.5
                // takes 56 calls after the hold, about 0.93 s at 60 frames per second.
                displayValue -= 0.009000001f;
                // Snapping to currentValue and clearing holdTimer ends the drain, so the next drop
                // waits the full hold again.
                if (displayValue < currentValue) {
                    displayValue = currentValue;
                    holdTimer = 0f;
                }

                if (currentValue < 0) {
                    currentValue = 0f;
                }
            }
        } else {
            // Any frame without a trailing strip restarts the hold.
            holdTimer = 0f;
        }
    }

    public void decreaseValue(float amount) {
        currentValue -= amount;
        if (currentValue < 0) {
            currentValue = 0f;
        }
    }

    public void increaseValue(float amount) {
        currentValue += amount;
        if (currentValue > 1f) {
            currentValue = 1f;
        }
    }

    /**
     * Both values go to full, so no trailing strip shows; targetValue and holdTimer keep their
     * values.
     */
    public void reset() {
        currentValue = 1f;
        displayValue = 1f;

        targetUpdatePending = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float actualWidth = getWidth() * getScaleX();
        float actualHeight = getHeight() * getScaleY();

        float offsetX = getX();
        float offsetY = getY();
        float filledWidth = actualWidth * currentValue;

        float x = getX();
        float y = getY();

        // The copy keeps the original tint, so the foreground draws with it after the background
        // is tinted.
        Color previousColor = new Color(batch.getColor());

        // The white background texture is tinted orange normally and left white while highlighted.
        if (!highlighted) {
            batch.setColor(Color.ORANGE);
        }
        else {
            batch.setColor(Color.WHITE);
        }
        backgroundDrawable.draw(batch, offsetX, offsetY, actualWidth * displayValue, actualHeight);

        batch.setColor(previousColor);
        foregroundDrawable.draw(batch, x, y, filledWidth, actualHeight);
    }

    /**
     * Clamps to 0..1 and leaves displayValue alone, so a drop still shows the trailing strip.
     */
    public void setValue(float value) {
        if (value > 1) {
            value = 1f;
        }
        else if (value < 0) {
            value = 0f;
        }
        currentValue = value;
    }

    /**
     * Frees the two textures loaded in the constructor; draw must not run afterwards.
     */
    public void disposeTextures() {
        backgroundDrawable.getPatch().getTexture().dispose();
        foregroundDrawable.getPatch().getTexture().dispose();
    }
}
