/*
 * Draws an animated Spine skeleton inside a scene2d widget. Its animation state advances on each
 * act, and draw renders it through a shared polygon batch and mesh renderer. setSkeleton builds a
 * fresh AnimationState for each new skeleton and starts the first available preferred animation,
 * and clicking the widget cycles to the next one. The skeleton is scaled so that referenceSize
 * units, 175 by default, fit the widget's smaller side, anchored at its bottom center.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.GameConstants;
import com.talvovex.slark.systems.RenderSystem;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

public class SkeletonWidget extends Widget {

    public static final float DEFAULT_SIZE = 175;

    private static final boolean debugEnabled = false;

    private static final String[] ANIMATION_NAMES = { "walk", "idle",
            "attack", "skill2", "skill3", "skill4" };

    /**
     * One tint shader is shared by every instance; draw sets its color before each tinted render.
     */
    private static final RenderSystem.TintShader tintShader = new RenderSystem.TintShader();

    protected Skeleton             skeleton;
    private SkeletonData           skeletonData;
    protected AnimationState       animationState;
    private int                    animationIndex;
    /**
     * Skeleton units mapped onto the widget's smaller side; smaller values draw the skeleton
     * larger.
     */
    private float                  referenceSize;
    private float                  offsetX;
    private float                  offsetY;
    private boolean                clipEnabled;
    private boolean                flipped;
    private final Matrix4          drawTransform = new Matrix4();
    private final Matrix4          savedTransform = new Matrix4();
    private final Color            tint = new Color();

    /**
     * The renderer is shared from Game rather than owned by this widget.
     */
    private final SkeletonMeshRenderer renderer = Game.skeletonRenderer;

    public SkeletonWidget(final SkeletonData skeletonData) {
        this(new Skeleton(skeletonData));
    }

    public SkeletonWidget(final Skeleton skeleton) {
        setReferenceSize(DEFAULT_SIZE);
        setOffset(0, 0);
        setClip(false);
        setFlipped(false);
        setSkeleton(skeleton);
        initListeners();
    }

    public SkeletonWidget() {
        this((Skeleton) null);
    }

    private void initListeners() {
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                nextAnimation();
            }
        });
    }

    public void clearSkeleton() {
        this.skeleton = null;
        this.skeletonData = null;
        this.animationState = null;
        this.animationIndex = 0;
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        if (skeleton != null) {
            animationState.update(deltaTime);
        }
    }

    public boolean isClipEnabled() {
        return clipEnabled;
    }

    public void playAnimation(String name) {
        playAnimation(name, true);
    }

    /**
     * Needs a skeleton to be set, because animationState is null otherwise.
     */
    public void playAnimation(String name, boolean isLoop) {
        this.animationState.setAnimation(0, name, isLoop);
    }

    @Override
    public void draw(Batch stageBatch, float parentAlpha) {
        validate();

        // With clipping on, a false clipBegin means nothing is visible, so drawing stops before
        // any batch state changes.
        if (skeleton == null || (clipEnabled && !clipBegin()))
            return;

        savedTransform.set(stageBatch.getTransformMatrix());

        drawTransform.set(savedTransform);
        // The skeleton origin goes at the widget's bottom center, shifted by the offset.
        drawTransform.translate(getX() + getWidth() / 2 + offsetX, getY() + offsetY, 0);
        float sx, sy;
        // Uniform scale uses the smaller ratio: a 350 by 175 widget with reference size 175 gives
        // sx 2 and sy 1, so s is 1. Flipping negates only x.
        float s = sx = getWidth() / referenceSize;
        if ((sy = getHeight() / referenceSize) < s) s = sy;
        drawTransform.scl((flipped ? -1 : 1) * s, s, 1);

        // The skeleton needs a polygon batch; swap batches if the stage uses another one
        PolygonSpriteBatch batch = Game.polyBatch;
        if (stageBatch != batch) {
            // The stage batch must end before another batch begins, and the projection is copied
            // so both batches draw in the same space.
            stageBatch.end();
            batch.setProjectionMatrix(stageBatch.getProjectionMatrix());
            batch.begin();
        }

        tint.set(getColor());
        tint.a *= parentAlpha;

        // The shader is skipped when the color times parent alpha is exactly opaque white, which
        // keeps the default shader path.
        boolean useTintShader = !tint.equals(Color.WHITE);

        if (useTintShader) {
            ShaderProgram shader = tintShader;
            batch.setShader(shader);
            tintShader.setColor(tint);
        }

        batch.setTransformMatrix(drawTransform);
        // Position stays at zero because the transform matrix carries the placement.
        skeleton.setX(0);
        skeleton.setY(0);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        batch.setTransformMatrix(savedTransform);

        if (useTintShader) {
            batch.setShader(null);
        }

        // Standard alpha blending is restored before control returns to the stage batch.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        if (stageBatch != batch) {
            batch.end();
            stageBatch.begin();
        }

        if (clipEnabled) clipEnd();
    }

    public void nextAnimation() {
        if (skeleton != null) {
            // Try the preferred names in turn, at most once per preferred name
            Array<Animation> as = skeletonData.getAnimations();
            for (int i = ANIMATION_NAMES.length; i > 0; i--) {
                // Example with 6 names and index 4: it tries skill3, then skill4, then wraps to
                // walk. If none exist after 6 tries, the index ends where it started modulo 6 and
                // the current animation keeps playing.
                animationIndex %= ANIMATION_NAMES.length;
                Animation animation = skeletonData.findAnimation(ANIMATION_NAMES[animationIndex]);
                animationIndex++;
                if (animation != null) {
                    animationState.setAnimation(0, animation, true);
                    // With a zero mix time, the new animation starts from the setup pose instead
                    // of blending from the old one.
                    if (GameConstants.debugTimer == 0) {
                        skeleton.setToSetupPose();
                    }
                    break;
                }
            }
        }
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public AnimationState getAnimationState() {
        return animationState;
    }

    public void setReferenceSize(float value) {
        this.referenceSize = value;
    }

    public void setInverseScale(float inverseScale) {
        // Example: an inverse scale of 2 gives a reference size of 87.5, which draws the skeleton
        // twice as large as the default.
        this.referenceSize = DEFAULT_SIZE / inverseScale;
    }

    public void setSkeletonData(SkeletonData sd) {
        // The same data is a no-op; otherwise a new Skeleton is built, so pose and animation
        // restart.
        if (skeletonData == sd) return;
        setSkeleton(sd != null ? new Skeleton(sd) : null);
    }

    public void setTimeScale(float timeScale) {
        if (this.skeleton != null) {
            animationState.setTimeScale(timeScale);
        }
    }

    public void setClip(boolean clip) {
        this.clipEnabled = clip;
    }

    public void setSkeleton(Skeleton skeleton) {
        // The identity check keeps the running animation when the same skeleton is set again.
        if (this.skeleton == skeleton) return;
        if (skeleton != null) {
            this.skeleton = skeleton;
            skeletonData = skeleton.getData();
            AnimationStateData stateData = new AnimationStateData(skeletonData);
            // The default crossfade between animations uses GameConstants.debugTimer as its mix
            // duration.
            stateData.setDefaultMix(GameConstants.debugTimer);
            animationState = new AnimationState(stateData);
            animationIndex = 0;
            nextAnimation();
        } else {
            clearSkeleton();
        }
    }

}
