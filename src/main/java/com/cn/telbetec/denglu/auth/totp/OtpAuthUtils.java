package com.cn.telbetec.denglu.auth.totp;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cn.zenlenix.utils.LogUtils;
import com.cn.telbetec.denglu.util.PassUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public class OtpAuthUtils {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({KeyStatus.VALID, KeyStatus.ERROR_SHORT, KeyStatus.ERROR_ILLEGAL_CHAR})
    public @interface KeyStatus {
        int VALID = 0;
        int ERROR_SHORT = -1;
        int ERROR_ILLEGAL_CHAR = -2;
    }

    /**
     * Integer division truncates: 1999 ms gives 1 s.
     */
    public static long millisToSeconds(long millis) {
        return millis / 1000;
    }

    public static long secondsToMillis(long seconds) {
        return seconds * 1000;
    }

    /**
     * Parses the account name out of the provided URI path.
     * If the path has an "issuer:" prefix, the part after the colon is used.
     *
     * @return account name, if one can be found.
     */
    public static String extractAccountName(String path) {
        String accountName = null;

        if (path != null && path.startsWith("/")) {
            accountName = path.substring(1).trim();
            if (accountName.contains(":")) {
                // Keeps only the text between the first and second colon, so "a:b:c" gives "b".
                // The -1 limit keeps empty parts, so "issuer:" yields an empty name, which becomes
                // null below.
                accountName = accountName.split(":", -1)[1];
            }
            if (accountName.length() == 0) {
                accountName = null;
            }
        }
        return accountName;
    }

    /**
     * Checks the validity of the specified key.
     */
    @KeyStatus
    public static int checkKeyStatus(@NonNull String key) {
        // Treat the look-alike digits 1 and 0 as the letters I and O
        String normalized = key.replace('1', 'I').replace('0', 'O');
        int length;
        try {
            // An empty key after cleanup decodes to zero bytes and is reported as ERROR_SHORT.
            length = Base32String.decode(normalized).length;
        } catch (Base32String.DecodingException e) {
            return KeyStatus.ERROR_ILLEGAL_CHAR;
        }
        // Fewer than 10 decoded bytes, which is 80 bits or 16 Base32 characters, counts as too
        // short.
        if (length < 10) {
            return KeyStatus.ERROR_SHORT;
        }
        return KeyStatus.VALID;
    }

    /**
     * Parse an otpauth URI and return the uri if its scheme is "otpauth" and it has an authority.
     */
    @Nullable
    public static Uri parseOtpAuthUri(String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        final Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null
                || !"otpauth".equals(uri.getScheme().toLowerCase())
                || uri.getAuthority() == null) {
            return null;
        }

        return uri;
    }

    @Nullable
    public static TotpGenerator.HmacFunction createHmacFunction(String secret) {
        try {
            byte[] key = Base32String.decode(secret);
            final Mac mac = Mac.getInstance("HMACSHA1");
            mac.init(new SecretKeySpec(key, ""));
            // Every call of the returned function runs doFinal on this same Mac instance, which
            // resets it after each result.
            return mac::doFinal;
        } catch (Base32String.DecodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            LogUtils.log("OtpAuthUtils", e.getMessage());
            // Decoding or key errors are logged and give null rather than an exception.
            return null;
        }
    }

    /**
     * Compute the otp string for the given time, using the challenge when one is given
     */
    @SneakyThrows
    public static String generateOtp(@NonNull String secret, long currentMillis, @Nullable byte[] challenge) {
        try {
            TotpGenerator.HmacFunction f = createHmacFunction(secret);
            // Six digits without a challenge, nine with one.
            final TotpGenerator tg = new TotpGenerator(f, challenge == null ? 6 : 9);
            return challenge == null
                    ? tg.generateResponseCode(currentMillis)
                    : tg.generateResponseCode(currentMillis, challenge);
        } catch (GeneralSecurityException e) {
            // @SneakyThrows lets the checked OtpException leave this method without a throws
            // clause.
            throw new OtpException("Crypto failure", e);
        }
    }

    public static String formatSecret(@NonNull String secret, @NonNull final StringBuilder result) {
        PassUtils.clear(result);
        for (int i = 0; i < secret.length(); i++) {
            result.append(secret.charAt(i));
            if (i < secret.length() - 1) {
                result.append("\u00a0");
            }
        }
        return result.toString();
    }
}
