/*
 * renderOutline draws the target once into a new frame buffer and shows that buffer's texture as
 * this image's drawable; act then keeps the image margin units left of and below the target so the
 * glow surrounds it. The target's position and colour are changed during rendering and restored
 * afterwards. The frame buffer belongs to this image: dispose frees it, and the next renderOutline
 * replaces it.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;

/**
 * Image showing a glow around a target actor, rendered by drawing the target
 * in a circle of offsets into a frame buffer.
 */
public class GlowImage extends Image implements Disposable {

    protected Actor target;
    protected float margin;
    protected Color color;
    protected FrameBuffer buffer;
    private TextureRegionDrawable region;

    public GlowImage(float margin, Color color, Actor target) {
        super();
        this.margin = margin;
        // Copied, so later changes to the caller's Color do not alter the glow.
        this.color = new Color(color);
        this.target = target;
        this.buffer = null;
    }

    public static GlowImage create(Actor target, float margin, Color color,
            Batch batch) {
        GlowImage glowImage = new GlowImage(margin, color, target);
        glowImage.renderOutline(batch);
        return glowImage;
    }

    public void renderOutline(Batch batch) {

        // init

        if (buffer != null) {
            // Each call builds a new buffer, so the previous one is released first.
            buffer.dispose();
        }
        float oldX = target.getX();
        float oldY = target.getY();
        Color oldColor = new Color(target.getColor());

        // The buffer is the target's size plus margin on every side, e.g. a 100 by 40 target with
        // margin 8 gives 116 by 56.
        int width = Math.round(target.getWidth() + margin * 2);
        int height = Math.round(target.getHeight() + margin * 2);

        // render

        buffer = new FrameBuffer(Pixmap.Format.RGBA4444, width, height, false);
        buffer.begin();

        {
            // The batch's own projection matrix is rewritten to cover the buffer; the y flip makes
            // the buffer texture, which is stored upside down, come out upright when shown as a
            // region.
            Matrix4 matrix = batch.getProjectionMatrix();
            matrix.setToOrtho2D(0, 0, target.getWidth() + margin * 2,
                    target.getHeight() + margin * 2);
            matrix.scl(1f, -1f, 1f);
            // Additive blending lets overlapping copies add up into the glow; the default blend is
            // set back after the loop.
            batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            batch.begin();
            // Eighteen copies at 20 degree steps, each tinted with the glow colour and shifted by
            // margin along a circle around the centred position, so together they reach margin
            // beyond the target's outline.
            for (float i = 0; i < 360; i += 20) {
                target.setColor(color);
                float angle = 3.14f / 180 * i;
                target.setPosition(
                        margin + (float) (Math.sin(angle) * margin), -margin
                                - target.getHeight()
                                - (float) (Math.cos(angle) * margin));
                target.draw(batch, 1f);
            }
            batch.end();
            batch.setBlendFunction(GL20.GL_SRC_ALPHA,
                    GL20.GL_ONE_MINUS_SRC_ALPHA);
        }

        buffer.end();
        buffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        if (region == null) {
            region = new TextureRegionDrawable();
        }
        region.setRegion(new TextureRegion(buffer.getColorBufferTexture()));
        setDrawable(region);
        // pack sizes the image to the buffer texture.
        pack();

        // clean up

        target.setPosition(oldX, oldY);
        target.setColor(oldColor);

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (target != null) {
            setPosition(target.getX() - margin, target.getY() - margin);
        }
    }

    @Override
    public void dispose() {
        if (buffer != null) {
            buffer.dispose();
            buffer = null;
        }
    }

}
