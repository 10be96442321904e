/*
 * Gson model of a named event whose params are string key/value pairs, read from the JSON keys
 * name, params, key and value.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Event {

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("params")
    public List<Parameter> params;

    public class Parameter{
        @Expose
        @SerializedName("key")
        public String key;
        @Expose
        @SerializedName("value")
        public String value;
    }
}
