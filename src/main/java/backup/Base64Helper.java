/*
 * Thin static wrappers that pass text or bytes and flags straight to android.util.Base64;
 * malformed input makes decode throw IllegalArgumentException.
 */
package backup;

import android.util.Base64;

/**
 * Base64 for stored key material, with the flags of android.util.Base64 (e.g. 2 = NO_WRAP).
 */
public class Base64Helper {

    public static byte[] decode(String text, int flags) {
        return Base64.decode(text, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
