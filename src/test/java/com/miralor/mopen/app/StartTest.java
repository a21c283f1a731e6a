/*
 * Covers the first-run start path. The splash screen leads to the guide until the gms_init setting
 * is true. The guide holds its progress at 70 until the Google services set-up queued on TaskQueue
 * finishes, then shows its button to open Home.
 */
package com.miralor.mopen.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.miralor.mopen.app.activitys.GuideActivity;
import com.miralor.mopen.app.activitys.SplashActivity;
import com.miralor.mopen.app.home.HomeActivity;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import unnamed.SettingsStore;
import unnamed.ThreadUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    private Intent waitForNextScreen() throws Exception {
        // One-element array, so the lambda can store the intent it found; that intent is consumed
        // from Robolectric's list.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunGoesFromSplashToGuideAndLaterRunsToHome() throws Exception {
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(GuideActivity.class.getName(), waitForNextScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Setting gms_init alone switches the splash target from the guide to Home.
        SettingsStore.setBoolean("gms_init", true);
        start(SplashActivity.class);
        assertEquals(HomeActivity.class.getName(), waitForNextScreen().getComponent().getClassName());
    }

    @Test
    public void guideWaitsAtSeventyUntilGoogleServicesAreReadyThenOpensHome() throws Exception {
        // Hold the task queue so that the Google services set-up can't finish yet.
        CountDownLatch release = new CountDownLatch(1);
        // TaskQueue has one worker, so this blocking job keeps every job the guide queues later
        // from starting until release counts down.
        ThreadUtils.getTaskQueue().execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interrupt turns into a rejected promise for this job instead of a silent
                // return.
                throw new IllegalStateException(e);
            }
        });
        GuideActivity guide = start(GuideActivity.class);
        ProgressBar bar = guide.findViewById(R.id.guide_pb);
        Button button = guide.findViewById(R.id.guide_bt);
        run(5000);
        assertEquals(70, bar.getProgress());
        assertEquals(View.GONE, button.getVisibility());

        release.countDown();
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals(100, bar.getProgress());
        // The guide stores gms_init only once the set-up completes, and that flag is what later
        // sends the splash straight to Home.
        assertTrue(SettingsStore.getBoolean("gms_init", false));
        button.performClick();
        Intent home = nextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("isfirst", false));
    }
}
