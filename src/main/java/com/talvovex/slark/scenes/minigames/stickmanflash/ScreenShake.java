/*
 * Drives a horizontal shake through static state shared by every caller. startShake sets the
 * amplitude and length; each updateShake call then gives a new random x offset whose size shrinks
 * linearly to zero. accumulated sums the negated offsets until resetAccumulated replaces it.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.math.Vector3;

import java.util.Random;

public class ScreenShake {

    private static float shakeDuration;
    private static float shakeElapsed;
    private static float shakeAmplitude;

    private static float currentOffset;
    private static Random random;

    private static Vector3 offset = new Vector3();
    private static Vector3 accumulated = new Vector3();

    public static void resetAccumulated() {
        accumulated = new Vector3();
    }

    public static Vector3 getAccumulated() {
        return accumulated;
    }

    public static Vector3 getOffset() {
        return offset;
    }

    public static float getShakeDuration() {
        return shakeDuration;
    }

    public static void startShake(float amp, float duration) {
        // startShake must run before the first updateShake, because random is created here.
        random = new Random();
        shakeAmplitude = amp;
        shakeDuration = duration;
        shakeElapsed = 0;
    }

    public static Vector3 updateShake(float deltaT) {
        if (shakeElapsed <= shakeDuration) {
            // Example: amplitude 10, duration 0.5 and elapsed 0.25 give currentOffset 5, so
            // offset.x falls in [-5, 5).
            currentOffset = shakeAmplitude * ((shakeDuration - shakeElapsed) / shakeDuration);
            offset.x = (random.nextFloat() - 0.5f) * 2 * currentOffset;
            accumulated.sub(offset);
            shakeElapsed += deltaT;
        }
        else {
            shakeDuration = 0;
        }
        return offset;
    }

}
