/*
 * Shows load results in an ImageView and keeps an animated result running only while the owning
 * lifecycle is started. Subclasses supply setResource for their result type, and every display
 * change goes through setResourceInternal so the tracked Animatable always matches what was last
 * set. Placeholder and error drawables are set after the resource is cleared, so they are what the
 * view ends up showing.
 */
package image.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.ViewTarget;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

public abstract class ImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {

    /**
     * Set when the last resource was Animatable and null otherwise, including after any clear.
     */
    @Nullable private Animatable animatable;

    public ImageViewTarget(ImageView view) {
        super(view);
    }

    public void setDrawable(Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    @Override
    @Nullable
    public Drawable getCurrentDrawable() {
        return view.getDrawable();
    }

    protected abstract void setResource(@Nullable Z resource);

    private void maybeUpdateAnimatable(@Nullable Z resource) {
        if (resource instanceof Animatable) {
            animatable = (Animatable) resource;
            animatable.start();
        } else {
            animatable = null;
        }
    }

    private void setResourceInternal(@Nullable Z resource) {
        setResource(resource);
        maybeUpdateAnimatable(resource);
    }

    @Override
    public void onStart() {
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        if (animatable != null) {
            animatable.stop();
        }
    }

    @Override
    public void onResourceReady(
            @NonNull Z resource, @Nullable Transition<? super Z> transition) {
        // With no transition, or with one that declines, the resource is set directly; otherwise
        // the transition draws it through setDrawable, and only the animation is tracked and
        // started here.
        if (transition == null || !transition.transition(resource, this)) {
            setResourceInternal(resource);
        } else {
            maybeUpdateAnimatable(resource);
        }
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        setResourceInternal(null);
        setDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        setResourceInternal(null);
        setDrawable(errorDrawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // Stopped before the reference is dropped, because setResourceInternal(null) only forgets
        // the animation and would leave it running.
        if (animatable != null) {
            animatable.stop();
        }
        setResourceInternal(null);
        setDrawable(placeholder);
    }

}
