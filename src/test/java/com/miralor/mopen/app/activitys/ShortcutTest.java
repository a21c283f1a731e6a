/*
 * Checks that a Home shortcut to a clone opens it through ShortcutHandleActivity. A shortcut whose
 * clone has been uninstalled, or an intent carrying no shortcut data, must instead show the
 * invalid-shortcut toast.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;

public class ShortcutTest extends AppTestCase {
    private static final String MAPS = "com.example.maps";

    @Test
    public void aLauncherShortcutLaunchesTheCloneAndABrokenOneToasts() throws Exception {
        installClone(MAPS, "Maps");
        startHome();
        HomeActivity.launcherListener.createShortcut(HomeActivity.launcherAdapter.getItems().get(0));
        ShortcutInfo shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        // The pinned shortcut's label is the app name with "+" appended.
        assertEquals("Maps+", shortcut.getShortLabel().toString());

        Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut.getIntent()).setup();
        Intent[] launched = new Intent[1];
        // The clone starts asynchronously, so the test polls for the started intent.
        waitFor(() -> (launched[0] = nextStartedActivity()) != null);
        assertEquals(MAPS + ".MainActivity", launched[0].getComponent().getClassName());

        // The clone is gone from user 0, so its shortcut can't open it any more.
        HomeActivity.launcherListener.uninstallApp(HomeActivity.launcherAdapter.getItems().get(0));
        Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut.getIntent()).setup();
        String invalid = app.getString(R.string.invalid_shortcut);
        waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));

        // Resetting toasts ensures the next assertion sees a toast raised by the empty intent,
        // which happens synchronously and is asserted without waiting.
        ShadowToast.reset();
        Robolectric.buildActivity(ShortcutHandleActivity.class, new Intent()).setup();
        assertEquals(invalid, ShadowToast.getTextOfLatestToast());
    }
}
