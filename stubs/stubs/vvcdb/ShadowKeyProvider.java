/*
 * a() reads the key from the vvcdb_stub preferences and, only when none is stored yet, makes one
 * and commits it before returning it.
 */
package stubs.vvcdb;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.cn.telbetec.denglu.security.KeyProvider;
import com.cn.telbetec.denglu.util.PassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;


/**
 * Stands in for the native library "vvcdb" behind KeyProvider, which cannot be had here (Robolectric
 * shadow; register it with @Config(shadows = ShadowKeyProvider.class) or the robolectric.properties
 * line shadows=stubs.vvcdb.ShadowKeyProvider). The library is not loaded, and the native a() gives
 * a key made once per install as the app's own fallback makes keys (PassUtils.randomString(40)),
 * kept in the app's private preferences so that it stays the same across starts. Nothing of the
 * original library's key is reproduced.
 */
@Implements(value = KeyProvider.class, isInAndroidSdk = false)
public class ShadowKeyProvider {

    @Implementation
    protected static void __staticInitializer__() {
        // System.loadLibrary("vvcdb") is skipped: there is no such library on this host.
    }

    @Implementation
    protected static String a() {
        // The host's application: KeyProvider.init runs early in Application.onCreate, before
        // AppContextHolder is set.
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("vvcdb_stub", Context.MODE_PRIVATE);
        String key = prefs.getString("install_key", null);
        if (key == null) {
            key = PassUtils.randomString(40);
            prefs.edit().putString("install_key", key).commit();
        }
        return key;
    }
}
