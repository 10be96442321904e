/*
 * Gathers static Android helpers the app's screens share: network and package checks, query
 * tagging of server URLs, launches of the channel screen, the main screen, the store and legal
 * pages, asset loading, hashing of the device id and the fullscreen banner decision. Every launch
 * goes through a startActivityChecked method, which drops null intents before starting. The
 * fullscreen decision combines a stored user preference, a remote flag, and a stored number
 * compared against a remote probability. Its AppTarget enum is separate from AppTargetUtil's and
 * has no UNKNOWN value, though both getAppTarget methods return LIVE_TV.
 */
package com.tv.live.deutsches.fernsehen.utilitys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.safedk.android.utils.Logger;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.ChannelActivity;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.activities.link.LinkActivity;
import com.tv.live.deutsches.fernsehen.dialogs.PrivacyPolicyDialog;
import com.tv.live.deutsches.fernsehen.models.Station;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class BaseUtility {
    public enum AppTarget {
        LIVE_TV,
        GAGA_TV
    }

    public static AppTarget getAppTarget(){
        return AppTarget.LIVE_TV;
    }


    private static final String TAG = "BaseUtility";


    /**
     * Reads a string resource, so the result follows Android's locale-based resource selection.
     */
    public static String getCountryCodeFromStrings(Context context) {
        return context.getResources().getString(R.string.LIVE_language);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A device with no active network yields null here and so false; a network that exists but
        // is not yet connected also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String getDomainName(String url) {

        String[] parts = url.split("\\.");
        if (parts.length >= 2) {
            return parts[parts.length - 2] + "." + parts[parts.length - 1];
        } else {
            // Only reached when splitting on dots leaves fewer than two labels.
            return url.startsWith("www.") ? url.substring(4) : url;
        }
    }

    /**
     * Returns 1 when the package manager knows the given package name and 0 when it throws
     * NameNotFoundException; GET_ACTIVITIES widens only what is fetched, not the check itself.
     */
    public static Integer appInstalledOrNot(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled ? 1 : 0;
    }

    /**
     * Adds api_token, v and vname only when the URL does not already carry them, after a query
     * that it has, else after a slash that ends its path.
     */
    public static String appendQueryParamsToURL(Context context, String url){
        Uri uri = Uri.parse(url.contains("?") ? url : url + "/");
        Uri.Builder builder = uri.buildUpon();
        if (getQueryParam(uri, "api_token") == null){
            String apiToken = TVServerApi.getApiToken(context);
            builder.appendQueryParameter("api_token", apiToken);
        }
        if (getQueryParam(uri, "v") == null){
            builder.appendQueryParameter("v", getVersionCode(context));
        }
        if (getQueryParam(uri, "vname") == null){
            builder.appendQueryParameter("vname", getVersionName(context));
        }
        return builder.build().toString();
    }

    /**
     * Returns the raw value for param. It returns null when the uri has no "?", has more than one,
     * or lacks the key, and a repeated key yields its last value.
     */
    private static String getQueryParam(Uri uri, String param){
        String[] splittedURI = uri.toString().split("\\?");
        if (splittedURI.length != 2){
            return null;
        }

        String[] keyValuePairs = splittedURI[1].split("&");
        Map<String, String> result = new HashMap<String, String>();

        // Each pair is split on "=", and the segment after the first "=" is taken as the value.
        for(String pair : keyValuePairs)
            result.put(pair.split("=")[0], pair.split("=")[1]);
        return result.get(param);
    }

    public static void openChannel(Context context, Station toShowStation) {
        // A null station is reported to Crashlytics as a non-fatal exception, and no screen opens.
        if (toShowStation == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("openChannel: " +
                    "station == null"));
            return;
        }

        Intent intent = new Intent(context.getApplicationContext(), ChannelActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("station", toShowStation);
        intent.putExtras(bundle);
        // NEW_TASK is needed because the launch goes through the application context, not an
        // activity. CLEAR_TASK drops the activities already in that task, so ChannelActivity
        // becomes its root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivityChecked(context.getApplicationContext(), intent);
    }

    public static void logHashMap(LinkedTreeMap<String, String> map) {
    }

    /**
     * Builds five entries from string resources. Each is keyed by the parsed key string and holds
     * the parsed value with its description. A non-numeric resource throws NumberFormatException,
     * and two equal keys leave only the later entry.
     */
    public static Map<Integer, Pair<Integer, String>> getFonts(Context context) {
        Map<Integer, Pair<Integer, String>> fonts = new HashMap<>();
        fonts.put(Integer.parseInt(context.getString(R.string.LIVE_font_small_key)),
                new Pair<>(Integer.parseInt(context.getString(R.string.LIVE_font_small_value)),
                        context.getString(R.string.LIVE_font_small_descripton)));
        fonts.put(Integer.parseInt(context.getString(R.string.LIVE_font_normal_key)),
                new Pair<>(Integer.parseInt(context.getString(R.string.LIVE_font_normal_value)),
                        context.getString(R.string.LIVE_font_normal_descripton)));
        fonts.put(Integer.parseInt(context.getString(R.string.LIVE_font_big_key)),
                new Pair<>(Integer.parseInt(context.getString(R.string.LIVE_font_big_value)),
                        context.getString(R.string.LIVE_font_big_descripton)));
        fonts.put(Integer.parseInt(context.getString(R.string.LIVE_font_bigger_key)),
                new Pair<>(Integer.parseInt(context.getString(R.string.LIVE_font_bigger_value)),
                        context.getString(R.string.LIVE_font_bigger_descripton)));
        fonts.put(Integer.parseInt(context.getString(R.string.LIVE_font_biggest_key)),
                new Pair<>(Integer.parseInt(context.getString(R.string.LIVE_font_biggest_value)),
                        context.getString(R.string.LIVE_font_biggest_descripton)));

        return fonts;
    }

    /* positive modulo */
    public static int mod(int a, int n) {
        int r = a % n;
        // Java's % keeps the sign of a, so mod(-3, 5) gets -3 from % and then returns 2, while
        // mod(7, 5) returns 2 directly.
        return r < 0 ? r + n : r;
    }

    public static float convertDpToPixel(Context ctx, float dp) {
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline, so 10 dp on a 480 dpi screen gives 30
        // px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static boolean isBillingEnabled(){
        AppTarget appTarget = getAppTarget();
        // Because getAppTarget returns LIVE_TV, this is false.
        return appTarget != AppTarget.LIVE_TV;
    }

    public static boolean pictureInPictureAvailable(Context context){
        PackageManager pm = context.getPackageManager();
        // Both Android O or newer and the device's picture-in-picture feature must be present.
        return  Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && pm.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public static String getVersionName(Context context){
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Appending to "" turns a null versionName into the text "null"; if the lookup fails,
            // the result stays "".
            version += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getVersionCode(Context context){
        String version = "0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails, the result stays "0".
            version = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    public static String loadFileFromAsset(Context context, String filenameFromAssets){
        String jsonString;
        try {
            InputStream is = context.getAssets().open(filenameFromAssets);

            // The buffer is sized from available(), filled by one read and decoded as UTF-8; any
            // IOException yields null instead of text.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return jsonString;
    }

    public static void openPlayStore(Context context, String targetAppId){
        Uri uri = Uri.parse("market://details?id=" + targetAppId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            // If no app handles the market: scheme, startActivity throws
            // ActivityNotFoundException, and the web store page opens instead without the flags
            // set above.
            startActivityChecked(context, goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivityChecked(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + targetAppId)));
        }
    }

    public static String bytesToSHA256Hex(byte[] bytes) throws Exception{
        MessageDigest sha=MessageDigest.getInstance("SHA-256");
        byte[] outputBytes= sha.digest(bytes);
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < outputBytes.length; i++) {
            // Each digest byte becomes two hex digits, with a lone digit padded by a leading 0
            // (0x0a gives "0a"), so the result is always 64 lowercase characters.
            String hex = Integer.toHexString(0xff & outputBytes[i]);
            if(hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }

        return hexString.toString();
    }

    public static String getAndroidIDHash(Context context){
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            // A null id makes getBytes throw. That exception, or a digest failure, falls back to a
            // random token that differs on every call.
            return bytesToSHA256Hex(androidId.getBytes());
        }
        catch(Exception e){
            return generateRandomHexToken(256);
        }
    }

    public static String generateRandomHexToken(int byteLength) {
        SecureRandom secureRandom = new SecureRandom();
        byte[] token = new byte[byteLength];
        secureRandom.nextBytes(token);
        // Signum 1 keeps the number non-negative, and leading zero bytes are not printed, so 256
        // bytes give at most 512 hex characters.
        return new BigInteger(1, token).toString(16); //hex encoding
    }

    public static void startMainActivity(Context context){
        Log.d(TAG, "startMainActivity: ");
        if (context == null){
            return;
        }

        Intent intent = new Intent(context.getApplicationContext(), MainActivity.class);
        // Cleared before the launch so that MainActivity starts with no station selected.
        MainActivity.activeStation = null;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityChecked(context, intent);
    }

    /**
     * Accepting stores the acceptance in PreferenceUtil and declining finishes the activity, while
     * each of the two link clicks opens LinkActivity with its legal page URL.
     */
    public static void showPrivacyPolicyDialog(final AppCompatActivity activity){
        PrivacyPolicyDialog.create(new PrivacyPolicyDialog.OnEventListener() {
            @Override
            public void privacyPolicyClick() {
                Intent intent = new Intent(activity, LinkActivity.class);
                intent.putExtra("URL", "https://www.legal-pages.example/app/legal/" +
                        "privacy-policy.php");
                startActivityChecked(activity, intent);
            }

            @Override
            public void termsAndConditionsClick() {
                Intent intent = new Intent(activity, LinkActivity.class);
                intent.putExtra("URL", "https://www.legal-pages.example/app/legal/" +
                        "terms-and-conditions.php");
                startActivityChecked(activity, intent);
            }

            @Override
            public void onAccept() {
                PreferenceUtil.getInstance(activity).setPrivacyPolicyAccepted(true);
            }

            @Override
            public void onDecline() {
                activity.finish();
            }

            // The link callbacks above call this member of the listener rather than the static
            // method of the same name, so they start from the activity itself.
            public void startActivityChecked(AppCompatActivity activity, Intent intent){
                Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/appcompat/app/AppCompatActivity;->startActivity(Landroid/content/Intent;)V");
                if(intent == null) return;
                activity.startActivity(intent);
            }
        }).show(activity.getSupportFragmentManager(), "PRIVACY_POLICY_DIALOG");
    }

    /**
     * All three gates must pass in turn: the user preference, the remote fullscreen flag, and then
     * a stored number below the remote probability. With a probability of 30, a stored 25 shows
     * fullscreen and a stored 30 does not.
     */
    public static boolean bannerFullscreenOn(Context context) {
        if (!PreferenceUtil.getInstance(context).bannerFullscreenOn()) {
            return false;
        }

        if (!FirebaseRemoteConfigUtil.getInstance().fullscreenOn()) {
            return false;
        }

        if (PreferenceUtil.getInstance(context).getRandom0To100Number()
                < FirebaseRemoteConfigUtil.getInstance().getFullscreenProbability()) {
            return true;
        }

        return false;
    }

    public static void debugToast(final Activity activity, final String text) {
    }

    public static void startActivityChecked(Context context, Intent intent){
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored silently instead of reaching startActivity.
        if(intent == null) return;
        context.startActivity(intent);
    }
}
