/*
 * Provides one shared Glide Key that adds nothing to the disk cache digest, so including it never
 * changes a computed cache key.
 */
package app.cache.key;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * An {@link Key} implementation that does not mutate the hash it digests.
 */
public final class EmptySignature implements Key {
    private static final EmptySignature b = new EmptySignature();

    private EmptySignature() {
    }

    /**
     * Returns the single instance; every caller gets the same object.
     */
    @NonNull
    public static EmptySignature c() {
        return b;
    }

    @Override
    // Intentional no-op.
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
