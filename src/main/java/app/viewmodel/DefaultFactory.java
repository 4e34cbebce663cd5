/*
 * Factory whose support check always passes, so ViewModelFactoryList always includes it.
 */
package app.viewmodel;

import android.os.Build;

import androidx.annotation.RequiresApi;

import u.x0_2;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class DefaultFactory implements x0_2 {

    static boolean isSupported() {
        return true;
    }
}
