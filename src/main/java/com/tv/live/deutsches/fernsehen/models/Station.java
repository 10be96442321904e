/*
 * Gson model of one station: display data (title, name, slug, description, image), playback data
 * (stream, stream URL, MIME type, live flag, video player, gecko flag), page handling data (js,
 * user agent, element actions, blacklist, clear-cookies flag), plus ad and tracking values.
 * Station, ElementAction, Stream and VideoPlayer all implement Serializable.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Station implements Serializable {

    @Expose
    @SerializedName("gecko")
    public boolean gecko;
    @Expose
    @SerializedName("video_player")
    public VideoPlayer videoPlayer;
    @Expose
    @SerializedName("blacklist")
    public List<String> blacklist;
    @Expose
    @SerializedName("is_live")
    public boolean isLive;
    @Expose
    @SerializedName("mime_type")
    public String mimeType;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("slug")
    public String slug;
    @Expose
    @SerializedName("is_custom_url")
    public boolean isCustomURL;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("image_url")
    public String imageURL;
    @Expose
    @SerializedName("stream")
    public Stream stream;
    @Expose
    @SerializedName("stream_url")
    public String streamUrl;
    @Expose
    @SerializedName("show_ad")
    public boolean showAd;
    @Expose
    @SerializedName("stream_id")
    public int streamId;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("js")
    public String js;
    @Expose
    @SerializedName("user_agent")
    public String userAgent;
    @Expose
    @SerializedName("element_actions")
    public List<ElementAction> elementActions;
    @Expose
    @SerializedName("clear_cookies")
    public boolean clearCookies;
    @Expose
    @SerializedName("tracking_id")
    public int trackingID;

    public Station(){

    }

    /**
     * Builds a minimal station from name, slug and URL; every other field stays null, false or 0,
     * so readers must expect no stream, video player or element actions.
     */
    public Station(String name, String slug, String url, boolean isCustomUrl){
        this.name = name;
        this.slug = slug;
        this.url = url;
        this.isCustomURL = isCustomUrl;
    }

    /**
     * Creates the list on first use, since both constructors and JSON without element_actions
     * leave it null; entries are appended in call order and duplicates are kept.
     */
    public void addElementAction(ElementAction elementAction) {
        if (elementActions == null) {
            elementActions = new ArrayList<>();
        }
        elementActions.add(elementAction);
    }
}
