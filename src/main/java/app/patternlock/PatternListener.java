/*
 * Callbacks for a correct pattern and for too many failed attempts.
 */
package app.patternlock;

public interface PatternListener {
    void onPatternCorrect();
    void onTooManyAttempts();
}
