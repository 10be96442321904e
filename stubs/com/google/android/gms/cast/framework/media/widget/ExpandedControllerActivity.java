/* Stand-in for the Cast framework's ExpandedControllerActivity: play-services-cast-framework can't
 * be had here. A plain screen, built in code, showing the title of what the current cast session's
 * RemoteMediaClient plays and a Stop button that stops it. */
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * Content view: a vertical LinearLayout holding the title TextView (child 0) and the Stop button
 * (child 1). The title is empty while nothing plays.
 */
public class ExpandedControllerActivity extends AppCompatActivity {

    private static final String TAG = "ExpandedController";

    private TextView titleView;
    private RemoteMediaClient remoteMediaClient;
    private final RemoteMediaClient.Callback statusCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            showTitle();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(this);
        titleView.setTextSize(20);
        root.addView(titleView);

        Button stopButton = new Button(this);
        stopButton.setText("Stop");
        stopButton.setOnClickListener(v -> {
            if (remoteMediaClient != null) {
                remoteMediaClient.stop();
            }
        });
        root.addView(stopButton);

        // Only the title and a Stop button are shown, unlike the Cast framework's activity, which
        // also has playback controls such as play/pause and a seek bar.
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        remoteMediaClient = session != null ? session.getRemoteMediaClient() : null;
        if (remoteMediaClient != null) {
            remoteMediaClient.registerCallback(statusCallback);
        }
        showTitle();
    }

    @Override
    protected void onStop() {
        if (remoteMediaClient != null) {
            remoteMediaClient.unregisterCallback(statusCallback);
            remoteMediaClient = null;
        }
        super.onStop();
    }

    private void showTitle() {
        MediaInfo mediaInfo = remoteMediaClient != null ? remoteMediaClient.getMediaInfo() : null;
        MediaMetadata metadata = mediaInfo != null ? mediaInfo.getMetadata() : null;
        String title = metadata != null ? metadata.getString(MediaMetadata.KEY_TITLE) : null;
        Log.d(TAG, "showTitle: " + title);
        titleView.setText(title != null ? title : "");
    }
}
