/*
 * Averages each block channel by channel, alpha included, and writes the result into a new heap
 * buffer; the input's position is left as it was because reads go through a duplicate with
 * absolute gets.
 */
package com.talvovex.jarvis.utils.thirdparty;

import java.nio.ByteBuffer;

/**
 * Softens RGBA8888 pixels for blurred snapshots: each block of rw x rh pixels is replaced by its
 * average colour. The result has the same size as the input.
 */
public class BufferResizer {

    public static ByteBuffer resize(ByteBuffer pixels, int width, int height, int rw, int rh) {
        ByteBuffer src = pixels.duplicate();
        src.position(0);
        ByteBuffer result = ByteBuffer.allocate(width * height * 4);
        // Block sizes below 1 count as 1, so rw of 0 leaves each column unchanged.
        int bw = Math.max(1, rw);
        int bh = Math.max(1, rh);
        int[] sum = new int[4];
        for (int by = 0; by < height; by += bh) {
            for (int bx = 0; bx < width; bx += bw) {
                // Blocks at the right and bottom edges are clipped: a width of 10 with rw 4 gives
                // blocks 4, 4 and 2 pixels wide.
                int ex = Math.min(width, bx + bw);
                int ey = Math.min(height, by + bh);
                sum[0] = sum[1] = sum[2] = sum[3] = 0;
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int i = (y * width + x) * 4;
                        for (int c = 0; c < 4; c++) {
                            sum[c] += src.get(i + c) & 0xFF;
                        }
                    }
                }
                int n = (ex - bx) * (ey - by);
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        int i = (y * width + x) * 4;
                        for (int c = 0; c < 4; c++) {
                            // Integer division truncates, so the values 1 and 2 average to 1.
                            result.put(i + c, (byte) (sum[c] / n));
                        }
                    }
                }
            }
        }
        return result;
    }
}
