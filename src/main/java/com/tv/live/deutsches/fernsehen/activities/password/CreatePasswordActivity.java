/*
 * Lets the user set a pattern password by drawing it twice. The first finished pattern is kept as
 * a string in mFirstPasswordSet, and the prompt switches to a repeat title. The second drawing is
 * compared with that string. On a match, the pattern string and a flag go into the app's private
 * SharedPreferences file and the activity finishes. On a mismatch, the first entry is dropped and
 * the two-step entry starts over.
 */
package com.tv.live.deutsches.fernsehen.activities.password;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.andrognito.patternlockview.utils.PatternLockUtils;
import com.tv.live.deutsches.fernsehen.R;

import java.util.List;

public class CreatePasswordActivity extends AppCompatActivity {

    private PatternLockView mPatternLockView;
    private SharedPreferences mSharedPreferences;
    /**
     * Empty means no first pattern has been drawn yet; onComplete uses isEmpty() to tell the first
     * drawing from the confirming one.
     */
    private String mFirstPasswordSet = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_activity_create_password);
        mPatternLockView = findViewById(R.id.pattern_lock_view);

        PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                if (mFirstPasswordSet.isEmpty()) {
                    mFirstPasswordSet = PatternLockUtils.patternToString(mPatternLockView, pattern);
                    TextView txtView = findViewById(R.id.txtCreatePassword);
                    txtView.setText(getString(R.string.LIVE_create_password_title_repeat));
                    // Clearing the dots readies the view for the confirming drawing; without it
                    // the first pattern would stay on screen.
                    mPatternLockView.clearPattern();

                } else {

                    // Both strings come from patternToString on the same view, so the same dot
                    // sequence drawn twice gives equal strings.
                    if (mFirstPasswordSet.equals(PatternLockUtils.patternToString(mPatternLockView, pattern))) {

                        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
                        // The file name is the app_name string resource, the same name
                        // InputPasswordActivity opens, so the two must stay in step.
                        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        // This value is what InputPasswordActivity reads back and compares each
                        // drawn pattern against.
                        editor.putString(getString(R.string.LIVE_shpref_password_value), PatternLockUtils.patternToString(mPatternLockView, pattern));
                        editor.putBoolean(getString(R.string.LIVE_shpref_password), true);
                        // apply() writes asynchronously, so finish() on the next line does not
                        // wait for the disk write.
                        editor.apply();
                        finish();

                    } else {
                        // Resetting to empty sends the next drawing back into the first-entry
                        // branch, so the user must enter and confirm the pattern again.
                        mFirstPasswordSet = "";
                        TextView txtView = findViewById(R.id.txtCreatePassword);
                        txtView.setText(getString(R.string.LIVE_create_password_title_wrong));
                        mPatternLockView.clearPattern();
                    }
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
