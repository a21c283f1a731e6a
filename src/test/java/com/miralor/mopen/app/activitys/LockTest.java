/*
 * Exercises the pattern lock. Sliding the toggle on starts the setting screen for a result. That
 * screen wants the same pattern drawn twice and returns it in the "psw" extra. The control screen
 * then stores the pattern and toggle_state, and sliding the toggle off clears the pattern. With a
 * lock set, Home start opens UnLockActivity, and moving within the app does not open it again. A
 * wrong pattern shows a hint, back goes to the launcher without dismissing the lock, and the right
 * pattern finishes it. After every screen has stopped, coming back asks again. Patterns are
 * written as digits 1 to 9 on a 3×3 grid.
 */
package com.miralor.mopen.app.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.widgets.LockToggleButton;
import com.miralor.mopen.app.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockTest extends AppTestCase {

    /** Draws the pattern, given as its dots' digits, on the pattern view with the finger. */
    private static void draw(View view, String pattern) {
        // Dots sit at one, two and three quarters of the width; digit d maps to column (d-1)%3 and
        // row (d-1)/3. For example, "5" becomes dot 4, which is column 1 and row 1, at (2·step,
        // 2·step), the center. Both coordinates use the width-based step.
        int step = view.getWidth() / 4;
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '1';
            // The first point is a DOWN, the last an UP and the rest MOVEs; with a single digit
            // only the DOWN is sent, because the i == 0 case is tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pattern.length() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action,
                    step * (dot % 3 + 1), step * (dot / 3 + 1), 0));
        }
    }

    private static void slide(LockToggleButton toggle, boolean on) {
        // Down and up at the same x, the right edge for on and the left edge for off, make a tap
        // the toggle reads as a slide to that side.
        float x = on ? toggle.getWidth() : 0;
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void turningTheLockOnStoresAConfirmedPatternAndOffClearsIt() throws Exception {
        LockControllActivity control = start(LockControllActivity.class);
        run(100);
        LockToggleButton toggle = control.findViewById(R.id.toggleButton);
        slide(toggle, true);
        // The same intent is used to build the setting screen and later to deliver its result to
        // the control screen.
        Intent settingIntent = shadowOf(control).getNextStartedActivityForResult().intent;
        LockSettingActivity setting = Robolectric.buildActivity(LockSettingActivity.class, settingIntent).setup().get();
        View pattern = setting.findViewById(R.id.lock_pattern_view);
        // Drawing frames gives the pattern view its size; otherwise the width would be 0 and every
        // point of draw would land at the origin.
        drawFrames(setting, 100);

        // A two-dot pattern is rejected with the hint rather than accepted as the first entry.
        draw(pattern, "15");
        assertEquals(View.VISIBLE, setting.findViewById(R.id.lock_pattern_hint).getVisibility());
        draw(pattern, "1235");
        assertEquals(setting.getString(R.string.confirm_password),
                ((TextView) setting.findViewById(R.id.lock_pattern)).getText().toString());
        // A second pattern that differs only toasts; the screen stays open for another try.
        draw(pattern, "7895");
        assertEquals(setting.getString(R.string.patterns_not_match), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());
        draw(pattern, "1235");
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        Intent result = shadowOf(setting).getResultIntent();
        assertEquals("1235", result.getStringExtra("psw"));

        // Robolectric does not route results between separately built activities, so the result is
        // handed to the control screen by hand.
        shadowOf(control).receiveResult(settingIntent, Activity.RESULT_OK, result);
        assertEquals("1235", SettingsStore.getString("psw", ""));
        assertTrue(SettingsStore.getBoolean("toggle_state", false));
        slide(toggle, false);
        assertEquals("", SettingsStore.getString("psw", ""));
    }

    @Test
    public void theUnlockScreenShowsWhenTheAppComesBackAndWantsThePattern() throws Exception {
        // show_recom keeps Home from opening the recommend screen, so the next started activity is
        // the unlock screen.
        SettingsStore.setBoolean("show_recom", true);
        SettingsStore.setBoolean("toggle_state", true);
        SettingsStore.setString("psw", "1235");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent unlockIntent = nextStartedActivity();
        assertEquals(UnLockActivity.class.getName(), unlockIntent.getComponent().getClassName());
        ActivityController<UnLockActivity> unlockController =
                Robolectric.buildActivity(UnLockActivity.class, unlockIntent).setup();
        UnLockActivity unlock = unlockController.get();
        // Moving on inside the app doesn't ask again.
        ActivityController<FAQActivity> faq = Robolectric.buildActivity(FAQActivity.class).setup();
        assertNull(nextStartedActivity());

        View pattern = unlock.findViewById(R.id.unlock_pattern_view);
        run(100);
        draw(pattern, "1478");
        assertEquals(unlock.getString(R.string.unlock_wrong),
                ((TextView) unlock.findViewById(R.id.unlock_hint)).getText().toString());
        unlock.onBackPressed();
        // Back sends the user to the launcher's home instead of finishing, so the lock cannot be
        // skipped with the back key.
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(unlock.isFinishing());
        draw(pattern, "1235");
        assertTrue(unlock.isFinishing());

        // Leaving the app and coming back asks again.
        unlockController.pause().stop().destroy();
        faq.pause().stop();
        home.pause().stop();
        home.restart().start();
        assertEquals(UnLockActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }
}
