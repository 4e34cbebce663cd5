// Stand-in for me.jessyan.autosize.AutoSizeCompat of AndroidAutoSize (not served by Maven Central):
// scales the density of the given resources so that the screen's width is the configured design
// width in dp. With no design width configured (AutoSizeConfig not initialised) nothing changes.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        int designWidthInDp = AutoSizeConfig.getInstance().getDesignWidthInDp();
        if (designWidthInDp <= 0) {
            return;
        }
        DisplayMetrics metrics = resources.getDisplayMetrics();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        // Always scales by the screen width here, while the library can scale by the design height
        // when its config asks for that.
        float density = metrics.widthPixels / (float) designWidthInDp;
        float scaledDensity = AutoSizeConfig.getInstance().isExcludeFontScale() ? density
                : density * (system.scaledDensity / system.density);
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
