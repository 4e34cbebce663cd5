/*
 * Turns a time in seconds into a step number by integer division by a fixed step length.
 */
package com.cn.telbetec.denglu.auth.totp;

/** Counts time steps of a time-based code: the number of whole steps since the epoch. */
public class TotpCounter {
    private final long timeStepSeconds;

    public TotpCounter(long timeStepSeconds) {
        // A zero or negative step is refused, since it would divide by zero or count backwards.
        if (timeStepSeconds < 1) {
            throw new IllegalArgumentException("Time step must be positive: " + timeStepSeconds);
        }
        this.timeStepSeconds = timeStepSeconds;
    }

    public long getValueAtTime(long seconds) {
        // Example: with 30-second steps, 59 s gives 1 and 60 s gives 2; the argument is seconds,
        // not milliseconds.
        return seconds / timeStepSeconds;
    }
}
