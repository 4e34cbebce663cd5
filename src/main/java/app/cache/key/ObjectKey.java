/*
 * Makes any non-null object usable as a Glide cache Key. Its toString text feeds the disk cache
 * digest, while equals and hashCode defer to the object itself.
 */
package app.cache.key;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/**
 * An {@link Key} implementation that wraps an object {@link Object#toString()}
 * representation.
 *
 */
public final class ObjectKey implements Key {
    private final Object b;

    /**
     * Preconditions.checkNotNull rejects null up front, so the later toString, equals and hashCode
     * calls never see a null object.
     */
    public ObjectKey(@NonNull Object object) {
        this.b = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two wrapped objects that print the same text produce the same digest, even if equals
        // tells them apart.
        messageDigest.update(b.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return this.b.equals(other.b);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.b.hashCode();
    }

    @Override
    public String toString() {

        return "ObjectKey{" + "object=" + b + '}';
    }
}
