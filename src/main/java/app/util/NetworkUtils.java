/*
 * Reports whether the device has a connected network by asking the ConnectivityManager, obtained
 * from AppContextHolder's context, for the active NetworkInfo.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    // --- 核心获取方法 ---

    @SuppressLint("MissingPermission")
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Returns false when there is no active network or the service is unavailable.
        return info != null && info.isConnected();
    }
}
