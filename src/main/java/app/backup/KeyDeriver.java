/*
 * One static call turns a password and a salt into a fixed-length hex string. The same pair always
 * gives the same 64-character result.
 */
package app.backup;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Derives the user's master key (which encrypts backup fields) from the account password and the
 * user's salt: PBKDF2 with HMAC-SHA256, 10,000 rounds, 256 bits, as lower-case hex.
 */
public class KeyDeriver {
    private static final int ROUNDS = 10000;
    private static final int KEY_BITS = 256;

    public static String deriveKey(String password, String salt) {
        try {
            // The salt is used as its UTF-8 bytes. The round count and key length are fixed, so
            // changing either one gives a different key for the same password and salt.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8),
                    ROUNDS, KEY_BITS);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            // Wipes the spec's copy of the password characters once the key bytes exist.
            spec.clearPassword();
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                // 32 key bytes become 64 lower-case hex characters, negative bytes included.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
