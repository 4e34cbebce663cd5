package app.cache.key;

import androidx.annotation.NonNull;

import d3.b_2;

import java.security.MessageDigest;

/**
 * An {@link b_2} implementation that does not mutate the hash it digests.
 */
public final class EmptySignature implements b_2 {
    private static final EmptySignature b = new EmptySignature();

    private EmptySignature() {
    }

    @NonNull
    public static EmptySignature c() {
        return b;
    }

    @Override
    // Intentional no-op.
    public void a(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
