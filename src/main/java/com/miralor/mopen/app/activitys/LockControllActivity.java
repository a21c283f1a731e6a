/*
 * Screen that turns the pattern lock on and off and opens the pattern setup screen. The stored
 * "psw" value decides whether the pattern row is shown enabled and clickable. Switching the toggle
 * on enables the row and opens LockSettingActivity. Switching it off greys the row and clears
 * "psw", and "toggle_state" records the last position. The setup screen's answer comes back
 * through onActivityResult, which saves a returned pattern or switches the toggle back off when no
 * pattern is stored.
 */
package com.miralor.mopen.app.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.LockToggleButton;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.SettingsStore;

public class LockControllActivity extends BaseActivity {

    private TextView patternLockText;

    private ImageView patternLockIcon;

    private LinearLayout patternLockLayout;

    private LockToggleButton toggleButton;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_lock_setting);
        patternLockText = (TextView) findViewById(R.id.tv_pattern_lock);
        patternLockIcon = (ImageView) findViewById(R.id.iv_pattern_lock);
        patternLockLayout = (LinearLayout) findViewById(R.id.ll_pattern_lock);
        patternLockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(LockControllActivity.this, LockSettingActivity.class), 0);
            }
        });
        // An empty or absent stored pattern means no lock is set, so the row is greyed and made
        // unclickable; otherwise a click opens setup with request code 0 through the listener
        // above.
        if(!TextUtils.isEmpty(SettingsStore.getString("psw",""))){
            patternLockText.setTextColor(getResources().getColor(R.color.text_color1));
            patternLockIcon.setBackgroundResource(R.drawable.lock_icon_more_normal);
            patternLockLayout.setClickable(true);
        }else{
            patternLockText.setTextColor(Color.parseColor("#cccccc"));
            patternLockIcon.setBackgroundResource(R.drawable.lock_icon_more_disable);
            patternLockLayout.setClickable(false);
        }
        toggleButton = (LockToggleButton)findViewById(R.id.toggleButton);
        // toggleListener is a field initializer, so it is already built when initData registers it
        // here.
        toggleButton.setOnToggleStateChangedListener(toggleListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("onActivityResult", "onActivityResult=" + resultCode);
        // A non-empty returned pattern is saved and the method returns early, skipping super.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String psw = data.getStringExtra("psw");
            if (!TextUtils.isEmpty(psw)) {
                SettingsStore.setString("psw", psw);
                return;
            }

        }
        // Reached when setup was backed out of or gave no pattern. If no pattern was ever stored,
        // onStateChanged(false) greys the row and records the toggle as off, and setCurrentState
        // moves the switch back to match.
        if (TextUtils.isEmpty(SettingsStore.getString("psw", ""))) {
            toggleListener.onStateChanged(false);
            toggleButton.setCurrentState(false);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    LockToggleButton.ToggleListener toggleListener = new LockToggleButton.ToggleListener() {
        @Override
        public void onStateChanged(boolean state) {

            if (state) {
                patternLockText.setTextColor(getResources().getColor(R.color.text_color1));
                patternLockIcon.setBackgroundResource(R.drawable.lock_icon_more_normal);
                patternLockLayout.setClickable(true);
                // Turning on opens setup at once; a pattern is stored only when that screen
                // returns one to onActivityResult.
                startActivityForResult(new Intent(LockControllActivity.this, LockSettingActivity.class), 0);
            } else {
                patternLockText.setTextColor(Color.parseColor("#cccccc"));
                patternLockIcon.setBackgroundResource(R.drawable.lock_icon_more_disable);
                patternLockLayout.setClickable(false);
                // Turning off erases the stored pattern, so initData shows the row disabled on the
                // next visit.
                SettingsStore.setString("psw", "");
            }
            Analytics.getInstance().logToggle(state, 0);
            SettingsStore.setBoolean("toggle_state", state);
        }
    };

    @Override
    protected void initListeners() {
        // Sets the title only when the base activity provides a title view.
        if(titleView != null){
            titleView.setText(R.string.drawer_Pattern_Lock);
        }
    }

}
