package app.transcode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.options.Options;
import app.resource.Resource;

/**
 * 转换器，资源类型转换的过程
 */
public interface ResourceTranscoder<Z, R> {

    /**
     * May return null when the input cannot be converted to R.
     */
    @Nullable
    Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
