/*
 * Decodes base32 text into raw bytes using the standard 32-character alphabet held by one shared
 * default instance. The static decode goes through getInstance to decodeString. The constructor
 * derives a bit mask, bits per character and a character-to-index map from the alphabet, and
 * decodeString uses them to pack each character's bits into bytes.
 */
package com.cn.telbetec.denglu.auth.totp;

import java.util.HashMap;
import java.util.Locale;

public class Base32String {

    private static final Base32String DEFAULT_INSTANCE = new Base32String("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

    private String alphabet;

    private char[] alphabetChars;

    private int mask;

    private int bitsPerChar;

    private HashMap<Character, Integer> charIndexMap;

    protected Base32String(String alphabet) {
        this.alphabet = alphabet;
        alphabetChars = this.alphabet.toCharArray();
        // These assume the alphabet length is a power of two; with 32 characters, mask is 31 and
        // bitsPerChar is 5.
        mask = alphabetChars.length - 1;
        bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);

        charIndexMap = new HashMap<>();

        for (int i = 0; i < alphabetChars.length; i++) {
            charIndexMap.put(alphabetChars[i], i);
        }
    }

    static class DecodingException extends Exception {
        DecodingException(String message) {
            super(message);
        }
    }

    static Base32String getInstance() {
        return DEFAULT_INSTANCE;
    }

    public static byte[] decode(String encoded) throws DecodingException {
        return getInstance().decodeString(encoded);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning always throws, so the default instance cannot be copied.
        throw new CloneNotSupportedException();
    }

    protected byte[] decodeString(String encoded) throws DecodingException {
        // Dashes, spaces and trailing '=' padding are removed, and the text is uppercased so
        // lowercase input also decodes.
        encoded = encoded.trim().replaceAll("-", "");
        encoded = encoded.replaceAll(" ", "");
        encoded = encoded.replaceFirst("[=]*$", "");
        encoded = encoded.toUpperCase(Locale.US);
        if (encoded.length() == 0) return new byte[0];

        // Leftover bits that do not fill a byte are dropped; for example, 16 characters give
        // 16*5/8 = 10 bytes.
        byte[] result = new byte[encoded.length() * bitsPerChar / 8];

        char[] chars = encoded.toCharArray();

        int buffer = 0;
        int next = 0;
        int bitsLeft = 0;

        for (char c : chars) {
            if (!charIndexMap.containsKey(c)) {
                throw new DecodingException("Illegal character: " + c);
            }
            buffer <<= bitsPerChar;
            buffer |= charIndexMap.get(c) & mask;
            bitsLeft += bitsPerChar;
            if (bitsLeft >= 8) {
                // Emits the top 8 of the bits still pending; only the low bitsLeft bits of buffer
                // are used, so higher bits shifted out do no harm.
                result[next++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return result;
    }
}
