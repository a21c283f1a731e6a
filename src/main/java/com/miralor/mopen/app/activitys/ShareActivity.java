/*
 * Shows the share layout and sets the screen title; it has no other behaviour.
 */
package com.miralor.mopen.app.activitys;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;

public class ShareActivity extends BaseActivity{
    @Override
    protected void initData() {
        setContentView(R.layout.activity_share);
    }

    @Override
    protected void initListeners() {
        titleView.setText(R.string.drawer_Share);
    }
}
