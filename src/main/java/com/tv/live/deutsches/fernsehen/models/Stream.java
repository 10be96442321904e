/*
 * Gson model of a stream with id, URL, MIME type and image URL; the JSON key image_url fills the
 * field named image.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stream implements Serializable {

    @Expose
    @SerializedName("mime_type")
    public String mimeType;
    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("image_url")
    public String image;
}
