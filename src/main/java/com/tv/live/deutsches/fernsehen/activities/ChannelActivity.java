/*
 * Shows one live TV station inside a fragment and handles what surrounds it: fullscreen,
 * picture-in-picture, Cast, a Wi-Fi-only data check and the toolbar menu. onCreate reads a Station
 * from the intent extras and picks a Gecko or Android fragment by the station's flag. The
 * fragment's fullscreen callbacks set fullscreenAvailable, fullscreenActive and
 * canCloseFullscreen, and refreshFullscreenBtn turns those flags into button visibility. Cast
 * listeners are added in onResume and removed in onPause, and a connected session hands the
 * station to the Cast device and finishes the activity. Worker threads (toolbar hide countdown,
 * internet checker, PiP reopen) share plain fields with the UI thread and post view changes
 * through runOnUiThread.
 */
package com.tv.live.deutsches.fernsehen.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Rational;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.link.LinkActivity;
import com.tv.live.deutsches.fernsehen.chromecast.ChromeCastUtil;
import com.tv.live.deutsches.fernsehen.dialogs.MobileNetworkActiveDialog;
import com.tv.live.deutsches.fernsehen.dialogs.ScreenMirroringAd;
import com.tv.live.deutsches.fernsehen.fragments.ChannelFragment;
import com.tv.live.deutsches.fernsehen.fragments.ChannelFragmentAndroid;
import com.tv.live.deutsches.fernsehen.fragments.ChannelFragmentGecko;
import com.tv.live.deutsches.fernsehen.interfaces.FullscreenEventListener;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.FirebaseRemoteConfigUtil;
import com.tv.live.deutsches.fernsehen.utilitys.OrientationObserver;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

/**
 * Acts as its own LifecycleObserver for the ON_STOP handler, and as the listener that the
 * OrientationObserver singleton calls when the orientation changes.
 */
public class ChannelActivity extends AppCompatActivity implements LifecycleObserver, OrientationObserver.OrientationChangeListener {
    /**
     * Intent extra key. When true, back and home use default handling instead of opening
     * MainActivity. The value is kept in a static field, so whichever instance was created last
     * sets it for every live instance.
     */
    public final static String PARAM_DISABLE_ON_BACK_PRESSED_OVERRIDE = "disable_on_back_pressed_override";
    private static final String TAG = "ChannelActivityLogs";
    /**
     * Item id checked in onOptionsItemSelected to show a debug toast. It is a plain number, not a
     * resource id.
     */
    private static final int MENU_ITEM_DEBUG_STATION = 143984;
    private static boolean disableOnBackPressedOverride;
    /**
     * Tracking id of the station for which quitStream was last sent. It is static so it carries
     * over between instances, and -1 means nothing has been sent yet.
     */
    private static int quitStreamTrackingIdSend = -1;
    /**
     * Read by startPictureInPictureMode, which refuses PiP while it is true. This is a separate
     * field from isOrientationLandscape, which onConfigurationChanged sets.
     */
    boolean orientationLandscape = false;
    LinearLayout bannerContainer;
    private Station station;
    private CastContext mCastContext;
    private CastSession mCastSession;
    private IntroductoryOverlay mIntroductoryOverlay;
    private MenuItem mQueueMenuItem;
    private Button fullscreenBtn;
    private FrameLayout streamButtons;
    private LinearLayout fullscreenButtons;
    /**
     * Pending one-second reopen started by onOrientationChanges. onConfigurationChanged interrupts
     * it to cancel the reopen.
     */
    private Thread reopenActivityThread = null;
    private Button pipBtn;
    private Button startPipBtn;
    /**
     * onPause sets this to ask the checker loop to stop. It is reset by startInternetChecker and
     * when the loop ends.
     */
    private boolean stopInternetChecker;
    /**
     * Keeps a second checker thread from starting while one is already looping.
     */
    private boolean internetCheckerRunning;
    /**
     * Number of consecutive one-second checks that found mobile data. Once it passes 5, the mobile
     * network dialog is shown.
     */
    private int noInternetCtr;
    /**
     * Read from preferences. The checker only runs while this is true.
     */
    private boolean onlyWifi;
    /**
     * Set once the user accepts mobile data or the dialog cannot be shown. From then on
     * startInternetChecker returns at once.
     */
    private boolean ignoreMobileData;
    private boolean hideToolbarRunning;
    /**
     * Countdown shared with the hide thread. hideToolbar overwrites it, so a call while the thread
     * is counting restarts the countdown from the new value.
     */
    private int millisecondsToHide = 0;
    /**
     * Result of starting a Cast stream. When it is true, onUserLeaveHint does not enter PiP.
     */
    private boolean chromecastStarted;
    // Cast
    private SessionManagerListener<CastSession> mSessionManagerListener = new MySessionManagerListener();
    private CastStateListener mCastStateListener;
    /**
     * True when the fragment reports fullscreen is possible or the station has a direct streamUrl.
     * It gates the fullscreen and PiP buttons and the PiP entry in onUserLeaveHint.
     */
    private boolean fullscreenAvailable = false;
    private boolean fullscreenActive = false;
    /**
     * When this is false while fullscreen is active, refreshFullscreenBtn hides the fullscreen and
     * PiP buttons.
     */
    private boolean canCloseFullscreen = false;
    /**
     * Set by the PiP button. The fullscreenActive(true) callback consumes it and enters PiP.
     */
    private boolean startPip = false;
    private ChannelFragment mChannelFragment;
    private MenuItem mediaRouteMenuItem;
    private boolean isOrientationLandscape = false;
    private boolean navHidden = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_activity_channel);
        fullscreenButtons = findViewById(R.id.fullscreen_buttons);
        fullscreenBtn = findViewById(R.id.fullscreen_button);
        pipBtn = findViewById(R.id.pip_button);
        FloatingActionButton clearCookiesBtn = findViewById(R.id.clear_cookies_btn);
        streamButtons = findViewById(R.id.stream_buttons);
        // The stream buttons start hidden. webViewTouched shows them in fullscreen, and
        // hideToolbar hides them again.
        streamButtons.setVisibility(View.GONE);
        Button closeStreamBtn = findViewById(R.id.close_stream);
        startPipBtn = findViewById(R.id.pip_floating_btn);
        // If Play Services are not available, this shows the Play Services error dialog, and
        // cancelling that dialog finishes the activity.
        checkGooglePlayServices();
        closeStreamBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clears activeStation before finishing. onAppBackgrounded does the opposite
                    // and keeps it set.
                    MainActivity.activeStation = null;
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
                Log.d(TAG, "closeStream: onClick: finish");
                finish();
            }
        });
        try {
            // Hides the title and paints the bar black. Errors here are only logged, so the stream
            // still opens.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }

        startPipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PiP is entered before MainActivity is started. This moves the stream into the
                // small window before the main screen comes to the front.
                startPictureInPictureMode();
                try {
                    MainActivity.activeStation = null;
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ", e);
                }
                BaseUtility.startMainActivity(getApplicationContext());
            }
        });
        // getExtras returns null when the intent has no extras. In that case args.getSerializable
        // throws inside the try below, and the catch records the error and finishes, just as a
        // missing station does.
        Bundle args = getBundleFromIntent();

        try {
            station = (Station) args.getSerializable("station");
            // Nothing below can work without a station, so the activity reports the problem and
            // finishes before touching any station field.
            if (station == null) {
                Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(new Exception("station == null"));
                finish();
                return;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "onCreate: ", e);
            finish();
            return;
        }
        // This writes a static field, so it also changes back handling for any other
        // ChannelActivity still alive.
        disableOnBackPressedOverride = args.getBoolean(PARAM_DISABLE_ON_BACK_PRESSED_OVERRIDE);

        try {
            MainActivity.activeStation = station;
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        // Read once here. The checker started from onResume depends on this value.
        onlyWifi = PreferenceUtil.getInstance(this).getOnlyWifi();

        // Choose the fragment implementation for the station
        if (station.gecko) {
            mChannelFragment = new ChannelFragmentGecko();
        } else {
            mChannelFragment = new ChannelFragmentAndroid();
        }
        mChannelFragment.setClearCookiesButton(clearCookiesBtn);
        mChannelFragment.setFullscreenEventListener(new FullscreenEventListener() {
            @Override
            public void fullscreenAvailable(boolean value) {
                // A direct streamUrl keeps fullscreen available even when the fragment reports
                // false.
                fullscreenAvailable = value || station.streamUrl != null;
                refreshFullscreenBtn();
            }

            @Override
            public void closeFullscreenAvailable(boolean value) {
                canCloseFullscreen = value;
                refreshFullscreenBtn();
            }

            @Override
            public void fullscreenActive(boolean value) {
                fullscreenActive = value;
                // When the PiP button requested fullscreen, this callback completes the request.
                // It clears startPip so the step runs only once, enters PiP, clears activeStation
                // and brings up MainActivity.
                if (fullscreenActive && startPip) {
                    startPip = false;
                    startPictureInPictureMode();
                    try {
                        MainActivity.activeStation = null;
                    } catch (Exception e) {
                        Log.e(TAG, "fullscreenActive: ", e);
                    }
                    BaseUtility.startMainActivity(getApplicationContext());
                }
                refreshFullscreenBtn();
            }
        });
        mChannelFragment.setOnEventListener(new ChannelFragment.OnEventListener() {
            @Override
            public void webViewTouched() {
                // A touch in fullscreen shows the stream buttons and starts a two-second hide
                // countdown. In PiP nothing is shown.
                if (fullscreenActive) {
                    if (!isInPictureInPictureMode()) {
                        hideToolbar(2000);
                        streamButtons.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The fragment is added only after both listeners are set, so its callbacks always find
        // them.
        getSupportFragmentManager().beginTransaction().add(R.id.channel_fragment, mChannelFragment).commit();
        setUpFullscreenBtn();
        usingMobileNetwork();
        // Sets the starting value from the station alone. Later fragment callbacks overwrite it
        // with the fragment's value OR'ed with the streamUrl check.
        fullscreenAvailable = station.streamUrl != null;

        try {
            // Every Cast state except NO_DEVICES_AVAILABLE offers the cast-button overlay.
            // showIntroductoryOverlay itself checks whether the button is visible.
            mCastStateListener = new CastStateListener() {
                @Override
                public void onCastStateChanged(int newState) {
                    if (newState != CastState.NO_DEVICES_AVAILABLE) {
                        ChannelActivity.this.showIntroductoryOverlay();
                    }
                }
            };
        } catch (Exception e) {
            Log.e(TAG, "onCreate: ", e);
        }
        try {
            // Setup Cast
            mCastContext = CastContext.getSharedInstance(this);
            // If getSharedInstance throws, mCastContext stays null. onResume and onPause then skip
            // all Cast registration, and the default session listener stays in place.
            setupCastListener();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // Registers this instance with the singleton. onDestroy clears the listener only if it
            // is still this instance.
            OrientationObserver observer = OrientationObserver.getInstance();
            observer.setOrientationChangeListener(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.d(TAG, "onCreate: end");

        // refreshFullscreenBtn checks this view for null before hiding it in fullscreen.
        bannerContainer = findViewById(R.id.banner_container);
    }

    /**
     * Hides the action bar, the navigation and the stream buttons after a delay that a background
     * thread counts down in 100 ms steps. With 2000 the loop runs while the count is at least 0:
     * 2000, 1900, … 0, stopping at -100 after 21 sleeps, about 2.1 s. With 0 it sleeps once, about
     * 100 ms.
     */
    private void hideToolbar(int millisecondsToHide) {
        Log.d(TAG, "hideToolbar: ");
        this.millisecondsToHide = millisecondsToHide;
        // A second call only updates the shared countdown. Repeated touches therefore push the
        // hide back instead of starting more threads.
        if (hideToolbarRunning) {
            return;
        }
        hideToolbarRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (ChannelActivity.this.millisecondsToHide >= 0) {
                    ChannelActivity.this.millisecondsToHide -= 100;
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // View changes must run on the UI thread, so the hide is posted there once the
                // countdown ends or the thread is interrupted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getSupportActionBar() != null) {
                                getSupportActionBar().hide();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, ": ", e);
                        }
                        hideNavigation();
                        streamButtons.setVisibility(View.GONE);
                    }
                });
                // The flag is cleared right after posting, not after the hide runs. A call
                // arriving in between starts a new countdown thread.
                hideToolbarRunning = false;
            }
        }).start();
    }

    /**
     * Polls once per second on a background thread while Wi-Fi-only mode is on and mobile data has
     * not been accepted. Six mobile checks in a row push the counter from 1 to 6, past 5; because
     * the first check runs at once, that takes about five seconds. The checker then shows
     * MobileNetworkActiveDialog and ends. Accepting keeps playback and sets ignoreMobileData.
     * Closing, or letting the dialog's countdown run out, opens MainActivity and finishes.
     */
    private void startInternetChecker() {
        if (!onlyWifi || ignoreMobileData) {
            return;
        }
        // A checker still running after a short pause goes on instead of stopping.
        stopInternetChecker = false;
        if (internetCheckerRunning) {
            return;
        }
        internetCheckerRunning = true;

        Log.d(TAG, "startInternetChecker: ");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "start InternetChecker");
                // The loop ends on an interrupt, or when onPause sets stopInternetChecker outside
                // PiP.
                while (!Thread.currentThread().isInterrupted() && !stopInternetChecker) {
                    if (usingMobileNetwork()) {
                        Log.d(TAG, "InternetChecker: usingMobileNetwork");
                        noInternetCtr += 1;
                    } else {
                        // Any result that is not mobile, including no network at all, resets the
                        // streak. Only consecutive mobile checks count.
                        noInternetCtr = 0;
                    }

                    if (noInternetCtr > 5) {
                        try {
                            MobileNetworkActiveDialog.create().setOnEventListener(new MobileNetworkActiveDialog.OnEventListener() {
                                @Override
                                public void ok() {
                                    onlyWifi = true;
                                    ignoreMobileData = true;
                                }

                                @Override
                                public void close() {
                                    BaseUtility.startMainActivity(getApplicationContext());
                                    Log.d(TAG, "MobileNetworkActiveDialog: close: finish");
                                    finish();
                                }

                                @Override
                                public void countdown() {
                                    BaseUtility.startMainActivity(getApplicationContext());
                                    Log.d(TAG, "MobileNetworkActiveDialog: countdown: finish");
                                    finish();
                                }
                            }).show(getSupportFragmentManager(), "MOBILE_NETWORK_DIALOG");
                        } catch (Exception e) {
                            // If the dialog cannot be shown, mobile data is accepted silently, so
                            // no new checker starts later.
                            onlyWifi = true;
                            ignoreMobileData = true;
                        }
                        // Leaves the loop after showing the dialog. noInternetCtr keeps its value.
                        break;
                    }

                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // Both flags are reset on exit so that the next onResume can start a fresh
                // checker.
                internetCheckerRunning = false;
                stopInternetChecker = false;
            }
        }).start();
    }

    /**
     * Returns true only when the active network is of mobile type. Wi-Fi, any other type, no
     * active network or an exception all return false.
     */
    private boolean usingMobileNetwork() {
        Log.d(TAG, "usingMobileNetwork: ");
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return false;
                }
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "usingMobileNetwork: ", e);
        }
        return false;
    }

    /**
     * Wires two ways into fullscreen: a plain toggle, and a PiP button that goes through
     * fullscreen first.
     */
    private void setUpFullscreenBtn() {
        Log.d(TAG, "setUpFullscreenBtn: ");
        // The fragment decides what to show in fullscreen.
        fullscreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the window chrome before asking the fragment to switch. The window is
                // therefore already fullscreen when the fragment reports fullscreenActive.
                fullscreenBtn.setVisibility(View.GONE);
                try {
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } catch (Exception e) {
                    Log.e(TAG, ": ", e);
                }
                streamButtons.setVisibility(View.GONE);
                fullscreenButtons.setVisibility(View.GONE);
                // Passes the inverse of the current state. The fragment answers through the
                // fullscreenActive callback, which updates the flag and the buttons.
                mChannelFragment.fullscreen(!fullscreenActive);
            }
        });
        pipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPip is read in the fullscreenActive callback, which then enters PiP and
                // opens MainActivity.
                mChannelFragment.fullscreen(!fullscreenActive);
                startPip = true;
            }
        });
    }

    /**
     * Maps the three flags to button visibility. If fullscreen is available but not active, the
     * fullscreen bar and button show, plus the PiP button on devices with PiP support. If
     * fullscreen is active and cannot be closed, all three are hidden. The floating PiP button
     * follows fullscreenAvailable alone. For example, available, active and closable together
     * leave the bar as it was.
     */
    private void refreshFullscreenBtn() {
        Log.d(TAG, "refreshFullscreenBtn: ");
        // Fragment callbacks can call this from any thread, so the view changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fullscreenAvailable && !fullscreenActive) {
                        fullscreenButtons.setVisibility(View.VISIBLE);
                        fullscreenBtn.setVisibility(View.VISIBLE);
                        if (BaseUtility.pictureInPictureAvailable(ChannelActivity.this)) {
                            pipBtn.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!canCloseFullscreen && fullscreenActive) {
                        fullscreenButtons.setVisibility(View.GONE);
                        fullscreenBtn.setVisibility(View.GONE);
                        pipBtn.setVisibility(View.GONE);
                    }
                    if (fullscreenAvailable) {
                        startPipBtn.setVisibility(View.VISIBLE);
                    } else {
                        startPipBtn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "run: ", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Runs on the calling thread, outside the posted block. In fullscreen it hides the banner
        // and the system bars.
        if (fullscreenActive) {
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
            hideSystemToolbar();
        }
    }

    /**
     * Sets the fullscreen system UI flag through the framework getActionBar path. hideNavigation
     * then replaces the visibility flags with immersive mode plus hidden navigation when
     * fullscreen is active.
     */
    private void hideSystemToolbar() {
        Log.d(TAG, "hideSystemToolbar: ");
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.hide();
            hideNavigation();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Runs on ON_STOP for any lifecycle this observer is registered with. It keeps this station as
     * activeStation and finishes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        try {
            MainActivity.activeStation = station;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.d(TAG, "onAppBackgrounded: finish");
        finish();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // In PiP the activity is paused but still playing, so the checker keeps running there.
        if (!isInPictureInPictureMode()) {
            stopInternetChecker = true;
        }
        try {
            // Mirrors the registration in onResume, using the same listener objects.
            if (mCastContext != null) {
                mCastContext.removeCastStateListener(mCastStateListener);
                mCastContext.getSessionManager().removeSessionManagerListener(
                        mSessionManagerListener, CastSession.class);
            }
        } catch (Exception e) {
            Log.e(TAG, "onPause: ", e);
        }
    }

    /**
     * Calls the platform method only where BaseUtility reports PiP support and returns false
     * elsewhere, so callers can use it on any device.
     */
    @Override
    public boolean isInPictureInPictureMode() {
        Log.d(TAG, "isInPictureInPictureMode: ");
        if (BaseUtility.pictureInPictureAvailable(this)) {
            return super.isInPictureInPictureMode();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        OrientationObserver observer = OrientationObserver.getInstance();
        // The observer is a singleton. Clearing the listener stops it from holding and calling a
        // destroyed activity; a newer instance's listener stays.
        if (observer.getOrientationChangeListener() == this) {
            observer.setOrientationChangeListener(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: ");
        super.onConfigurationChanged(newConfig);

        boolean landscape = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        }
        // Only this field is updated here. startPictureInPictureMode reads orientationLandscape
        // instead.
        isOrientationLandscape = landscape;
        Log.d(TAG, "onConfigurationChanged: " +
                "landscape: " + landscape + ", " +
                "fullscreen active: " + fullscreenActive + ", " +
                "fullscreen available: " + fullscreenAvailable + ", " +
                "pip: " + isInPictureInPictureMode());
        // Landscape always hides the system bars, the action bar and the stream buttons.
        // hideToolbar(0) finishes the hide after about 100 ms.
        if (landscape) {
            hideSystemToolbar();
            hideToolbar(0);
            try {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {
                Log.e(TAG, ": ", e);
            }
        }
        // Landscape without fullscreen cancels any pending reopen, then asks the fragment for
        // fullscreen when fullscreen is available.
        if (landscape && !fullscreenActive) {
            if (reopenActivityThread != null) {
                reopenActivityThread.interrupt();
            }
            Log.d(TAG, "onConfigurationChanged: set fullscreen");
            if (mChannelFragment != null && fullscreenAvailable) {
                mChannelFragment.fullscreen(true);
            }
        } else if (!landscape && fullscreenActive && !isInPictureInPictureMode()) {
            // Back in portrait, still fullscreen and not in PiP: cancels the reopen, then opens
            // MainActivity, but only on devices with PiP support.
            if (reopenActivityThread != null) {
                reopenActivityThread.interrupt();
            }
            Log.d(TAG, "onConfigurationChanged: open pip mode");
            if (BaseUtility.pictureInPictureAvailable(this)) {
                BaseUtility.startMainActivity(getApplicationContext());
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        try {
            this.getMenuInflater().inflate(R.menu.channel_activity_menu, menu);

            // The mirroring item and the Cast button exclude each other. Mirroring appears when
            // both the remote config and the user preference enable it. Otherwise the Cast button
            // is set up, but only for stations with a direct streamUrl.
            if (FirebaseRemoteConfigUtil.getInstance().screenMirroringAdOn() && PreferenceUtil.getInstance(this).screenMirroringOn()) {
                menu.findItem(R.id.action_screen_mirroring).setVisible(true);
            } else {
                if (station.streamUrl != null) {
                    mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                            menu,
                            R.id.media_route_menu_item);
                }
            }
            // show IntroductoryOverlay
            showIntroductoryOverlay();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e(TAG, "onCreateOptionsMenu: ", e);
        }
        // Returns true even after an exception, so the inflated part of the menu still shows.
        return true;
    }

    /**
     * Replaces mSessionManagerListener before onResume registers it. A session that starts or
     * resumes becomes mCastSession and triggers loadRemoteMedia. Ending or failing sessions only
     * rebuild the menu.
     */
    private void setupCastListener() {
        Log.d(TAG, "setupCastListener: ");
        try {
            mSessionManagerListener = new SessionManagerListener<CastSession>() {

                @Override
                public void onSessionEnded(CastSession session, int error) {
                    onApplicationDisconnected();
                }

                @Override
                public void onSessionResumed(CastSession session, boolean wasSuspended) {
                    onApplicationConnected(session);
                }

                @Override
                public void onSessionResumeFailed(CastSession session, int error) {
                    onApplicationDisconnected();
                }

                @Override
                public void onSessionStarted(CastSession session, String sessionId) {
                    onApplicationConnected(session);
                    Log.d(TAG, "SessionManagerListener: onSessionStarted: ");
                }

                @Override
                public void onSessionStartFailed(CastSession session, int error) {
                    onApplicationDisconnected();
                }

                @Override
                public void onSessionStarting(CastSession session) {
                }

                @Override
                public void onSessionEnding(CastSession session) {
                }

                @Override
                public void onSessionResuming(CastSession session, String sessionId) {
                }

                @Override
                public void onSessionSuspended(CastSession session, int reason) {
                }

                private void onApplicationConnected(CastSession castSession) {
                    try {
                        mCastSession = castSession;
                        // Rebuilds the menu so the Cast button shows the new connection state.
                        invalidateOptionsMenu();
                        loadRemoteMedia(station, true);
                    } catch (Exception e) {
                        Log.e(TAG, "onApplicationConnected: ", e);
                    }
                }

                private void onApplicationDisconnected() {
                    try {
                        invalidateOptionsMenu();
                    } catch (Exception e) {
                        Log.e(TAG, "onApplicationDisconnected: ", e);
                    }
                }
            };
        } catch (Exception e) {
            Log.e(TAG, "setupCastListener: ", e);
        }
    }

    /**
     * Does nothing without a session. Otherwise the result of startStream goes into
     * chromecastStarted, and the activity finishes regardless of that result.
     */
    private void loadRemoteMedia(Station station, boolean autoPlay) {
        Log.d(TAG, "loadRemoteMedia: ");
        if (mCastSession == null) {
            return;
        }
        chromecastStarted = ChromeCastUtil.startStream(this, mCastSession, station, autoPlay, true);
        Log.d(TAG, "loadRemoteMedia: finish");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        try {
            if (mCastContext != null) {
                mCastContext.addCastStateListener(mCastStateListener);
                mCastContext.getSessionManager().addSessionManagerListener(
                        mSessionManagerListener, CastSession.class);
                // Picks up a session that is already running, so startPictureInPictureMode can
                // refuse PiP while casting.
                if (mCastSession == null) {
                    mCastSession = CastContext.getSharedInstance(this).getSessionManager()
                            .getCurrentCastSession();
                }
                if (mQueueMenuItem != null) {
                    mQueueMenuItem.setVisible(mCastSession != null && mCastSession.isConnected());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onResume: ", e);
        }
        // Re-applies immersive navigation hiding when fullscreen, then restarts the data checker
        // that onPause stopped.
        hideNavigation();
        startInternetChecker();
        Log.d(TAG, "onResume: end");
    }

    private void hideNavigation() {
        Log.d(TAG, "hideNavigation: fullscreenActive: " + fullscreenActive);
        // Outside fullscreen the system bars are left as they are.
        if (!fullscreenActive) return;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    /**
     * Checked in order. Fullscreen enters PiP and opens MainActivity without finishing, so the
     * stream keeps playing. Otherwise the override flag gives the default back behaviour.
     * Otherwise MainActivity opens and this activity finishes.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        if (fullscreenActive) {
            startPictureInPictureMode();
            BaseUtility.startMainActivity(getApplicationContext());
            return;
        }
        if (disableOnBackPressedOverride) {
            super.onBackPressed();
            return;
        }
        BaseUtility.startMainActivity(getApplicationContext());
        Log.d(TAG, "onBackPressed: finish");
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // On devices with PiP support, stopping while not in PiP clears activeStation and
        // finishes. On devices without PiP support the activity stays alive.
        if (BaseUtility.pictureInPictureAvailable(this) && !isInPictureInPictureMode()) {
            MainActivity.activeStation = null;
            Log.d(TAG, "onStop: finish");
            finish();
        }

        // Sends quitStream only when the tracking id differs from the one last sent by any
        // instance. For example, stops for stations 7, 7, 9 and 7 send for 7, 9 and 7. Exceptions
        // from the call are ignored.
        if (station.trackingID != quitStreamTrackingIdSend) {
            quitStreamTrackingIdSend = station.trackingID;
            try {
                TVServerApi.quitStream(getApplicationContext(), station.trackingID);
            } catch (Exception e) {}

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem deleteCustomStationItem = menu.findItem(R.id.delete_url);
        MenuItem openInBrowserItem = menu.findItem(R.id.open_in_browser_channel_down);

        // Custom URL stations get the delete item and lose the channel-down item. Other stations
        // only show the channel-down item, and the delete item keeps its menu default.
        if (station.isCustomURL) {
            deleteCustomStationItem.setVisible(true);
            openInBrowserItem.setVisible(false);
        } else {
            openInBrowserItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected: ");
        switch (item.getItemId()) {
            case MENU_ITEM_DEBUG_STATION:
                // Shows the station's gecko and clearCookies flags.
                Toast.makeText(this, "gecko: " + station.gecko + "\n" +
                                "clear cookies: " + station.clearCookies,
                        Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_screen_mirroring:
                ScreenMirroringAd.startScreenMirroring(this);
                return true;
            case R.id.open_in_browser: {
                // Opens the URL the fragment currently shows in an external app. An empty URL does
                // nothing.
                String url = mChannelFragment.getUrl();
                if (!url.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                return true;
            }
            case R.id.open_in_browser_channel_down:
                Intent browserIntent = new Intent(ChannelActivity.this, LinkActivity.class);
                // Appends the slug to a URL taken from resources. LinkActivity receives the result
                // under "URL", together with an "args" flag.
                browserIntent.putExtra("URL", getString(R.string.LIVE_open_in_browser_channel_down_url) + station.slug);
                browserIntent.putExtra("args", true);
                startActivity(browserIntent);
                return true;
            case R.id.open_in_browser_channel_suggest:
                Intent intent = new Intent(ChannelActivity.this, LinkActivity.class);
                intent.putExtra("URL", getString(R.string.LIVE_open_in_browser_channel_suggest_url));
                startActivity(intent);
                return true;
            case R.id.reload:
                mChannelFragment.reload();
                return true;
            case R.id.delete_cookies:
                mChannelFragment.clearCookies();
                return true;
            case R.id.delete_url:
                // Asks the server to delete this custom station. On success it opens MainActivity
                // and finishes. On failure it logs what it got and posts an error toast to the UI
                // thread.
                TVServerApi.customStation(this, station, TVServerApi.Method.DELETE, new TVServerApi.OnServerResponseListener() {
                    @Override
                    public void success(Response response) {
                        BaseUtility.startMainActivity(getApplicationContext());
                        Log.d(TAG, "delete_url: success: finish");
                        finish();
                    }

                    @Override
                    public void failure(Response response, Exception error) {
                        // Logs the response if there is one, otherwise the exception message,
                        // otherwise a bare line.
                        if (response != null) {
                            Log.e(TAG, "addCustomStation: failure: response: \n" + response.toString());
                        } else if (error != null) {
                            Log.e(TAG, "addCustomStation: failure: error: " + error.getMessage());
                        } else {
                            Log.e(TAG, "addCustomStation: failure");
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChannelActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                return true;

            case android.R.id.home:
                // Home always finishes. It opens MainActivity first unless the override is set and
                // both fullscreen and PiP are off.
                if (fullscreenActive || !disableOnBackPressedOverride || isInPictureInPictureMode()) {
                    BaseUtility.startMainActivity(getApplicationContext());
                    Log.d(TAG, "onOptionsItemSelected: finish");
                    finish();
                    return true;
                }
                finish();
                return true;
        }
        // Unknown ids return false so that other handlers can process them.
        return false;
    }


    public Bundle getBundleFromIntent() {
        // Returns null when the intent has no extras, which onCreate's catch then handles.
        return getIntent().getExtras();
    }

    @Override
    public void onUserLeaveHint() {
        Log.d(TAG, "onUserLeaveHint: ");
        // Called when the user leaves through the home button or similar. Fullscreen is switched
        // on first when available, then PiP is entered unless a Cast stream was started.
        if (!fullscreenActive && fullscreenAvailable) {
            mChannelFragment.fullscreen(true);
        }
        if (fullscreenAvailable && !chromecastStarted) {
            startPictureInPictureMode();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        Log.d(TAG, "onPictureInPictureModeChanged: ");
        if (isInPictureInPictureMode) {
            // The stream buttons are hidden in the small window. Nothing is restored when PiP
            // ends.
            streamButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point for native fullscreen changes. It sets fullscreenActive directly, and
     * when fullscreen is active and available it also asks the fragment for fullscreen before
     * refreshing the buttons.
     */
    public void onNativeFullscreen(boolean active) {
        Log.d(TAG, "onNativeFullscreen: " + active);
        fullscreenActive = active;
        BaseUtility.debugToast(this, "debug: native fullscreen active");

        if (fullscreenActive && fullscreenAvailable) {
            mChannelFragment.fullscreen(true);
        }
        refreshFullscreenBtn();
    }

    private void startPictureInPictureMode() {
        Log.d(TAG, "startPictureInPictureMode: ");
        // pfuehre nicht aus wenn pip-mode bereits aktiv ist
        if (isInPictureInPictureMode()) return;
        // Skipped while orientationLandscape is set.
        if (orientationLandscape) return;
        // pip nicht waehrend chromecast
        if (mCastSession != null && mCastSession.isConnected()) {
            return;
        }
        Log.d(TAG, "startPictureInPictureMode: ...");
        try {
            // The action bar is hidden first so it does not appear inside the PiP window.
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
            Log.e(TAG, "startPictureInPictureMode: ", e);
        }
        if (BaseUtility.pictureInPictureAvailable(this)) {
            // Calculate the aspect ratio of the PiP screen.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Long side over short side, so the ratio is at least 1 and only the upper limit can
            // apply. For example, 2400×1080 gives about 2.22 and is used. 2640×1080 gives about
            // 2.44, which is outside the range and falls back to 18:10.
            int width = Math.max(size.x, size.y);
            int height = Math.min(size.x, size.y);
            Rational aspectRatio = new Rational(width, height);
            if (aspectRatio.doubleValue() < 0.42 || aspectRatio.doubleValue() > 2.38) {
                aspectRatio = new Rational(18, 10);
            }
            PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder();
            // No custom actions are added, so the PiP window shows only the system controls.
            ArrayList<RemoteAction> actions = new ArrayList<>();
            pipBuilder.setAspectRatio(aspectRatio).setActions(actions);
            enterPictureInPictureMode(pipBuilder.build());
        }
    }

    /**
     * Returns true only for SUCCESS. Any other code shows the Play Services error dialog, and
     * cancelling it finishes the activity. An exception returns false.
     */
    private boolean checkGooglePlayServices() {
        try {
            int googlePlayServicesCheck = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            switch (googlePlayServicesCheck) {
                case ConnectionResult.SUCCESS:
                    return true;
                default:
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesCheck, this, 0);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d(TAG, "checkGPS onCancel: finish");
                            finish();
                        }
                    });
                    dialog.show();
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, "checkGooglePlayServices: ", e);
        }
        return false;
    }

    @Override
    public void onOrientationChanges(boolean landscape) {
        Log.d(TAG, "onOrientationChanges: ");
        if (landscape) {
            try {
                if (isInPictureInPictureMode()) {
                    Log.d(TAG, "onConfigurationChanged: reopen activity (start thread)");
                    reopenActivityThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An interrupt cancels the reopen.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "run: ", e);
                                return;
                            }
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, "onConfigurationChanged: expand activity (execute)");
                                        Intent intent = new Intent(getApplicationContext(), ChannelActivity.class);
                                        // REORDER_TO_FRONT brings an existing ChannelActivity
                                        // forward instead of creating a new one. The intent has no
                                        // extras, so a newly created instance would finish in
                                        // onCreate.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    }
                                });
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    });
                    reopenActivityThread.start();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Shows the introductory overlay for the cast button
     */
    private void showIntroductoryOverlay() {
        Log.d(TAG, "showIntroductoryOverlay: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes any overlay still attached, so the same button never carries two
                    // overlays.
                    if (mIntroductoryOverlay != null) {
                        mIntroductoryOverlay.remove();
                    }

                    // The overlay is posted so it attaches after the menu is laid out.
                    if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Log.w(TAG, "showIntroductoryOverlay: run: ");
                                // setSingleTime limits the overlay to a single showing.
                                mIntroductoryOverlay = new IntroductoryOverlay.Builder(ChannelActivity.this, mediaRouteMenuItem)
                                        .setTitleText("introducing_cast")
                                        .setOverlayColor(R.color.colorPrimary)
                                        .setSingleTime()
                                        .setOnOverlayDismissedListener(
                                                new IntroductoryOverlay.OnOverlayDismissedListener() {
                                                    @Override
                                                    public void onOverlayDismissed() {
                                                        // Dismissal clears the field, so the next call does
                                                        // not try to remove an overlay that is already gone.
                                                        mIntroductoryOverlay = null;
                                                    }
                                                })
                                        .build();
                                mIntroductoryOverlay.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "showIntroductoryOverlay: ", e);
                }
            }
        });

        Log.d(TAG, "showIntroductoryOverlay: end");
    }

    /**
     * Stores the session in mCastSession and rebuilds the menu on start, resume and end, and
     * ignores every other event. It only acts while mSessionManagerListener still holds it, and
     * setupCastListener replaces it.
     */
    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            try {
                // Clears the field only when the ended session is the one held, so the end of some
                // other session does not drop the current one.
                if (session == mCastSession) {
                    mCastSession = null;
                }
                invalidateOptionsMenu();
            } catch (Exception e) {
                Log.e(TAG, "onSessionEnded: ", e);
            }
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            try {
                mCastSession = session;
                invalidateOptionsMenu();
            } catch (Exception e) {
                Log.e(TAG, "onSessionResumed: ", e);
            }
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            try {
                mCastSession = session;
                invalidateOptionsMenu();
            } catch (Exception e) {
                Log.e(TAG, "onSessionStarted: ", e);
            }
        }

        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    }
}
