/*
 * Records a new unlock pattern by having the user draw it twice. The first non-null pattern is
 * kept in firstPattern and the prompt switches to confirmation. A matching second drawing is
 * returned to the caller as the "psw" extra with RESULT_OK. A different second drawing shows a
 * mismatch toast, resets the large view and marks the small preview as an error, keeping the first
 * pattern for another try.
 */
package com.miralor.mopen.app.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.LittleLockPatternView;
import com.miralor.mopen.app.common.widgets.LockPatternView;

import unnamed.Analytics;
import unnamed.ToastHelper;

public class LockSettingActivity extends BaseActivity{
    private LittleLockPatternView littlePatternView;
    private TextView patternText;
    private TextView hintText;
    private LockPatternView patternView;
    /**
     * An empty string means the first drawing has not been taken yet.
     */
    private String firstPattern = "";

    @Override
    protected void initData() {
        Analytics.getInstance().logEvent(Analytics.EVENT_PATTERN_OPEN);
        setContentView(R.layout.activity_lock);
        littlePatternView = (LittleLockPatternView)findViewById(R.id.little_lock_pattern_view);
        patternText = (TextView)findViewById(R.id.lock_pattern);
        hintText = (TextView)findViewById(R.id.lock_pattern_hint);
        patternView = (LockPatternView)findViewById(R.id.lock_pattern_view);

        patternView.setOnPatternChangeListener(new LockPatternView.PatternChangeListener() {
            @Override
            public void onPatternStateChanged(boolean pending) {
            }

            @Override
            public void onPatternChanged(String pattern) {
                if (pattern == null) {
                    // A null pattern from the view only reveals the hint and changes no state.
                    hintText.setVisibility(View.VISIBLE);
                } else {
                    // Tested before the empty check, so on the first drawing this is true only if
                    // the pattern itself is empty. That would finish at once with an empty "psw",
                    // which the caller treats as no pattern.
                    if(firstPattern.equals(pattern)){
                            littlePatternView.showPattern(pattern);
                            NoxApp.lockShowing = false;
                            setResult(Activity.RESULT_OK, new Intent().putExtra("psw", firstPattern));
                            finish();
                    }else{
                        if(firstPattern.equals("")){
                            littlePatternView.showPattern(pattern);
                            firstPattern = pattern;
                            patternText.setText(R.string.confirm_password);
                            hintText.setVisibility(View.INVISIBLE);
                        }else{
                            ToastHelper.showToast(getResources().getString(R.string.patterns_not_match));
                            // The view is cleared so the user can redraw, while firstPattern stays
                            // as the value to match.
                            patternView.reset();
                            littlePatternView.showErrorPattern(pattern);
                        }
                    }

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns RESULT_OK with no Intent, so the caller finds no "psw" and falls back to
        // its stored value. The super call still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            setResult(Activity.RESULT_OK, null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initListeners() {
        if(titleView != null){
            titleView.setText(R.string.drawer_Pattern_Lock);
        }
    }
}
