/*
 * Checks OtpAuthUtils against fixed code vectors, its key validation and its parsing of account
 * names.
 */
package com.cn.telbetec.denglu.function.otpauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the authenticator tab rests on: codes of RFC 4226/6238 and the key check. */
@RunWith(RobolectricTestRunner.class)
public class OtpAuthUtilsTest {
    /** Base32 of the RFCs' ASCII secret "12345678901234567890". */
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Test
    public void codesFollowTheRfcVectors() throws Exception {
        // Counter 0 of the secret gives 755224.
        assertEquals("755224", OtpAuthUtils.generateCode(SECRET, 0, null));
        // RFC 6238, T = 59 s: counter 59 / 30 = 1
        assertEquals("287082", OtpAuthUtils.generateCode(SECRET, OtpAuthUtils.toSeconds(59_000) / 30, null));
        // RFC 4226, counter 9
        assertEquals("520489", OtpAuthUtils.generateCode(SECRET, 9, null));
    }

    @Test
    public void keysAreCheckedForLengthAndAlphabet() {
        assertEquals(OtpAuthUtils.KeyStatus.VALID, OtpAuthUtils.validateKey(SECRET));
        // Eight Base32 characters, 40 bits, are too short.
        assertEquals(OtpAuthUtils.KeyStatus.ERROR_SHORT, OtpAuthUtils.validateKey("GEZDGNBV"));
        // The length is 16, but '!' is outside the Base32 alphabet, so the character error is
        // reported.
        assertEquals(OtpAuthUtils.KeyStatus.ERROR_ILLEGAL_CHAR, OtpAuthUtils.validateKey("GEZDGNBV!Y3TQOJQ"));
    }

    @Test
    public void labelWithAnEmptyNameHasNoAccountName() {
        // The account name is the part after the issuer's colon.
        assertEquals("alice", OtpAuthUtils.parseAccountName("/Example:alice"));
        // an issuer with an empty name has no account name
        assertNull(OtpAuthUtils.parseAccountName("/Example:"));
    }
}
