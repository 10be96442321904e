/*
 * Unlocks the app with the stored pattern. onCreate reads the pattern string saved by
 * CreatePasswordActivity from the same preferences file and marks PasswordManager locked. Each
 * finished drawing is turned into a string and compared with the saved one. A match clears the
 * lock, brings MainActivity forward and closes this screen; a miss only shows the pattern in wrong
 * mode, and the user can draw again.
 */
package com.tv.live.deutsches.fernsehen.activities.password;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.manager.PasswordManager;

import java.util.List;

public class InputPasswordActivity extends AppCompatActivity {


    private static final String TAG = "InputPasswordActivity";
    private SharedPreferences mSharedPreferences;
    private String mPassword;
    private PatternLockView mPatternLockView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity_input_password);
        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
        // If no pattern was ever saved, "0" is returned instead, so mPassword is never null and
        // equals() in onComplete can always run.
        mPassword = mSharedPreferences.getString(getString(R.string.LIVE_shpref_password_value), "0");
        mPatternLockView = findViewById(R.id.pattern_lock_view);

        // The lock is set on each creation of this screen; only a correct pattern in onComplete
        // clears it again.
        PasswordManager.getInstance().setLocked(true);
        PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                if (mPassword.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                    PasswordManager.getInstance().setLocked(false);
                      Intent intent = new Intent(getBaseContext(), MainActivity.class);
                      // FLAG_ACTIVITY_SINGLE_TOP makes a MainActivity already at the top of the
                      // task receive this intent through onNewIntent instead of a second copy
                      // being created.
                      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                      startActivity(intent);
                      finish();
                } else {
                    // The pattern is not cleared here, so it stays shown in the wrong style until
                    // the user starts a new drawing.
                    mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
                }
            }

            @Override
            public void onCleared() {

            }
        };

        mPatternLockView.addPatternLockListener(patternLockViewListener);


    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }



}
