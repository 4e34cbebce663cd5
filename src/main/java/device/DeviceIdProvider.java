/*
 * Gives one id per installation. It is read once from private preferences and then cached in a
 * static field. The first call on a fresh install makes a random UUID and stores it.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

import app.util.AppContextHolder;

/**
 * The id this installation gives the server as its device (udid): made once at random and kept in
 * the app's own preferences, so it stays the same until the app's data is cleared.
 */
public final class DeviceIdProvider {

    private static final String PREFS = "device_id";
    private static final String KEY = "udid";
    private static String deviceId;

    private DeviceIdProvider() {
    }

    /**
     * Synchronized so that two first calls cannot each make and cache a different UUID.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            final SharedPreferences prefs = AppContextHolder.getContext()
                    .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes in the background; the cache already holds the value, so later
                // calls do not wait for the write.
                prefs.edit().putString(KEY, deviceId).apply();
            }
        }
        return deviceId;
    }
}
