package com.cn.telbetec.denglu.function.otpauth;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Generates numeric pass codes by dynamic truncation of an HMAC: the low four bits of the last HMAC byte
 * select an offset, four bytes are read there as an int, masked to 31 bits and reduced modulo 10^passCodeLength.
 */
public class TruncatedDecimalGenerator {

    /**
     * Index is the digit count; each entry is 10 to that power.
     */
    private static final int[] DIGIT_MODULI =
            {1,
             10,
             100,
             1000,
             10000,
             100000,
             1000000,
             10000000,
             100000000,
             1000000000};


    public interface MacSigner {
        byte[] sign(byte[] data);
    }


    private final MacSigner signer;
    private final int passCodeLength;

    public TruncatedDecimalGenerator(@NonNull MacSigner signer, int passCodeLength) {
        // Lengths 0 to 9 pass; 10 digits would need a modulus beyond int range.
        if (passCodeLength < 0 || passCodeLength > DIGIT_MODULI.length - 1) {
            throw new IllegalArgumentException("PassCodeLength must be between 1 and " +
                    (DIGIT_MODULI.length - 1) + " digits.");
        }

        this.signer = signer;
        this.passCodeLength = passCodeLength;
    }

    /**
     * Reads {@code int} from {@code bytes} interpreting data as {@link DataInput} encoding.
     * Please check {@link java.io.DataOutput#writeInt(int)} and {@link DataInput#readInt()} functions for binary format
     * description. Reading stops at byte array boundaries or when integer was constructed. {@code offset} should be
     * less than array length otherwise {@link IllegalStateException} will be thrown.
     *
     * @param bytes  array of bytes which holds integer value at {@code offset}
     * @param offset index of the first byte of truncated integer
     * @return integer which is build of bytes
     */
    private int readTruncatedInt(byte[] bytes, int offset) {
        // Offset is at most 15 and readInt needs four bytes from it, so the hash must be at least
        // 19 bytes; a 20-byte HMAC-SHA1 fits.
        DataInput input = new DataInputStream(new ByteArrayInputStream(bytes, offset, bytes.length - offset));
        try {
            return input.readInt();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pads the number with leading zeros.
     *
     * @param number value to format
     * @return string with number of length {@code passCodeLength}.
     */
    private String padCode(int number) {
        String passCode = Integer.toString(number);
        // Example: 42 with length 6 becomes "000042".
        for (int i = passCode.length(); i < passCodeLength; ++i) {
            passCode = "0" + passCode;
        }
        return passCode;
    }

    public String generateCode(long movingFactor) {
        // Counter is encoded as 8 big-endian bytes.
        byte[] challenge = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(movingFactor).array();
        return computeCode(challenge);
    }

    public String generateCodeWithData(long movingFactor, byte[] data) {
        if (data == null) {
            return generateCode(movingFactor);
        }
        // Counter bytes come first, then the data, appended unchanged.
        byte[] challenge = ByteBuffer.allocate(Long.SIZE / Byte.SIZE + data.length)
                .putLong(movingFactor).put(data, 0, data.length).array();
        return computeCode(challenge);
    }

    public String computeCode(byte[] challenge) {
        byte[] hash = signer.sign(challenge);
        // Low nibble of the last byte picks an offset from 0 to 15.
        int offset = hash[hash.length - 1] & 0xF;
        int truncated = readTruncatedInt(hash, offset);
        long halfMask = (1L << 31) - 1;
        // The 31-bit mask keeps the value non-negative before the modulo. Example: 0x7FFFFFFF %
        // 10^6 = 483647.
        truncated = (int) (truncated & halfMask) % DIGIT_MODULI[passCodeLength];
        return padCode(truncated);
    }
}
