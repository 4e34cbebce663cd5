/*
 * Helpers for time-based one-time passwords. generateOtp turns a Base32 secret into an HMAC-SHA1
 * signer through buildHmacSigner, wraps it in an OtpGenerator and caches that generator per
 * secret. The other helpers check a key's length and characters, parse otpauth URIs and their
 * account label, space out codes for display, and convert between milliseconds and seconds.
 */
package com.cn.telbetec.denglu.function.authenticate.totp;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.utils.LogUtils;
import com.cn.telbetec.denglu.util.PassUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpAuthUtils {
    /**
     * Shared across calls and never cleared, so the digit count chosen when a secret's generator
     * is first built stays for that secret on later calls.
     */
    private static ArrayMap<String, OtpGenerator> cache = new ArrayMap<>();

    @NonNull
    public static String generateOtp(@NonNull String secret, long sec, @Nullable byte[] challenge)
            throws OtpException {
        try {
            OtpGenerator otpGenerator = cache.get(secret);
            if (otpGenerator == null) {
                OtpGenerator.HmacSigner hmacSigner = buildHmacSigner(secret);
                if (hmacSigner != null) {
                    // Six digits without a challenge, nine with one.
                    int digits = challenge == null ? 6 : 9;
                    otpGenerator = new OtpGenerator(hmacSigner, digits);
                    cache.put(secret, otpGenerator);
                }
            }
            if (otpGenerator != null) {
                return challenge == null ? otpGenerator.generate(sec) : otpGenerator.generateWithChallenge(sec, challenge);
            }
        } catch (Exception e) {
            throw new OtpException("Crypto failure", e);
        }
        // Reached when no signer could be built, so the caller gets this placeholder instead of an
        // exception.
        return "_ _ _ _ _ _";
    }

    /**
     * Clears sb, then puts a non-breaking space between characters, so "123456" becomes six digits
     * separated by five such spaces; the text is also left in sb.
     */
    public static String formatWithSpaces(@NonNull String secret, @NonNull StringBuilder sb) {
        PassUtils.clear(sb);
        for (int i = 0; i < secret.length(); i++) {
            sb.append(secret.charAt(i));
            if (i < secret.length() - 1) {
                sb.append("\u00A0");
            }
        }
        return sb.toString();
    }

    @Nullable
    public static OtpGenerator.HmacSigner buildHmacSigner(String secret) {
        try {
            byte[] decodedQuantity = Base32String.decode(secret);
            final Mac mac = Mac.getInstance("HMACSHA1");
            mac.init(new SecretKeySpec(decodedQuantity, ""));
            // The returned signer keeps this one Mac and calls doFinal on it for each input; any
            // decoding or init failure is logged and yields null.
            return mac::doFinal;
        } catch (Exception e) {
            LogUtils.log("OtpAuthUtils", e.getMessage());
            return null;
        }
    }

    public static long toSeconds(long m) {
        // Integer division truncates: 1999 ms gives 1 s.
        return m / 1000L;
    }

    public static String extractAccountName(String uri) {
        if (uri != null && uri.startsWith("/")) {
            String accountName = uri.substring(1).trim();
            // Here we ignore issuer prefix from the label parameter (should be prefixed in account name).
            if (accountName.contains(":")) {
                // The part after the first colon is kept, so "/Issuer:alice" gives "alice"; with
                // limit -1, "/Issuer:" gives an empty name, which returns null below.
                accountName = accountName.split(":", -1)[1];
            }
            // get rid of account if it's empty.
            if (accountName.length() == 0) {
                return null;
            }
            return accountName;
        }
        return null;
    }

    public static int validateKey(@NonNull String key) {
        // support weird key that uses 1 and 0 instead of I and O resp.
        key = key.replace('1', 'I').replace('0', 'O');
        final int len;
        try {
            // After the digit swap, 16 characters decode to 10 bytes and pass, while 15 characters
            // give 9 bytes and are too short.
            len = Base32String.decode(key).length;
        } catch (Base32String.DecodingException e) {
            return KeyStatus.ERROR_ILLEGAL_CHAR;
        }
        if (len < 10) {
            // 10 byte => 80 bits.
            return KeyStatus.ERROR_SHORT;
        }
        return KeyStatus.VALID;
    }

    @Nullable
    public static Uri parseOtpAuthUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsedUri = Uri.parse(uri);
        // The scheme match ignores case, and a URI without an authority part is rejected.
        if (parsedUri.getScheme() == null || !"otpauth".equals(parsedUri.getScheme().toLowerCase()) || parsedUri.getAuthority() == null) {
            return null;
        }
        return parsedUri;
    }

    public static long toMillis(long sec) {
        return sec * 1000L;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyStatus {
        int VALID = 0;
        int ERROR_SHORT = -1;
        int ERROR_ILLEGAL_CHAR = -2;
    }
}
