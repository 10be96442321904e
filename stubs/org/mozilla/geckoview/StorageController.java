/* Stand-in for GeckoView's StorageController: the browser engine can't be had here. The stand-in
 * keeps no site data, so clearing only records which hosts were cleared. */
package org.mozilla.geckoview;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StorageController {

    private static final String TAG = "StorageController";

    private final List<String> mClearedHosts = new ArrayList<>();

    StorageController() {
    }

    /** Clears the data kinds in flags for host; the stand-in records the host. */
    @NonNull
    public GeckoResult<Void> clearDataFromHost(@NonNull String host, long flags) {
        Log.d(TAG, "clearDataFromHost: " + host + ", flags: " + flags);
        // Flags are only logged; GeckoView clears just the kinds they name.
        mClearedHosts.add(host);
        return GeckoResult.fromValue(null);
    }

    /** Stand-in only: the hosts passed to clearDataFromHost, oldest first. */
    @NonNull
    public List<String> getClearedHosts() {
        return Collections.unmodifiableList(new ArrayList<>(mClearedHosts));
    }
}
