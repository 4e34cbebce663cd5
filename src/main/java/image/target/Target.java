/*
 * Contract for anything that receives an image load: lifecycle events inherited from
 * LifecycleListener, the placeholder, error, ready and cleared callbacks, size reporting through
 * SizeReadyCallback, and storage of the Request that drives the load.
 */
package image.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SizeReadyCallback;

import app.request.Request;

import com.bumptech.glide.manager.LifecycleListener;

import com.bumptech.glide.request.transition.Transition;

public interface Target<R> extends LifecycleListener {
    void onLoadStarted(@Nullable Drawable placeholder);

    void onLoadFailed(@Nullable Drawable errorDrawable);

    void onResourceReady(
            @NonNull R resource, @Nullable Transition<? super R> transition);

    void onLoadCleared(@Nullable Drawable placeholder);

    /**
     * Implementations pass their size to cb.onSizeReady, either at once or later; removeCallback
     * withdraws a callback that is still waiting.
     */
    void getSize(@NonNull SizeReadyCallback cb);

    void removeCallback(@NonNull SizeReadyCallback cb);

    @Nullable
    Request getRequest();

    void setRequest(@Nullable Request request);
}
