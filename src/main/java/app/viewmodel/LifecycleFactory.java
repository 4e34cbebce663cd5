/*
 * Interface extending x0_2 that declares no members of its own.
 */
package app.viewmodel;

import android.os.Build;

import androidx.annotation.RequiresApi;

import u.x0_2;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public interface LifecycleFactory extends x0_2 {
}
