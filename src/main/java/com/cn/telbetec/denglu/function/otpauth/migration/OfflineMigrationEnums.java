/*
 * Holds the numbering used to map the payload's type field to a Java enum.
 */
package com.cn.telbetec.denglu.function.otpauth.migration;

/**
 * Enums of the authenticator export payload, numbered as in its protocol-buffer schema.
 */
public final class OfflineMigrationEnums {
    private OfflineMigrationEnums() {
    }

    public enum OtpType {
        OTP_TYPE_UNSPECIFIED(0),
        HOTP(1),
        TOTP(2);

        /**
         * The wire number, kept apart from ordinal so that reordering the constants does not
         * change the mapping.
         */
        private final int number;

        OtpType(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * A linear search over the three constants; any number outside 0 to 2 becomes
         * OTP_TYPE_UNSPECIFIED rather than null or an exception.
         */
        public static OtpType forNumber(int number) {
            for (OtpType t : values()) {
                if (t.number == number) {
                    return t;
                }
            }
            return OTP_TYPE_UNSPECIFIED;
        }
    }
}
