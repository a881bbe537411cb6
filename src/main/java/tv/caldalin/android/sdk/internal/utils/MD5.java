/*
 * Hashes text to a lower-case hex MD5 string.
 */
package tv.caldalin.android.sdk.internal.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5 {
    private MD5() {
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, for example "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String calculateMD5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -112 into 144, printed as "90". The
            // two-digit width keeps every byte at two characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
