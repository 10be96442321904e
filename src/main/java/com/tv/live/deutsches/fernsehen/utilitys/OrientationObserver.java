/*
 * Relays orientation changes to one registered listener through a lazily created singleton. Each
 * call to orientationChanges queues a task on a single background thread, and that task looks up
 * the listener only when it runs. Setting a listener replaces the previous one, and setting null
 * stops delivery.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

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
    /**
     * A single worker thread, kept by the singleton for the life of the process.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public void orientationChanges(boolean landscape) {
        // The listener runs on a background thread, one change after another in the order given,
        // so it must not touch views directly. Its exceptions are only logged.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, not when it was queued. A change queued
                // just before setOrientationChangeListener therefore reaches the new listener, and
                // clearing the listener drops it.
                if (orientationChangeListener != null) {
                    try {
                        orientationChangeListener.onOrientationChanges(landscape);
                    } catch (Exception e) {
                        Log.e("ChannelActivityLogs", "orientationChanges: ", e);
                    }
                }
            }
        });
    }

    public OrientationChangeListener getOrientationChangeListener() {
        return orientationChangeListener;
    }

    public void setOrientationChangeListener(OrientationChangeListener orientationChangeListener) {
        this.orientationChangeListener = orientationChangeListener;
    }

    public interface OrientationChangeListener {
        void onOrientationChanges(boolean landscape);
    }
}
