/*
 * Generates random passwords from character classes chosen by a bit mask, and keeps the user's
 * chosen mask in memory, loading it from shared preferences on first use. generate(length, mask)
 * builds an alphabet from the enabled classes, takes one character from each class, fills the rest
 * from the whole alphabet, and then shuffles the result. The set*Enabled methods change only the
 * mask in memory: saveOptions must run to store it, and clear() makes the next read load it again.
 */
package com.cn.telbetec.denglu.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppContextHolder;

import java.security.SecureRandom;

/**
 * Random passwords and keys. A password is drawn with SecureRandom from the enabled character
 * classes: lower-case letters (type 1), upper-case letters (type 2), digits (type 4) and symbols
 * (type 8); a type mask combines them, e.g. 7 = letters and digits, 15 = all four.
 */
public class PassUtils {
    public static final int TYPE_LOWER = 1;
    public static final int TYPE_UPPER = 2;
    public static final int TYPE_DIGIT = 4;
    public static final int TYPE_SYMBOL = 8;

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final String SYMBOLS = "!@#$%^&*()-_=+[]{};:,.<>/?~";
    private static final String PREFS = "pass_options";

    /**
     * One SecureRandom serves every call, for the guaranteed characters, the fill and the shuffle.
     */
    private static final SecureRandom random = new SecureRandom();
    /** The classes generate(length) draws from; all four until changed or loaded. */
    private static int enabledTypes = -1;

    /** A random string of letters and digits, as used for database keys. */
    public static String randomString(int length) {
        // The mask is 1 | 2 | 4 = 7, so symbols never occur, whatever options the user has set.
        return generate(length, TYPE_LOWER | TYPE_UPPER | TYPE_DIGIT);
    }

    /** A password of the given length from the classes enabled by the set*Enabled options. */
    public static String generate(int length) {
        return generate(length, getEnabledTypes());
    }

    /**
     * A password of the given length from the classes in typeMask; each class in the mask occurs
     * at least once when the length allows it.
     */
    public static String generate(int length, int typeMask) {
        // Classes are visited in this fixed order, so a short length gets its guaranteed
        // characters from the earlier classes only. For example, length 2 with mask 15 yields
        // exactly one lower-case and one upper-case letter, and never a digit or symbol.
        int[] types = {TYPE_LOWER, TYPE_UPPER, TYPE_DIGIT, TYPE_SYMBOL};
        StringBuilder alphabet = new StringBuilder();
        // Length 0 returns an empty string, and a negative length throws from the StringBuilder
        // constructor.
        StringBuilder builder = new StringBuilder(length);
        for (int type : types) {
            if ((typeMask & type) != 0) {
                String chars = charsOf(type);
                alphabet.append(chars);
                if (builder.length() < length) {
                    builder.append(chars.charAt(random.nextInt(chars.length())));
                }
            }
        }
        // A mask with none of the four bits set, such as 0 or 16, falls back to lower-case letters
        // alone.
        if (alphabet.length() == 0) {
            alphabet.append(LOWER);
        }
        // Each fill character is uniform over the combined alphabet, so larger classes appear more
        // often. For example, mask 5 gives 26 letters and 10 digits in a 36-character alphabet.
        while (builder.length() < length) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        // Shuffle so the guaranteed characters are not always at the front.
        for (int i = builder.length() - 1; i > 0; i--) {
            // Fisher–Yates: j ranges over 0..i inclusive, so every ordering is equally likely.
            int j = random.nextInt(i + 1);
            char c = builder.charAt(i);
            builder.setCharAt(i, builder.charAt(j));
            builder.setCharAt(j, c);
        }
        return builder.toString();
    }

    public static String generatePassword(int length) {
        return generate(length);
    }

    public static String generatePassword(int length, int typeMask) {
        return generate(length, typeMask);
    }

    /** The class of one character: 1, 2, 4 or 8 as above. */
    public static int getCharType(char c) {
        // Any character outside the three alphabets, including non-ASCII ones, counts as a symbol.
        if (LOWER.indexOf(c) >= 0) {
            return TYPE_LOWER;
        } else if (UPPER.indexOf(c) >= 0) {
            return TYPE_UPPER;
        } else if (DIGITS.indexOf(c) >= 0) {
            return TYPE_DIGIT;
        }
        return TYPE_SYMBOL;
    }

    /** Empties a builder that held secret characters. */
    public static void clear(StringBuilder builder) {
        if (builder != null) {
            for (int i = 0; i < builder.length(); i++) {
                // The characters are overwritten first because setLength alone would leave them in
                // the builder's buffer.
                builder.setCharAt(i, '\0');
            }
            builder.setLength(0);
        }
    }

    /** Drops the options held in memory; the next use reads the saved ones again. */
    public static void clear() {
        // -1 is the marker for "not loaded", not a mask.
        enabledTypes = -1;
    }

    /**
     * Like the other setters, this changes the mask in memory only; saveOptions stores it.
     */
    public static void setLowercaseEnabled(boolean enabled) {
        setTypeEnabled(TYPE_LOWER, enabled);
    }

    public static void setUppercaseEnabled(boolean enabled) {
        setTypeEnabled(TYPE_UPPER, enabled);
    }

    public static void setDigitsEnabled(boolean enabled) {
        setTypeEnabled(TYPE_DIGIT, enabled);
    }

    public static void setSymbolsEnabled(boolean enabled) {
        setTypeEnabled(TYPE_SYMBOL, enabled);
    }

    /** Options in the order digits, symbols, lower case, upper case. */
    public static boolean[] getOptions() {
        // The array order differs from the bit order, so callers index it as digits, symbols,
        // lower case, upper case.
        int types = getEnabledTypes();
        return new boolean[]{(types & TYPE_DIGIT) != 0, (types & TYPE_SYMBOL) != 0,
                (types & TYPE_LOWER) != 0, (types & TYPE_UPPER) != 0};
    }

    public static void saveOptions() {
        // apply() writes asynchronously. If the options were never changed, this stores the loaded
        // or default mask.
        prefs().edit().putInt("types", getEnabledTypes()).apply();
    }

    private static int getEnabledTypes() {
        // Real masks lie in 0..15, so the -1 marker never matches a saved value; with nothing
        // saved, the default is 15.
        if (enabledTypes == -1) {
            enabledTypes = prefs().getInt("types", TYPE_LOWER | TYPE_UPPER | TYPE_DIGIT | TYPE_SYMBOL);
        }
        return enabledTypes;
    }

    private static void setTypeEnabled(int type, boolean enabled) {
        int types = getEnabledTypes();
        // Example: with all classes on (15), turning digits off gives 15 & ~4 = 11, and turning
        // them back on gives 11 | 4 = 15.
        enabledTypes = enabled ? (types | type) : (types & ~type);
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String charsOf(int type) {
        // Any value other than 1, 2 or 4 returns the symbols, including combined masks such as 3.
        switch (type) {
            case TYPE_LOWER:
                return LOWER;
            case TYPE_UPPER:
                return UPPER;
            case TYPE_DIGIT:
                return DIGITS;
            default:
                return SYMBOLS;
        }
    }
}
