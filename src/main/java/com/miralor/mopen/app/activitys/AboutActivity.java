/*
 * Shows the app's version name and offers an update-check button. The button is hidden unless the
 * app_name string resource equals one exact literal. A click logs, records an analytics event,
 * then hands off to VersionUtils.checkUpdate.
 */
package com.miralor.mopen.app.activitys;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.VersionUtils;

public class AboutActivity extends BaseActivity {
    private TextView version;

    private Button bt_checkUpdate;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_about);
        version = (TextView) findViewById(R.id.tv_version);
        version.setText(VersionUtils.getVersionName());
        bt_checkUpdate = (Button) findViewById(R.id.bt_checkUpdate);
        // The comparison is exact and case-sensitive against the localized app name, so any other
        // name or translation hides the button.
        if (!getResources().getString(R.string.app_name).equals("Noxapp+"))
            bt_checkUpdate.setVisibility(View.GONE);
        bt_checkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("AboutActivity", "AboutActivity");
                Analytics.getInstance().track(Analytics.ABOUT_CHECK_UPDATE);
                VersionUtils.checkUpdate(AboutActivity.this, true, 1);
            }
        });
    }

    @Override
    protected void initListeners() {
        titleView.setText(R.string.drawer_About);
    }

}
