/*
 * Base class for the app's Robolectric tests. Before each test it takes Robolectric's application,
 * pauses the choreographer and clears the statics the app keeps between activities, some through
 * reflection. After each test it waits for TaskQueue to drain and stops any server the test
 * started. Its helpers advance the main looper in small steps, each with a matching real sleep, so
 * TaskQueue's worker thread keeps pace. The other helpers fake taps, phone apps, clones and
 * activity starts on top of that.
 */
package com.miralor.mopen.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.activitys.LoadingActivity;
import com.miralor.mopen.app.activitys.ShortcutHandleActivity;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.providers.BlockMsgProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mopenserver.ApiServer;
import unnamed.AppRepository;
import unnamed.SettingsStore;
import unnamed.ThreadUtils;
import unnamed.ToastHelper;
import unnamed.UrlConstants;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the app's tests: a clean app state per test (the app keeps state in statics),
 * the server replacement, apps on the phone, and running the main looper with the app's
 * background work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected Application app;
    protected HttpServer server;
    /**
     * Static, so taps stay a second apart across all tests in the same JVM, not just within one
     * test.
     */
    private static long lastTap;

    /**
     * Polled by waitFor; if it throws, the test fails at once.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void resetAppState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames come as the clock goes on, so endless animations don't hold the looper.
        ShadowChoreographer.setPaused(true);
        // Reflection finds these fields by name, so renaming one in the app makes every test fail
        // here with NoSuchFieldException.
        setStatic(SettingsStore.class, "prefsInstance", null);
        setStatic(ToastHelper.class, "toast", null);
        setStatic(LoadingActivity.class, "cacheModel", null);
        setStatic(ShortcutHandleActivity.class, "pendingPackage", null);
        HomeActivity.launcherAdapter = null;
        HomeActivity.launcherListener = null;
        BlockMsgProvider.blockStore = null;
        NoxApp.lockShowing = false;
        NoxApp.isLoadingShown = false;
        // The repository is a singleton whose models map outlives each test, so it is emptied in
        // place.
        Field models = AppRepository.class.getDeclaredField("models");
        models.setAccessible(true);
        ((Map<?, ?>) models.get(AppRepository.getInstance())).clear();
    }

    @After
    public void finishBackgroundWork() throws Exception {
        // TaskQueue runs one job at a time in order, so this countdown runs only after every job
        // queued before it has finished.
        final CountDownLatch done = new CountDownLatch(1);
        ThreadUtils.getTaskQueue().execute(done::countDown);
        // The await result is ignored, so a queue still busy after 10 seconds does not fail the
        // test; teardown just goes on.
        done.await(10, TimeUnit.SECONDS);
        if (server != null) {
            server.stop(0);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the server replacement at the app's base URL, on the given data. */
    protected void startServer(File dataDir) throws Exception {
        // Each call takes a new folder from the rule, deleted after the test, so servers never
        // share stored data.
        server = ApiServer.start(new URL(UrlConstants.BASE_URL).getPort(), dataDir, temp.newFolder());
    }

    /**
     * Relative to the working directory, so tests must run from the module root.
     */
    protected static File serverData() {
        return new File("stubs/server/data");
    }

    /** Runs the main looper, and lets the app's background work go on, for about millis. */
    protected static void run(long millis) throws InterruptedException {
        // Each 10 ms step advances the looper clock and also sleeps 10 ms of real time, so
        // run(100) takes ten steps.
        for (long done = 0; done < millis; done += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    protected static void waitFor(Condition condition) throws Exception {
        // At most 1000 checks with run(10) between them gives about 10 s; a condition that is
        // already true returns before any run.
        for (int i = 0; i < 1000; i++) {
            if (condition.holds()) {
                return;
            }
            run(10);
        }
        fail("timed out");
    }

    /** Draws the screen for about millis, frame by frame, as the phone would. */
    protected static void drawFrames(Activity activity, long millis) throws InterruptedException {
        run(32);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Frames are 16 ms apart and both ends count, so millis = 100 draws at 0, 16, ... 96,
        // seven times.
        for (long done = 0; done <= millis; done += 16) {
            root.draw(new Canvas(bitmap));
            run(16);
        }
    }

    /** Taps an item of the list with the finger; taps come a second apart, so none makes a double tap. */
    protected static void tap(ViewGroup list, View item) {
        // Item coordinates are relative to the list, the frame the list's dispatchTouchEvent works
        // in.
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        // If the clock has not passed lastTap + 1000, the event is stamped ahead of it: a tap at
        // uptime 500 after one at 0 gets time 1000.
        long time = Math.max(SystemClock.uptimeMillis(), lastTap + 1000);
        lastTap = time;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Installs an app on the phone, with a launcher activity. */
    protected void installPhoneApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // installClone hands this same path to the engine, so the two must stay in step.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Installs an app on the phone and clones it in the engine for user 0. */
    protected void installClone(String pkg, String label) {
        installPhoneApp(pkg, label);
        VirtualCore.get().installPackage("/data/app/" + pkg + "/base.apk");
    }

    /** Starts Home past its first-run Recommend screen and waits until it has loaded the clones. */
    protected HomeActivity startHome() throws Exception {
        SettingsStore.setBoolean("show_recom", true);
        HomeActivity home = start(HomeActivity.class);
        // Checked every 10 ms for about 10 s; the test fails with "timed out" if comn_bar stays
        // visible.
        waitFor(() -> home.findViewById(R.id.comn_bar).getVisibility() != View.VISIBLE);
        return home;
    }

    protected <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start, post-create, resume and becoming
        // visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected Intent nextStartedActivity() {
        // Each call takes the oldest recorded started intent off Robolectric's list, so an intent
        // is seen only once; null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
