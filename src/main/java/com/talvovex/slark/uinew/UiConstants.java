/*
 * Holds shared UI durations, sizes, ratios, grid counts and two interpolation curves. The private
 * constructor keeps the class from being instantiated.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.math.Interpolation;

public class UiConstants {
    private UiConstants() {}

    public static final float SHORT_SECONDS = 0.2f;
    public static final float TINY_SECONDS = 0.1f;
    public static final float FADE_IN_SECONDS = 0.2f;
    public static final float QUARTER_SECONDS = 0.25f;
    public static final String DEFAULT_LABEL = "default";
    public static final boolean ENABLED_DEFAULT = true;
    public static final float MOVE_SECONDS = 0.2f;
    public static final float UNIT_SCALE = 1f;
    public static final float NEGATIVE_OFFSET = -25f;
    public static final float LARGE_SIZE = 70f;
    public static final float XL_SIZE = 80f;
    public static final float MEDIUM_SIZE = 72f;
    public static final float HIGH_RATIO = 0.8f;
    public static final float MID_RATIO = 0.7f;
    public static final float SMALL_GAP = 3f;
    public static final float SMALL_PAD = 3f;
    public static final float HALF_RATIO = 0.5f;
    public static final int GRID_SMALL = 8;
    public static final int GRID_MEDIUM = 12;
    public static final int GRID_LARGE = 16;
    public static final float IDENTITY_RATIO = 1f;
    /**
     * pow3Out starts fast and slows into the end, while pow3In below starts slowly and speeds up.
     */
    public static final Interpolation SLIDE_OUT_CURVE = Interpolation.pow3Out;
    public static final Interpolation SLIDE_IN_CURVE = Interpolation.pow3In;
}
