/*
 * Lazily creates one shared KeyStoreCipher behind an abstract string encrypt/decrypt API whose
 * methods may return null.
 */
package app.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class CipherProvider {
    private static CipherProvider instance;

    /**
     * The first call builds the instance and later calls reuse it.
     */
    public static CipherProvider getInstance() {
        if (instance == null) {
            instance = new KeyStoreCipher();
        }
        return instance;
    }

    @Nullable
    public abstract String decrypt(@NonNull String encryptedText);

    @Nullable
    public abstract String encrypt(@NonNull String plainText);
}
