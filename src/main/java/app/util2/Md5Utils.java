/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters. The key
 * is encoded with the platform default charset before hashing.
 */
package app.util2;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String key) {

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] result = messageDigest.digest(key.getBytes());
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < result.length; i++) {
                byte b = result[i];
                // Masking with 0xff turns a negative byte such as -1 into 255, so toHexString
                // gives "ff" rather than "ffffffff".
                int i1 = 0xff & b;
                String s = Integer.toHexString(i1);
                int length = s.length();
                // Single-digit values get a leading zero, so 10 becomes "0a" and every byte takes
                // exactly two characters.
                if (length < 2) {
                    stringBuilder.append("" + 0);
                }
                stringBuilder.append(s);
            }
            return stringBuilder.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The empty string is returned when hashing fails, for example on a null key.
        return "";
    }
}
