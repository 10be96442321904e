/*
 * Gson model of one element action: a selector string, an action name and a list of integer
 * indices, read from the JSON keys query_selector, action and indices; it is Serializable like the
 * Station that holds it.
 */
package com.tv.live.deutsches.fernsehen.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ElementAction implements Serializable {

    @Expose
    @SerializedName("query_selector")
    public String querySelector;
    @Expose
    @SerializedName("action")
    public String action;
    @Expose
    @SerializedName("indices")
    public List<Integer> indices;

    public ElementAction() {

    }

    public ElementAction(String querySelector, String action, List<Integer> indices) {
        this.querySelector = querySelector;
        this.action = action;
        this.indices = indices;
    }
}
