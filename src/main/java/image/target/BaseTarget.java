/*
 * Deprecated base that gives each lifecycle and load callback of Target an empty body, so
 * subclasses override only the ones they need; onResourceReady, sizing and request handling are
 * left to subclasses.
 */
package image.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

@Deprecated
@SuppressWarnings("deprecation")
public abstract class BaseTarget<Z> implements Target<Z> {

    @Override
    public void onStart() {
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

    @Override
    public void onDestroy() {
    }

}
