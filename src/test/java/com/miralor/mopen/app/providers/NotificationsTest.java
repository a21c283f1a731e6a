/*
 * Robolectric tests of how notification settings and the engine's calls reach the host. The
 * NotifitionActivity list sets a mode per clone. The host binder, fetched from the app's provider
 * by host(), answers isBlockApp with that mode, reloads the home grid on pkgChanged and recognises
 * store packages through isAdPkg. Modes are picked through each row's icon and the popup it opens,
 * and each mode is read back from the icon's drawable resource. The last test checks that
 * DaemonService starts with the app and runs in the foreground.
 */
package com.miralor.mopen.app.providers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.activitys.NotifitionActivity;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.CacheModel;
import com.miralor.mopen.app.services.DaemonService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowService;

import java.util.List;

import noxapp.IHostCallbackListener;
import unnamed.AppManagerPresenterImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestCase {
    private static final String MAPS = "com.example.maps";
    private static final String CHAT = "com.example.chat";

    /** The host binder, asked from the provider the way the engine asks for it. */
    private IHostCallbackListener host() {
        // Calls the provider method "host" on the authority made of the app's package plus
        // ".blockmsg", and takes the binder stored under "_Nbinder_", the same route the engine's
        // getHost uses.
        return IHostCallbackListener.Stub.asInterface(app.getContentResolver()
                .call(Uri.parse("content://" + app.getPackageName() + ".blockmsg"), "host", null, null)
                .getBinder("_Nbinder_"));
    }

    /**
     * Opens the row's mode popup from its icon, clicks an option in the latest popup window, then
     * lets run(50) pass before the icon is read.
     */
    private void pickMode(RecyclerView list, int row, int option) throws Exception {
        list.getChildAt(row).findViewById(R.id.notifition_mode).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        run(50);
    }

    private static int modeIcon(RecyclerView list, int row) {
        ImageView icon = list.getChildAt(row).findViewById(R.id.notifition_mode);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void modesSetOnTheScreenDecideWhatTheEnginesNotificationsDo() throws Exception {
        installClone(MAPS, "Maps");
        installClone(CHAT, "Chat");
        HomeActivity home = startHome();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted under the tag com.example.maps@0 (package and user) with id 7;
        // choosing notify_all for the Maps row is expected to remove it.
        notifications.notify(MAPS + "@0", 7, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());

        NotifitionActivity screen = start(NotifitionActivity.class);
        RecyclerView list = screen.findViewById(R.id.lv_notify);
        run(100);
        // One row per installed clone, each starting with the notifications_icon_first drawable.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(R.drawable.notifications_icon_first, modeIcon(list, 0));
        pickMode(list, 0, R.id.notify_all);
        // Each option shows its own icon: notify_all the third, notify_badge the second, and
        // notify_none the first again.
        assertEquals(R.drawable.notifications_icon_third, modeIcon(list, 0));
        assertEquals(0, notifications.getActiveNotifications().length);
        pickMode(list, 1, R.id.notify_badge);
        assertEquals(R.drawable.notifications_icon_second, modeIcon(list, 1));
        pickMode(list, 1, R.id.notify_none);
        assertEquals(R.drawable.notifications_icon_first, modeIcon(list, 1));

        List<CacheModel> grid = HomeActivity.launcherAdapter.getItems();
        // The host reports Maps, set to notify_all, as mode 2, and Chat, set back to notify_none,
        // as mode 0.
        assertEquals(2, host().isBlockApp(MAPS, 0, 0));
        assertEquals(0, grid.get(0).getNotifyCount());
        assertEquals(0, host().isBlockApp(CHAT, 0, 0));
        // Chat's grid cell is expected to count one notification and Maps's none; after run(500)
        // the badge on the second cell shows "1".
        assertEquals(1, grid.get(1).getNotifyCount());
        run(500);
        RecyclerView launcher = home.findViewById(R.id.home_launcher);
        TextView badge = launcher.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_notify_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void hostAnswersStoreEntriesAndReloadsHomeWhenPackagesChange() throws Exception {
        installClone(MAPS, "Maps");
        installClone(CHAT, "Chat");
        startHome();
        // The engine drops Chat first, then the host is told through pkgChanged; after that the
        // grid is expected to reload with only Maps.
        VirtualCore.get().uninstallPackageAsUser(CHAT, 0);
        host().pkgChanged(0, CHAT);
        waitFor(() -> HomeActivity.launcherAdapter.getItems().size() == 1);
        assertEquals(MAPS, HomeActivity.launcherAdapter.getItems().get(0).getPkg());

        ((AppManagerPresenterImpl) HomeActivity.launcherListener).view.onAppInstalled(new CacheModel()
                .setPkg("com.mobile.legends").setName("Mobile Legends")
                .setTracking_link("market://details?id=com.mobile.legends"));
        // A store entry reported through the presenter's view makes its package count as a store
        // package for the host, while a clone's package does not.
        assertTrue(host().isAdPkg("com.mobile.legends"));
        assertFalse(host().isAdPkg(MAPS));
    }

    @Test
    public void theDaemonStartsWithTheAppAndRunsInTheForeground() {
        // No call in this test starts the service, so app startup alone must have started
        // DaemonService.
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        DaemonService daemon = Robolectric.buildService(DaemonService.class).create().get();
        ShadowService service = shadowOf(daemon);
        // The daemon runs in the foreground with notification id 1001, titled with
        // notify_receive_quickly.
        assertEquals(1001, service.getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.notify_receive_quickly),
                service.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }
}
