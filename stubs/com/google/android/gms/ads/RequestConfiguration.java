/* Stand-in for the Google Mobile Ads SDK's RequestConfiguration: the ad servers can't be had here.
 * The app only names test devices through the builder, and there is no server to tell. */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private final List<String> testDeviceIds;

    private RequestConfiguration(List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public static class Builder {
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
