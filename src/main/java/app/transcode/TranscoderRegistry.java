/*
 * Finds a transcoder for a pair of data and result classes. Registration appends entries in order.
 * A lookup first checks whether the data class already is the result class or a subtype of it, and
 * if so answers with the identity transcoder; otherwise the first matching entry wins. All three
 * public methods synchronize on the registry, so registration and lookups never interleave.
 */
package app.transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换器注册表
 */
public class TranscoderRegistry  {
    @NonNull
    public synchronized <Z, R> ResourceTranscoder<Z, R> getTranscoder(
            @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass) {
        // For example, a request for (BitmapDrawable, Drawable) returns the identity transcoder
        // without scanning entries, since a BitmapDrawable already is a Drawable.
        if (resourceClass.isAssignableFrom(dataClass)) {
            @SuppressWarnings("unchecked")
            ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) IdentityTranscoder.getInstance();
            return result;
        }

        // Entries are scanned in registration order, so an earlier, broader registration shadows
        // later ones for the same request.
        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.handles(dataClass, resourceClass)) {
                @SuppressWarnings("unchecked")
                ResourceTranscoder<Z, R> result = (ResourceTranscoder<Z, R>) entry.transcoder;
                return result;
            }
        }
        // Callers must register a matching transcoder beforehand or be ready for this exception.
        throw new IllegalArgumentException("No transcoder registered to transcode from " + dataClass + " to "
                + resourceClass);
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
            @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass) {
        // Adds resourceClass once per matching entry, so two matching registrations give a list
        // holding it twice. An empty list means no transcoder matches.
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (resourceClass.isAssignableFrom(dataClass)) {
            transcodeClasses.add(resourceClass);
            return transcodeClasses;
        }

        for (TranscoderEntry<?, ?> entry : transcoders) {
            if (entry.handles(dataClass, resourceClass)) {
                @SuppressWarnings("unchecked")
                Class<R> castedResourceClass = (Class<R>) resourceClass;
                transcodeClasses.add(castedResourceClass);
            }
        }
        return transcodeClasses;
    }

    public synchronized <Z, R> void register(
            @NonNull Class<Z> dataClass, @NonNull Class<R> transcodedClass,
            @NonNull ResourceTranscoder<Z, R> transcoder) {
        transcoders.add(new TranscoderEntry<>(dataClass, transcodedClass, transcoder));
    }

    /**
     * Kept in insertion order, because the lookup above returns the first match.
     */
    private final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

    private static final class TranscoderEntry<Z, R> {
        private final Class<Z> dataClass;
        final ResourceTranscoder<Z, R> transcoder;
        private final Class<R> resourceClass;

        TranscoderEntry(
                @NonNull Class<Z> dataClass, @NonNull Class<R> resourceClass,
                @NonNull ResourceTranscoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.transcoder = transcoder;
        }

        /**
         * Matches when the stored data class is the requested class or a supertype of it, and the
         * stored result class is the requested class or a subtype of it. For example, an entry
         * (Drawable, byte[]) handles a request (BitmapDrawable, byte[]).
         */
        public boolean handles(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
