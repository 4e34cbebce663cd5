/*
 * Target that reports a size fixed at construction instead of measuring a view, and stores the
 * request handed to it; the load callbacks are empty for subclasses to fill.
 */
package image.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SizeReadyCallback;

import app.request.Request;

import com.bumptech.glide.util.Util;

public abstract class SizedTarget<T> implements Target<T> {
    private final int targetWidth;
    private final int targetHeight;

    @Nullable
    private Request request;

    public SizedTarget() {
        // Integer.MIN_VALUE on both sides is the original-size value that the constructor's error
        // message names.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public SizedTarget(int width, int height) {
        // Each side must be positive or the original-size value; for example, (100, 200) passes
        // and (100, 0) throws.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: "
                            + width
                            + " and height: "
                            + height);
        }
        this.targetWidth = width;
        this.targetHeight = height;
    }

    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        // The callback runs at once on the calling thread with the fixed size, so there is never a
        // pending callback for removeCallback to cancel.
        cb.onSizeReady(targetWidth, targetHeight);
    }

    @Override
    public final void removeCallback(@NonNull SizeReadyCallback cb) {
    }

    @Override
    public final void setRequest(@Nullable Request request) {
        this.request = request;
    }

    @Override
    @Nullable
    public final Request getRequest() {
        return request;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
