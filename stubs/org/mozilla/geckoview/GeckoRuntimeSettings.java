/* Stand-in for GeckoView's GeckoRuntimeSettings: the browser engine can't be had here. Only the
 * builder's contentBlocking step is used; the stand-in runtime has no settings to apply. */
package org.mozilla.geckoview;

import androidx.annotation.NonNull;

public class GeckoRuntimeSettings {

    public static class Builder {

        private ContentBlocking.Settings mContentBlocking;

        public Builder() {
        }

        @NonNull
        public Builder contentBlocking(@NonNull ContentBlocking.Settings settings) {
            mContentBlocking = settings;
            return this;
        }
    }
}
