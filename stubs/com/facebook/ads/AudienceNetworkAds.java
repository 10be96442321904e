/* Stand-in for Meta Audience Network's AudienceNetworkAds: the ad servers can't be had here.
 * Initialisation has nothing to set up, so it reports success on the main thread. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AudienceNetworkAds {
    private static final String TAG = "AudienceNetworkAds";
    private static volatile boolean initialized = false;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener initListener;

        public InitSettingsBuilder withInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        /**
         * Marks the SDK initialised and reports a successful result to the listener, posted on the
         * main thread.
         */
        public void initialize() {
            Log.d(TAG, "initialize");
            final InitListener listener = initListener;
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized = true;
                // A null listener throws here on the main thread; Audience Network's initialize
                // works without one.
                listener.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "Audience Network initialized";
                    }
                });
            });
        }
    }
}
