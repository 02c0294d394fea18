/*
 * Static helpers for digests and XOR transforms. md5File walks a file or directory tree through
 * hashTree and feeds each file's MD5 hex digest into one running MD5, so a single hash covers the
 * whole tree. md5String and sha256Hex digest a string. xorBytes, xorWithKeyBytes and
 * xorWithKeyText apply a repeating key. The shared random generator is also drawn on by SecureInt
 * for keys and split factors.
 */
package com.talvovex.jarvis.crypto;

import com.talvovex.jarvis.core.CharsetConfig;
import com.talvovex.jarvis.utils.thirdparty.TextCodec;
import com.talvovex.jarvis.utils.thirdparty.fastmd5.MD5;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class HashCrypto {

    /**
     * Seeded once from the clock when the class loads, then shared. SecureInt.nextKey, and through
     * it SecureFloat and SecureLong, draws keys from it, and the value splitting in SecureInt and
     * SecureLong draws its factors from it.
     */
    final static Random random = new Random(System.currentTimeMillis());

    /**
     * @param files
     *            File or directory to hash
     * @param includeEmptyDir
     *            Does the hash include empty files?
     * @return MD5 hash of files
     */
    public static String md5File(File files, boolean includeEmptyDir) {
        // One digest accumulates across the whole walk. The flag is passed on to hashTree, where
        // it decides whether zero-length files are hashed.
        MD5 m = new MD5();
        try {
            hashTree(files, includeEmptyDir, m);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return m.asHex();
    }

    public static String md5String(String str) {
        MD5 m = new MD5();
        // Bytes come from CharsetConfig.charset, while sha256Hex and the file walk use
        // CharsetConfig.hashCharset, so results for non-ASCII text can differ if those two
        // settings differ.
        m.update(str.getBytes(CharsetConfig.charset));
        return m.asHex();
    }

    public static String sha256Hex(String str) {
        try {

            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");

            byte[] datas;
            try {
                datas = md.digest(str.getBytes(CharsetConfig.hashCharset));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // Each byte is masked with 0xFF so negative bytes become 0..255, then padded to two
            // lowercase hex digits. For example 0x0A gives "a", which is padded to "0a", and the
            // 32 digest bytes yield 64 characters.
            StringBuffer hashString = new StringBuffer();
            for (int i = 0; i < datas.length; ++i) {
                String hex = Integer.toHexString(datas[i] & 0xFF);
                if (hex.length() == 1) {
                    hashString.append('0');
                }
                hashString.append(hex);
            }
            return hashString.toString();

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first walk in which directories contribute only through their children. Children are
     * visited in sorted name order, so the digest does not depend on the order file.list()
     * returns. File names are not hashed, only each file's content digest, in that order.
     */
    private static void hashTree(File file, boolean includeEmptyDir, MD5 m)
            throws IOException, UnsupportedEncodingException {
        if (file.isDirectory()) {
            String[] children = file.list();
            // A directory that cannot be listed adds nothing, like an empty one.
            if (children == null) {
                return;
            }

            final List<String> sortedChildren = new ArrayList<String>();
            for (String child : children) {
                sortedChildren.add(child);
            }
            Collections.sort(sortedChildren);

            for (String child : sortedChildren) {
                hashTree(new File(file, child), includeEmptyDir, m);
            }
        } else {

            // Can hash files with zero length?
            if (includeEmptyDir || file.length() > 0) {
                // Each file is digested on its own, and its hex text rather than its raw bytes is
                // fed to the running digest.
                byte[] data = MD5.getHash(file);
                String fileHash = MD5.asHex(data);

                try {
                    m.update(fileHash, CharsetConfig.hashCharset);
                } catch (UnsupportedEncodingException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * The key stream depends only on position, so calling this again with the same key restores
     * the input.
     */
    public static byte[] xorBytes(byte[] pData, byte[] pKey) {
        // A null or empty key returns the same array, not a copy.
        if (pKey == null || pKey.length == 0) {
            return pData;
        }
        byte curkey = 0;
        int keyindex = 0;
        byte[] result = new byte[pData.length];
        int i = 0;
        int keyLen = pKey.length;
        int keyIndex = 0;
        int len = pData.length;
        while (i < len) {
            result[i] = (byte) (pData[i] ^ pKey[keyIndex] ^ curkey);
            ++i;
            ++keyIndex;
            if (keyIndex >= keyLen) {
                keyIndex = 0;
                // After each full pass over the key, a second key byte is XORed in: pass 0 uses 0,
                // pass 1 uses pKey[1 % keyLen], pass 2 uses pKey[2 % keyLen], and so on. With key
                // {1,2} and four data bytes the output is d0^1, d1^2, d2^1^2, d3^2^2.
                keyindex = (keyindex + 1) % keyLen;
                curkey = pKey[keyindex];
            }
        }
        return result;
    }

    /**
     * The flag chooses which side goes through TextCodec. With true, pData's bytes are read in
     * CharsetConfig.charset and TextCodec.encode of the result is returned. With false, pData is
     * decoded with TextCodec first and the XORed bytes are returned as a string.
     */
    public static String xorWithKeyBytes(String pData, byte[] pKey,
            boolean hexDecoded) {
        try {
            byte[] encryptedBytes;
            encryptedBytes = xorBytes((hexDecoded ? pData
                    .getBytes(CharsetConfig.charset) : TextCodec.decode(pData)),
                    pKey);
            return (hexDecoded ? TextCodec.encode(encryptedBytes) : new String(
                    encryptedBytes, CharsetConfig.charset));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike xorBytes, this XORs UTF-16 chars with the key's chars, restarting the key each pass
     * with no second key char. A null or empty key returns pData untouched, before any decoding.
     */
    public static String xorWithKeyText(String pData, String pKey,
            boolean hexDecoded) {

        if (pKey == null || pKey.length() == 0) {
            return pData;
        }
        String str = pData;
        if (!hexDecoded) {
            try {
                str = new String(TextCodec.decode(pData), CharsetConfig.charset);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        char[] encryptedBytes = new char[str.length()];

        int i = 0;
        int keyIndex = 0;

        int len = str.length();

        while (i < len) {
            // A char XOR a char stays within 16 bits, so the char cast loses nothing.
            encryptedBytes[i] = (char) (str.charAt(i) ^ pKey.charAt(keyIndex));
            ++i;
            ++keyIndex;

            if (keyIndex >= pKey.length()) {
                keyIndex = 0;
            }
        }

        String resultStr = new String(encryptedBytes);

        // When hexDecoded is true, the result chars are turned into bytes in CharsetConfig.charset
        // before encoding.
        return (hexDecoded ? TextCodec.encode(resultStr
                .getBytes(CharsetConfig.charset)) : resultStr);
    }

    public static void run(String[] args) throws IOException {
    }

}
