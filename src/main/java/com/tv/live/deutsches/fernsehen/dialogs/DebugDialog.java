/*
 * Shows a dialog of developer tools inflated from a layout. Its buttons copy the notification
 * token and the API token to the clipboard. Another reports whether the cast session handed in
 * through setCastSession is connected. One resets privacy-policy acceptance and shows that dialog
 * again, and one opens a page in a Custom Tab. Results are reported through toast, which posts to
 * the UI thread.
 */
package com.tv.live.deutsches.fernsehen.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.gms.cast.framework.CastSession;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.notifications.FirebaseNotificationsService;
import com.tv.live.deutsches.fernsehen.serverconnector.TVServerApi;
import com.tv.live.deutsches.fernsehen.utilitys.BaseUtility;
import com.tv.live.deutsches.fernsehen.utilitys.PreferenceUtil;

public class DebugDialog extends AppCompatDialogFragment {

    private static final String TAG = "DebugDialog";

    /**
     * The view fields are assigned only in onCreateDialog and are null before it runs.
     */
    ImageButton close;
    Button copyFmsToken;
    Button copyApiToken;
    Button chromeCastCheck;
    Button openPurchase;
    Button getProductDetails;
    Button privacyPolicy;


    /**
     * Set only through setCastSession and not stored in the arguments. A fragment the framework
     * recreates starts with null here, and the check button then reports that.
     */
    private CastSession mCastSession;

    public DebugDialog() {
    }

    /**
     * Supplies an empty arguments bundle, and the no-arg constructor stays public so the framework
     * can recreate the fragment.
     */
    public static DebugDialog create() {
        DebugDialog dialog = new DebugDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    public void setCastSession(CastSession castSession) {
        this.mCastSession = castSession;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
// Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_debug, null);

        close = view.findViewById(R.id.close);
        copyFmsToken = view.findViewById(R.id.copy_fms_token);
        copyApiToken = view.findViewById(R.id.copy_api_token);
        chromeCastCheck = view.findViewById(R.id.check_chromecast);
        openPurchase = view.findViewById(R.id.open_purchase);
        getProductDetails = view.findViewById(R.id.get_product_details);
        privacyPolicy = view.findViewById(R.id.privacy_policy);

        Button debugAddStationButton = view.findViewById(R.id.debug_add_station);

        debugAddStationButton.setOnClickListener(v -> {

        });

        close.setOnClickListener((View v) -> {
            dismiss();
        });

        copyFmsToken.setOnClickListener((View v) -> {
            // Copies the token as read, and copyIntoClipboard confirms with a "Copied" toast.
            String token = FirebaseNotificationsService.getFMSToken(getActivity());
            copyIntoClipboard(token);
        });

        copyApiToken.setOnClickListener((View v) -> {
            String token = TVServerApi.getApiToken(getActivity());
            copyIntoClipboard(token);
        });

        chromeCastCheck.setOnClickListener((View v) -> {
            if (mCastSession != null) {
                toast("Connected: " + mCastSession.isConnected());
            } else {
                toast("cast session == null");
            }

        });

        openPurchase.setOnClickListener((View v) -> {

        });

        getProductDetails.setOnClickListener((View v) -> {

        });

        // Clears the accepted flag before showing the dialog, so it behaves as it does on first
        // launch. The cast requires the host activity to be an AppCompatActivity, or a
        // ClassCastException is thrown.
        privacyPolicy.setOnClickListener((View v) -> {
            PreferenceUtil.getInstance(getActivity()).setPrivacyPolicyAccepted(false);
            BaseUtility.showPrivacyPolicyDialog((AppCompatActivity) getActivity());
        });

        view.findViewById(R.id.open_chrome_custom_btn).setOnClickListener((View v) -> {
            CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
            int defaultColor = Color.parseColor("#000000");

            CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(defaultColor)
                    .build();

            // Only a BitmapDrawable yields a bitmap. Any other drawable type, such as a vector,
            // gives null and skips the resize. The resized bitmap is only logged here.
            Drawable backIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_back_custom_tab);
            Bitmap backIconBitmap = backIcon instanceof BitmapDrawable ? ((BitmapDrawable) backIcon).getBitmap() : null;
            if (backIconBitmap != null) {
                // A copy, as getResizedBitmap recycles its source and the drawable's bitmap is shared.
                backIconBitmap = getResizedBitmap(backIconBitmap.copy(backIconBitmap.getConfig(), false), 24, 24);
                Log.d(TAG, "backIcon: w: " + backIconBitmap.getWidth() + ", h: " + backIconBitmap.getHeight());
            }
            Log.d(TAG, "backIcon: != null : " + (backIconBitmap != null));
            // Opens the page with a black toolbar, no share action and no page title.
            customTabsIntentBuilder.setDefaultColorSchemeParams(defaultColors)
                    .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                    .setShowTitle(false)
                    .build()
                    .launchUrl(getActivity(), Uri.parse("https://app-site.example"));
        });

        builder.setView(view);
        Dialog dialog = builder.create();
        // A transparent window background means only the inflated layout draws behind the content,
        // not the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Width and height are scaled by separate factors, so the aspect ratio is not kept. For
     * example, 96x48 to 24x24 gives factors of 0.25 and 0.5. The input bitmap is recycled, so the
     * caller must pass a bitmap nobody else uses.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Filtering is off, so the bitmap is scaled without smoothing.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return resizedBitmap;
    }

    private void copyIntoClipboard(String text) {

        // The clip label is the fixed word "text", and the copied value is the argument as given.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
        toast("Copied");
    }

    /**
     * Does nothing once the fragment has lost its activity. Otherwise runOnUiThread lets callers
     * on any thread show a toast.
     */
    private void toast(String text) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
