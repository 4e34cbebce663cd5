// Stand-in for me.jessyan.autosize.AutoSizeConfig of AndroidAutoSize (not served by Maven Central):
// holds the design width in dp, read from the application's meta-data "design_width_in_dp" when
// init(Application) runs (the library does this from its own provider). Until then it is 0.
package me.jessyan.autosize;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private int designWidthInDp;
    private boolean log;
    private boolean excludeFontScale;
    private onAdaptListener adaptListener;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Reads only design_width_in_dp here, while the library's init also reads design_height_in_dp,
     * records the starting density and screen size, and registers activity callbacks that adapt
     * each activity.
     */
    public AutoSizeConfig init(Application application) {
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidthInDp = info.metaData.getInt("design_width_in_dp", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public boolean isLog() {
        return log;
    }

    /** With the font scale excluded, text scales with the density alone, not the user's font size. */
    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        this.excludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isExcludeFontScale() {
        return excludeFontScale;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        this.adaptListener = listener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return adaptListener;
    }
}
