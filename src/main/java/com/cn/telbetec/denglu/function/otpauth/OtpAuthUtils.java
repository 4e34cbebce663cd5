/*
 * Helpers for HOTP/TOTP-style one-time passwords: they validate base-32 secrets, turn a secret
 * into an HMAC-SHA1 signer, and produce zero-padded numeric codes through cached
 * TruncatedDecimalGenerator instances. generateCode relies on createSigner to decode the key. The
 * remaining helpers format codes for display, convert time units and pull the account name and URI
 * from otpauth links.
 */
package com.cn.telbetec.denglu.function.otpauth;

import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.util.PassUtils;

import app.util.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OtpAuthUtils {
    /**
     * Zero means usable; the negative values tell a too-short key apart from one with characters
     * outside the alphabet.
     */
    @IntDef({KeyStatus.VALID, KeyStatus.ERROR_SHORT, KeyStatus.ERROR_ILLEGAL_CHAR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyStatus {
        int VALID = 0;
        int ERROR_SHORT = -1;
        int ERROR_ILLEGAL_CHAR = -2;
    }

    // Generators cached per secret key, so signer and generator are not recreated
    private static ArrayMap<String, TruncatedDecimalGenerator> cache = new ArrayMap<>();

    @NonNull
    public static String generateCode(@NonNull String accessKey, long counter, @Nullable byte[] challenge) throws OtpException {
        try {
            TruncatedDecimalGenerator gen = cache.get(accessKey);
            if (gen == null) {
                TruncatedDecimalGenerator.MacSigner signer = createSigner(accessKey);
                if (signer != null) {
                    gen = new TruncatedDecimalGenerator(signer, challenge == null ? 6 : 9);
                    cache.put(accessKey, gen);
                }
            }
            if (gen != null) {
                return challenge == null ? gen.generateCode(counter) : gen.generateCodeWithData(counter, challenge);
            } else {
                // Placeholder shown when the secret could not be turned into a signer; nothing is
                // cached then, so a later call tries again.
                return "_ _ _ _ _ _";
            }
        } catch (Exception e) {
            throw new OtpException("Crypto failure", e);
        }
    }

    /**
     * The builder goes through PassUtils.clear before use and gets a no-break space between
     * characters, so "123456" becomes six digits separated by U+00A0.
     */
    public static String formatSpaced(@NonNull String code, @NonNull StringBuilder stringBuilder) {
        PassUtils.clear(stringBuilder);
        for (int i = 0; i < code.length(); ++i) {
            stringBuilder.append(code.charAt(i));
            if (i < code.length() - 1) {
                stringBuilder.append('\u00A0');
            }
        }
        return stringBuilder.toString();
    }

    @Nullable
    public static TruncatedDecimalGenerator.MacSigner createSigner(String secretKey) {
        try {
            byte[] key = Base32String.decode(secretKey);
            Mac mac = Mac.getInstance("HMACSHA1");
            SecretKeySpec macKey = new SecretKeySpec(key, "");
            mac.init(macKey);
            return mac::doFinal;
        } catch (Exception e) {
            LogUtils.logWithTag("OtpAuthUtils", e.getMessage());
        }
        return null;
    }

    public static long toSeconds(long milliseconds) {
        return milliseconds / 1000;
    }

    public static long toMillis(long seconds) {
        return seconds * 1000;
    }

    /**
     * "/Issuer:alice" gives "alice" and "/alice" gives "alice". With "/a:b:c" only "b" is kept,
     * and "/" or "/Issuer:" give null. Trimming happens before the split, so "/Issuer: alice"
     * keeps its leading space.
     */
    public static String parseAccountName(String path) {
        if (path != null && path.startsWith("/")) {
            path = path.substring(1).trim();
            if (path.contains(":")) {
                path = path.split(":", -1)[1];
            }
            if (path.length() == 0) {
                return null;
            }
            return path;
        }
        return null;
    }

    public static int validateKey(@NonNull String key) {
        key = key.replace('1', 'I').replace('0', 'O');
        final int keyLength;
        try {
            keyLength = Base32String.decode(key).length;
        } catch (Base32String.DecodingException e) {
            return KeyStatus.ERROR_ILLEGAL_CHAR;
        }
        // Ten bytes is 80 bits, which needs at least 16 base-32 characters.
        if (keyLength < 10) {
            return KeyStatus.ERROR_SHORT;
        }
        return KeyStatus.VALID;
    }

    @Nullable
    public static Uri parseOtpAuthUri(String uriStr) {
        if (TextUtils.isEmpty(uriStr)) {
            return null;
        }
        Uri uri = Uri.parse(uriStr);
        if (uri.getScheme() == null || !"otpauth".equals(uri.getScheme().toLowerCase()) || uri.getAuthority() == null) {
            return null;
        }
        return uri;
    }


}
