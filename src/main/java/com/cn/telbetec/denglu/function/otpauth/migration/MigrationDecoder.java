/*
 * Turns a scanned string into a parsed payload. The URI's scheme and authority are checked, the
 * data parameter is decoded from Base64, and the bytes go to MigrationPayload.parseFrom. A wrong
 * scheme or host, or missing data, ends in an IOException.
 */
package com.cn.telbetec.denglu.function.otpauth.migration;

import android.net.Uri;
import android.util.Base64;

import java.io.IOException;

/**
 * Reads the QR text of an authenticator export: an "otpauth-migration://offline" URI whose "data"
 * parameter is the Base64 form of one {@link OfflineMigration.MigrationPayload}.
 */
public final class MigrationDecoder {
    private MigrationDecoder() {
    }

    public static OfflineMigration.MigrationPayload decode(String uriStr) throws IOException {
        Uri uri = Uri.parse(uriStr);
        // Both comparisons ignore case, and a null scheme or authority fails them, so any other
        // text is refused.
        if (!"otpauth-migration".equalsIgnoreCase(uri.getScheme()) || !"offline".equalsIgnoreCase(uri.getAuthority())) {
            throw new IOException("Not an authenticator export: " + uri.getScheme());
        }
        String data = uri.getQueryParameter("data");
        // An absent or empty parameter stops here instead of giving an empty payload.
        if (data == null || data.isEmpty()) {
            throw new IOException("Export without data");
        }
        // getQueryParameter turns '+' into a space; the Base64 text has no spaces of its own
        byte[] bytes = Base64.decode(data.replace(' ', '+'), Base64.DEFAULT);
        // A malformed byte sequence makes parseFrom throw its own IOException.
        return OfflineMigration.MigrationPayload.parseFrom(bytes);
    }
}
