/*
 * Robolectric walkthrough that drives the app from its launch intent through every activity it
 * starts without user input. The API server starts on the port of the app's base URL and is
 * stopped in finally, even if a screen fails. Each new activity is built through resume and given
 * 500 ms of looper and real time. It is then drawn to a numbered PNG and printed, and the loop
 * polls for further started activities every 50 ms. The walk ends once no new activity has
 * appeared for QUIET_MILLIS after the latest one.
 */
package com.miralor.mopen.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import mopenserver.ApiServer;
import unnamed.UrlConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with the server replacement at the manifest's base URL: the
 * launcher activity first, then each screen the app opens by itself. Prints each screen and saves
 * a PNG of it under target/screens. Run with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Six seconds with no new screen ends the walk; each new screen restarts this window.
     */
    private static final long QUIET_MILLIS = 6000;

    @Test
    public void start() throws Exception {
        // Frames come as the clock goes on, so endless animations don't hold the looper.
        ShadowChoreographer.setPaused(true);
        HttpServer server = ApiServer.start(new URL(UrlConstants.BASE_URL).getPort(),
                new File("stubs/server/data"), new File("target/server-store"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File dir = new File("target/screens");
            dir.mkdirs();
            int screens = 0;
            long quietUntil = 0;
            while (next != null || System.currentTimeMillis() < quietUntil) {
                if (next != null) {
                    // Started intents must name an explicit component, or getComponent here gives
                    // null.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    Activity activity = Robolectric.buildActivity(type, next).setup().get();
                    run(500);
                    // Numbering gives names such as 1-SplashActivity.png, so the files sort in the
                    // order the screens appeared.
                    File png = new File(dir, ++screens + "-" + type.getSimpleName() + ".png");
                    save(activity.getWindow().getDecorView(), png);
                    System.out.println("Screen " + screens + ": " + type.getSimpleName() + " -> " + png);
                    quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
                }
                run(50);
                next = shadowOf(app).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
        }
    }

    /** Lets the main looper and the app's background work run for about the given time. */
    private static void run(long millis) throws InterruptedException {
        // For 500 ms this is 20 steps, each moving the looper clock 25 ms and sleeping 25 ms so
        // the worker thread gets real time too.
        for (long done = 0; done < millis; done += 25) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    private static void save(View view, File file) throws Exception {
        // createBitmap rejects a zero width or height, so the view must already have a size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
