/* Stand-in for the Google Mobile Ads SDK's RequestConfiguration: the ad servers can't be had here.
 * The app only names test devices through the builder, and there is no server to tell. */
package com.google.android.gms.ads;

import android.util.Log;

import java.util.List;

public class RequestConfiguration {
    private static final String TAG = "RequestConfiguration";

    private RequestConfiguration() {
    }

    public static class Builder {
        /**
         * Only logs the ids: no ad is ever served, so no device needs to be marked as a test one.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            Log.d(TAG, "setTestDeviceIds: " + testDeviceIds);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
