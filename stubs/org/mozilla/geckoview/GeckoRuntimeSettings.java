/* Stand-in for GeckoView's GeckoRuntimeSettings: the browser engine can't be had here. Only the
 * content blocking settings are held; the stand-in runtime blocks nothing with them. */
package org.mozilla.geckoview;

import androidx.annotation.NonNull;

public class GeckoRuntimeSettings {

    private final ContentBlocking.Settings mContentBlocking;

    private GeckoRuntimeSettings(ContentBlocking.Settings contentBlocking) {
        mContentBlocking = contentBlocking;
    }

    @NonNull
    public ContentBlocking.Settings getContentBlocking() {
        return mContentBlocking;
    }

    public static class Builder {

        private ContentBlocking.Settings mContentBlocking = new ContentBlocking.Settings();

        public Builder() {
        }

        @NonNull
        public Builder contentBlocking(@NonNull ContentBlocking.Settings settings) {
            mContentBlocking = settings;
            return this;
        }

        @NonNull
        public GeckoRuntimeSettings build() {
            return new GeckoRuntimeSettings(mContentBlocking);
        }
    }
}
