/*
 * Supplies per-target ad unit ids, a web version number and remote config defaults, each chosen by
 * a switch on getAppTarget. Because getAppTarget returns LIVE_TV unconditionally, every switch
 * takes its LIVE_TV branch, and the other branches only matter if that return changes. The default
 * map feeds FirebaseRemoteConfigUtil's constructor, and getPackageID supplies the suffix of that
 * class's per-package network key.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import com.tv.live.deutsches.fernsehen.BuildConfig;

import java.util.HashMap;
import java.util.Map;

public class AppTargetUtil {
    public enum AppTarget {
        LIVE_TV,
        GAGA_TV,
        UNKNOWN
    }

    public static AppTarget getAppTarget() {
        return AppTarget.LIVE_TV;
    }
    /**
     * Builds a fresh map on each call. Its two keys are the ones FirebaseRemoteConfigUtil reads in
     * bannerOn and fullscreenOn, so those flags start as true and false until a fetch overrides
     * them.
     */
    public static Map<String, Object> getFirebaseDefaultConfig() {
        Map<String, Object> remoteConfigDefaults = new HashMap<>();
        remoteConfigDefaults.put("multibanner", true);
        remoteConfigDefaults.put("fullscreen_multibanner_ab_v54", false);

        return remoteConfigDefaults;
    }

    /**
     * Null under every target, so callers must handle a missing id.
     */
    public static String getFacebookBannerPlaymentId(){
        switch (getAppTarget()){
            case LIVE_TV:
                return null;
            case GAGA_TV:
                return null;
            default:
                return null;
        }
    }
    /**
     * Only LIVE_TV has an id here; any other target gets null.
     */
    public static String getAppLovinBannerId(){
        switch (getAppTarget()){
            case LIVE_TV:
                return "APPLOVIN_BANNER_ID";
            case GAGA_TV:
                return null;
            default:
                return null;
        }
    }

    public static String getInterstitialId(){
        switch (getAppTarget()){
            case LIVE_TV:
                return "ADMOB_INTERSTITIAL_ID_LIVE_TV";
            case GAGA_TV:
                return "ADMOB_INTERSTITIAL_ID_GAGA_TV";
            default:
                return "";
        }
    }

    /**
     * Unlike the other switches it has no default branch, so UNKNOWN falls out of the switch to
     * the empty string below.
     */
    public static String getAdmobBannerId(){
        switch (getAppTarget()){
            case LIVE_TV:
                return "ADMOB_BANNER_ID_LIVE_TV";
            case GAGA_TV:
                return "ADMOB_BANNER_ID_GAGA_TV";
        }

        return "";
    }

    public static String getPackageID(){
        return BuildConfig.APPLICATION_ID;
    }

    public static String getRewardedAdId(){
        switch (getAppTarget()){
            case LIVE_TV:
                return null;
            case GAGA_TV:
                return null;
            default:
                return null;
        }
    }

    /**
     * Both known targets give 31, and -1 marks an unknown target.
     */
    public static int getWebVersion(){
        switch (getAppTarget()){
            case LIVE_TV:
                return 31;
            case GAGA_TV:
                return 31;
            default:
                return -1;
        }
    }

}
