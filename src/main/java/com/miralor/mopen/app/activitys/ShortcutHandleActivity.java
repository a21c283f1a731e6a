/*
 * Invisible trampoline that opens an app inside the virtual environment from a home-screen
 * shortcut. onCreate finishes at once and reads the user id and target package, either from an
 * encoded intent URI or from plain extras. It stores the package in the static pendingPackage and
 * queues a task, and launchVirtualApp then asks VirtualCore for a launch intent and starts it for
 * that user. While pendingPackage is set, further shortcuts are ignored.
 */
package com.miralor.mopen.app.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.miralor.mopen.app.R;

import unnamed.Analytics;
import unnamed.Logger;
import unnamed.ShortcutFailFactory;
import unnamed.ShortcutTaskFactory;
import unnamed.ThreadUtils;
import unnamed.ToastHelper;

public class ShortcutHandleActivity extends Activity{

    private static String logTag = ShortcutHandleActivity.class.getSimpleName();
    /**
     * Shared by all instances: set while parsing the shortcut and cleared at the end of
     * launchVirtualApp.
     */
    private static String pendingPackage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules closing, so the rest of onCreate still runs and the activity never
        // shows a window of its own.
        finish();
        // a launch is already pending
        if (pendingPackage != null) {
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            ToastHelper.showToast(getString(R.string.invalid_shortcut));
        } else {
            // Falls back to user 0 when the shortcut carries no user id.
            int userId = intent.getIntExtra("_VA_|_user_id_", 0);
            String encodedIntentStr = intent.getStringExtra("_VA_|_uri_");
            String name = null;
            if (encodedIntentStr != null) {
                try {
                    Intent shortcutIntent = Intent.parseUri(encodedIntentStr, 0);
                    if (shortcutIntent != null) {
                        pendingPackage = shortcutIntent.getPackage();
                        name = shortcutIntent.getStringExtra("nox_name");
                    }
                } catch (Exception e) {
                    // A parse failure leaves pendingPackage null, so the invalid-shortcut toast
                    // below is shown.
                    Logger.error(logTag, e);
                }
            } else {
                // Shortcuts without a URI carry the package and name as plain extras.
                pendingPackage = intent.getStringExtra("_VA_|_pkg_");
                name = intent.getStringExtra("nox_name");
            }
            if (pendingPackage == null) {
                ToastHelper.showToast(getString(R.string.invalid_shortcut));
            } else {
                // The queued task is built with this activity and user id, and reaches the private
                // launch through the static launchVirtualApp below.
                ThreadUtils.getTaskQueue().then(ShortcutTaskFactory.create(this,userId));

            // Logged only for shortcuts that yielded a package.
            Analytics.getInstance().logShortcut(pendingPackage,name);
            Analytics.getInstance().logLaunch(1,false);
            }
        }
    }

    /**
     * A null launch intent or a failed start reports failure on the main thread. pendingPackage is
     * cleared however this ends.
     */
    private void launchVirtualApp(int userId) {
        try {
            Intent launchIntent = VirtualCore.a().b(pendingPackage, userId);
            // A null launch intent for this package and user is handled as a failure rather than
            // an exception.
            if(launchIntent != null){
                VActivityManager.get().startActivity(launchIntent,userId);
            }else{
                ThreadUtils.runOnMainThread(ShortcutFailFactory.create(this));
            }
        } catch (Throwable e) {
            Logger.error(logTag, e);
            ThreadUtils.runOnMainThread(ShortcutFailFactory.create(this));
        }finally {
            pendingPackage = null;
        }

    }

    private void showInvalidShortcut() {
        ToastHelper.showToast(getString(R.string.invalid_shortcut));
    }


    public static void showInvalidShortcut(ShortcutHandleActivity shortcutHandleActivity) {
        shortcutHandleActivity.showInvalidShortcut();
    }


    /**
     * Static bridge to the private launch step for a given activity.
     */
    public static void launchVirtualApp(ShortcutHandleActivity shortcutHandleActivity, int userId) {
        shortcutHandleActivity.launchVirtualApp( userId);
    }
}
