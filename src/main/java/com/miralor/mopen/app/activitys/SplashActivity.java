/*
 * Splash screen that runs engine start-up off the main thread and then opens the next screen.
 * onCreate queues an init task and then a navigate task, reaching the private steps through the
 * static runInit and navigateNext. initEngine starts VirtualCore and reconnects the Google
 * services helper when it was set up before but is not available now. navigateNext goes to
 * HomeActivity once "gms_init" is set, otherwise to GuideActivity.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.home.HomeActivity;

import unnamed.GmsHelper;
import unnamed.InitTaskFactory;
import unnamed.NavigateTaskFactory;
import unnamed.SettingsStore;
import unnamed.ThreadUtils;

public class SplashActivity extends BaseActivity{
    
    @Override
    protected boolean isLockCheckEnabled(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window is fullscreen from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ThreadUtils.getTaskQueue()
                .then(InitTaskFactory.create())
                .then(NavigateTaskFactory.create(this));
    }

    private static void initEngine() {
        long start = System.currentTimeMillis();

        VirtualCore.a().m();
        if (SettingsStore.getBoolean("gms_init",false)&&!GmsHelper.isAvailable()){
            GmsHelper.connect(0,null);
        }
        // keep the splash up for at least one second
        long duration = System.currentTimeMillis() - start;
        // For example, start-up taking 300 ms sleeps 700 ms more; start-up taking over 1000 ms
        // does not sleep.
        long millis = 1000 - duration;
        if (millis > 0) {
            ThreadUtils.sleep(millis);
        }
    }

    private void navigateNext(Void unused) {
        // "gms_init" defaults to false, so a first run goes to GuideActivity.
        if(SettingsStore.getBoolean("gms_init",false))
            startActivity(new Intent(this, HomeActivity.class));
         else 
            startActivity(new Intent(this, GuideActivity.class));
        // The splash is finished so back does not return to it.
        finish();
    }
    

    public static void navigateNext(SplashActivity activity, Void unused) {
        activity.navigateNext(unused);
    }


    public static void runInit() {
        initEngine();
    }
}
