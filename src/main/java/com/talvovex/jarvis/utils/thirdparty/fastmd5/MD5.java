package com.talvovex.jarvis.utils.thirdparty.fastmd5;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Incremental MD5 digest, computed by the JDK's MessageDigest.
 */
public class MD5 {

    private final MessageDigest digest;

    public MD5() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds the bytes to the digest. */
    public void update(byte[] bytes) {
        digest.update(bytes);
    }

    /** Adds the string, encoded with the given charset, to the digest. */
    public void update(String text, String charsetName) throws UnsupportedEncodingException {
        digest.update(text.getBytes(charsetName));
    }

    /** Returns the digest of everything added so far as lowercase hex. */
    public String asHex() {
        try {
            return asHex(((MessageDigest) digest.clone()).digest());
        } catch (CloneNotSupportedException e) {
            return asHex(digest.digest());
        }
    }

    /** Returns the MD5 digest of a file's contents. */
    public static byte[] getHash(File file) throws IOException {
        MD5 m = new MD5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                m.digest.update(buffer, 0, read);
            }
        } finally {
            StreamUtils.closeQuietly(in);
        }
        return m.digest.digest();
    }

    /** Formats bytes as lowercase hex. */
    public static String asHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
