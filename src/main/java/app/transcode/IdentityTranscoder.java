/*
 * Pass-through transcoder, chosen when the data type already fits the wanted type. One shared
 * instance serves every type parameter.
 */
package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * 不做类型转换
 */
public class IdentityTranscoder<Z> implements ResourceTranscoder<Z,Z>{

    private static final IdentityTranscoder<?> instance= new IdentityTranscoder<>();

    @SuppressWarnings("unchecked")
    public static <Z> ResourceTranscoder<Z,Z> getInstance(){
        // The unchecked cast works for any Z because transcode holds no state and returns its
        // input unchanged.
        return (ResourceTranscoder<Z,Z>) instance;
    }

    @Nullable
    @Override
    public Resource<Z> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options) {
        return toTranscode;
    }

}
