package com.tv.live.deutsches.fernsehen.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.tv.live.deutsches.fernsehen.R;

import java.util.concurrent.TimeUnit;

/**
 * Warns that mobile data is in use and counts down from 10 to 0 once per second, then closes on
 * its own.
 */
public class MobileNetworkActiveDialog extends AppCompatDialogFragment implements View.OnClickListener {

    public static MobileNetworkActiveDialog create() {
        return new MobileNetworkActiveDialog();
    }

    /**
     * Read from the countdown thread to skip the countdown callback after OK or Close was pressed.
     */
    private volatile boolean buttonClicked = false;

    private TextView text;
    private Button close;
    private Button ok;

    private OnEventListener onEventListener;

    public MobileNetworkActiveDialog() {
    }

    /**
     * Returns this so the call can be chained after create().
     */
    public MobileNetworkActiveDialog setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;

        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.mobile_data_on_dialog, null);

        text = dialogView.findViewById(R.id.text);
        ok = dialogView.findViewById(R.id.ok_button);
        close = dialogView.findViewById(R.id.cancel_button);

        ok.setOnClickListener(this);
        close.setOnClickListener(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Eleven ticks, 10 down to 0, about eleven seconds in all; the loop stops early
                // when the fragment loses its activity or the thread is interrupted.
                int i = 10;
                for (; i >= 0; i--) {
                    // Read once, as the fragment may lose its activity at any time.
                    final Activity activity = getActivity();
                    if (Thread.currentThread().isInterrupted() || activity == null) {
                        break;
                    }
                    final int displayed = i;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            text.setText(activity.getString(R.string.closes_in_x_seconds, displayed));
                        }
                    });
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (InterruptedException ignore) {
                        break;
                    }
                }
                // Only a countdown that ran out reports it, not an early stop nor one after a
                // button; dismiss() then runs on the main thread, while the fragment is still added:
                // one that lost its activity has no fragment manager to dismiss through.
                if (onEventListener != null && i < 0 && !buttonClicked) {
                    onEventListener.countdown();
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAdded()) {
                        dismiss();
                    }
                });
            }
        }).start();

        builder.setView(dialogView);

        Dialog dialog = builder
                .create();
        // Neither back nor an outside touch closes it, so only the buttons or the countdown end
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The fragment's own flag overrides the dialog's, so it is set too.
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Either button sets the flag before notifying so the countdown thread does not also
        // report a countdown.
        buttonClicked = true;
        if (id == R.id.ok_button) {
            if (onEventListener != null) {
                onEventListener.ok();
            }
            dismiss();
        } else if (id == R.id.cancel_button) {
            if (onEventListener != null) {
                onEventListener.close();
            }
            dismiss();
        }
    }

    public interface OnEventListener {

        void ok();

        void close();

        void countdown();
    }
}
