package com.talvovex.jarvis.utils.thirdparty;

import java.io.IOException;

/**
 * Base64 text for bytes, with the standard alphabet (java.util.Base64). The option flags that
 * callers pass are accepted and do not change the encoding.
 */
public class Base64 {

    public static String encodeBytes(byte[] source, int options) throws IOException {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    public static byte[] decode(String text, int options) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
