/*
 * Exercises the recommend screen that the first Home start opens. It shows social and game grids,
 * filled from server data and phone apps. Checked phone apps are cloned, and checked or default
 * store-only apps are added to Home as store entries. grid locates a section's grid by its title
 * text, and tap finds an item by its model's package. The second test opens the screen without
 * Home and expects it still to finish after confirming.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.CacheModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import unnamed.ItemViewHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RecommendTest extends AppTestCase {

    /** The recommend grid under the given title. */
    private static RecyclerView grid(View view, String title) {
        // Walks the view tree depth-first and returns the first grid whose section title matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            TextView name = group.findViewById(R.id.tv_recom_name);
            // Requiring the title's direct parent to be this group pins the section container; an
            // outer group would otherwise match a title found anywhere below it and return the
            // wrong grid.
            if (name != null && name.getParent() == group && title.equals(name.getText().toString())) {
                return group.findViewById(R.id.rv_recom_items);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = grid(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the grid's item for the package. */
    private static void tap(RecyclerView grid, String pkg) {
        View item = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each child's view holder carries its CacheModel, so items are matched by package
            // rather than by position; when several match, the last one wins.
            CacheModel model = (CacheModel) ((ItemViewHolder) grid.getChildViewHolder(grid.getChildAt(i))).getItem();
            if (pkg.equals(model.getPkg())) {
                item = grid.getChildAt(i);
            }
        }
        tap(grid, item);
    }

    @Test
    public void firstHomeOpensRecommendWhichClonesAndAddsTheCheckedApps() throws Exception {
        installPhoneApp("com.whatsapp", "WhatsApp");
        installPhoneApp("com.instagram.android", "Instagram");
        startServer(serverData());
        start(HomeActivity.class);
        // Without show_recom set, the first Home start opens the recommend screen.
        Intent intent = nextStartedActivity();
        assertEquals(RecommendActivity.class.getName(), intent.getComponent().getClassName());
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, intent).setup().get();
        View root = recommend.getWindow().getDecorView();
        // Both grids fill asynchronously, and comn_bar hides when loading ends, so all three are
        // awaited before reading counts.
        waitFor(() -> grid(root, recommend.getString(R.string.recom_social_title)) != null
                && grid(root, recommend.getString(R.string.recom_game_title)) != null
                && recommend.findViewById(R.id.comn_bar).getVisibility() == View.INVISIBLE);
        run(200);
        RecyclerView social = grid(root, recommend.getString(R.string.recom_social_title));
        RecyclerView games = grid(root, recommend.getString(R.string.recom_game_title));
        // The social grid lists the two installed phone apps, and the game grid holds three
        // entries.
        assertEquals(2, social.getAdapter().getItemCount());
        assertEquals(3, games.getAdapter().getItemCount());

        tap(social, "com.whatsapp");
        tap(games, "com.example.tilequest");
        recommend.findViewById(R.id.recom_bt).performClick();
        // Back is ignored while the checked apps are being processed; the screen finishes itself
        // once that work is done.
        recommend.onBackPressed();
        assertFalse(recommend.isFinishing());
        waitFor(recommend::isFinishing);

        assertTrue(VirtualCore.get().d("com.whatsapp"));
        assertFalse(VirtualCore.get().d("com.instagram.android"));
        List<String> home = new ArrayList<>();
        for (CacheModel model : HomeActivity.launcherAdapter.getItems()) {
            // Entries with a tracking link are marked " store", separating store entries from
            // cloned apps in the list that is checked.
            home.add(model.getPkg() + (model.getTracking_link() == null ? "" : " store"));
        }
        assertTrue(home.toString(), home.contains("com.whatsapp"));
        assertTrue(home.toString(), home.contains("com.example.tilequest store"));
        // The default package isn't on the phone, so it is added as a store entry.
        assertTrue(home.toString(), home.contains("com.mobile.legends store"));
        // An unchecked game is not added.
        assertFalse(home.toString(), home.contains("com.example.gemrush store"));
    }

    @Test
    public void checkedLocalAppsStillFinishTheScreenWhenTheyCannotBeCloned() throws Exception {
        installPhoneApp("com.whatsapp", "WhatsApp");
        // Opened without Home, so there is no presenter to clone with.
        RecommendActivity recommend = start(RecommendActivity.class);
        View root = recommend.getWindow().getDecorView();
        String title = recommend.getString(R.string.recom_social_title);
        waitFor(() -> grid(root, title) != null
                && recommend.findViewById(R.id.comn_bar).getVisibility() == View.INVISIBLE);
        run(200);
        tap(grid(root, title), "com.whatsapp");
        recommend.findViewById(R.id.recom_bt).performClick();
        waitFor(recommend::isFinishing);
        // The checked app is not cloned here, yet the screen still finished.
        assertFalse(VirtualCore.get().d("com.whatsapp"));
    }
}
