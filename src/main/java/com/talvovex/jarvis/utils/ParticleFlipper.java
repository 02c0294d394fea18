/*
 * Mirrors a particle effect horizontally and records the mirrored state in the first emitter's
 * name. setFlipped does nothing when the recorded state already matches. Otherwise it flips
 * rendering and negates each emitter's horizontal quantities: angles become 180 minus their value,
 * and wind, rotation and x offset change sign. Applying it twice restores the original values.
 */
package com.talvovex.jarvis.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

public class ParticleFlipper {

  private final static String FLIP_MARKER = "[flipx]";

  private ParticleFlipper() { }

  public static boolean isFlipped(ParticleEffect effect) {
    Array<ParticleEmitter> emitters = effect.getEmitters();
    // An effect without emitters has nowhere to store the marker, so it always reads as not
    // flipped.
    if (emitters == null || emitters.size <= 0) {
      return false;
    }
    return emitters.get(0).getName().equals(FLIP_MARKER);
  }

  public static void setFlipped(ParticleEffect effect, boolean newState) {
    boolean oldState = isFlipped(effect);
    if (oldState == newState) {
      return;
    }
    // Flipx render
    effect.setFlip(newState, false);
    // Flip each emitter
    Array<ParticleEmitter> emitters = effect.getEmitters();
    if (emitters == null) {
      return;
    }
    for (int i = 0, size = emitters.size; i < size; ++i) {
      ParticleEmitter emitter = emitters.get(i);
      // Angle
      ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();
      // Reflects directions across the vertical axis, e.g. 30° becomes 150°; repeating gives 180 −
      // 150 = 30 again.
      angle.setHighMin(180 - angle.getHighMin());
      angle.setHighMax(180 - angle.getHighMax());
      angle.setLowMin(180 - angle.getLowMin());
      angle.setLowMax(180 - angle.getLowMax());
      // Wind
      ParticleEmitter.ScaledNumericValue wind = emitter.getWind();
      wind.setHigh(-wind.getHighMin(), -wind.getHighMax());
      wind.setLow(-wind.getLowMin(), -wind.getLowMax());
      // Rotation
      ParticleEmitter.ScaledNumericValue rotation = emitter.getRotation();
      rotation.setHigh(-rotation.getHighMin(), -rotation.getHighMax());
      rotation.setLow(-rotation.getLowMin(), -rotation.getLowMax());
      // Xoffset
      ParticleEmitter.RangedNumericValue xoffset = emitter.getXOffsetValue();
      xoffset.setLow(-xoffset.getLowMin(), -xoffset.getLowMax());
    }
    // Set flag
    if (emitters.size > 0) {
      ParticleEmitter mainEmitter = emitters.get(0);
      // The marker is toggled relative to the previous state so isFlipped reports the new state.
      if (!oldState) {
        mainEmitter.setName(FLIP_MARKER);
      } else {
        mainEmitter.setName("");
      }
    }
  }
}
