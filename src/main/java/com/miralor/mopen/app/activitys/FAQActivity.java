/*
 * Hosts a web view that loads the FAQ page, and makes the back key step back through the page
 * history before leaving the screen.
 */
package com.miralor.mopen.app.activitys;

import android.view.KeyEvent;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.ComWebView;

import unnamed.UrlConstants;

public class FAQActivity extends BaseActivity {

    private ComWebView faq;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_faq);
        faq = (ComWebView) findViewById(R.id.faq_wv);
    }

    @Override
    protected void initListeners() {
        titleView.setText(R.string.drawer_FAQ);
        faq.loadUrl(UrlConstants.FAQ_URL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops one page of web history and consumes the key; only when no history is
        // left does the activity finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键退回
            if (faq.canGoBack()) {
                faq.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
