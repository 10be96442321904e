/*
 * Loads a JavaScript asset during construction: the path is a string-resource prefix, the given
 * type and a string-resource extension, read with BaseUtility.loadFileFromAsset, stored as
 * content, then passed to onDownLoadFinished.
 */
package com.tv.live.deutsches.fernsehen.utilitys.downloader;

import android.app.Activity;

import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;

public class FileDownloaderUtility extends DownloaderUtility {

    public FileDownloaderUtility(Activity activity, String type) {
        super(activity, type);

        final String path = activity.getString(R.string.LIVE_assets_js_path) + type + activity.getString(R.string.LIVE_assets_js_file_extension);
        try {
            mUrlContent = BaseUtility.loadFileFromAsset(activity, path);
            onDownLoadFinished(mUrlContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
