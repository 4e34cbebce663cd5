/*
 * Helper functions for one-time password setup: time unit conversion, reading the account name
 * from a URI path, checking and decoding a Base32 secret, accepting only "otpauth" URIs, and
 * building an HMAC-SHA1 signer for the code generator.
 */
package com.cn.telbetec.denglu.auth;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.utils.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpAuthUtils {

    public static long toSeconds(long millis) {
        // Integer division truncates: 1999 ms gives 1 second.
        return millis / 1000;
    }

    public static String getAccountName(String pathWithLeadingSlash) {
        if (pathWithLeadingSlash == null || !pathWithLeadingSlash.startsWith("/")) {
            return null;
        }
        String accountName = pathWithLeadingSlash.substring(1).trim();
        if (accountName.contains(":")) {
            // Keeps the part between the first and second colon, so "/issuer:name" gives "name",
            // while "/issuer:" gives an empty string and then null.
            accountName = accountName.split(":", -1)[1];
        }
        if (accountName.length() == 0) {
            return null;
        }
        return accountName;
    }

    public static int validateKey(@NonNull String key) {
        String normalizedKey = key.replace('1', 'I').replace('0', 'O');
        int byteLen;
        try {
            Base32String cod = Base32String.getInstance();
            byte[] decoded = cod.decodeInternal(normalizedKey);
            byteLen = decoded.length;
        } catch (Base32String.DecodingException e) {
            return KeyStatus.ERROR_ILLEGAL_CHAR;
        }
        // Under 10 bytes is too short: 15 Base32 characters give 75 bits, which is only 9 bytes,
        // while 16 characters give exactly 10. An empty key also lands here.
        if (byteLen < 10) {
            return KeyStatus.ERROR_SHORT;
        }
        return KeyStatus.VALID;
    }

    @Nullable
    public static Uri parseOtpUri(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        final Uri uri = Uri.parse(s);
        // The scheme match ignores case; a URI without an authority is also rejected.
        if (uri.getScheme() == null || !"otpauth".equals(uri.getScheme().toLowerCase())) {
            return null;
        }
        if (uri.getAuthority() == null) {
            return null;
        }
        return uri;
    }

    @Nullable
    public static OtpCodeGenerator.Signer createSigner(String secret) {
        try {
            byte[] decoded = Base32String.decode(secret);
            Mac mac = Mac.getInstance("HMACSHA1");
            mac.init(new SecretKeySpec(decoded, ""));
            // The returned signer reuses this one initialised Mac for every call.
            return mac::doFinal;
        } catch (Base32String.DecodingException e) {
            LogUtils.log("OtpAuthUtils", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            LogUtils.log("OtpAuthUtils", e.getMessage());
        } catch (InvalidKeyException e) {
            LogUtils.log("OtpAuthUtils", e.getMessage());
        }
        // Any decoding, algorithm or key failure is logged and yields null.
        return null;
    }

    public static long toMillis(long seconds) {
        return seconds * 1000;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyStatus {
        int VALID = 0;
        int ERROR_SHORT = -1;
        int ERROR_ILLEGAL_CHAR = -2;
    }
}
