/*
 * Base state and helpers for a Spine-animated fighter: position, velocity and gravity vectors, the
 * skeleton and its AnimationState, and timers. The play methods restart the skeleton from its
 * setup pose before setting a clip. The knockback helpers turn an attacker's position relative to
 * this fighter into a launch velocity. skeletonContainer and animationController must be assigned
 * before any method that uses them. Each instance also builds a flash shader that can brighten
 * drawn sprites.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SecureFloat;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;

public class StickFighter {

    public Vector2 position = new Vector2(0, 0);
    protected Vector2 velocity = new Vector2(0, 0);

    protected String currentAnimation;
    protected Skeleton skeletonContainer;
    protected SkeletonRenderer skeletonRenderer;
    protected AnimationState animationController;

    /**
     * Both play methods reset this to 0.
     */
    protected float animationTime;
    private float scale;

    protected SecureFloat idleTrack;
    protected SecureFloat attackTrack;
    protected SecureFloat hitTrack;
    protected SecureFloat deathTrack;
    protected SecureFloat victoryTrack;

    protected boolean flipped;
    protected Vector2 gravity = new Vector2(0, 0);
    public boolean airborne;

    /**
     * The vertex shader passes color and texture coordinates through, multiplying alpha by
     * 255/254.
     */
    String vertexShaderSource =
            "attribute vec4 a_position;\n" +
                    "attribute vec4 a_color;\n" +
                    "attribute vec2 a_texCoord0;\n" +
                    "uniform mat4 u_projTrans;\n" +
                    "varying vec4 v_color;\n" +
                    "varying vec2 v_texCoords;\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "   v_color = a_color;\n" +
                    "   v_color.a = v_color.a * (255.0/254.0);\n" +
                    "   v_texCoords = a_texCoord0;\n" +
                    "   gl_Position =  u_projTrans * a_position;\n" +
                    "}\n";

    /**
     * The fragment shader computes the usual tinted texel, then adds a_flashing to red, green and
     * blue. A value of 0 leaves the sprite unchanged, and 1 pushes every color channel to full
     * white while alpha stays the same.
     */
    String fragmentShaderSource =
            "#ifdef GL_ES\n" +
                    "#define LOWP lowp\n" +
                    "precision mediump float;\n" +
                    "#else\n" +
                    "#define LOWP \n" +
                    "#endif\n" +
                    "varying LOWP vec4 v_color;\n" +
                    "varying vec2 v_texCoords;\n" +
                    "uniform float a_flashing;\n" +
                    "uniform sampler2D u_texture;\n" +
                    "uniform mat4 u_projTrans;\n" +
                    "void main()\n" +
                    "{\n" +
                    "  gl_FragColor = v_color * texture2D(u_texture, v_texCoords) ;\n" +
                    "gl_FragColor = vec4(gl_FragColor.xyz + vec3(1.*a_flashing),gl_FragColor.a);  }";

    /**
     * Both shaders are built per instance at construction, so each fighter owns its own shader
     * programs.
     */
    protected ShaderProgram flashShader = new ShaderProgram(vertexShaderSource, fragmentShaderSource);
    protected ShaderProgram defaultShader = SpriteBatch.createDefaultShader();

    /**
     * Both size getters multiply the skeleton data's size by scale, which stays 0 until setScale
     * is called.
     */
    public float getWidth() {
        return skeletonContainer.getData().getWidth() * scale;
    }

    public float getHeight() {
        return skeletonContainer.getData().getHeight() * scale;
    }

    /**
     * Starts at 1.0, so a new fighter passes isReady at once but not the 3.14 check; resetElapsed
     * drops it to 0.
     */
    float elapsed = 1.0f;

    protected boolean isReady() {
        return (elapsed >= 1.0f);
    }

    protected boolean hasElapsedRecovery() {
        return (elapsed >= 3.14f);
    }

    protected void applyKnockbackFrom(Vector2 attacker) {

        // Copies are needed because sub below changes its receiver in place and would otherwise
        // move this fighter.
        Vector2 myPosition = new Vector2(position);
        Vector2 attackerPosition = new Vector2(attacker);


        // When the x values differ, the fighter is flipped if it stands to the right of the
        // attacker and unflipped if it stands to the left.
        if (!(myPosition.x == attackerPosition.x)) {
            if (myPosition.x > attackerPosition.x) {
                skeletonContainer.setFlipX(true);
            }
            else {
                skeletonContainer.setFlipX(false);
            }
            Vector2 dirVector = myPosition.sub(attackerPosition);
            dirVector.nor();
            // At equal heights the unit vector is flat, so a random upward y from 0 to 1 is added
            // and the vector is no longer unit length. Example: this fighter at (10,0), attacker
            // at (0,0) and a random 0.5 give velocity (300,150).
            if (dirVector.y == 0) {
                dirVector.y = MathUtils.random(0.00000f, 1.00000f);
            }

            velocity = dirVector.scl(300);
        }
        else {

            // If both share the same x, the fighter is launched straight up at 300.
            velocity.x = 0;
            velocity.y = 300;
        }
    }

    /**
     * Works like applyKnockbackFrom but leaves facing unchanged and launches harder: 700 along the
     * direction, or 1000 straight up when x matches.
     */
    protected void applyKnockbackFromActor(StickFighter actor) {

        Vector2 myPosition = new Vector2(position);
        Vector2 attackerPosition = new Vector2(actor.position);


        if (!(myPosition.x == attackerPosition.x)) {
            Vector2 dirVector = myPosition.sub(attackerPosition);
            dirVector.nor();
            if (dirVector.y == 0) {
                dirVector.y = MathUtils.random(0.00000f, 1.00000f);
            }
            velocity = dirVector.scl(700);
        }
        else {

            velocity.x = 0;
            velocity.y = 1000;
        }
    }

    public void playAnimation(String anim, boolean loopable) {
        animationTime = 0;
        // Resetting to the setup pose first keeps bones and slots changed by the previous clip
        // from carrying over into the new one.
        skeletonContainer.setBonesToSetupPose();
        skeletonContainer.setSlotsToSetupPose();
        animationController.setAnimation(0, anim, loopable);
        currentAnimation = anim;

    }

    /**
     * Works like playAnimation, but only the given track's animation is replaced.
     */
    public void playAnimationOnTrack(String anim, boolean loopable, int trackNum) {
        animationTime = 0;
        skeletonContainer.setBonesToSetupPose();
        skeletonContainer.setSlotsToSetupPose();
        animationController.setAnimation(trackNum, anim, loopable);
        currentAnimation = anim;
    }

    public void setPosition(float x, float y) {
        // A new Vector2 is assigned, so references taken earlier from the public position field
        // keep the old coordinates.
        position = new Vector2(x, y);
        skeletonContainer.setPosition(x, y);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void resetElapsed() {
        elapsed = 0f;
    }

    protected void onSetup() {

    }

    public void tintSlots(Color color) {
        Array<Slot> slots = skeletonContainer.getSlots();
        for (int i = 0; i < slots.size; i++) {
            // Each slot is looked up again by its toString name, and set copies the color values
            // into that slot's own color.
            String slotName = slots.get(i).toString();
            skeletonContainer.findSlot(slotName).getColor().set(color);
        }
    }

    public void initTracks() {
        // Fresh SecureFloat objects replace any earlier track values.
        idleTrack = new SecureFloat();
        attackTrack = new SecureFloat();
        hitTrack = new SecureFloat();
        deathTrack = new SecureFloat();
        victoryTrack = new SecureFloat();
    }

    public String getCurrentAnimation() {
        return currentAnimation;
    }

    public void resetPhysics() {
        // Gravity becomes -500 on y; velocity is zeroed and the fighter is marked grounded.
        gravity = new Vector2(0, -500);
        airborne = false;
        velocity = new Vector2(0, 0);
    }
}
