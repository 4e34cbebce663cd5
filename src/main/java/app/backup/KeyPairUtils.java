/*
 * Creates RSA key pairs and converts keys and short texts between Java objects and single-line
 * Base64 strings. The encode and parse methods are inverses: encodePublicKey output feeds
 * parsePublicKey, and encodePrivateKey output feeds parsePrivateKey. rsaEncrypt under a public key
 * is undone by rsaDecrypt under the matching private key. Failures while generating or encrypting
 * surface as IllegalStateException, while bad key strings and mismatched keys surface as
 * IllegalArgumentException.
 */
package app.backup;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA key pairs for the client's request signing, account sharing and the extension's encrypted
 * logins: 2048-bit keys, written as Base64 (private PKCS#8, public X.509), encryption with
 * RSA/ECB/PKCS1Padding to Base64.
 */
public class KeyPairUtils {

    private static final String RSA = "RSA";

    public static KeyPair generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
            // A 2048-bit modulus is 256 bytes and PKCS#1 v1.5 padding takes 11 of them, so
            // rsaEncrypt holds at most 245 UTF-8 bytes of text.
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodePrivateKey(PrivateKey key) {
        // getEncoded on an RSA private key yields PKCS#8 bytes, the form parsePrivateKey reads
        // back.
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    public static String encodePublicKey(PublicKey key) {
        // getEncoded on an RSA public key yields X.509 bytes, the form parsePublicKey reads back.
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /** The public key from its Base64 X.509 form; throws IllegalArgumentException if it is none. */
    public static PublicKey parsePublicKey(String encoded) {
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException directly, the same type
            // the catch uses for a bad key.
            return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not an RSA public key", e);
        }
    }

    /** Encrypts a short text (such as an AES key) for the holder of the private key. */
    public static String rsaEncrypt(String text, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Text over the size limit makes doFinal throw IllegalBlockSizeException, which
            // arrives as IllegalStateException. The padding is random, so encrypting the same text
            // twice gives different output.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The private key from its Base64 PKCS#8 form; throws IllegalArgumentException if it is none. */
    public static PrivateKey parsePrivateKey(String encoded) {
        try {
            return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(encoded, Base64.NO_WRAP)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("not an RSA private key", e);
        }
    }

    /** Reverses rsaEncrypt; a key that does not fit the text throws IllegalArgumentException("Bad Key"). */
    public static String rsaDecrypt(String encrypted, PrivateKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Padding errors from a private key that does not match end up here, along with any
            // other cipher failure.
            throw new IllegalArgumentException("Bad Key", e);
        }
    }
}
