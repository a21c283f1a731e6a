/*
 * The launch target arrives two ways: start stores it in a static field and also puts its package
 * and user id in the intent. If the static field is empty, initData rebuilds the target from the
 * repository. initData registers the finish receiver, sets up the sliding bar, fills in the icon
 * and name, then launches the virtual app on the task queue. onDestroy unregisters the receiver
 * and clears the isLoadingShown flag.
 */
package com.miralor.mopen.app.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.models.CacheModel;

import unnamed.ActivityHelper;
import unnamed.AppRepository;
import unnamed.Logger;
import unnamed.Analytics;
import unnamed.ThreadUtils;

/**
 * Splash shown while a virtual app is launched. It finishes when the "com.miralor.mopen.appopen" local
 * broadcast arrives.
 */
public class LoadingActivity extends BaseActivity {
    /**
     * Static so that startVirtualApp, itself static, can read it; the value persists across
     * instances until the next start call.
     */
    private static CacheModel cacheModel;
    private View loadingView;
    private TranslateAnimation slideAnimation;
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("callActivityOnResume", "appopen loadingActivity will be finish");
            LoadingActivity.this.finish();
        }
    };

    public static void start(Context context, CacheModel model) {
        LoadingActivity.cacheModel = model;
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra("MODEL_ARGUMENT", model.getPkg());
        intent.putExtra("KEY_USER", model.getUserId());
        // NEW_TASK allows the activity to be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        ActivityHelper.setupStatusBar(this);
    }

    @Override
    protected void initData() {
        Analytics.getInstance().track(Analytics.LOADING_SHOW);
        registerFinishReceiver();
        initAnimation();

        if (cacheModel == null) {
            // Fallback for when the static model is empty; the user id defaults to -1 if the extra
            // is missing.
            int userId = getIntent().getIntExtra("KEY_USER", -1);
            String packageName = getIntent().getStringExtra("MODEL_ARGUMENT");
            cacheModel = AppRepository.getInstance().findByPackage(packageName);
            cacheModel.setUserId(userId);
        }

        setContentView(R.layout.activity_loading);
        // The icon below is a new drawable built from the cached icon's constant state, so the
        // cached drawable itself is not attached to this view.
        loadingView = findViewById(R.id.loading_anim);
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(cacheModel.getIcon().getConstantState().newDrawable());
        ((TextView) findViewById(R.id.app_name)).setText(String.format(getString(R.string.preparing), cacheModel.getName()));
        ThreadUtils.getTaskQueue().post(() -> startVirtualApp());
    }

    private static void startVirtualApp() {
        // Without a launch intent nothing is started, and the screen stays until the broadcast
        // arrives or the user closes it.
        Intent intent = VirtualCore.get().getLaunchIntent(cacheModel.getPkg(), cacheModel.getUserId());
        if (intent != null) {
            VActivityManager.get().startActivity(intent, cacheModel.getUserId());
        }
    }

    private void initAnimation() {
        // Slides the loading bar across one full parent width each second, at linear speed,
        // repeating.
        slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,     // fromXValue
                Animation.RELATIVE_TO_PARENT, 1.0f,     // toXValue
                Animation.RELATIVE_TO_PARENT, 0.00f,     // fromYValue
                Animation.RELATIVE_TO_PARENT, 0.00f);     // toYValue
        slideAnimation.setInterpolator(new LinearInterpolator());
        slideAnimation.setDuration(1000);
        slideAnimation.setStartTime(0);
        slideAnimation.setRepeatCount(Integer.MAX_VALUE);
        slideAnimation.setRepeatMode(-1);
    }

    private void registerFinishReceiver() {
        // The flag is set just before registration and cleared in onDestroy after unregistering,
        // so it tracks the receiver's registration.
        NoxApp.isLoadingShown = true;
        IntentFilter filter = new IntentFilter("com.miralor.mopen.appopen");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation runs only while the activity is visible: it starts in onStart and is
        // cleared in onStop.
        loadingView.startAnimation(slideAnimation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("onAppOpened", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingView.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        NoxApp.isLoadingShown = false;
        Logger.log("onDestroy", "onDestroy-----loading");
    }
}
