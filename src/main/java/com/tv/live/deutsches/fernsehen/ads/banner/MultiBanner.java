/*
 * LinearLayout host that shows one banner view at a time for BannerSwitcher, between top and
 * bottom spacer views that appear only while a banner is attached. As a lifecycle observer it
 * binds itself to the switcher on each resume once initialization has been posted. On stop it
 * drops its banner and cancels its rotation timer. The timer asks the switcher for the next banner
 * every delayMillis, and the switcher answers by calling attachBanner. An optional close button is
 * shown only when the fullscreen setting is on, the view is visible and a banner is attached.
 */
package com.tv.live.deutsches.fernsehen.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;

public class MultiBanner extends LinearLayout implements MultiBannerInterface, DefaultLifecycleObserver {
    private static final String TAG = "MultiBanner";
    private LinearLayout bannerContainer;
    private View topPadding;
    private View bottomPadding;
    /**
     * Checked by the rotation runnable as a second guard beside the callbacks that onStop removes.
     */
    private boolean stopped = false;
    private boolean rotationStarted = false;
    private Handler handler;
    /**
     * Banner view currently in bannerContainer, or null; isAdVisible and checkFullscreen test it.
     */
    View bannerView;
    /**
     * Once setCustomPadding has been called, the switcher's setPadding values are ignored for this
     * view.
     */
    private boolean customPaddingOn = false;
    View closeAdBtn;
    /**
     * Random tag from 1 to 999, used only in log lines to tell instances apart.
     */
    int id;


    public MultiBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MultiBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MultiBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {

        bannerContainer = new LinearLayout(context);
        bannerContainer.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bannerContainer.setLayoutParams(lp);
        bannerContainer.setOrientation(VERTICAL);
        topPadding = new View(context);
        bottomPadding = new View(context);
        // The spacers start hidden and are shown only while a banner is attached.
        showPadding(false);



        addView(topPadding);
        addView(bannerContainer);
        addView(bottomPadding);
        setOrientation(VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        id = (int) (Math.random() * 999) + 1;
        Log.d(TAG, id + ": init: ");
        // The no-argument Handler is bound to the looper of the constructing thread, which then
        // runs the rotation runnable.
        handler = new Handler();
    }

    private void showPadding(boolean show) {
        topPadding.setVisibility(show? View.VISIBLE : View.GONE);
        bottomPadding.setVisibility(show? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        // LiveData replays its latest value to an active observer, so a view resumed after config
        // loading binds immediately; before that, it binds when true is posted.
        BannerSwitcher.getInstance().getInitializedLd().observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                bind();
            }
        });
    }

    public boolean isAdVisible() {
        return bannerView != null;
    }

    /**
     * Runs once per view until onStop; the runnable reposts itself every delayMs until stopped is
     * set.
     */
    @Override
    public void startBannerRotation() {
        if (rotationStarted) return;
        rotationStarted = true;
        stopped = false;
        // The delay is read once, so a later config change applies only after the rotation
        // restarts.
        long delayMs = BannerSwitcher.getInstance().delayMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    Log.w(TAG, "run: stopped");
                   return;
                }
                BannerSwitcher.getInstance().requestBannerChange(MultiBanner.this);
                // Reposts even when this host is no longer current; the switcher ignores such
                // requests.
                handler.postDelayed(this, delayMs);

            }
        }, delayMs);
    }

    @Override
    public void setPadding(int top, int bottom) {
        if (customPaddingOn) return;
        // Spacers are 1 px wide and as tall as the dp value converted to pixels.
        topPadding.setLayoutParams(new LayoutParams(1, dpToPixels(top)));
        bottomPadding.setLayoutParams(new LayoutParams(1, dpToPixels(bottom)));
    }

    public void setCustomPadding(int top, int bottom) {
        customPaddingOn = true;
        topPadding.setLayoutParams(new LayoutParams(1, dpToPixels(top)));
        bottomPadding.setLayoutParams(new LayoutParams(1, dpToPixels(bottom)));
    }

    public void setBackgroundColor(Context context, int resId) {
        setBackgroundColor(ContextCompat.getColor(context, resId));
    }

    /**
     * Clears stopped's pending callbacks; rotationStarted is cleared, so the bind on the next
     * resume starts the rotation again.
     */
    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        detachBanner();
        this.stopped = true;
        this.rotationStarted = false;
        // A null token removes every pending callback and message on this handler, including the
        // rotation runnable.
        handler.removeCallbacksAndMessages(null);
    }

    private void bind() {
        Log.d(TAG, id + ": bind: ");
        BannerSwitcher.getInstance().bindMultiBannerView(this);
    }

    @Override
    public void detachBanner() {
        if (bannerView != null) {
            Log.d(TAG, id + ": detachBanner: ");
            bannerContainer.removeView(bannerView);
            bannerView = null;
        }
    }

    @Override
    public void attachBanner(View adView) {
        // Attaching the view already shown does nothing, so it keeps its place in the container.
        if (adView != null) {
            if (adView == bannerView) {
                return;
            }
        }
        // A GONE host keeps its current banner and ignores the new one.
        if (getVisibility() == View.GONE) {
            return;
        }
        Log.d(TAG, id + ": attachBanner: ");
        // A null adView clears the banner and hides the spacers.
        detachBanner();
       bannerView = adView;
       if (bannerView != null) {
           bannerContainer.addView(bannerView);
       }
       checkFullscreen();
       showPadding(bannerView != null);
    }

    public void setCloseAdBtn(View closeAdBtn) {
        this.closeAdBtn = closeAdBtn;
        if (closeAdBtn != null) {
            closeAdBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Set first, so checkFullscreen reads the new visibility.
        super.setVisibility(visibility);
        if (closeAdBtn != null) {
            if (visibility == View.VISIBLE) {
                checkFullscreen();
            } else {
                // Any non-visible state is copied to the close button.
                closeAdBtn.setVisibility(visibility);
            }
        }
    }

    private int dpToPixels(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel; at density 2.0, 10 dp gives 20 px.
        return Math.round(dp * density);
    }

    public void checkFullscreen() {
        if (closeAdBtn == null) {
            return;
        }
        if (BaseUtility.bannerFullscreenOn(getContext())
                && getVisibility() == View.VISIBLE
                && bannerView != null) {
            closeAdBtn.setVisibility(View.VISIBLE);
        } else {
            closeAdBtn.setVisibility(View.GONE);
        }
    }
}
