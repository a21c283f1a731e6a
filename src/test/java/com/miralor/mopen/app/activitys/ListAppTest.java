/*
 * Exercises the list screen that chooses phone apps to clone. Apps are sorted into letter
 * sections, with digit-led names last under "#". The quick index bar jumps between sections. Rows
 * are checked subject to a per-app clone limit, and the checked apps are cloned. The hot apps
 * strip is fetched from the server and opens a store link, either directly or through a web view
 * with a timeout. Every test starts Home first, then opens the list through openList, which waits
 * until comn_bar turns invisible, the point the tests treat as loading finished.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.QuickIndexBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListAppTest extends AppTestCase {

    @Before
    public void startHomeFirst() throws Exception {
        startHome();
    }

    private ListAppActivity openList() throws Exception {
        // After comn_bar hides, a further 100 ms lets the list lay out its rows before tests read
        // children.
        ListAppActivity list = start(ListAppActivity.class);
        waitFor(() -> list.findViewById(R.id.comn_bar).getVisibility() == View.INVISIBLE);
        run(100);
        return list;
    }

    private static void click(ListAppActivity list, int position) {
        // getChildAt only indexes visible rows, so the adapter position is shifted by the first
        // visible one; for example, position 3 with row 1 first visible is child 2.
        View row = list.listView.getChildAt(position - list.listView.getFirstVisiblePosition());
        list.listView.performItemClick(row, position, position);
    }

    @Test
    public void appsAreListedBySectionAndTheCheckedOnesAreCloned() throws Exception {
        // The names are deliberately unsorted and include one starting with a digit, to check
        // ordering and the "#" section.
        String[] names = {"Delta", "Alpha", "9 Lives", "Bravo", "Chat", "Echo", "Foxtrot", "Golf",
                "Hotel", "India", "Juliet", "Kilo"};
        for (String name : names) {
            installPhoneApp("com.example." + name.replace(" ", "").toLowerCase(), name);
        }
        // Chat is put into the virtual core before the list opens; the row-2 checks below depend
        // on that.
        VirtualCore.get().installPackage("/data/app/com.example.chat/base.apk");
        VirtualCore.get().a(1, "com.example.chat");
        ListAppActivity list = openList();

        assertEquals(list.getString(R.string.all_applications, names.length),
                ((TextView) list.findViewById(R.id.app_size)).getText().toString());
        // Only letters that have apps get a section, here A to K, and the digit section "#" comes
        // last, giving 12 entries.
        assertArrayEquals(new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "#"},
                QuickIndexBar.letters);
        assertEquals("Alpha", list.appListFragment.getAppInfo(0).name.toString());
        assertEquals("9 Lives", list.appListFragment.getAppInfo(names.length - 1).name.toString());

        // Touching "#" on the index bar jumps to the digit section at the end.
        QuickIndexBar bar = list.quickIndexBar;
        // The bar's 12 entries are stacked around its vertical middle, each len_32 tall, so entry
        // 11 ("#") is centered (11 - 6 + 0.5) = 5.5 entries below the middle.
        float y = bar.getHeight() / 2f + bar.getResources().getDimensionPixelSize(R.dimen.len_32) * (11 - 12 / 2f + 0.5f);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        run(100);
        assertTrue(list.listView.getFirstVisiblePosition() > 0);
        // Scrolling back to the top makes adapter positions 0 to 2 match children 0 to 2, for the
        // clicks and the getChildAt(2) lookup below.
        list.listView.setSelection(0);
        run(100);

        Button install = list.findViewById(R.id.install_apps);
        // With nothing checked, the install button must not be clickable.
        assertFalse(install.isClickable());
        click(list, 0);
        click(list, 1);
        // Chat is cloned twice already: it shows the limit mark and can't be checked.
        click(list, 2);
        View chatRow = list.listView.getChildAt(2);
        assertEquals(View.VISIBLE, chatRow.findViewById(R.id.tv_max).getVisibility());
        assertFalse(list.appListFragment.getAppInfo(2).isCheck);
        // Only Alpha and Bravo count, so the button reads the two-app label and becomes clickable.
        assertEquals(list.getString(R.string.create_parallel_apps, 2), install.getText().toString());
        assertTrue(install.isClickable());

        install.performClick();
        waitFor(list::isFinishing);
        assertTrue(VirtualCore.get().d("com.example.alpha"));
        assertTrue(VirtualCore.get().d("com.example.bravo"));
        assertFalse(VirtualCore.get().d("com.example.delta"));
    }

    @Test
    public void hotAppsShowFromThreeOnAndOpenTheirStoreLink() throws Exception {
        startServer(serverData());
        ListAppActivity list = openList();
        waitFor(() -> list.findViewById(R.id.rv_recom_items) != null);
        RecyclerView hot = list.findViewById(R.id.rv_recom_items);
        run(200);
        // The strip shows only when the server returns at least three hot apps; the shipped data
        // gives four.
        assertEquals(4, hot.getAdapter().getItemCount());
        View first = hot.getChildAt(0);
        // Icons load asynchronously, so the test waits for the first one before tapping it.
        waitFor(() -> ((android.widget.ImageView) first.findViewById(R.id.hot_iv)).getDrawable() != null);
        assertEquals("Pocket Notes", ((TextView) first.findViewById(R.id.hot_name)).getText().toString());

        // Without the store app the tracking link opens in whatever views it.
        tap(hot, first);
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/track/com.example.pocketnotes"));
        // A null package means the link is not tied to any particular app.
        assertNull(view.getPackage());
        // This route loads nothing in the screen's web view, so comn_bar stays hidden.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.comn_bar).getVisibility());

        // With the store app it loads in a web view, which gives up after 10 s.
        installPhoneApp("com.android.vending", "Store");
        tap(hot, first);
        assertEquals(View.VISIBLE, list.findViewById(R.id.comn_bar).getVisibility());
        // 10.1 s is just past the web view's 10 s limit, after which the error toast shows and
        // comn_bar hides.
        run(10100);
        assertEquals(list.getString(R.string.ADS_APP_LOAD_ERROR), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.comn_bar).getVisibility());

        // A later open that reaches the store cancels its own timeout, which then can't cut short
        // the open after it.
        tap(hot, first);
        // The web view is a private field of BaseActivity, read by reflection to reach its client.
        Field field = BaseActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(list);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.pocketnotes");
        assertEquals(View.INVISIBLE, list.findViewById(R.id.comn_bar).getVisibility());
        // The first open is at 0 s and the next at 5 s; at 11 s a still-live first timeout would
        // already have hidden the bar, while the new timeout fires only at 15 s.
        run(5000);
        tap(hot, first);
        run(6000);
        assertEquals(View.VISIBLE, list.findViewById(R.id.comn_bar).getVisibility());
    }

    @Test
    public void fewerThanThreeHotAppsShowNone() throws Exception {
        File data = temp.newFolder();
        String hotApps = new String(Files.readAllBytes(new File(serverData(), "hotapps.json").toPath()),
                StandardCharsets.UTF_8);
        // Keep only the first two entries of position 1.
        int third = hotApps.indexOf("{\"id\": 103");
        hotApps = hotApps.substring(0, hotApps.lastIndexOf(',', third)) + "]}";
        Files.write(new File(data, "hotapps.json").toPath(), hotApps.getBytes(StandardCharsets.UTF_8));
        startServer(data);
        ListAppActivity list = openList();
        // The two-second wait lets the hot apps fetch finish before checking that no grid was
        // added.
        run(2000);
        assertNull(list.findViewById(R.id.rv_recom_items));
    }
}
