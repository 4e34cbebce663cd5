/*
 * Decodes Base32 text into bytes through one shared instance built on the standard 32-letter
 * alphabet. The constructor derives bits per character and a mask from the alphabet length and
 * maps each letter to its index. decodeInternal cleans the input and packs those values into
 * bytes.
 */
package com.cn.telbetec.denglu.auth;

import java.util.HashMap;
import java.util.Locale;

public class Base32String {
    private static final Base32String defaultInstance = new Base32String("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");
    private int bitsPerChar;
    private char[] alphabetChars;
    private int mask;
    private String alphabet;
    private HashMap<Character, Integer> charValues;

    /**
     * The alphabet length must be a power of two: 32 gives mask 31 and 5 bits per character.
     */
    protected Base32String(String alphabet) {
        this.alphabet = alphabet;
        alphabetChars = this.alphabet.toCharArray();
        mask = alphabetChars.length - 1;
        bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);
        charValues = new HashMap<>();
        for (int i = 0; i < alphabetChars.length; i++) {
            charValues.put(alphabetChars[i], i);
        }
    }

    static Base32String getInstance() {
        return defaultInstance;
    }

    protected byte[] decodeInternal(String encoded)
            throws DecodingException {
        // Dashes and spaces anywhere are dropped, trailing '=' padding is stripped and letters are
        // upper-cased, so lower-case input is accepted.
        String cleanInput = encoded.trim()
                .replaceAll("-", "")
                .replaceAll(" ", "")
                .replaceFirst("[=]*$", "")
                .toUpperCase(Locale.US);
        int length = cleanInput.length();
        if (length == 0) {
            return new byte[0];
        }
        // Leftover bits are dropped: 8 characters give 40 bits and 5 bytes, while 5 characters
        // give 25 bits and 3 bytes.
        byte[] output = new byte[(cleanInput.length() * bitsPerChar) / 8];
        char[] bitsReversed = cleanInput.toCharArray();
        int currentBuffer = 0;
        int bitsStored = 0;

        int i = 0;
        for (char c : bitsReversed) {
            if (!charValues.containsKey(c)) {
                throw new DecodingException("Illegal character: " + c);
            }
            int value = charValues.get(c);
            currentBuffer <<= bitsPerChar;
            currentBuffer |= value & mask;
            bitsStored += bitsPerChar;
            if (bitsStored >= 8) {
                // At most 12 bits are held here (bitsStored tops out at 12, since 7 + 5 = 12), so
                // bits shifted off the top of the int do no harm.
                output[i++] = (byte) (currentBuffer >> (bitsStored - 8));
                bitsStored -= 8;
            }
        }

        return output;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public static byte[] decode(String encoded)
            throws DecodingException {
        return getInstance().decodeInternal(encoded);
    }

    static class DecodingException extends Exception {
        DecodingException(String message) {
            super(message);
        }
    }
}
