/* Stand-in for PatternLockView's PatternLockViewListener (com.andrognito.patternlockview): the
 * library is not served by any registry here. Told by the stand-in PatternLockView about a drag. */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    /** A drag began (finger down on the view). */
    void onStarted();

    /** A dot was added; the list is the selection so far, in order. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted with at least one dot selected; the list is the whole pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The selection was cleared (clearPattern, a cancelled drag, or a drag over no dot). */
    void onCleared();
}
