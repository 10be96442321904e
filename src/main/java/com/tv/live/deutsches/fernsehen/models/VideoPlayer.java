/*
 * Gson model describing an in-page video player: script strings for setup, play and pause, a
 * selector for the player and one for a dependency, and a flag to start fullscreen automatically.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoPlayer implements Serializable {

    @Expose
    @SerializedName("js")
    public String js;
    @Expose
    @SerializedName("js_play")
    public String jsPlay;
    @Expose
    @SerializedName("js_pause")
    public String jsPause;
    @Expose
    @SerializedName("qs")
    public String querySelector;
    @Expose
    @SerializedName("dep_qs")
    public String playerDependencyQs;
    @Expose
    @SerializedName("auto_start_fullscreen")
    public boolean autoStartFullscreen;

    public VideoPlayer(){

    }

    /**
     * Constructors for code-built players set only the selectors; the scripts stay null and
     * autoStartFullscreen stays false.
     */
    public VideoPlayer(
            String querySelector,
            String playerDependencyQs
    ) {
        this.querySelector = querySelector;
        this.playerDependencyQs = playerDependencyQs;
    }

    public VideoPlayer(String querySelector) {
        this.querySelector = querySelector;
    }
}
