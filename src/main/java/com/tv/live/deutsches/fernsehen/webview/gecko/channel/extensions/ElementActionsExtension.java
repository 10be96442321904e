package com.tv.live.deutsches.fernsehen.webview.gecko.channel.extensions;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tv.live.deutsches.fernsehen.models.ElementAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.geckoview.GeckoSession;

import java.util.List;

/**
 * Built-in extension (assets/extensions/elementactions/) that applies the station's element
 * actions to each page: for the elements matching querySelector (only those at the given indices
 * of the matches, all when indices is null), action "click" clicks each once, "remove" removes
 * them and "hide" hides them. The script retries for a while, for elements that come late.
 * <p>
 * App to script, on connect: {"type":"elementActions", "actions":[{"querySelector", "action",
 * "indices":[int] or absent}]}. The script sends nothing back.
 */
public class ElementActionsExtension extends BuiltInExtension {

    private static final String TAG = "ElementActionsExtension";

    /** Asset folder and native-app name. */
    public static final String NAME = "elementactions";

    static final String TYPE_ELEMENT_ACTIONS = "elementActions";

    private final List<ElementAction> mElementActions;

    public ElementActionsExtension(Activity activity, GeckoSession session,
                                   List<ElementAction> elementActions) {
        super(activity, session, NAME);
        mElementActions = elementActions;
        // install() comes after the field is set, because onConnected reads the list as soon as
        // the script connects.
        install();
    }

    @Override
    void onConnected() {
        // A JSON error ends the loop; the action being built is left out, and those built before
        // it are still sent.
        JSONArray actions = new JSONArray();
        try {
            for (ElementAction elementAction : mElementActions) {
                JSONObject action = new JSONObject();
                action.put("querySelector", elementAction.querySelector);
                action.put("action", elementAction.action);
                // Absent indices means every match, so the key is left out rather than sent as
                // null.
                if (elementAction.indices != null) {
                    action.put("indices", new JSONArray(elementAction.indices));
                }
                actions.put(action);
            }
        } catch (JSONException e) {
            Log.e(TAG, "onConnected: ", e);
        }
        // Sent on every connect, once per page the script runs on.
        send(message(TYPE_ELEMENT_ACTIONS, "actions", actions));
    }

    @Override
    void onMessage(@NonNull JSONObject message) {
        // The script sends nothing back; anything that arrives is only logged.
        Log.d(TAG, "onMessage: " + message);
    }
}
