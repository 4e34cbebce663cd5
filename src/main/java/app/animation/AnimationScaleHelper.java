/*
 * Reads the system-wide animator duration scale from global settings, falling back to 1.0 (normal
 * speed) when the setting is not defined.
 */
package app.animation;

import android.content.ContentResolver;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimationScaleHelper {

    public float getAnimatorDurationScale(@NonNull final ContentResolver cr) {
        return Settings.Global.getFloat(cr, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
    }
}
