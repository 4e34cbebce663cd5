/*
 * Encodes and decodes base-32 text for one-time-password secrets by packing each alphabet
 * character into a fixed number of bits. The decoder strips separators and padding, then shifts
 * each value into an int buffer and emits a byte for every 8 bits collected. The encoder reads
 * bytes into the same kind of buffer and emits one character for every 5 bits.
 */
package com.cn.telbetec.denglu.function.otpauth;

import java.util.HashMap;
import java.util.Locale;

public class Base32String {
    /**
     * The standard RFC 4648 base-32 alphabet, used by the static decode and encode.
     */
    private static final Base32String defaultInstance = new Base32String("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

    public static byte[] decode(String encoded) throws DecodingException {
        return getDefaultInstance().decodeToBytes(encoded);
    }

    public static String encode(byte[] buf) {
        return getDefaultInstance().encodeToString(buf);
    }

    static Base32String getDefaultInstance() {
        return defaultInstance;
    }

    private int bitsPerChar;
    private char[] alphabetChars;
    private int mask;
    private String alphabet;
    private HashMap<Character, Integer> valueByChar;


    /**
     * Works only for power-of-two alphabet lengths: with 32 characters, mask is 31 and bitsPerChar
     * is 5.
     */
    protected Base32String(String alphabet) {
        this.alphabet = alphabet;
        alphabetChars = alphabet.toCharArray();
        mask = alphabetChars.length - 1;
        bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);
        valueByChar = new HashMap<>();
        for (int i = 0; i < alphabetChars.length; i++) {
            valueByChar.put(alphabetChars[i], i);
        }
    }

    protected byte[] decodeToBytes(String encoded) throws DecodingException {
        // Dashes, spaces and trailing '=' are dropped and letters uppercased, so "abcd-efgh=="
        // decodes like "ABCDEFGH".
        encoded = encoded.trim().replaceAll("-", "").replaceAll(" ", "").replaceFirst("[=]*$", "");
        encoded = encoded.toUpperCase(Locale.US);
        if (encoded.length() == 0) {
            return new byte[0];
        }
        // Rounds down, so leftover bits under 8 are discarded: 16 characters give 80 bits, exactly
        // 10 bytes.
        byte[] result = new byte[(encoded.length() * bitsPerChar) / 8];
        int buffer = 0;
        int bitsLeft = 0;
        int byteCount = 0;
        for (char cc : encoded.toCharArray()) {
            int value = 0;
            if (valueByChar.containsKey(cc)) {
                value = valueByChar.get(cc);
            } else {
                throw new DecodingException("Illegal character: " + cc);
            }
            // Older bits overflow off the top of the int unnoticed, because at most 12 unread bits
            // are ever pending.
            buffer <<= bitsPerChar;
            buffer |= value & mask;
            bitsLeft += bitsPerChar;
            if (bitsLeft >= 8) {
                result[byteCount++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
            }
        }
        return result;
    }


    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }


    protected String encodeToString(byte[] input) {
        if (input.length == 0) {
            return "";
        }
        // Keeps input.length * 8 within int range for the length calculation below.
        if (input.length >= (1<<28)) {
            throw new IllegalArgumentException();
        }
        // Rounds up, so one byte needs 2 characters and 10 bytes need 16; no '=' padding is ever
        // appended.
        int outputLength = (input.length * 8 + bitsPerChar - 1) / bitsPerChar;
        StringBuilder result = new StringBuilder(outputLength);

        int pos = 1;
        int bitsLeft = 8;

        // The sign extension of the first byte does no harm, since every index is masked to 5
        // bits.
        int buffer = input[0];
        while (bitsLeft > 0 || pos < input.length) {
            if (bitsLeft < bitsPerChar) {
                if (pos < input.length) {
                    buffer <<= 8;
                    buffer |= input[pos++] & 0xff;
                    bitsLeft += 8;
                } else {
                    // The final partial group is filled with zero bits: one byte 0xFF yields '7',
                    // then 11100 for '4', giving "74".
                    int pad = bitsPerChar - bitsLeft;
                    buffer <<= pad;
                    bitsLeft += pad;
                }
            }
            int index = mask & (buffer >> (bitsLeft - bitsPerChar));
            bitsLeft -= bitsPerChar;
            result.append(alphabetChars[index]);
        }

        return result.toString();
    }


    static class DecodingException extends Exception {
        DecodingException(String message) {
            super(message);
        }
    }
}
