package com.cn.telbetec.denglu.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

/**
 * Builds random passwords whose first character is always a letter, drawn with SecureRandom.
 */
public class PasswordGenerator {

    private static StringBuilder builder = new StringBuilder();

    private static char[] concat(char[] alphabet, char[]... addList) {
        int totalLength = alphabet.length;
        for (char[] chars : addList) {
            totalLength += chars.length;
        }
        // create new array
        char[] result = Arrays.copyOf(alphabet, totalLength);
        // Concatenate add elements
        int start = alphabet.length;
        for (char[] add : addList) {
            System.arraycopy(add, 0, result, start, add.length);
            start += add.length;
        }
        return result;
    }

    /**
     * Filled once in the static block below as the concatenation of the lower-case letters, the
     * upper-case letters and the digits of PassUtils, in that order.
     */
    private static char[] alphabet = {};

    static {
        alphabet = concat(alphabet, PassUtils.charsOf(PassUtils.TYPE_LOWER).toCharArray());
        alphabet = concat(alphabet, PassUtils.charsOf(PassUtils.TYPE_UPPER).toCharArray());
        alphabet = concat(alphabet, PassUtils.charsOf(PassUtils.TYPE_DIGIT).toCharArray());
    }

    public static String generate() {
        return generateWithLength(10);
    }

    /**
     * Shares one static builder across calls, so concurrent calls would interleave characters.
     */
    public static String generateWithLength(int length) {
        if (builder == null) {
            builder = new StringBuilder(length);
        } else {
            PassUtils.clear(builder);
        }

        boolean upCase;
        int random;
        Random rnd = new SecureRandom();

        // 首位必为字母
        upCase = rnd.nextBoolean();
        // Index into a 26-entry array; the first character is upper or lower case with equal chance.
        random = Math.abs(rnd.nextInt(26));
        if (upCase) {
            builder.append(PassUtils.charsOf(PassUtils.TYPE_UPPER).charAt(random));
        } else {
            builder.append(PassUtils.charsOf(PassUtils.TYPE_LOWER).charAt(random));
        }

        int max = alphabet.length;
        // 已及下一位用于密码
        for (int i = 0; i < length - 1; i++) {
            random = Math.abs(rnd.nextInt(max));
            if (random >= 0 && random < max) {
                builder.append(alphabet[random]);
            }
        }

        return builder.toString();
    }

}
