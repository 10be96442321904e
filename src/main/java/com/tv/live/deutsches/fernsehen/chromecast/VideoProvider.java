/*
 * Builds Cast MediaInfo from loose values. The metadata is typed as a movie with an optional
 * title, subtitle and images. The description goes into a custom-data JSON object. Stream type,
 * content type and duration are set only as the arguments call for.
 */
package com.tv.live.deutsches.fernsehen.chromecast;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds {@link MediaInfo} objects for casting.
 */
public class VideoProvider {

    private static final String TAG = "VideoProvider";
    public static final String KEY_DESCRIPTION = "description";

    /**
     * Any null among the title, subtitle, image URLs, MIME type and duration is left out. The url
     * goes straight to MediaInfo.Builder, and isLiveStream chooses between LIVE and BUFFERED.
     */
    public static MediaInfo buildMediaInfo(String title, String subTitle, String description, Integer duration, String url, String mimeType, String imgUrl, String bigImgUrl, boolean isLiveStream) {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

        if (subTitle != null) {
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
        }

        if (title != null) {
            movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
        }
        // The small image is added before the big one, so receivers get them in that order.
        // Passing the same URL twice, as the Station overload does, lists that image twice.
        if (imgUrl != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
        }
        if (bigImgUrl != null) {
            movieMetadata.addImage(new WebImage(Uri.parse(bigImgUrl)));
        }

        // With org.json, putting a null description removes the key, so a null description yields
        // an empty object. The object is created before put can fail, so custom data is still set
        // after a JSONException.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put(KEY_DESCRIPTION, description);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to add description to the json object", e);
        }

        MediaInfo.Builder builder = new MediaInfo.Builder(url).setMetadata(movieMetadata).setCustomData(jsonObj);
        if (isLiveStream) {
            builder.setStreamType(MediaInfo.STREAM_TYPE_LIVE);
        } else {
            builder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        }
        if (mimeType != null) {
            builder.setContentType(mimeType);
        }
        // The Integer is unboxed to the long that setStreamDuration takes.
        if (duration != null) {
            builder.setStreamDuration(duration);
        }
        return builder.build();
    }
}
