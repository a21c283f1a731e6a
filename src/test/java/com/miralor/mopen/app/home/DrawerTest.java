/*
 * Exercises Home's side drawer and the screens it leads to. Each drawer row opens its screen and
 * closes the drawer. FAQ's back key walks the page history first. Rate Us leads to feedback, or to
 * the store when the store app exists. Share and About show their title and version. A store entry
 * on Home opens the store app or the browser, and back on Home goes to the launcher without
 * finishing. show_recom keeps Home start from opening the recommend screen.
 */
package com.miralor.mopen.app.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.miralor.mopen.app.AppTestCase;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.activitys.AboutActivity;
import com.miralor.mopen.app.activitys.FAQActivity;
import com.miralor.mopen.app.activitys.FeedbackActivity;
import com.miralor.mopen.app.activitys.LockControllActivity;
import com.miralor.mopen.app.activitys.NotifitionActivity;
import com.miralor.mopen.app.activitys.RateUsActivity;
import com.miralor.mopen.app.activitys.RecommendActivity;
import com.miralor.mopen.app.activitys.ShareActivity;
import com.miralor.mopen.app.models.CacheModel;

import org.junit.Before;
import org.junit.Test;

import unnamed.AppManagerPresenterImpl;
import unnamed.SettingsStore;
import unnamed.UrlConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppTestCase {

    @Before
    public void skipRecommend() {
        SettingsStore.setBoolean("show_recom", true);
    }

    /**
     * Turns the next started intent into its class so it can be compared with activity classes; an
     * unknown class name fails the test as an assertion.
     */
    private Class<?> nextScreen() {
        try {
            return Class.forName(nextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eachDrawerRowOpensItsScreenAndClosesTheDrawer() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // rows and screens are parallel arrays, so the row at index i must open the screen at
        // index i.
        int[] rows = {R.id.ll_notification, R.id.ll_lock, R.id.ll_faq, R.id.ll_backandsuggest, R.id.ll_share,
                R.id.ll_recommend, R.id.ll_rate_us, R.id.ll_about};
        Class<?>[] screens = {NotifitionActivity.class, LockControllActivity.class, FAQActivity.class,
                FeedbackActivity.class, ShareActivity.class, RecommendActivity.class, RateUsActivity.class,
                AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // title_icon opens the drawer; 500 ms of frames lets the slide animation finish before
            // the open state is checked.
            home.findViewById(R.id.title_icon).performClick();
            drawFrames(home, 500);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i], nextScreen());
            // After a row is clicked, the drawer must close again before the next iteration
            // reopens it.
            drawFrames(home, 500);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void faqShowsTheServersPageAndBackWalksItsHistory() {
        FAQActivity faq = start(FAQActivity.class);
        WebView page = faq.findViewById(R.id.faq_wv);
        assertEquals(UrlConstants.FAQ_URL, shadowOf(page).getLastLoadedUrl());
        // While the page can go back, the back key only steps back in the web view; once it
        // cannot, back finishes the screen.
        shadowOf(page).setCanGoBack(true);
        faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(faq.isFinishing());
        shadowOf(page).setCanGoBack(false);
        faq.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(faq.isFinishing());
    }

    @Test
    public void rateUsLeadsToFeedbackOrToTheStore() {
        RateUsActivity rate = start(RateUsActivity.class);
        // "No" switches the message to the suggestion prompt, and "yes" on that prompt leads to
        // the feedback screen.
        rate.findViewById(R.id.rate_no).performClick();
        assertEquals(rate.getString(R.string.rate_message_writedown_suggestion),
                ((TextView) rate.findViewById(R.id.rate_message)).getText().toString());
        rate.findViewById(R.id.rate_yes).performClick();
        assertEquals(FeedbackActivity.class, nextScreen());
        assertTrue(rate.isFinishing());

        installPhoneApp("com.android.vending", "Store");
        rate = start(RateUsActivity.class);
        // With the store app installed, the first "yes" asks for a store rating; the second opens
        // the app's market page aimed at the store package.
        rate.findViewById(R.id.rate_yes).performClick();
        assertEquals(rate.getString(R.string.rate_message_rateus_gooleplay),
                ((TextView) rate.findViewById(R.id.rate_message)).getText().toString());
        rate.findViewById(R.id.rate_yes).performClick();
        Intent store = nextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(rate.isFinishing());
    }

    @Test
    public void shareAndAboutShowTheirPages() {
        ShareActivity share = start(ShareActivity.class);
        assertEquals(share.getString(R.string.drawer_Share),
                ((TextView) share.findViewById(R.id.title)).getText().toString());
        AboutActivity about = start(AboutActivity.class);
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        // The update button is hidden for this build's app name.
        assertEquals(View.GONE, about.findViewById(R.id.bt_checkUpdate).getVisibility());
    }

    @Test
    public void storeEntriesOpenTheStoreAndBackLeavesToTheHomeScreen() throws Exception {
        HomeActivity home = startHome();
        ((AppManagerPresenterImpl) HomeActivity.launcherListener).view.onAppInstalled(new CacheModel()
                .setPkg("com.mobile.legends").setName("Mobile Legends")
                .setTracking_link("market://details?id=com.mobile.legends"));
        run(200);
        RecyclerView grid = home.findViewById(R.id.home_launcher);
        // Without the store app the store's page opens in the browser.
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("https://play.google.com/store/apps/details?id=com.mobile.legends",
                nextStartedActivity().getDataString());

        installPhoneApp("com.android.vending", "Store");
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView);
        Intent store = nextStartedActivity();
        assertEquals("market://details?id=com.mobile.legends", store.getDataString());

        // onKeyDown returning true shows Home consumed back; it starts the launcher home instead
        // of finishing.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(nextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(home.isFinishing());
    }
}
