/*
 * Holds only the period length given at construction, and offers no way to read it or run the
 * countdown.
 */
package timer;

/**
 * A countdown over a repeating period (the profile screen keeps one of 30 seconds, the period of a
 * one-time code). Only its construction is called.
 */
public class PeriodCountdown {
    private final long period;

    public PeriodCountdown(long period) {
        this.period = period;
    }
}
