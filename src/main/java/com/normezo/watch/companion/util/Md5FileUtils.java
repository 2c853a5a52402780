package com.normezo.watch.companion.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public class Md5FileUtils {

    /** The MD5 of the text's UTF-8 bytes, 32 hex digits. */
    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
