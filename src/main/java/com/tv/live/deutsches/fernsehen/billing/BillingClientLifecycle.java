package com.tv.live.deutsches.fernsehen.billing;

import android.app.Application;

/**
 * Process-wide holder of the billing client. Billing is off in this target
 * (BaseUtility.getAppTarget is LIVE_TV, so BaseUtility.isBillingEnabled is false and App never
 * asks for it), so it holds no purchase logic.
 */
public class BillingClientLifecycle {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile BillingClientLifecycle sInstance;

    public static BillingClientLifecycle getInstance(Application application) {
        if (sInstance == null) {
            // The second check inside the lock stops two threads that both saw null from each
            // creating one.
            synchronized (BillingClientLifecycle.class) {
                if (sInstance == null) {
                    sInstance = new BillingClientLifecycle();
                }
            }
        }
        return sInstance;
    }
}
