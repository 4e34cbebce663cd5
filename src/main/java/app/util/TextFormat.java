/*
 * Formats numbers, sizes and timestamps for display. It masks identifiers such as addresses,
 * emails, phone numbers and transaction IDs by keeping a prefix and a suffix around "****". Each
 * mask rewrites only input that matches its expected length and character set and otherwise
 * returns it unchanged. maskAuto picks the phone, email or generic mask using ValidateUtils
 * checks.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextFormat {
    /**
     * Uses no grouping and at most 11 fraction digits, with trailing zeros dropped: 2.0 gives "2"
     * and 1.5 gives "1.5".
     */
    private static final DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

    public static String formatNumber(double number) {
        return decimalFormat.format(number);
    }

    public static String maskAddress(String address) {
        if (address == null || address.length() != 34)
            return address;
        // Keeps 10, masks 16 and keeps 8, which is exactly the 34 characters the length check
        // requires.
        String pattBefore = "([A-Za-z0-9]{10})[A-Za-z0-9]{16}([A-Za-z0-9]{8})";
        String pattAfter = "$1****$2";
        return address.replaceAll(pattBefore, pattAfter);
    }

    public static String maskEmail(String email) {
        String[] split = email.split("@");
        if (split.length != 2)
            return email;
        int total = split[0].length();
        if (total < 3)
            return email;
        // Keeps the first right and the last left characters. For a 9-character local part, left
        // is 3, middle 3 and right 3, so "abcdefghi" becomes "abc****ghi".
        int left = total / 3;
        int p = total - left;
        int middle = p / 2;
        int right = p - middle;
        return split[0].replaceAll(String.format(Locale.getDefault(), "(.{%d}).{%d}(.{%d})", right, middle, left), "$1" + "****" + "$2").concat("@").concat(split[1]);
    }

    public static String formatSizeMb(long sizeByte){
        // For example 1572864 bytes is 1.5 MiB, printed "1.50 MB" with the default locale's
        // decimal separator.
        float sizeMb = sizeByte / (1024*1024f);
        return String.format(Locale.getDefault(), "%.2f MB", sizeMb);
    }

    public static String maskNulsAddress(String address) {
        if (address == null)
            return "";
        StringBuilder sb = new StringBuilder();
        String rest;
        if (address.startsWith("tNULS")) {
            sb.append("tNULS"); //'tNULS' len == 5
            rest = address.substring(5);
        }else if(address.startsWith("NULS")){
            sb.append("NULS"); //'NULS' len == 4
            rest = address.substring(4);
        }else {
            return address;
        }
        // After the prefix, 10 + 15 + 8 = 33 characters, which matches the 37 and 38 lengths
        // isNulsAddress accepts for NULS and tNULS.
        String beforePattern = "([A-Za-z0-9]{10})[A-Za-z0-9]{15}([A-Za-z0-9]{8})";
        String afterPattern = "$1****$2";
        return sb.append(rest.replaceAll(beforePattern, afterPattern)).toString();
    }

    private static String maskGeneric(String input) {
        int total = input.length();
        if (total < 3)
            return input;
        int left = total / 3;
        int p = total - left;
        int middle = p / 2;
        int right = p - middle;
        return input.replaceAll(String.format(Locale.getDefault(), "(.{%d}).{%d}(.{%d})", right, middle, left), "$1" + "****" + "$2");
    }

    public static String maskPhone(String phone) {
        // Eleven digits keep the first 3 and the last 4, so "13900001111" becomes "139****1111".
        String patt = "(\\d{3})\\d{4}(\\d{4})";
        String patt2 = "$1****$2";
        return phone.replaceAll(patt, patt2);
    }

    public static String formatTxId(@NonNull String originalTxId){
        // Masks 64 lowercase hex characters down to the first and last 8, and always adds the
        // "TxID " prefix.
        return "TxID " + originalTxId.replaceAll("([a-f0-9]{8})[a-f0-9]{48}([a-f0-9]{8})", "$1****$2");
    }

    public static String maskAuto(String content) {
        try {
            //检测content是电话号码或者email或其他的通用字符串
            if (ValidateUtils.isChinaMobile(content)) {
                return maskPhone(content);
            }
            if (ValidateUtils.isEmail(content)) {
                return maskEmail(content);
            }
            return maskGeneric(content);
        }catch (Exception e){
            e.printStackTrace();
            return content;
        }
    }

    public static boolean isDAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        } else {
            return (address.startsWith("D") && address.length() == 34);
        }
    }

    public static boolean isNulsAddress(@Nullable String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        if(address.startsWith("NULS")){
            return address.length() == 37;
        }
        if(address.startsWith("tNULS")){
            return address.length() == 38;
        }
        return false;
    }

    public static String formatDateTime(long timestamp){
        //yyyy-MM-dd HH:mm:ss
        return formatDate(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDate(long timestamp, String format){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(new Date(timestamp));
    }

    public static String formatDateFromSeconds(long seconds) {
        // Seconds are scaled to milliseconds, so 1 becomes 1000.
        return formatDateTime(seconds * 1000);
    }
}
