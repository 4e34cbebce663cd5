/*
 * Decodes Base32 text into bytes through one shared instance built from the RFC 4648 uppercase
 * alphabet, and the static decode forwards to that instance. The constructor derives the bit width
 * per character and a mask from the alphabet size, and builds a character-to-value lookup.
 * decodeBase32 uses that lookup to pack characters into bytes, and an invalid character raises the
 * nested checked DecodingException.
 */
package com.cn.telbetec.denglu.function.authenticate.totp;

import java.util.HashMap;
import java.util.Locale;

public class Base32String {
    /**
     * Bit-mask for one char
     */
    private int mask;
    /**
     * Number of bits of information encoded per char
     */
    private int bitsPerChar;
    private char[] alphabetChars;
    private HashMap<Character, Integer> charValues;
    private String alphabet;

    private static final Base32String defaultInstance = new Base32String("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

    /**
     * The alphabet length must be a power of two: with 32 characters, mask becomes 31 and
     * bitsPerChar becomes 5.
     */
    protected Base32String(String alphabet) {
        this.alphabet = alphabet;
        this.alphabetChars = alphabet.toCharArray();
        this.mask = this.alphabetChars.length - 1;
        this.bitsPerChar = Integer.numberOfTrailingZeros(this.alphabetChars.length);
        this.charValues = new HashMap<>();
        for (int i = 0; i < this.alphabetChars.length; i++) {
            this.charValues.put(this.alphabetChars[i], i);
        }
    }

    public static byte[] decode(String s) throws DecodingException {
        return getInstance().decodeBase32(s);
    }

    static Base32String getInstance() {
        return Base32String.defaultInstance;
    }

    protected byte[] decodeBase32(String str) throws DecodingException {
        // Remove whitespace and padding. Case is irrelevant.
        str = str.trim().replaceAll("-", "").replaceAll(" ", "").replaceFirst("[=]*$", "");
        // Locale.US keeps upper-casing independent of the device locale.
        str = str.toUpperCase(Locale.US);

        if (str.length() == 0) {
            return new byte[0];
        }

        // Trailing bits that do not fill a whole byte are dropped: 16 characters give 80 bits, so
        // 10 bytes, while 3 characters give 15 bits, so 1 byte.
        int numBytes = (str.length() * this.bitsPerChar) / 8;
        byte[] result = new byte[numBytes];

        int buffer = 0;

        int next = 0;
        int bitsLeft = 0;
        for (char c : str.toCharArray()) {
            if (!this.charValues.containsKey(c)) {
                throw new DecodingException("Illegal character: " + c);
            }
            // Only the low bits matter here: bitsLeft never exceeds 12, and the byte cast keeps
            // the 8 bits just above the unread remainder.
            buffer <<= this.bitsPerChar;
            buffer |= this.charValues.get(c) & this.mask;
            bitsLeft += this.bitsPerChar;

            if (bitsLeft >= 8) {
                result[next++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Refusing clone keeps the shared default instance from being duplicated this way.
        throw new CloneNotSupportedException();
    }

    static class DecodingException extends Exception {
        DecodingException(String message) {
            super(message);
        }
    }
}
