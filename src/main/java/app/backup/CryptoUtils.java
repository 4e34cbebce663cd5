/*
 * Turns text into single-line Base64 AES-GCM envelopes and back, and also makes hex SHA-256
 * digests and fresh AES keys. encrypt and decrypt hash the key text into a 32-byte AES key through
 * deriveKey, while aesEncrypt takes a key that is already built. Every IV and every generated key
 * comes from the one shared SecureRandom. An envelope can only be opened with the same key text
 * that produced it, because its first 12 bytes are the IV and the rest is ciphertext followed by
 * the tag.
 */
package app.backup;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text encryption for stored keys and backup fields. encrypt/decrypt use AES-256-GCM with a key
 * derived from the given key text by SHA-256 and a fresh 12-byte IV per call; the result is
 * Base64 of IV followed by ciphertext. GCM's tag makes decryption with a wrong key fail (null).
 */
public class CryptoUtils {
    private static final String AES_GCM = "AES/GCM/NoPadding";
    /**
     * The IV length fixes where decrypt splits the envelope, and the 128-bit tag adds 16 bytes: a
     * 5-byte UTF-8 text becomes 12 + 5 + 16 = 33 bytes before Base64.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    /**
     * Shared by aesEncrypt for IVs and by generateAesKey for key material.
     */
    private static final SecureRandom random = new SecureRandom();

    /** Encrypts plainText under key; null when either is null or encryption fails. */
    @Nullable
    public static String encrypt(@Nullable String key, @Nullable String plainText) {
        if (key == null || plainText == null) {
            return null;
        }
        return aesEncrypt(deriveKey(key), plainText);
    }

    /** AES-GCM under the raw key; Base64 of IV followed by ciphertext, null on failure. */
    @Nullable
    public static String aesEncrypt(SecretKeySpec key, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per call is what lets one key encrypt many texts under GCM, since GCM's
            // guarantees depend on never reusing an IV with the same key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_GCM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Envelope layout: the IV at bytes 0 to 11, then the ciphertext with the tag that
            // doFinal appended.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // NO_WRAP keeps the result on one line, and decrypt decodes it with the same flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a key of an unsupported length, becomes null instead of an
            // exception.
            return null;
        }
    }

    /** Reverses encrypt; null for a wrong key, damaged text or null input. */
    @Nullable
    public static String decrypt(@Nullable String key, @Nullable String encryptedText) {
        if (key == null || encryptedText == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which the
            // catch below turns into null.
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            // An envelope of IV_LENGTH bytes or fewer holds no ciphertext at all. A body shorter
            // than the 16-byte tag still reaches doFinal, fails there and also gives null.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(AES_GCM);
            // The IV is read straight from the first 12 envelope bytes, and the key is derived
            // again from the key text on every call.
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // doFinal checks the tag before returning anything. A wrong key or any altered byte
            // throws AEADBadTagException, which the catch turns into null.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverses encrypt under the signed-in user's master key (a login QR code made for this user). */
    @Nullable
    public static String decrypt(@Nullable String encryptedText) {
        // Delegates with the current user's masterKey; if masterKey is null, the null check in
        // decrypt returns null.
        return decrypt(app.database2.DataCenter.getUser().masterKey, encryptedText);
    }

    /** SHA-256 of the text, as lower-case hex. */
    public static String hash(String text) {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two hex digits, negative bytes included, so the result is
        // always 64 characters.
        for (byte b : sha256(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** A new random AES key of the given size in bits. */
    public static SecretKeySpec generateAesKey(int bits) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // bits must be a size the AES generator accepts, such as 128 or 256. Any other size
            // makes init throw InvalidParameterException, which this method does not catch.
            generator.init(bits, random);
            // Wraps the generated key's raw bytes in a SecretKeySpec, the type that aesEncrypt and
            // encodeKey take.
            return new SecretKeySpec(generator.generateKey().getEncoded(), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The raw key bytes as Base64. */
    public static String encodeKey(SecretKeySpec key) {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /**
     * SHA-256 output is always 32 bytes, so key text of any length becomes an AES-256 key.
     */
    private static SecretKeySpec deriveKey(String key) {
        return new SecretKeySpec(sha256(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    /**
     * The checked exception is rethrown as IllegalStateException, so callers need no checked
     * handling.
     */
    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
