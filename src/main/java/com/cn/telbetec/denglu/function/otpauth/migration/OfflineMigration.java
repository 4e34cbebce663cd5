/*
 * A hand-written reader for the protocol-buffer wire form of an authenticator export.
 * MigrationPayload.parseFrom walks the top-level fields; for each embedded account record it
 * narrows the stream to the record's length, calls OtpParameters.parseFrom, then widens the stream
 * again. Fields that never appear keep their defaults: empty secret and strings, zero numbers,
 * OTP_TYPE_UNSPECIFIED. Both loops stop on tag 0, which the stream returns at the end of the data
 * or of the current limit.
 */
package com.cn.telbetec.denglu.function.otpauth.migration;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages of an authenticator export ("otpauth-migration://offline?data=..."): one payload holds
 * a batch of accounts. Read from their protocol-buffer wire form; unknown fields are skipped.
 */
public final class OfflineMigration {
    private OfflineMigration() {
    }

    /**
     * One account of the export; only parseFrom sets its fields, and the getters only read them.
     */
    public static final class OtpParameters {
        /**
         * The defaults match protobuf's for absent fields, so a record that leaves out a field
         * still gives non-null values.
         */
        private ByteString secret = ByteString.EMPTY;
        private String name = "";
        private String issuer = "";
        /**
         * algorithm and digits keep the raw enum numbers as read; only type is mapped to OtpType.
         */
        private int algorithm;
        private int digits;
        private OfflineMigrationEnums.OtpType type = OfflineMigrationEnums.OtpType.OTP_TYPE_UNSPECIFIED;
        /**
         * Read as a 64-bit varint; stays 0 when the record has no field 7.
         */
        private long counter;

        public ByteString getSecret() {
            return secret;
        }

        public String getName() {
            return name;
        }

        public String getIssuer() {
            return issuer;
        }

        public int getAlgorithm() {
            return algorithm;
        }

        public int getDigits() {
            return digits;
        }

        public OfflineMigrationEnums.OtpType getType() {
            return type;
        }

        public long getCounter() {
            return counter;
        }

        /**
         * Reads fields until the tag is 0 or skipField meets an end-group tag; the caller must
         * push a limit first, or the loop would run on into the next record's bytes.
         */
        static OtpParameters parseFrom(CodedInputStream input) throws IOException {
            OtpParameters p = new OtpParameters();
            while (true) {
                // readTag returns 0 at the end of the data or of the pushed limit, and throws on
                // an invalid tag.
                int tag = input.readTag();
                // Dispatches on the field number alone; a field number that appears twice
                // overwrites the earlier value.
                switch (WireFormat.getTagFieldNumber(tag)) {
                    case 0:
                        return p;
                    case 1:
                        p.secret = input.readBytes();
                        break;
                    case 2:
                        // readStringRequireUtf8 throws on bytes that are not valid UTF-8 instead
                        // of replacing them.
                        p.name = input.readStringRequireUtf8();
                        break;
                    case 3:
                        p.issuer = input.readStringRequireUtf8();
                        break;
                    case 4:
                        p.algorithm = input.readEnum();
                        break;
                    case 5:
                        p.digits = input.readEnum();
                        break;
                    case 6:
                        // forNumber turns an unknown number into OTP_TYPE_UNSPECIFIED, so a newer
                        // type does not fail the parse.
                        p.type = OfflineMigrationEnums.OtpType.forNumber(input.readEnum());
                        break;
                    case 7:
                        p.counter = input.readInt64();
                        break;
                    default:
                        // Unknown fields are skipped according to their wire type; skipField
                        // returns false only on an end-group tag, which ends this record.
                        if (!input.skipField(tag)) {
                            return p;
                        }
                }
            }
        }

        @Override
        public String toString() {
            // The secret and the algorithm and digits numbers are left out of the text.
            return "OtpParameters{name=" + name + ", issuer=" + issuer + ", type=" + type + ", counter=" + counter + '}';
        }
    }

    /**
     * The top-level message: the list of accounts plus four integers stored as read.
     */
    public static final class MigrationPayload {
        private final List<OtpParameters> otpParameters = new ArrayList<>();
        private int version;
        private int batchSize;
        private int batchIndex;
        private int batchId;

        public List<OtpParameters> getOtpParametersList() {
            // Callers get a read-only view of the list that parseFrom filled.
            return Collections.unmodifiableList(otpParameters);
        }

        public int getVersion() {
            return version;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public int getBatchIndex() {
            return batchIndex;
        }

        public int getBatchId() {
            return batchId;
        }

        /**
         * Parses a whole byte array; an end-group tag stops the parse and any later bytes are
         * ignored.
         */
        public static MigrationPayload parseFrom(byte[] data) throws IOException {
            CodedInputStream input = CodedInputStream.newInstance(data);
            MigrationPayload payload = new MigrationPayload();
            while (true) {
                int tag = input.readTag();
                switch (WireFormat.getTagFieldNumber(tag)) {
                    case 0:
                        return payload;
                    case 1: {
                        // Field 1 is length-delimited: this varint is the record's byte length,
                        // and pushLimit makes the stream report an end there so the nested loop
                        // stops at the record's last byte. Example: a 40-byte record sets a limit
                        // 40 bytes ahead, and popLimit then restores the outer limit.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // Each field 1 adds one account, in the order the records appear.
                        payload.otpParameters.add(OtpParameters.parseFrom(input));
                        input.popLimit(limit);
                        break;
                    }
                    case 2:
                        // readInt32 reads a varint; absent fields stay 0.
                        payload.version = input.readInt32();
                        break;
                    case 3:
                        payload.batchSize = input.readInt32();
                        break;
                    case 4:
                        payload.batchIndex = input.readInt32();
                        break;
                    case 5:
                        payload.batchId = input.readInt32();
                        break;
                    default:
                        if (!input.skipField(tag)) {
                            return payload;
                        }
                }
            }
        }
    }
}
