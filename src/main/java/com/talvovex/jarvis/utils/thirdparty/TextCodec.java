/*
 * Each byte becomes two hex digits, high nibble first, and decode reverses this pair by pair;
 * encode always writes lowercase, while decode accepts either case.
 */
package com.talvovex.jarvis.utils.thirdparty;

import java.io.IOException;

/**
 * Bytes as lowercase hexadecimal text and back.
 */
public class TextCodec {

    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking handles negative bytes: -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static byte[] decode(String text) throws IOException {
        // Odd-length text cannot form pairs, so "abc" is rejected.
        if (text.length() % 2 != 0) {
            throw new IOException("Odd length of hex text");
        }
        byte[] result = new byte[text.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16);
            int lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IOException("Invalid hex text");
            }
            // "0A" gives 10.
            result[i] = (byte) ((hi << 4) | lo);
        }
        return result;
    }
}
