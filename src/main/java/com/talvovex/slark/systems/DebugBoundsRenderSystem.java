/*
 * Draws debug outlines each frame for every entity with a Transform, using a ShapeRenderer in the
 * given camera's projection. Each entity gets a small circle at its position. A HitBox adds a
 * rectangle with four corner colours, and, when the static drawAttachments flag is on, the
 * AnimationComponent area is outlined in yellow. One Rectangle is reused as scratch space for
 * every computed shape.
 */
package com.talvovex.slark.systems;

import com.artemis.Aspect;
import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.annotations.Mapper;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.talvovex.slark.components.AnimationComponent;
import com.talvovex.slark.components.HitBox;
import com.talvovex.slark.components.Transform;

public class DebugBoundsRenderSystem extends EntitySystem {

    // ---------------------------------------
    // State Variables
    // ---------------------------------------

    private static final float LINE_WIDTH = 1.5f;

    /**
     * The flag is static, so it is shared by all instances; it defaults to false and nothing here
     * sets it.
     */
    private static boolean drawAttachments;

    @Mapper private ComponentMapper<Transform> spatialMapper;
    @Mapper private ComponentMapper<HitBox> boundsMapper;
    @Mapper private ComponentMapper<AnimationComponent> shapeMapper;

    /**
     * This is scratch space that is overwritten by each compute call, so it holds only the most
     * recent shape.
     */
    private final Rectangle bounds = new Rectangle();

    private final OrthographicCamera camera;
    private final ShapeRenderer renderer;

    public DebugBoundsRenderSystem(OrthographicCamera camera) {
        super(Aspect.getAspectForAll(Transform.class));
        this.camera = camera;

        renderer = new ShapeRenderer();
    }

    // ---------------------------------------
    // Methods
    // ---------------------------------------

    private static void computeCaptionBounds(Transform spatial, AnimationComponent shape, Rectangle result) {
        // When the entity is flipped, the X offset is measured from the other edge; for example
        // width 20 and offsetX 5 give 15.
        float x = spatial.flipped ? shape.width - shape.offsetX : shape.offsetX;
        result.set(spatial.posX.reveal() - x, spatial.posY.reveal() - shape.offsetY,
                shape.width, shape.height);
    }

    private static void computeHitBounds(Transform spatial, HitBox bounds, Rectangle result) {

        // Width and height are treated as half extents around the mirrored box origin; for example
        // posX 100, x 0 and width 8 give a rectangle from 92 that is 16 wide.
        float x = spatial.posX.reveal() + spatial.mirrorX(bounds.x) - bounds.width;
        float y = spatial.posY.reveal() + bounds.y - bounds.height;
        float w = bounds.width * 2;
        float h = bounds.height * 2;

        result.set(x, y, w, h);
    }

    private void drawEntity(Entity e) {
        Transform spatial = spatialMapper.get(e);
        HitBox bounds = boundsMapper.getSafe(e);
        AnimationComponent shape = shapeMapper.getSafe(e);

        renderer.circle(spatial.posX.reveal(), spatial.posY.reveal(), 2);

        if (bounds != null) {
            computeHitBounds(spatial, bounds, this.bounds);
            renderer.rect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height,
                    Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW);
        }

        if (drawAttachments) {
            if (shape != null) {
                computeCaptionBounds(spatial, shape, this.bounds);
                renderer.rect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height,
                        Color.YELLOW, Color.YELLOW, Color.YELLOW, Color.YELLOW);
            }
        }
    }

    // ---------------------------------------
    // Overridden Methods
    // ---------------------------------------

    @Override
    protected boolean checkProcessing() {
        return true;
    }

    @Override
    protected void processEntities(ImmutableBag<Entity> entities) {
        // The line width is raised only for this pass and restored to 1 afterwards, so later GL
        // drawing is unaffected.
        Gdx.gl.glLineWidth(LINE_WIDTH);

        renderer.setProjectionMatrix(camera.combined);
        // Every circle and rect call in drawEntity must fall between this begin and the end below.
        renderer.begin(ShapeRenderer.ShapeType.Line);
        for (int i = 0; entities.size() > i; i++) {
            drawEntity(entities.get(i));
        }

        renderer.end();

        Gdx.gl.glLineWidth(1f);
    }
}
