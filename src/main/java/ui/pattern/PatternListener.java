/*
 * Callback contract for a pattern lock view: two callbacks receive the list of dots, and two take
 * no arguments.
 */
package ui.pattern;

import com.bright.lockview.PatternLockView;

import java.util.List;

public interface PatternListener {

    void onPatternDetected(List<PatternLockView.Dot> pattern);

    void onPatternCleared(List<PatternLockView.Dot> pattern);

    void onPatternStarted();

    void onPatternCompleted();
}
