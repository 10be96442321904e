/*
 * Shows a dialog that cannot be cancelled, asking the user to accept or decline. Two more buttons
 * open the privacy policy and the terms. Every button forwards to the listener given at
 * construction. Accept and decline dismiss the dialog before notifying, while the two link buttons
 * leave it open.
 */
package com.tv.live.deutsches.fernsehen.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.tv.live.deutsches.fernsehen.R;

public class PrivacyPolicyDialog extends AppCompatDialogFragment {
    /**
     * Must be non-null, as every button calls it without a check.
     */
    final OnEventListener mOnEventListener;

    public PrivacyPolicyDialog(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }

    public static PrivacyPolicyDialog create(OnEventListener onEventListener) {
        return new PrivacyPolicyDialog(onEventListener);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
// Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.privacy_policy_dialog, null);
        final Button accept = dialogView.findViewById(R.id.accept);
        final Button decline = dialogView.findViewById(R.id.decline);
        final AppCompatButton privacyPolicy = dialogView.findViewById(R.id.privacy_policy);
        final AppCompatButton termsAndConditions = dialogView.findViewById(R.id.terms_and_conditions);
        // The dialog is dismissed before the listener runs, so the listener can show another
        // screen without this dialog still being there.
        accept.setOnClickListener(v -> {
            dismiss();
            mOnEventListener.onAccept();
        });
        decline.setOnClickListener(v -> {
            dismiss();
            mOnEventListener.onDecline();
        });
        privacyPolicy.setOnClickListener(v -> mOnEventListener.privacyPolicyClick());
        termsAndConditions.setOnClickListener(v -> mOnEventListener.termsAndConditionsClick());
        builder.setView(dialogView);

        Dialog result = builder.create();
        // Outside touches and the back button are both blocked, so accept and decline are the only
        // ways out.
        result.setCanceledOnTouchOutside(false);
        result.setCancelable(false);

        // DialogFragment applies its own cancelable flag to the dialog, which would override the
        // setting above, so the fragment flag is cleared too.
        this.setCancelable(false);

        return result;
    }

    public interface OnEventListener {
        void onAccept();

        void onDecline();

        void privacyPolicyClick();

        void termsAndConditionsClick();
    }
}
