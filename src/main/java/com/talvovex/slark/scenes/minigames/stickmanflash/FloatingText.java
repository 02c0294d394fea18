/*
 * Shows a short piece of coloured text that drifts upward and fades out. The font and owning scene
 * come from StickFightScene2.INSTANCE at construction, so that scene must already exist. Callers
 * pick a colour with one of the set* methods, place the text with jitterPosition and set it with
 * setText. Each frame they call fade and then render. fade lowers the alpha shared with render,
 * and once it reaches zero the text removes itself from the scene.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class FloatingText {
    private BitmapFont font;
    private String text;

    /**
     * Opacity that goes from 1 down to 0. render also uses it to decide how far the text has
     * risen.
     */
    private float alpha;
    private StickFightScene2 scene;
    private float colorR;
    private float colorG;
    private float colorB;
    private Vector2 position = new Vector2();

    public FloatingText() {
        initialize();
    }

    private void initialize() {
        resetAlpha();
        font = StickFightScene2.INSTANCE.getHudFont();
        scene = StickFightScene2.INSTANCE;
    }

    public void setOrange() {
        colorR = 1.0F;
        // 0.7529412 is 192/255, so this gives a yellow-orange.
        colorG = 0.7529412F;
        colorB = 0.0F;
    }

    public void setGreen() {
        colorR = 0.0F;
        colorG = 1.0F;
        colorB = 0.0F;
    }

    /**
     * Each axis gets its own random offset in [-20, 20], which keeps texts spawned at the same
     * point from stacking exactly.
     */
    public void jitterPosition(float x, float y) {
        position.x = x + MathUtils.random(-20.0F, 20.0F);
        position.y = y + MathUtils.random(-20.0F, 20.0F);
    }

    public void setRed() {
        colorR = 1.0F;
        colorG = 0.0F;
        colorB = 0.0F;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWhite() {
        colorR = 1.0F;
        colorG = 1.0F;
        colorB = 1.0F;
    }

    /**
     * Draws with the default shader and standard alpha blending (GL_SRC_ALPHA,
     * GL_ONE_MINUS_SRC_ALPHA). The text rises as it fades: at alpha 0.5 it sits 50 units above its
     * start.
     */
    public void render(OrthographicCamera camera, Batch batch) {
        batch.setShader(null);
        batch.begin();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        Color color = font.getColor();
        color.r = colorR;
        color.g = colorG;
        color.b = colorB;
        // Sets RGB together with the current alpha, so the shared font colour is overwritten on
        // every render call.
        font.setColor(colorR, colorG, colorB, alpha);
        font.draw(batch, text, position.x, position.y + (100) * (1.0F - alpha));
        batch.end();
    }

    public void resetAlpha() {
        alpha = 1.0F;
    }

    /**
     * Alpha falls by delta on each call, so starting from 1.0 the text lasts until the deltas add
     * up to 1.0. After that the scene is asked to remove it.
     */
    public void fade(float delta) {
        alpha -= delta;
        if (alpha <= 0.0F) scene.removeText(this);
    }

    public void onFinished() {
    }
}
