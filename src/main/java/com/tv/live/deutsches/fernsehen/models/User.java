/*
 * Gson model of the app user: API token, fms token, device id and nested Settings.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {

    @Expose
    @SerializedName("api_token")
    public String apiToken;
    @Expose
    @SerializedName("fms_token")
    public String fmsToken;
    @Expose
    @SerializedName("device_id")
    public String deviceID;
    @Expose
    @SerializedName("settings")
    public Settings settings;

    /**
     * Parameter order is device id, fms token, API token; settings stays null until Gson fills it.
     */
    public User(String deviceID, String fmsToken, String apiToken){
        this.fmsToken = fmsToken;
        this.deviceID = deviceID;
        this.apiToken = apiToken;
    }

    /**
     * Builds a body with only device_id and fms_token; the API token and settings are left out,
     * and a null value becomes a JSON null.
     */
    public JsonObject getJsonObject(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("device_id", deviceID);
        jsonObject.addProperty("fms_token", fmsToken);
        return jsonObject;
    }
}
