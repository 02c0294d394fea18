/*
 * All instances built without an explicit renderer share one lazily created ShapeRenderer. draw
 * switches between the batch and that renderer, since only one may be drawing at a time, and
 * leaves the depth buffer cleared to 0 with a less-or-equal test for whatever draws next.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

/**
 * Clips its children to a circle by writing the circle into the depth buffer
 * and drawing the children with an equal depth test.
 */
public class CircleMask extends WidgetGroup {

    private static ShapeRenderer sharedRenderer;

    private static ShapeRenderer getSharedRenderer() {
        if (sharedRenderer == null) {
            sharedRenderer = new ShapeRenderer();
        }
        return sharedRenderer;
    }

    private final ShapeRenderer renderer;

    public CircleMask() {
        this(getSharedRenderer(), null);
    }

    public CircleMask(Actor actor) {
        this(getSharedRenderer(), actor);
    }

    public CircleMask(ShapeRenderer renderer, Actor actor) {
        this.renderer = renderer;
        if (actor != null) {
            this.addActor(actor);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Layout runs first so the circle size and the children's positions are current.
        validate();

        batch.end();

        // Depth is reset to 1 everywhere; with colour writes off, the filled circle writes only
        // its depth of 0 into the pixels it covers, and those are the pixels that pass the equal
        // test for children drawn at the same depth.
        Gdx.gl.glClearDepthf(1f);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_LESS);
        Gdx.gl.glDepthMask(true);
        Gdx.gl.glColorMask(false, false, false, false);

        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(1f, 1f, 1f, 1f);

        float radius = Math.min(getWidth(), getHeight()) / 2;

        // The circle is centred in the bounds, and its diameter is the smaller side; segments
        // scale with size, e.g. a 100 by 80 mask gives radius 40 and 10 segments, never fewer than
        // 1.
        renderer.circle(getX() + getWidth() / 2, getY() + getHeight() / 2,
                radius, Math.max(1, (int) (radius / 4)));
        renderer.end();

        batch.begin();

        Gdx.gl.glColorMask(true, true, true, true);
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthFunc(GL20.GL_EQUAL);

        super.draw(batch, parentAlpha);

        // Flushing while GL_EQUAL is still set makes the batched children clip before the depth
        // state changes.
        batch.flush();

        // Clearing to 0 with LEQUAL lets later drawing at depth 0 pass everywhere while the depth
        // test stays enabled.
        Gdx.gl.glClearDepthf(0f);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl.glDepthFunc(GL20.GL_LEQUAL);
    }

}
