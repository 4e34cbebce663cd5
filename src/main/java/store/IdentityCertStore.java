package store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.AppContextHolder;

import ctid.CtIdAuth;

/**
 * Whether this device holds an identity certificate, kept across starts. Its summary is the
 * identity that the real-name service authorised, with all but its first character hidden.
 */
public final class IdentityCertStore {
    private static final String PREFS = "identity_cert";
    private static final String KEY_CERTIFIED = "certified";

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

    public static String getSummary() {
        final String identity = CtIdAuth.getIdentity();
        if (TextUtils.isEmpty(identity)) {
            return "";
        }
        StringBuilder masked = new StringBuilder().append(identity.charAt(0));
        for (int i = 1; i < identity.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }
}
