/*
 * Byte-level helpers for 4-byte-per-pixel Pixmaps: swapping rows top to bottom, reading a
 * framebuffer rectangle into a reusable RGBA8888 Pixmap, and forcing every alpha byte to 255. Each
 * helper moves the pixel buffer position directly.
 */
package com.talvovex.jarvis.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class PixmapUtils {

  public static void flipVertically(Pixmap pixmap) {
    ByteBuffer pixels = pixmap.getPixels();
    int width = pixmap.getWidth();
    int height = pixmap.getHeight();
    // Assumes 4 bytes per pixel with rows packed back to back.
    int oneLineBytes = width * 4;
    byte[] tmpLine1 = new byte[oneLineBytes];
    byte[] tmpLine2 = new byte[oneLineBytes];
    // Swaps row i with row height−1−i; for height 5 that is 0↔4 and 1↔3, leaving the middle row in
    // place.
    for (int i = 0, half = height / 2; i < half; ++i) {
      int index1 = (height - i - 1) * oneLineBytes;
      ((Buffer) pixels).position(index1);
      pixels.get(tmpLine1);
      int index2 = i * oneLineBytes;
      ((Buffer) pixels).position(index2);
      pixels.get(tmpLine2);
      ((Buffer) pixels).position(index1);
      pixels.put(tmpLine2);
      ((Buffer) pixels).position(index2);
      pixels.put(tmpLine1);
    }
  }

  public static Pixmap readPixels(Pixmap out, int x, int y, int w, int h) {
    // Alignment 1 makes rows tightly packed, matching the Pixmap layout for any width.
    Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
    // A mismatched Pixmap is disposed and replaced, so callers must keep the returned one rather
    // than the argument.
    if (out == null || out.getFormat() != Pixmap.Format.RGBA8888 ||
      out.getWidth() != w || out.getHeight() != h) {
      if (out != null) {
        out.dispose();
      }
      out = new Pixmap(w, h, Pixmap.Format.RGBA8888);
    }
    ByteBuffer pixels = out.getPixels();
    // glReadPixels starts at the lower-left corner, so the bottom row of the rectangle comes first
    // in the buffer.
    Gdx.gl.glReadPixels(x, y, w, h, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
    return out;
  }

  public static void makeOpaque(Pixmap pixmap) {
    ByteBuffer pixels = pixmap.getPixels();
    int width = pixmap.getWidth();
    int height = pixmap.getHeight();
    for (int i = 0, size = width * height; i < size; ++i) {
      ((Buffer) pixels).position(i * 4 + 3); // Alpha byte of the pixel
      pixels.put((byte) 0xFF);
    }
  }

}
