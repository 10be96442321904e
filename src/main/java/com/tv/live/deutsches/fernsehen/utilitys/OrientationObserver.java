package com.tv.live.deutsches.fernsehen.utilitys;

import android.util.Log;

/**
 * Singleton that passes orientation changes to a single listener.
 */
public class OrientationObserver {
    private static OrientationObserver instance;

    private OrientationObserver() {
    }

    public static OrientationObserver getInstance() {
        if (instance == null) {
            instance = new OrientationObserver();
        }
        return instance;
    }

    private OrientationChangeListener orientationChangeListener;

    public void orientationChanges(boolean landscape) {

        final boolean finalLandscape = landscape;
        // The listener runs on a new background thread, so it must not touch views directly. Its
        // exceptions are only logged.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (orientationChangeListener != null) {
                    try {
                        orientationChangeListener.onOrientationChanges(finalLandscape);
                    } catch (Exception e) {
                        Log.e("ChannelActivityLogs", "orientationChanges: ", e);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Replaces any previous listener; passing null stops delivery.
     */
    public void setOrientationChangeListener(OrientationChangeListener orientationChangeListener) {
        this.orientationChangeListener = orientationChangeListener;
    }

    public interface OrientationChangeListener {
        void onOrientationChanges(boolean landscape);
    }
}
