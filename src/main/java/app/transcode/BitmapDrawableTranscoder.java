/*
 * Wraps a bitmap resource in a lazily built BitmapDrawable resource tied to the given Resources.
 * The conversion is a single delegation to Glide.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * 把Resource<Bitmap>转换成Resource<BitmapDrawable>
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    private final Resources resources;

    public BitmapDrawableTranscoder(@NonNull Resources resources){
        // A null Resources fails here, at construction, rather than later when a drawable is
        // built.
        this.resources= Preconditions.checkNotNull(resources);
    }


    @Nullable
    @Override
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> toTranscode, @NonNull Options options) {
        // The input resource is kept rather than recycled, since the drawable draws from that same
        // bitmap.
        return LazyBitmapDrawableResource.obtain(resources,toTranscode);
    }
}
