/*
 * Gives the current wall-clock time in milliseconds since the epoch through an instance method.
 */
package com.cn.telbetec.denglu.auth.totp;

/** The clock of time-based codes: the system time in milliseconds. */
public class TotpClock {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
