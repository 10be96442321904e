/* Stand-in for GeckoView's ContentBlocking: the browser engine can't be had here. Holds the cookie
 * behaviour setting and the delegate type; the stand-in blocks nothing. */
package org.mozilla.geckoview;

import androidx.annotation.NonNull;

public class ContentBlocking {

    public static class CookieBehavior {
        public static final int ACCEPT_ALL = 0;
        public static final int ACCEPT_NON_TRACKERS = 4;
    }

    public static class Settings {

        // The engine's default accepts cookies except from trackers.
        private int mCookieBehavior = CookieBehavior.ACCEPT_NON_TRACKERS;

        Settings() {
        }

        @NonNull
        public Settings setCookieBehavior(int behavior) {
            mCookieBehavior = behavior;
            return this;
        }

        public int getCookieBehavior() {
            return mCookieBehavior;
        }

        public static class Builder {

            public Builder() {
            }

            @NonNull
            public Settings build() {
                return new Settings();
            }
        }
    }

    /** A blocked or loaded resource of a page. */
    public static class BlockEvent {

        public final String uri;

        public BlockEvent(@NonNull String uri) {
            this.uri = uri;
        }
    }

    public interface Delegate {

        default void onContentBlocked(@NonNull GeckoSession session, @NonNull BlockEvent event) {
        }

        default void onContentLoaded(@NonNull GeckoSession session, @NonNull BlockEvent event) {
        }
    }
}
