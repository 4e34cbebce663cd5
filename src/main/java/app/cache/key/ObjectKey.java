package app.cache.key;

import androidx.annotation.NonNull;

import d3.b_2;

import java.security.MessageDigest;

import z3.j_2;

/**
 * An {@link b_2} implementation that wraps an object {@link Object#toString()}
 * representation.
 *
 */
public final class ObjectKey implements b_2 {
    private final Object b;

    public ObjectKey(@NonNull Object object) {
        this.b = j_2.d(object);
    }

    @Override
    public void a(@NonNull MessageDigest messageDigest) {
        messageDigest.update(b.toString().getBytes(b_2.a));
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
