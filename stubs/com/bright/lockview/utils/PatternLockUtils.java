// Stand-in for the pattern-lock library com.bright.lockview (private, not served by any
// registry): turns a drawn pattern into the string the app stores and compares.
package com.bright.lockview.utils;

import com.bright.lockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {
    private PatternLockUtils() {
    }

    /**
     * The pattern as the ids of its dots in drawing order, one character per dot: a 3x3 grid
     * numbers its dots 0 to 8 row by row, so an "L" down the left column and along the bottom
     * gives "03678".
     */
    public static String patternToString(PatternLockView view, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * view.getDotCount() + dot.getColumn());
        }
        return builder.toString();
    }
}
