/* Stand-in for GeckoView's GeckoResult: the browser engine can't be had here. A value (or an error)
 * that arrives once. A listener given to then() runs at once on the calling thread when the
 * result is already complete, otherwise on the thread that completes it; this keeps the order of
 * calls plain and deterministic under Robolectric. */
package org.mozilla.geckoview;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class GeckoResult<T> {

    private static final String TAG = "GeckoResult";

    /** Called with the value of a result; may return a result whose value the chain takes on. */
    public interface OnValueListener<T, U> {
        @Nullable
        GeckoResult<U> onValue(@Nullable T value) throws Throwable;
    }

    private boolean mComplete;
    private T mValue;
    private Throwable mException;
    private final List<Runnable> mWaiting = new ArrayList<>();

    GeckoResult() {
    }

    @NonNull
    public static <U> GeckoResult<U> fromValue(@Nullable U value) {
        GeckoResult<U> result = new GeckoResult<>();
        result.finish(value, null);
        return result;
    }

    @NonNull
    public static <U> GeckoResult<U> fromException(@NonNull Throwable error) {
        GeckoResult<U> result = new GeckoResult<>();
        result.finish(null, error);
        return result;
    }

    @NonNull
    public static GeckoResult<AllowOrDeny> allow() {
        return fromValue(AllowOrDeny.ALLOW);
    }

    /**
     * Runs listener with the value once there is one. The returned result completes with the
     * value of the result the listener returns (null when it returns null), or with the error
     * when this result failed or the listener threw; a failed result never calls the listener.
     */
    @NonNull
    public <U> GeckoResult<U> then(@NonNull OnValueListener<T, U> listener) {
        GeckoResult<U> next = new GeckoResult<>();
        whenDone(() -> {
            if (mException != null) {
                next.finish(null, mException);
                return;
            }
            GeckoResult<U> returned;
            try {
                returned = listener.onValue(mValue);
            } catch (Throwable t) {
                Log.e(TAG, "then: listener threw", t);
                next.finish(null, t);
                return;
            }
            if (returned == null) {
                next.finish(null, null);
            } else {
                returned.whenDone(() -> next.finish(returned.mValue, returned.mException));
            }
        });
        return next;
    }

    private void whenDone(Runnable action) {
        synchronized (this) {
            if (!mComplete) {
                mWaiting.add(action);
                return;
            }
        }
        // Runs at once on the calling thread; GeckoView instead posts listeners to a looper.
        action.run();
    }

    private void finish(T value, Throwable error) {
        List<Runnable> waiting;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("GeckoResult already complete");
            }
            mComplete = true;
            mValue = value;
            mException = error;
            waiting = new ArrayList<>(mWaiting);
            mWaiting.clear();
        }
        for (Runnable action : waiting) {
            action.run();
        }
    }
}
