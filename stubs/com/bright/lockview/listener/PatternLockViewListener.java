// Stand-in for the pattern-lock library com.bright.lockview (private, not served by any
// registry): the callbacks of a PatternLockView while the user draws.
package com.bright.lockview.listener;

import com.bright.lockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    /** The finger touched the first dot. */
    void onStarted();

    /** A dot was added; the list holds the dots drawn so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted; the list holds the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern was cleared. */
    void onCleared();
}
