/*
 * Shows the pattern screen and lets the user through only when the drawn pattern equals the one
 * stored under "psw" in SettingsStore. It sets lockShowing while it is up, so NoxApp does not mark
 * the lock due again meanwhile. Back sends the user to the home screen rather than to the app
 * beneath.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.widget.TextView;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.LockPatternView;

import unnamed.SettingsStore;

/**
 * Asks for the stored pattern before the app can be used again.
 */
public class UnLockActivity extends BaseActivity {
    private TextView hintText;
    private LockPatternView patternView;

    @Override
    protected boolean isLockCheckEnabled() {
        // Returns false, so the base screen's lock check is off on this screen.
        return false;
    }

    @Override
    protected void initData() {
        NoxApp.lockShowing = true;
        setContentView(R.layout.activity_unlock);
        hintText = (TextView) findViewById(R.id.unlock_hint);
        patternView = (LockPatternView) findViewById(R.id.unlock_pattern_view);
        patternView.setOnPatternChangeListener(new LockPatternView.PatternChangeListener() {
            @Override
            public void onPatternStateChanged(boolean pending) {
            }

            @Override
            public void onPatternChanged(String pattern) {
                // A null pattern, which means fewer than four dots, always counts as wrong. Only a
                // match clears lockShowing and closes the screen.
                if (pattern != null && pattern.equals(SettingsStore.getString("psw", ""))) {
                    NoxApp.lockShowing = false;
                    finish();
                } else {
                    hintText.setText(R.string.unlock_wrong);
                    // Clears the dots so the next try starts fresh, while the hint keeps the
                    // wrong-pattern text.
                    patternView.reset();
                }
            }
        });
    }

    /**
     * Back leaves to the phone's home screen, not into the locked app.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }
}
