/*
 * Persists a certified flag and a name in a private SharedPreferences file and derives a masked
 * summary from them. keep sets both values, setCertified touches only the flag, and getSummary
 * reads the name only while the flag is set.
 */
package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.AppContextHolder;

/**
 * The identity certificate this device holds, kept across starts: the person whose ID number, name
 * and ID photo the privacy service matched (PrivacyPhotoApi keeps it). Its summary is that name with
 * all but its first character hidden.
 */
public final class IdentityCertStore {
    private static final String PREFS = "identity_cert";
    private static final String KEY_CERTIFIED = "certified";
    private static final String KEY_NAME = "name";

    private IdentityCertStore() {
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isCertified() {
        return prefs().getBoolean(KEY_CERTIFIED, false);
    }

    public static void setCertified(boolean certified) {
        prefs().edit().putBoolean(KEY_CERTIFIED, certified).apply();
    }

    /** Keeps the certificate of the person that the privacy service matched. */
    public static void keep(String name) {
        // Flag and name go into one edit, so this call stores them together. apply makes the
        // change visible in memory at once and writes it to disk in the background.
        prefs().edit().putBoolean(KEY_CERTIFIED, true).putString(KEY_NAME, name).apply();
    }

    public static String getSummary() {
        // Clearing the flag with setCertified(false) hides the summary but leaves the stored name
        // in the file.
        final String identity = isCertified() ? prefs().getString(KEY_NAME, "") : "";
        if (TextUtils.isEmpty(identity)) {
            return "";
        }
        // Example: a stored name "Abcde" gives "A****". The length is kept and only the first
        // character shows.
        StringBuilder masked = new StringBuilder().append(identity.charAt(0));
        for (int i = 1; i < identity.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }
}
