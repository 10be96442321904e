/*
 * Gson model of a station to add: label, slug and URL, optional js and user agent strings, and the
 * custom_user_entry flag; Serializable so it can be passed on whole.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StationToAdd implements Serializable {

    @Expose
    @SerializedName("custom_user_entry")
    public boolean customUserEntry;
    @Expose
    @SerializedName("js")
    public String js;
    @Expose
    @SerializedName("user_agent")
    public String userAgent;
    @Expose
    @SerializedName("label")
    public String label;
    @Expose
    @SerializedName("slug")
    public String slug;
    @Expose
    @SerializedName("url")
    public String url;
}
