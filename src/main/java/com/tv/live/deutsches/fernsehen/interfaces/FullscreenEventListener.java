/*
 * Callbacks reporting whether fullscreen can be entered, whether it can be closed, and whether it
 * is active.
 */
package com.tv.live.deutsches.fernsehen.interfaces;

public interface FullscreenEventListener {

    void fullscreenAvailable(boolean available);
    void closeFullscreenAvailable(boolean available);
    void fullscreenActive(boolean active);

}
