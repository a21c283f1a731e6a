// Stand-in for the virtual-app engine (not available here): starts a clone's activity. The
// stand-in runs the package's own launch intent as the given virtual user, hands the registered
// host hooks the launch, and reports the opened app to the host.
package com.lody.virtual.client.ipc;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.os.VUserHandle;

import unnamed.AppLifecycleCallbacks;
import unnamed.TaskDescriptionDelegate;

public class VActivityManager {
    private static final String TAG = "VActivityManager";
    private static final VActivityManager instance = new VActivityManager();

    public static VActivityManager get() {
        return instance;
    }

    /**
     * Returns 0 when the clone's activity was started, -1 when nothing can handle the intent.
     */
    public int startActivity(Intent intent, int userId) {
        VirtualCore core = VirtualCore.get();
        Context context = core.getContext();
        String pkg = intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName();
        VUserHandle.setCurrent(userId);
        TaskDescriptionDelegate delegate = core.getTaskDescriptionDelegate();
        if (delegate != null) {
            PackageManager pm = context.getPackageManager();
            CharSequence label = pkg;
            try {
                label = pm.getApplicationInfo(pkg, 0).loadLabel(pm);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no label for " + pkg);
            }
            ActivityManager.TaskDescription task = delegate.wrap(new ActivityManager.TaskDescription(label.toString()));
            Log.i(TAG, "task " + task.getLabel());
        }
        AppLifecycleCallbacks callbacks = core.getAppLifecycleCallbacks();
        if (callbacks != null) {
            callbacks.onIntentReceived(intent);
        }
        try {
            // Starts the phone's installed app in a new task, whereas the engine runs the clone
            // inside its virtual space.
            context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "cannot start " + pkg, e);
            return -1;
        }
        core.notifyAppOpened(pkg, userId);
        return 0;
    }
}
