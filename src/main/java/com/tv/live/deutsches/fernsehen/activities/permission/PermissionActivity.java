package com.tv.live.deutsches.fernsehen.activities.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.tv.live.deutsches.fernsehen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows to perform actions that may need one or more permissions. If permissions
 * were denied, a dialog explaining the reason why the permission is needed will pop up and the
 * action will not be performed.
 * Use it like this:
 *  mActivity.performDangerousAction(dangerousAction);
 */
public class PermissionActivity extends AppCompatActivity {
    private static final String TAG = "PermissionActivity";

    // Used to remember which permission returned which result
    private static Map<Integer, DangerousAction> mRequestCodes = new HashMap<Integer, DangerousAction>();
    /**
     * Request codes wrap at 256 (2, 3, ..., 255, 0, 1, ...), so after 256 pending requests a newer
     * action overwrites an older entry with the same code.
     */
    private static int nextRequestCode = 2;
    /**
     * Checks for the dangerous actions' permissions, and executes the action if all
     * permissions have been granted. If some permissions are missing, it will request them.
     * The given DangerousAction object has to provide a function to be called if all permissions
     * have been granted and another one to be called if at least one permission was denied
     *
     * Use it like this:
     *      mActivity.performDangerousAction(dangerousAction);
     */
    public void performDangerousAction(DangerousAction action) {

        ArrayList<String> missingPermissions = new ArrayList<String>();

        // Only permissions not yet granted are requested; if all are granted the action runs at
        // once with no dialog.
        for (String permission:action.mPermissions) {

            int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);

            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.size() == 0) {
            action.onPermissionGranted();
        }else {
            Log.w(TAG, "Not all permissions granted. Requesting missing Permissions.");
            // Request permissions
            int requestCode = nextRequestCode;
            // The action is registered under its code before the request, so the result callback
            // can find it.
            mRequestCodes.put(requestCode, action);
            nextRequestCode = (nextRequestCode + 1) % 256;

            ActivityCompat.requestPermissions(this,
                    missingPermissions.toArray(new String[missingPermissions.size()]),
                    requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DangerousAction action = mRequestCodes.get(requestCode);
        // Each code is consumed once; a repeated or unknown code finds null and goes to the
        // superclass.
        mRequestCodes.remove(requestCode);

        if (action == null) {
            // invalid requestCode
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length != 0) {

            int numberOfGrantedPermissions = 0;
            for (int grantResult: grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    numberOfGrantedPermissions += 1;
                }
            }
            // All requested permissions must be granted; a single denial shows the dialog.
            if (numberOfGrantedPermissions == grantResults.length) {
                // all permissions were granted
                action.onPermissionGranted();
                return;

            }


        }

        // Permission was denied, display error dialog
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.onPermissionDenied();
            }
        };

        new AlertDialog.Builder(PermissionActivity.this)
                .setTitle(action.mNoPermissionTitle)
                .setMessage(action.mNoPermissionMessage)
                .setPositiveButton(R.string.LIVE_main_ok, okListener)
                .show();
    }

    /**
     * Class for defining a dangerous action that requires a permission to be
     * executed. Override onPermissionDenied if you want to customize what happens
     * when permissions have been denied
     */
    public abstract class DangerousAction {

        private String[] mPermissions;
        private String mNoPermissionTitle;
        private String mNoPermissionMessage;

        public DangerousAction(String permission, int noPermissionTitle, int noPermissionMessage) {

            // Resource ids are turned into strings at construction, using the enclosing activity's
            // resources.
            this(permission, getResources().getString(noPermissionTitle),
                    getResources().getString(noPermissionMessage));
        }

        private DangerousAction(String permission, String noPermissionTitle, String noPermissionMessage) {

            this.mPermissions = new String[]{permission};
            this.mNoPermissionTitle = noPermissionTitle;
            this.mNoPermissionMessage = noPermissionMessage;
        }

        public DangerousAction(String[] permissions, int noPermissionTitle, int noPermissionMessage) {

            this(permissions, getResources().getString(noPermissionTitle),
                    getResources().getString(noPermissionMessage));
        }

        private DangerousAction(String[] permissions, String noPermissionTitle, String noPermissionMessage) {

            this.mPermissions = permissions;
            this.mNoPermissionTitle = noPermissionTitle;
            this.mNoPermissionMessage = noPermissionMessage;
        }

        public abstract void onPermissionGranted();

        /**
         * By default a denial closes the enclosing activity.
         */
        public void onPermissionDenied() {
            PermissionActivity.this.finish();
        }
    }
}
