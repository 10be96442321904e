/* Stand-in for PatternLockView's PatternLockUtils (com.andrognito.patternlockview): the library is
 * not served by any registry here. Only the pattern-to-string conversion the app uses. */
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public final class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * The dots' positions (row * dotCount + column), in order, e.g. "0125" for an L along the top
     * row and down. Empty for a null or empty pattern.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        if (pattern == null) {
            return "";
        }
        int dotCount = patternLockView.getDotCount();
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getRow() * dotCount + dot.getColumn());
        }
        return builder.toString();
    }
}
