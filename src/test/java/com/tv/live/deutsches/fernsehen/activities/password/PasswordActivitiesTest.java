/*
 * Robolectric tests for the pattern-lock password screens: creating a pattern by drawing it twice,
 * and unlocking with the saved pattern. Each test starts from TestSupport.freshStart and reads the
 * shared preferences file named after app_name, where the activities store the pattern and the
 * on/off flag. The tests drive PatternLockView by sending synthetic touch events through the
 * activity. They reach each screen the way the app does: through the password menu item in
 * MainActivity, or through MainActivity starting while PasswordManager is locked. A pattern is
 * stored as its dot indices joined together, so drawing 0, 1, 2, 5 saves "0125".
 */
package com.tv.live.deutsches.fernsehen.activities.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.andrognito.patternlockview.PatternLockView;
import com.tv.live.deutsches.fernsehen.R;
import com.tv.live.deutsches.fernsehen.TestSupport;
import com.tv.live.deutsches.fernsehen.activities.MainActivity;
import com.tv.live.deutsches.fernsehen.manager.PasswordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivitiesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        TestSupport.freshStart();
        // The activities write to this same file, so reading it shows what they saved.
        preferences = app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /** Drags a finger over the dots (row * 3 + column) in order, in window coordinates. */
    private static void draw(Activity activity, int... dots) {
        PatternLockView view = activity.findViewById(R.id.pattern_lock_view);
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        // Padding is removed before splitting into three columns so that each computed centre
        // falls inside its grid cell rather than shifting by the padding.
        float cellWidth = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float cellHeight = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // For example, dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is at 2.5
            // cell widths across and 1.5 cell heights down from the padded top-left corner.
            float x = origin[0] + view.getPaddingLeft() + (dots[i] % 3 + 0.5f) * cellWidth;
            float y = origin[1] + view.getPaddingTop() + (dots[i] / 3 + 0.5f) * cellHeight;
            // The first dot starts the gesture and each later dot is a move. All events share one
            // timestamp. The coordinates are in window space because the events enter through the
            // activity, which is why the origin comes from getLocationInWindow.
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The gesture is released on the last dot's centre, which completes the pattern. With
            // a single dot, both DOWN and UP are sent at the same point.
            if (i == dots.length - 1) {
                activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Builds the activity the app started last, which must be of the given class. */
    private <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue. The same intent is then used
        // to build the activity so any extras it carries reach it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private CreatePasswordActivity openCreatePassword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_password);
        return started(CreatePasswordActivity.class);
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtCreatePassword)).getText().toString();
    }

    @Test
    public void createPasswordSavesPatternDrawnTwice() {
        CreatePasswordActivity activity = openCreatePassword();
        draw(activity, 0, 1, 2, 5);
        // The first drawing is only held in memory, and the title changes to ask for the repeat.
        assertEquals(app.getString(R.string.LIVE_create_password_title_repeat), title(activity));
        draw(activity, 0, 1, 2, 5);

        assertEquals("0125", preferences.getString(app.getString(R.string.LIVE_shpref_password_value), null));
        assertTrue(preferences.getBoolean(app.getString(R.string.LIVE_shpref_password), false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void createPasswordStartsOverWhenRepeatDiffers() {
        CreatePasswordActivity activity = openCreatePassword();
        draw(activity, 0, 1, 2, 5);
        // A different repeat saves nothing, leaves the activity open and shows the "wrong" title.
        draw(activity, 0, 4, 8);
        assertEquals(app.getString(R.string.LIVE_create_password_title_wrong), title(activity));
        assertFalse(preferences.contains(app.getString(R.string.LIVE_shpref_password_value)));
        assertFalse(preferences.contains(app.getString(R.string.LIVE_shpref_password)));
        assertFalse(activity.isFinishing());

        // After a mismatch, the next drawing counts as a new first pattern, so the screen asks for
        // a repeat again instead of comparing it.
        draw(activity, 0, 4, 8);
        assertEquals(app.getString(R.string.LIVE_create_password_title_repeat), title(activity));
    }

    @Test
    public void inputPasswordUnlocksOnlyWithSavedPattern() throws Exception {
        // commit() writes synchronously, so the pattern is stored before MainActivity starts and
        // checks it.
        preferences.edit().putString(app.getString(R.string.LIVE_shpref_password_value), "0125")
                .putBoolean(app.getString(R.string.LIVE_shpref_password), true).commit();
        // With the lock set, starting MainActivity launches InputPasswordActivity.
        PasswordManager.getInstance().setLocked(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        InputPasswordActivity activity = started(InputPasswordActivity.class);
        PatternLockView view = activity.findViewById(R.id.pattern_lock_view);
        // viewMode is private, so reflection is the only way here to see whether the view marked
        // the drawing as wrong.
        Field mode = PatternLockView.class.getDeclaredField("viewMode");
        mode.setAccessible(true);

        draw(activity, 0, 1, 2);
        assertEquals(PatternLockView.PatternViewMode.WRONG, mode.get(view));
        assertTrue(PasswordManager.getInstance().isLocked());
        assertNull(shadowOf(activity).getNextStartedActivity());

        draw(activity, 0, 1, 2, 5);
        assertFalse(PasswordManager.getInstance().isLocked());
        // The correct pattern clears the lock, returns to MainActivity and closes the input
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
