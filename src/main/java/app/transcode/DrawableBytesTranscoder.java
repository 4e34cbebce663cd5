/*
 * Converts a drawable resource to bytes by dispatching on its runtime class. Bitmap drawables go
 * through the bitmap transcoder and GIF drawables through the GIF transcoder. The pool is used
 * only to rewrap a drawable's bitmap as a Resource<Bitmap> for that delegate. Any other drawable
 * type yields null.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.Resource;

public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable,byte[]>{

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap,byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable,byte[]> gifTranscoder;

    public DrawableBytesTranscoder(@NonNull BitmapPool bitmapPool, @NonNull ResourceTranscoder<Bitmap,byte[]> bitmapTranscoder,
                                   @NonNull ResourceTranscoder<GifDrawable,byte[]> gifTranscoder){
        this.bitmapPool= bitmapPool;
        this.bitmapTranscoder= bitmapTranscoder;
        this.gifTranscoder= gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable= toTranscode.get();
        Resource<byte[]> result= null;

        if(drawable instanceof BitmapDrawable){
            // The bitmap is taken out of the drawable and rewrapped with the pool, so the bitmap
            // transcoder receives the Resource<Bitmap> it expects. The original drawable resource
            // itself is not passed on.
            result= bitmapTranscoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(),bitmapPool),options);
        }else if(drawable instanceof GifDrawable){
            // The whole drawable resource is passed on, retyped, because the instanceof check
            // above already proved its content is a GifDrawable.
            result= gifTranscoder.transcode(toGifResource(toTranscode),options);
        }
        // Stays null for drawables that are neither kind, for example a ColorDrawable.
        return result;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    private static Resource<GifDrawable> toGifResource(@NonNull Resource<Drawable> resource){
        // The double cast through the wildcard type is needed because Java rejects a direct cast
        // from Resource<Drawable> to Resource<GifDrawable>. No runtime check happens here.
        return (Resource<GifDrawable>) (Resource<?>) resource;
    }
}
