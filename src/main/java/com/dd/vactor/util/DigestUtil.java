/*
 * Hashes text with MD5 and writes the 16 digest bytes as hex, high nibble first, by looking each
 * nibble up in HEX.
 */
package com.dd.vactor.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; a null text gives null.
     */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(Charset.forName("UTF-8")));
            // Two hex digits per byte, so the 16-byte MD5 digest fills 32 chars.
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so the shift keeps the sign; masking with 0xf keeps just the
                // high nibble, e.g. byte 0xff (-1) shifts to -1, masks to 15 and gives 'f'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
