/* Stand-in for the Cast framework's IntroductoryOverlay: play-services-cast-framework can't be had
 * here. Shows the title text on a full-window layer in the overlay colour over the activity; a tap
 * on it dismisses it. Set single-time, it is shown once per app install (remembered in
 * SharedPreferences). */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class IntroductoryOverlay {

    private static final String TAG = "IntroductoryOverlay";
    private static final String PREFS = "cast_introductory_overlay";
    private static final String KEY_SHOWN = "shown";

    private final Activity activity;
    private final String titleText;
    private final int overlayColorRes;
    private final boolean singleTime;
    private final OnOverlayDismissedListener dismissedListener;
    private FrameLayout overlayView;

    private IntroductoryOverlay(Builder builder) {
        this.activity = builder.activity;
        this.titleText = builder.titleText;
        this.overlayColorRes = builder.overlayColorRes;
        this.singleTime = builder.singleTime;
        this.dismissedListener = builder.dismissedListener;
    }

    /**
     * Lays the overlay over the activity's window. Does nothing if it is already showing or, when
     * single-time, if an overlay was shown before.
     */
    public void show() {
        if (overlayView != null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (singleTime && prefs.getBoolean(KEY_SHOWN, false)) {
            Log.d(TAG, "show: already shown once");
            return;
        }
        overlayView = new FrameLayout(activity);
        if (overlayColorRes != 0) {
            overlayView.setBackgroundColor(ContextCompat.getColor(activity, overlayColorRes));
        }
        TextView title = new TextView(activity);
        title.setText(titleText);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(22);
        overlayView.addView(title, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlayView.setOnClickListener(v -> {
            remove();
            if (dismissedListener != null) {
                dismissedListener.onOverlayDismissed();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        prefs.edit().putBoolean(KEY_SHOWN, true).apply();
    }

    /**
     * Takes the overlay off the window, without telling the dismissed listener.
     */
    public void remove() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        overlayView = null;
    }

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    /**
     * Lacks the SDK's setButtonText and setFocusRadius.
     */
    public static class Builder {
        private final Activity activity;
        private String titleText;
        private int overlayColorRes;
        private boolean singleTime;
        private OnOverlayDismissedListener dismissedListener;

        /**
         * The menu item is taken for the real API's sake; this overlay covers the whole window
         * rather than spotlighting the item.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * @param colorRes a colour resource id
         */
        public Builder setOverlayColor(int colorRes) {
            this.overlayColorRes = colorRes;
            return this;
        }

        public Builder setSingleTime() {
            this.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.dismissedListener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(this);
        }
    }
}
