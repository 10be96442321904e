/*
 * Gson model of two user flags, wifi_only and notification_muted, which saveSettings writes into
 * PreferenceUtil; a flag absent from the JSON stays false, so saving then stores false for it.
 */
package com.tv.live.deutsches.fernsehen.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

public class Settings {

    @Expose
    @SerializedName("notification_muted")
    public boolean notificationMuted;
    @Expose
    @SerializedName("wifi_only")
    public boolean wifiOnly;

    public void saveSettings(Context context){
        PreferenceUtil.getInstance(context).setOnlyWifi(wifiOnly);
        PreferenceUtil.getInstance(context).notificationMuted(notificationMuted);
    }
}
