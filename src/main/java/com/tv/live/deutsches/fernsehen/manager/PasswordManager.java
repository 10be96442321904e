/*
 * Process-wide singleton holding one in-memory locked flag, false when the class loads; nothing
 * here persists it, so a new process starts unlocked.
 */
package com.tv.live.deutsches.fernsehen.manager;

public class PasswordManager {

    private static PasswordManager sSoleInstance = new PasswordManager();
    private boolean mLocked = false;

    private PasswordManager() {
    }

    public static PasswordManager getInstance() {
        return sSoleInstance;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }
}
