// Stand-in for me.jessyan.autosize.AutoSize of AndroidAutoSize (not served by Maven Central):
// initialises AutoSizeConfig from the application's meta-data, in whichever process calls it.
package me.jessyan.autosize;

import android.app.Application;
import android.content.Context;

public final class AutoSize {

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
        AutoSizeConfig.getInstance().init((Application) context.getApplicationContext());
    }
}
