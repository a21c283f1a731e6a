/*
 * Robolectric tests of the home screen's grid of clones. They work through HomeActivity's static
 * launcherAdapter and launcherListener rather than a held activity, so grid() reads whichever
 * HomeActivity last filled the adapter, including the new one after a restart. Clones are made
 * either by installClone before the screen starts, or by cloneFromList, which uses the same
 * listener as the app list and blocks until its callback answers. Drags onto the bottom bar call
 * DragCallback's methods in the order ItemTouchHelper would: selection, a draw with a large
 * downward offset, then clearView. After that each test checks the resulting dialog, toast,
 * shortcut or grid change.
 */
package com.miralor.mopen.app.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.activitys.LoadingActivity;
import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppManagerContract;
import unnamed.SettingsStore;
import unnamed.ShortcutUtils;
import unnamed.UrlConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {
    private static final String MAPS = "com.example.maps";
    private static final String CHAT = "com.example.chat";

    /**
     * Reads the static adapter's list directly, so assertions see a change as soon as the adapter
     * makes it, without looking up any view.
     */
    private List<CacheModel> grid() {
        return HomeActivity.launcherAdapter.getItems();
    }

    /** Clones the app the way the app list does, and waits for its result. */
    private void cloneFromList(String pkg) throws Exception {
        // A list rather than a plain local so the anonymous callback can record into it; its first
        // entry is the outcome, "ok" or "failed".
        final List<String> done = new ArrayList<>();
        // The apk path is built from the package: com.example.maps gives
        // /data/app/com.example.maps/base.apk.
        HomeActivity.launcherListener.installApp(new AppInfoLite(pkg, "/data/app/" + pkg + "/base.apk", true),
                new AppManagerContract.InstallCallback() {
                    @Override
                    public void onSuccess(String pkgName) {
                        done.add("ok");
                    }

                    @Override
                    public void onFailure(String pkgName) {
                        done.add("failed");
                    }
                });
        // The wait ends when either callback has fired, so a failed clone is reported by the
        // assertion below as "failed" where "ok" was expected.
        waitFor(() -> !done.isEmpty());
        assertEquals("ok", done.get(0));
    }

    /**
     * Lets run(100) pass before the lookup. findViewHolderForAdapterPosition gives null when no
     * holder is bound at that position, so a caller would then get a null holder.
     */
    private RecyclerView.ViewHolder holderAt(HomeActivity home, int position) throws Exception {
        RecyclerView grid = home.findViewById(R.id.home_launcher);
        run(100);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** Drags the item at position down onto one of the bottom bar's areas and lets it go. */
    private void drop(HomeActivity home, int position, int areaId) throws Exception {
        RecyclerView grid = home.findViewById(R.id.home_launcher);
        RecyclerView.ViewHolder holder = holderAt(home, position);
        // DragCallback is an inner class, so it needs the activity as its outer instance; its
        // methods are called directly in place of a real touch drag.
        HomeActivity.DragCallback drag = home.new DragCallback();
        drag.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_DRAG);
        run(700);
        int[] item = new int[2];
        int[] area = new int[2];
        holder.itemView.getLocationInWindow(item);
        View target = home.findViewById(areaId);
        target.getLocationInWindow(area);
        // Horizontal offset that moves the item's centre onto the target area's centre. With the
        // area at x=300 and 200 wide (centre 400) and the item at x=50 and 100 wide (centre 100),
        // dx is 300. The fixed vertical offset of 2000 pushes the item far down, onto the bottom
        // bar.
        float dx = area[0] + target.getWidth() / 2f - (item[0] + holder.itemView.getWidth() / 2f);
        drag.onChildDraw(new Canvas(), grid, holder, dx, 2000, ItemTouchHelper.ACTION_STATE_DRAG, true);
        // The copy that follows the finger shows the clone's icon and name inside its frame.
        ViewGroup background = home.findViewById(R.id.home_background);
        // Takes the background's last child as the floating copy, which holds only while nothing
        // else has been added after it.
        View proxy = background.getChildAt(background.getChildCount() - 1);
        int[] frame = new int[2];
        proxy.getLocationInWindow(frame);
        for (int id : new int[] {R.id.item_app_icon, R.id.item_app_name}) {
            View content = proxy.findViewById(id);
            content.getLocationInWindow(item);
            // Both the icon and the name must lie wholly inside the copy's frame; only the
            // horizontal extent is checked.
            assertTrue(item[0] >= frame[0] && item[0] + content.getWidth() <= frame[0] + proxy.getWidth());
        }
        // Releasing the drag is what triggers the area's action: every caller checks the dialog,
        // toast or shortcut right after drop returns.
        drag.clearView(grid, holder);
        // The bar slides away before the next drag.
        run(1000);
    }

    /** Robolectric keeps a disabled shortcut enabled, so its own record of the active ones tells. */
    private static Map<?, ?> activePinnedShortcuts() throws Exception {
        // Reads Robolectric's private static field by reflection, which is why get takes null; if
        // the field is renamed, this fails with NoSuchFieldException.
        Field active = ShadowShortcutManager.class.getDeclaredField("activePinnedShortcuts");
        active.setAccessible(true);
        return (Map<?, ?>) active.get(null);
    }

    @Test
    public void clonesShowOnHomeAndASecondCopyRunsAsTheSecondUser() throws Exception {
        installPhoneApp(MAPS, "Maps");
        HomeActivity home = startHome();
        // A clone-less grid is empty even with a phone app installed, and the screen then shows
        // the guide drawable as its background.
        assertEquals(0, grid().size());
        assertEquals(R.drawable.home_guide,
                shadowOf(home.findViewById(R.id.home_background).getBackground()).getCreatedFromResId());

        // Cloning the same package twice adds a second cell rather than replacing the first. The
        // first copy runs as user 0 and the second as user 1, and the engine's record lists both
        // users in that order.
        cloneFromList(MAPS);
        cloneFromList(MAPS);
        assertEquals(2, grid().size());
        assertEquals(0, grid().get(0).getUserId());
        assertEquals(1, grid().get(1).getUserId());
        assertEquals("Maps", grid().get(1).getName());
        assertArrayEquals(new int[]{0, 1}, VirtualCore.get().c(MAPS, 0).getInstalledUsers());
        // Only the second copy's cell is expected to carry the home_app_bg_second background.
        assertEquals(R.drawable.home_app_bg_second,
                shadowOf(holderAt(home, 1).itemView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void tappingACloneShowsLoadingUntilTheEngineHasOpenedIt() throws Exception {
        installClone(MAPS, "Maps");
        HomeActivity home = startHome();
        // A tap does not start the clone directly: the first activity started is LoadingActivity.
        tap(home.findViewById(R.id.home_launcher), holderAt(home, 0).itemView);
        Intent loadingIntent = nextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loadingIntent.getComponent().getClassName());

        // LoadingActivity is built from the very intent the tap produced. The clone's launch, of
        // the package's MainActivity, is expected only after LoadingActivity finishes.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, loadingIntent).setup().get();
        waitFor(loading::isFinishing);
        Intent launched = nextStartedActivity();
        assertEquals(MAPS + ".MainActivity", launched.getComponent().getClassName());
    }

    @Test
    public void orderAndNamesAreKeptAcrossRestarts() throws Exception {
        installClone(MAPS, "Maps");
        installClone(CHAT, "Chat");
        SettingsStore.setBoolean("show_recom", true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> grid().size() == 2);
        assertEquals(MAPS, grid().get(0).getPkg());
        // Moves Chat to the front before renaming it, so the restart checks both the new order and
        // the new name.
        HomeActivity.launcherAdapter.moveItem(1, 0);
        drop(controller.get(), 0, R.id.rename_area);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_content)).setText("  Work chat ");
        // The name was typed with spaces around it and is expected back trimmed.
        rename.findViewById(R.id.rename_ok).performClick();
        assertEquals("Work chat", grid().get(0).getName());
        // The first HomeActivity is only paused and stopped, not destroyed, before the second one
        // starts, so the order and name must already be kept by this point.
        controller.pause().stop();

        startHome();
        waitFor(() -> grid().size() == 2);
        assertEquals(CHAT, grid().get(0).getPkg());
        assertEquals("Work chat", grid().get(0).getName());
        assertEquals(MAPS, grid().get(1).getPkg());
    }

    @Test
    public void droppingOnTheBarMakesAShortcutRenamesAndDeletes() throws Exception {
        installClone(MAPS, "Maps");
        HomeActivity home = startHome();

        // The new shortcut is looked up by the label "Maps+", not by the clone's plain name.
        drop(home, 0, R.id.create_shortcut_area);
        assertEquals(home.getString(R.string.shortcut_created), ShadowToast.getTextOfLatestToast());
        assertTrue(ShortcutUtils.hasShortcut(home, "Maps+"));

        drop(home, 0, R.id.rename_area);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_content)).setText("   ");
        // A name made only of spaces leaves the clone's name unchanged and still closes the
        // dialog.
        rename.findViewById(R.id.rename_ok).performClick();
        assertEquals("Maps", grid().get(0).getName());
        assertFalse(rename.isShowing());

        drop(home, 0, R.id.delete_app_area);
        // Confirming the delete dialog must remove the cell, remove the clone from the engine, and
        // deactivate the pinned shortcut whose id is the package, "@" and user 0, as VirtualCore
        // builds it.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertEquals(0, grid().size());
        assertNull(VirtualCore.get().c(MAPS, 0));
        assertFalse(activePinnedShortcuts().containsKey(MAPS + "@0"));
        assertEquals(String.format(home.getString(R.string.home_toast_delete), "Maps"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreIconThatArrivesLateGoesOnlyToItsOwnCell() throws Exception {
        startServer(serverData());
        installClone(MAPS, "Maps");
        HomeActivity home = startHome();
        // A store entry, not a clone: it has a name, an icon link on the test server and a
        // tracking link, but no icon yet. It is added after Maps, at position 1.
        CacheModel store = new CacheModel().setPkg("com.example.pocketnotes").setName("Pocket Notes")
                .setIcon_link(UrlConstants.BASE_URL + "icons/notepad.png")
                .setTracking_link(UrlConstants.BASE_URL + "track/com.example.pocketnotes");
        HomeActivity.launcherAdapter.addItem(store);
        // One cell shows the store entry, then is reused for Maps before the icon has come.
        RecyclerView.ViewHolder holder = HomeActivity.launcherAdapter.onCreateViewHolder(
                home.findViewById(R.id.home_launcher), 0);
        // Binds one holder to the store entry, which is expected to fetch its icon, then rebinds
        // the same holder to Maps at position 0 before that icon arrives.
        HomeActivity.launcherAdapter.onBindViewHolder(holder, 1);
        HomeActivity.launcherAdapter.onBindViewHolder(holder, 0);
        // Once the store's icon has come, the cell must still show Maps's icon, so the late result
        // must not have been written into a cell now bound to another item.
        waitFor(() -> store.getIcon() != null);
        ImageView icon = holder.itemView.findViewById(R.id.item_app_icon);
        assertSame(grid().get(0).getIcon(), icon.getDrawable());
    }
}
