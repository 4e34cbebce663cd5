/*
 * Encrypts and decrypts strings with an AES/CBC/PKCS7 key held in the Android Keystore under a
 * fixed alias, generated on construction if it is missing. encrypt lets the cipher choose the IV,
 * saves it in preferences and returns Base64 IV, a ':' and Base64 ciphertext. decrypt splits on
 * the first ':' and falls back to the saved IV when there is no separator. Any exception is
 * printed and turned into a null result.
 */
package app.crypto;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import backup.Base64Helper;
import app.util.LogUtils;
import app.util.SpUtils;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@TargetApi(Build.VERSION_CODES.M)
final class KeyStoreCipher extends CipherProvider {
    private KeyStore keyStore;

    /**
     * If loading fails, keyStore stays null, so later getKey calls throw inside their try blocks
     * and the methods return null.
     */
    KeyStoreCipher() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The key is generated only when the alias is absent, so an existing key is reused and
            // earlier ciphertext stays decryptable.
            if (!keyStore.containsAlias("CODE_KEY_AES")) {
                createKey();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    public String decrypt(@NonNull String encryptedText) {
        try {
            SecretKey secretKey = (SecretKey) keyStore.getKey("CODE_KEY_AES", null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + '/' +
                    KeyProperties.BLOCK_MODE_CBC + '/' + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The IV comes before the ':' separator; older values without one use the IV saved
            // by the last encryption
            int separator = encryptedText.indexOf(':');
            // For "abc:def" the separator is 3, so the IV is decoded from "abc" and the ciphertext
            // from "def".
            byte[] iv = separator >= 0
                    ? Base64Helper.decode(encryptedText.substring(0, separator), 2)
                    : Base64Helper.decode(SpUtils.getInstance("KeyStore").getString("IV"), 2);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            // Without a ':' the separator is -1, so substring(0) treats the whole text as
            // ciphertext.
            byte[] decodedData = Base64Helper.decode(
                    encryptedText.substring(separator + 1).getBytes(StandardCharsets.UTF_8), 2);
            return new String(cipher.doFinal(decodedData));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    @Nullable
    public String encrypt(@NonNull String plainText) {
        try {
            Key secretKey = (SecretKey) keyStore.getKey("CODE_KEY_AES", null);
            LogUtils.logWithTag("KeyStoreImp$23", "secretKey->" + secretKey.getAlgorithm());
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + '/' +
                    KeyProperties.BLOCK_MODE_CBC + '/' + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // No IV is passed, so the provider picks one, and getParameters below reads it back.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            AlgorithmParameters params;
            params = cipher.getParameters();
            byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
            LogUtils.logWithTag("KeyStoreImp$23", "IV Length->" + iv.length);
            // Each call overwrites the saved IV, so the fallback in decrypt matches only the
            // latest encryption.
            SpUtils.getInstance("KeyStore").putString2("IV", Base64Helper.encodeToString(iv, 2));
            byte[] encodedData = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Each result carries its own IV before a ':' separator.
            return Base64Helper.encodeToString(iv, 2) + ':' + Base64Helper.encodeToString(encodedData, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a 256-bit AES key limited to CBC mode and PKCS7 padding, for both encryption and
     * decryption; a failure is printed and leaves the alias absent.
     */
    protected void createKey() {
        int purposes = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("CODE_KEY_AES", purposes)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setKeySize(256)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build();
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
