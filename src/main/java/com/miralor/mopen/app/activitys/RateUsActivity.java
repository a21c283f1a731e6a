/*
 * Two-stage rating prompt driven by the step field. From step 1, "no" moves to step 2, which asks
 * for a suggestion, and "yes" moves to step 3, which asks for a store rating; each move swaps the
 * background and all three texts. In step 2 "yes" opens FeedbackActivity, in step 3 "yes" opens
 * the store listing, and "no" in either step just closes. Each click logs its own analytics event.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import unnamed.DeviceUtils;

public class RateUsActivity extends BaseActivity{

    private RelativeLayout rateLayout;

    private TextView messageView;

    private TextView noButton;

    private TextView yesButton;

    /**
     * Only 1, 2 and 3 are used: 1 is the first question, 2 follows a first "no", and 3 follows a
     * first "yes".
     */
    private int step = 1;

    @Override
    protected void initStatusBar() {
        // ARGB string: black at partial opacity, so the status bar matches the dimmed dialog
        // backdrop.
        ActivityHelper.setStatusBarColor(this, Color.parseColor("#77000000"));
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_rateus);
        // Reset whenever the layout is built, so the prompt always starts at the first question.
        step = 1;
        rateLayout = (RelativeLayout)findViewById(R.id.ll_rate);
        messageView = (TextView)findViewById(R.id.rate_message);
        noButton = (TextView)findViewById(R.id.rate_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no case for other values, so a step outside 1 to 3 would make the
                // button do nothing.
                switch(step){
                    case 1:
                        step = 2;
                        Analytics.getInstance().logEvent(Analytics.EVENT_RATE_NO_FIRST);
                        rateLayout.setBackgroundResource(R.drawable.rate_bg_third);
                        noButton.setText(R.string.rate_Not_thanks);
                        yesButton.setText(R.string.rate_Ok);
                        messageView.setText(R.string.rate_message_writedown_suggestion);
                        break;

                    case 2:
                        Analytics.getInstance().logEvent(Analytics.EVENT_RATE_NO_SECOND);
                        finish();
                        break;

                    case 3:
                        Analytics.getInstance().logEvent(Analytics.EVENT_RATE_NO_THIRD);
                        finish();
                        break;
                }
            }
        });
        yesButton = (TextView)findViewById(R.id.rate_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(step){
                    case 1:
                        step = 3;
                        Analytics.getInstance().logEvent(Analytics.EVENT_RATE_YES_FIRST);
                        rateLayout.setBackgroundResource(R.drawable.rate_bg_second);
                        noButton.setText(R.string.rate_Not_now);
                        yesButton.setText(R.string.rate_Ok);
                        messageView.setText(R.string.rate_message_rateus_gooleplay);
                        break;

                    case 2:
                        Analytics.getInstance().logEvent(Analytics.EVENT_RATE_YES_SECOND);
                        startActivity(new Intent(RateUsActivity.this,FeedbackActivity.class));
                        finish();
                        break;

                    case 3:
                        Analytics.getInstance().logEvent(Analytics.EVENT_RATE_YES_THIRD);
                        // With the Play Store package installed, the market URI is opened in it;
                        // otherwise the web listing is opened with no target package.
                        if(DeviceUtils.isPackageInstalled(RateUsActivity.this,"com.android.vending")){
                            openUrlInPackage("market://details?id=" + getPackageName(),"com.android.vending");
                        }else{
                            openUrlInPackage("https://play.google.com/store/apps/details?id=" + getPackageName(),null);
                        }
                        // Closes whether or not the store could be opened.
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
