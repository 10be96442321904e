package com.tv.live.deutsches.fernsehen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The README's start command: brings the app up under Robolectric against the backend stand-in,
 * as Android starts it (App, then the launcher activity of the manifest), runs the main looper
 * until the front end has loaded and prints what the screen shows. Not one of the tests: its name
 * keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Runs before the activity is built, so the launch sees the state it sets up.
        BackendServer backend = TestSupport.freshStart();
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is read from the manifest, not named here, so this follows any
        // change of launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, as Android does on launch.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webview = activity.findViewById(R.id.webview);
        // loadFrontend runs only from the registration callback, so the looper is run until a URL
        // has loaded.
        TestSupport.await(() -> shadowOf(webview).getLastLoadedUrl() != null);

        System.out.println("backend:  " + backend.baseUrl());
        System.out.println("app:      " + context.getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("loaded:   " + shadowOf(webview).getLastLoadedUrl());
        // get(0) needs at least one stored user; it fails if registration did not reach the
        // backend.
        System.out.println("token:    " + backend.store().users().get(0).getApiToken() + " (issued by the backend)");
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only dialogs currently on screen are listed.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog().isShowing()) {
                System.out.println("dialog:   " + fragment.getTag());
            }
        }
    }
}
