/*
 * Sends the user to one of two screen-mirroring apps. It launches the first app if installed,
 * otherwise the second, and if neither is installed it shows a dialog offering a store page. The
 * package advertised in that dialog is picked once per process, when the class initialises, with
 * even odds. Launch and store failures go to Crashlytics instead of crashing.
 */
package com.tv.live.deutsches.fernsehen.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tv.live.deutsches.fernsehen.R;

public class ScreenMirroringAd {

    private static final String TAG = "ScreenMirroringAd";

    private static final String PACKAGE_ID_1 = "com.lujoug.screenmirroring";
    private static final String PACKAGE_ID_2 = "com.goodtoolapps.screenmirroring";

    /**
     * Fixed at class initialisation, so every ad dialog in one process names the same package.
     */
    public static final String currentPackageIdAd = getScreenMirroringAdPackageID();

    /**
     * If both apps are installed, the first ID wins. The advertised ID is only logged here and
     * does not affect which installed app is launched.
     */
    public static void startScreenMirroring(final Context context) {
        Log.d(TAG, "startScreenMirroring: ad: " + currentPackageIdAd);
        if (appInstalled(context, PACKAGE_ID_1)) {
            launchApp(context, PACKAGE_ID_1);
        } else if (appInstalled(context, PACKAGE_ID_2)) {
            launchApp(context, PACKAGE_ID_2);
        } else {
            showAdDialog(context);
        }
    }

    /**
     * There is only a positive button, so dismissing the dialog any other way does nothing. The
     * "(AD)" marker follows the localized text on a new line.
     */
    private static void showAdDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.play_video_on_tv)
                .setMessage(context.getString(R.string.play_video_on_tv_app_download_description) + "\n" + "(AD)")
                .setPositiveButton(R.string.yes_show_app, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK lets a non-activity context start the store activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Opens the store entry for the advertised package with a referrer
                            // parameter. If no app handles the market URI, the exception is
                            // recorded.
                            intent.setData(Uri.parse("market://details?id=" + currentPackageIdAd + "&referrer=utm_source%3Dlivetv"));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }).setIcon(R.drawable.ic_cast);
        builder.show();
    }

    private static String getScreenMirroringAdPackageID() {
        double random = Math.random();
        Log.d(TAG, "getScreenMirroringAdPackageID: " + random);
        // Math.random falls in [0, 1), so values below 0.5 pick the first package and all others
        // pick the second, each about half the time.
        if (random < 0.5) {
            return PACKAGE_ID_1;
        } else {
            return PACKAGE_ID_2;
        }
    }

    /**
     * Tests whether a package exists by asking for its package info; NameNotFoundException means
     * it is not installed.
     */
    private static boolean appInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        Log.d(TAG, "appInstalled: " + packageName + " : " + installed);
        return installed;
    }

    private static void launchApp(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            // An installed app without a launcher activity gives a null intent, and then nothing
            // happens, with no fallback to the ad dialog.
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
