/*
 * Makes the status bar transparent and lays the window's content out beneath it.
 */
package app.scan;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Lets a full-screen page (the camera scanner) draw under a transparent status bar.
 */
public class SystemBarHelper {

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // The flags are added to the current ones, so others set earlier stay. LAYOUT_STABLE keeps
        // insets steady when bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
