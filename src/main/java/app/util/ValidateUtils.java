package app.util;

import android.text.TextUtils;

import androidx.core.util.PatternsCompat;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class ValidateUtils {

    /**
     * 校验邮箱格式
     */
    /** A redeem code: letters and digits only, not blank. */
    public static boolean isValidCode(String code) {
        return code != null && code.matches("[A-Za-z0-9]+");
    }

    public static boolean isEmail(String email){
        return PatternsCompat.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 校验url
     */
    public static boolean isUrl(String url){
        return PatternsCompat.WEB_URL.matcher(url).matches();
    }

    /**
     * 判断只为8位小写字母或数字
     *
     * @param aParam 需要判断的字符串
     * @return true合法 false非法
     */
    public static boolean isLowerAlnum8(String aParam) {
        return matches2(aParam, "^[a-z0-9]{8}$");
    }

    /**
     * 判断只为8位大写字母或数字
     *
     * @param aParam 需要判断的字符串
     * @return true合法 false非法
     */
    public static boolean isUpperAlnum8(String aParam) {
        return matches2(aParam, "^[A-Z0-9]{8}$");
    }

    /**
     * 检查字符串手机号是否为中国大陆手机号
     *
     * @return true 是 false 否
     */
    public static boolean isChinaMobile(String phone){
        return matches2(phone, "^1[3-9]\\d{9}$");
    }

    /**
     * 用户名
     * 输入为不加前缀后缀下划线的英文字母、数字、下划线
     * 用户名字符长度范围为1-20
     *
     * @param username 用户名
     * @return true 匹配     false 不匹配
     */
    public static boolean isUsername(String username) {
        // The lookarounds forbid an underscore at the start or end of the string.
        return matches2(username, "^(?!_)[a-z0-9A-Z_]{1,20}(?<!_)$");
    }

    /**
     * 校验强密码：
     * 需要同时包含英文字母、数字，有效字符长度为8-20个字符
     *
     * @param param 待校验的密码
     * @return true 合法      false 非法
     */
    public static boolean isStrongPassword(String param) {
        // The two lookaheads reject strings made only of digits or only of letters, so both kinds
        // are required.
        return matches2(param, "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$");
    }

    /**
     * 判断字符串是否为整数
     * @param value 需要判断的字符串
     * @return true 合法
     *         false 非法
     */
    public static boolean isInteger(String value) {
        // Leading zeros and "0" itself are rejected. Only nonzero integers with an optional minus
        // sign pass.
        return matches2(value, "^-?[1-9]\\d*$");
    }

    /** Digits only, at least one. */
    public static boolean isNumeric(String value) {
        return matches2(value, "[0-9]+");
    }

    /**
     * 验证码，至少5位数字
     *
     * @param code 验证码
     * @return true 匹配 false 不匹配
     */
    public static boolean isNumericCode(String code){
        // The pattern has no anchors, but matches() requires the whole string: 5 or more digits,
        // not starting with 0.
        return matches2(code, "[1-9][0-9]{4,}");
    }

    /**
     * 判断是否为至少8位、包含字母、数字、特殊字符中至少两类的密码
     *
     * @param aParam 需要判断的字符串
     * @return true合法 false非法
     */
    public static boolean isPasswordWithSymbols(String aParam) {
        // The second alternative checks for a letter only at the first position, not anywhere in
        // the string.
        return matches2(aParam, "^((?=.*[a-zA-Z])(?=.*\\d)|(?=[a-zA-Z])(?=.*[#@!~%^&*,])|(?=.*\\d)(?=.*[#@!~%^&*,]))[a-zA-Z\\d#@!~%^&*,]{8,}$");
    }

    /**
     * 判断是否为网址（可不带协议头），callers treat a match as an address to open
     *
     * @param aParam 需要判断的字符串
     * @return true合法 false非法
     */
    public static boolean isChineseText(String aParam) {
        return PatternsCompat.AUTOLINK_WEB_URL.matcher(aParam).matches();
    }

    /**
     * 判断是否为账户名
     *
     * 4~20位数字、字母、下划线或-
     *
     * @param aParam 需要判断的字符串
     * @return true合法 false非法
     */
    public static boolean isAccountName(String aParam) {
        return matches2(aParam, "^[a-zA-Z0-9_-]{4,20}$");
    }

    /**
     * 正则匹配
     * 工具方法,返回校验布尔值
     *
     * @param str 待校验字符串
     * @param regex 正则pattern
     * @return 校验值
     */
    public static boolean matches2(String str, String regex) {
        // Empty or null input never matches, even for a pattern that would accept "".
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // The regex is compiled on every call.
            Pattern pattern = Pattern.compile(regex);
            return pattern.matcher(str).matches();
        }
    }
}
