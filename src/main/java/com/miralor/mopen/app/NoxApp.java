/*
 * Sets up the process at start: it keeps the one instance for static access, starts the virtual
 * engine and gives it a task-description delegate and lifecycle callbacks, makes sure the daemon
 * service runs, and counts started activities. The static flags are shared with the screens. A
 * start that takes the count from zero to one sets lockEnabled, unless the unlock screen is
 * already up. UnLockActivity sets lockShowing while it shows and clears it once the right pattern
 * is drawn.
 */
package com.miralor.mopen.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.services.DaemonService;

import unnamed.EmptyAppLifecycleCallbacks;
import unnamed.TaskDescriptionWrapper;

/**
 * The application: starts the virtual engine and the daemon, and tracks when the app comes back
 * to the foreground for the pattern lock.
 */
public class NoxApp extends Application {
    /**
     * Set in onCreate, so getApp returns null before the application has been created.
     */
    private static NoxApp app;

    /** The Loading screen is up and waits for the engine's "app opened". */
    public static boolean isLoadingShown;
    public static boolean homeDestroyed;
    /** The lock is due: the app came to the foreground and no screen has checked it yet. */
    public static boolean lockEnabled;
    /** The unlock screen is showing. */
    public static boolean lockShowing;

    private int startedActivities;

    public static NoxApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The engine is started before anything else is set on it or the daemon is started.
        VirtualCore.get().startup(this);
        VirtualCore.get().setTaskDescriptionDelegate(new TaskDescriptionWrapper());
        VirtualCore.get().setAppLifecycleCallbacks(new EmptyAppLifecycleCallbacks());
        DaemonService.ensureStarted(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count. A start from 0 to 1 is the app coming
                // to the foreground, and only that start marks the lock due. A second activity
                // starting while one is already running (1 to 2) leaves the flag alone.
                if (startedActivities++ == 0 && !lockShowing) {
                    lockEnabled = true;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
