/* Stand-in for GeckoView's ContentBlocking: the browser engine can't be had here. Holds the cookie
 * behaviour setting and the delegate type; the stand-in blocks nothing. */
package org.mozilla.geckoview;

import androidx.annotation.NonNull;

public class ContentBlocking {

    public static class CookieBehavior {
        public static final int ACCEPT_ALL = 0;
    }

    public static class Settings {

        private int mCookieBehavior = CookieBehavior.ACCEPT_ALL;

        Settings() {
        }

        @NonNull
        public Settings setCookieBehavior(int behavior) {
            mCookieBehavior = behavior;
            return this;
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
