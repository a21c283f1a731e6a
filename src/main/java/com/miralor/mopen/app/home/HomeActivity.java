/*
 * Runs the home screen: a three-column grid of app entries, a side drawer of menu screens and a
 * floating button that opens the app list. initViews finds the views and initListeners then builds
 * the grid, so initListeners must run after it. A presenter started in initListeners hands itself
 * back through onResult and later pushes data through onAppsLoaded, onAppInstalled,
 * onAppUninstalled and onAppCleaned, which all write into the static launcherAdapter.
 * Long-pressing an item starts a drag handled by DragCallback, which slides up a bottom bar of
 * shortcut, rename and delete targets and acts on the target the item is dropped over.
 */
package com.miralor.mopen.app.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.activitys.AboutActivity;
import com.miralor.mopen.app.activitys.FAQActivity;
import com.miralor.mopen.app.activitys.FeedbackActivity;
import com.miralor.mopen.app.activitys.ListAppActivity;
import com.miralor.mopen.app.activitys.LockControllActivity;
import com.miralor.mopen.app.activitys.NotifitionActivity;
import com.miralor.mopen.app.activitys.RateUsActivity;
import com.miralor.mopen.app.activitys.RecommendActivity;
import com.miralor.mopen.app.activitys.ShareActivity;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.FloatButton;
import com.miralor.mopen.app.models.CacheModel;
import com.miralor.mopen.app.providers.BlockMsgProvider;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import unnamed.AppManagerContract;
import unnamed.AppManagerPresenterImpl;
import unnamed.DeviceUtils;
import unnamed.DiskCache;
import unnamed.HomeAdapter;
import unnamed.HomeClickListener;
import unnamed.HomeRefreshTask;
import unnamed.HomeUpdateTask;
import unnamed.ItemViewHolder;
import unnamed.Logger;
import unnamed.RecyclerItemTouchListener;
import unnamed.SettingsStore;
import unnamed.ShortcutUtils;
import unnamed.ThreadUtils;
import unnamed.ToastHelper;
import unnamed.VersionUtils;

/**
 * Home screen activity, shows the installed apps
 */
public class HomeActivity extends BaseActivity
        implements View.OnClickListener, AppManagerContract.AppManagerView
{

    /**
     * Log tag used when saving the app list fails.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Static so other classes can reach the adapter and presenter. They are reassigned each time
     * initLauncher and onResult run.
     */
    public static HomeAdapter launcherAdapter;
    /**
     * Null until the presenter calls onResult; onItemClick skips launching while it is still null.
     */
    public static AppManagerContract.AppManagerPresenter launcherListener;
    // area used to show the actions while an item is dragged
    private View bottomArea;
    private RecyclerView launcherView;
    private FrameLayout backgroundLayout;
    /**
     * True from the moment a tracked link starts loading until it succeeds, fails, times out or
     * Back is pressed; onKeyDown reads it to choose between cancelling the load and leaving the
     * screen.
     */
    private boolean isLoadingAd;

    // Drawer's resource
    private FloatButton floatButton; //the float-button on bottom right screen
    private DrawerLayout drawerLayout; // used to control showing hide of drawer
    private ImageView drawerTitleIcon; // button used to close the drawer
    private LinearLayout notificationArea; // notification menu in drawer
    private LinearLayout lockArea; // lock screen menu in drawer
    private LinearLayout faqArea; // faq menu in drawer
    private LinearLayout feedbackArea; // feedback menu in drawer
    private LinearLayout shareArea; // share menu in drawer
    private LinearLayout recommendArea; // menu recommendation app in drawer
    private LinearLayout rateUsArea; // rate us menu in drawer
    private LinearLayout aboutArea; // about menu in drawer

    /**
     * Shortcut drop target; onChildDraw swaps its icon and text colour to show whether the dragged
     * item is over it.
     */
    private LinearLayout shortcutArea;
    private ImageView shortcutIcon;
    private TextView shortcutText;

    //drag-drop item to this area to open rename dialog
    private LinearLayout renameArea;
    private ImageView renameIcon; // icon on rename area
    private TextView renameText;
    private LinearLayout deleteArea; // area use for show delete dialog
    private ImageView deleteIcon; // icon on delete area
    private TextView deleteText; // text on delete area
    private int themeColor; // color of the status bar

    @Override
    protected void initStatusBar()
    {
        themeColor = this.getResources().getColor(R.color.common_color1);
        ActivityHelper.setDrawerStatusBarColor(this, (DrawerLayout) findViewById(R.id.drawer_layout),
                themeColor, 0);
    }

    /**
     * Opens the recommendation screen on first launch or when it has not been shown yet
     */
    private void showRecommendIfNeeded()
    {
        // && binds tighter than ||, so the screen opens when the intent carries isfirst=true, or
        // when the show_recom flag has never been set; on a later launch without the extra the
        // flag is true and nothing opens.
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("isfirst", false)
                || SettingsStore.getBoolean("show_recom", false) == false)
        {
            // The flag is set before starting the screen, so only the first launch, or one that
            // passes isfirst, shows it again.
            SettingsStore.setBoolean("show_recom", true);
            startActivity(new Intent(this, RecommendActivity.class));
        }

    }

    @Override
    protected void initViews()
    {
        // Runs before setContentView; starting another screen does not need this layout.
        showRecommendIfNeeded();
        Logger.debug("checkUpdate", "checkUpdate-false");
        VersionUtils.checkUpdate(this, false, 0);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_home);

        backgroundLayout = (FrameLayout) findViewById(R.id.home_background);
        launcherView = (RecyclerView) findViewById(R.id.home_launcher);
        floatButton = (FloatButton) findViewById(R.id.home_fab);
        bottomArea = findViewById(R.id.bottom_area);
        shortcutArea = (LinearLayout) findViewById(R.id.create_shortcut_area);
        shortcutIcon = (ImageView) findViewById(R.id.iv_shortcut);
        shortcutText = (TextView) findViewById(R.id.tv_shortcut);
        renameArea = (LinearLayout) findViewById(R.id.rename_area);
        renameIcon = (ImageView) findViewById(R.id.iv_rename);
        renameText = (TextView) findViewById(R.id.tv_rename);
        deleteArea = (LinearLayout) findViewById(R.id.delete_app_area);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Only onDrawerOpened does work: it records an analytics event each time the drawer
        // finishes opening.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                Analytics.getInstance().trackEvent(Analytics.EVENT_OPEN_DRAWER);
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
            }
        });

        drawerTitleIcon = (ImageView) drawerLayout.findViewById(R.id.drawer_title_icon);
        // close the drawer when the title icon is clicked
        drawerTitleIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                drawerLayout.closeDrawers();
            }
        });
        notificationArea = (LinearLayout) findViewById(R.id.ll_notification);
        lockArea = (LinearLayout) findViewById(R.id.ll_lock);
        faqArea = (LinearLayout) findViewById(R.id.ll_faq);
        feedbackArea = (LinearLayout) findViewById(R.id.ll_backandsuggest);
        shareArea = (LinearLayout) findViewById(R.id.ll_share);
        recommendArea = (LinearLayout) findViewById(R.id.ll_recommend);
        rateUsArea = (LinearLayout) findViewById(R.id.ll_rate_us);
        aboutArea = (LinearLayout) findViewById(R.id.ll_about);
        // All eight menu rows share this activity's onClick, which tells them apart by view id.
        notificationArea.setOnClickListener(this);
        lockArea.setOnClickListener(this);
        faqArea.setOnClickListener(this);
        feedbackArea.setOnClickListener(this);
        shareArea.setOnClickListener(this);
        recommendArea.setOnClickListener(this);
        rateUsArea.setOnClickListener(this);
        aboutArea.setOnClickListener(this);

    }

    @Override
    protected void initListeners()
    {
        titleIcon.setImageResource(R.drawable.selector_home_icon);
        titleIcon.setOnClickListener(HomeClickListener.of(this));
        // initLauncher runs before the presenter starts because onAppsLoaded and the other
        // presenter callbacks write into launcherAdapter and launcherView.
        initLauncher();
        initFloatButton();
        // The presenter is not kept here; it is stored only when it calls back onResult.
        new AppManagerPresenterImpl(this).start();
    }

    private void openDrawer(View view)
    {
        // START is the left edge in left-to-right layouts and the right edge in right-to-left
        // ones.
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void onClick(View view)
    {
        // Each menu id picks one target screen and a single intent is built after the switch; five
        // of the eight entries (notification, lock, FAQ, feedback, rate us) also record an
        // analytics event.
        Class<? extends Activity> activity = null;
        switch (view.getId())
        {
        case R.id.ll_notification:
            activity = NotifitionActivity.class;
            Analytics.getInstance().trackEvent(Analytics.EVENT_NOTIFICATION);
            break;
        case R.id.ll_lock:
            activity = LockControllActivity.class;
            Analytics.getInstance().trackEvent(Analytics.EVENT_LOCK);
            break;
        case R.id.ll_faq:
            activity = FAQActivity.class;
            Analytics.getInstance().trackEvent(Analytics.EVENT_FAQ);
            break;
        case R.id.ll_backandsuggest:
            activity = FeedbackActivity.class;
            Analytics.getInstance().trackEvent(Analytics.EVENT_FEEDBACK);
            break;
        case R.id.ll_share:
            activity = ShareActivity.class;
            break;
        case R.id.ll_recommend:
            activity = RecommendActivity.class;
            break;
        case R.id.ll_rate_us:
            activity = RateUsActivity.class;
            Analytics.getInstance().trackEvent(Analytics.EVENT_RATE_US);
            break;
        case R.id.ll_about:
            activity = AboutActivity.class;
            break;
        }
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        // The drawer is closed after the new screen starts, so it is shut when the user comes
        // back.
        drawerLayout.closeDrawers();
    }

    private void initLauncher()
    {
        // performance config :invoke if all elements in recycler view had same dimensions
        launcherView.setHasFixedSize(true);
        // setup GridLayoutManager
        launcherView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // setup adapter
        launcherAdapter = new HomeAdapter(this, null, R.layout.item_home_launcher);
        // The same adapter instance is published to a static field on the provider, so both
        // classes share one list.
        BlockMsgProvider.blockStore = launcherAdapter;
        launcherView.setAdapter(launcherAdapter);
        // setup ItemController
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new DragCallback());
        // The touch helper drives reordering and drop detection through DragCallback.
        touchHelper.attachToRecyclerView(launcherView);
        //setup ItemTouch
        launcherView.addOnItemTouchListener(new RecyclerItemTouchListener(launcherView)
        {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh)
            {
                // Starts the drag explicitly on long press; DragCallback also reports long-press
                // drag as enabled.
                touchHelper.startDrag(vh); // call method when user long-tap on item
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh)
            {
                // The cast assumes every holder in this grid is an ItemViewHolder of CacheModel,
                // which is what the adapter built with item_home_launcher supplies.
                final ItemViewHolder<CacheModel> holder = (ItemViewHolder<CacheModel>) vh;
                CacheModel model = holder.getItem();
                // Items with a tracking link open that link or the store; all other items go
                // through the presenter as installed apps.
                if (model != null && model.getTracking_link() != null)
                {
                    launchTrackedApp(model);
                }
                else
                {
                    // clear the notification count before launching the app
                    model.setNotifyCount(0);
                    // Redraws only this cell so the cleared notification count disappears from its
                    // badge.
                    launcherAdapter.notifyItemChanged(holder.getLayoutPosition());
                    // Launching is skipped until the presenter has been set through onResult.
                    if (launcherListener != null)
                    {
                        launcherListener.launchApp(model);
                    }
                    // track the app launch
                    Analytics.getInstance().trackAppLaunch(model.getPkg(), model.getName());
                }

            }

        });
    }

    private void openMarket(String packageName)
    {
        // Without the store app the page opens in the browser. A failure to start the intent is
        // dropped without a message.
        try
        {
            // The market: scheme needs the store app, so its package is checked first; otherwise
            // the same details page is opened as a web URL.
            if (DeviceUtils.isPackageInstalled(this, "com.android.vending"))
            {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK starts the store in its own task rather than on top of this one.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToMarket);
            }
            else
            {
                String url = "https://play.google.com/store/apps/details?id=" + packageName;
                Intent browser = new Intent(Intent.ACTION_VIEW);
                browser.setData(Uri.parse(url));
                browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(browser);
            }

        }
        catch (Exception e)
        {}
    }

    private void launchTrackedApp(CacheModel model)
    {
        // A link that already points at a store details page opens the store by the model's
        // package; any other link is loaded through openStoreUrl while the loading indicator is
        // shown.
        if (model.getTracking_link().startsWith("market://details?id="))
        {
            openMarket(model.getPkg());
        }
        else
        {
            // Set before showing the indicator so a Back press during loading cancels the load
            // instead of leaving.
            isLoadingAd = true;
            showLoading();
            // The callback ends the loading state in one of three ways: success, failure, or the
            // timeout task it supplies.
            openStoreUrl(this, model.getTracking_link(), new StoreCallback()
            {
                @Override
                public void onSuccess()
                {
                    isLoadingAd = false;
                    hideLoading();
                }

                @Override
                public void onFailure()
                {
                    // Failure reuses onSuccess to clear the flag and hide the indicator, then adds
                    // an error toast.
                    onSuccess();
                    ToastHelper.showToast(getResources().getString(R.string.ADS_APP_LOAD_ERROR));
                }

                @Override
                public Runnable getTimeoutTask()
                {
                    return new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The timeout reports failure only if loading is still in progress, so
                            // after success it just stops the web view.
                            if (isLoadingAd)
                            {
                                onFailure();
                            }
                            if (webView != null)
                            {
                                webView.stopLoading();
                            }
                        }
                    };
                }
            });
        }
    }

    private void initFloatButton()
    {
        floatButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { // send tracking
                // The event is recorded before the app list opens.
                Analytics.getInstance().trackEvent(Analytics.EVENT_ADD_APP);
                Intent intent = new Intent(HomeActivity.this, ListAppActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Show delete dialog when the user drags an icon to the
     * delete area; tracked items are removed directly.
     */
    private void showDeleteDialog(int position)
    {
        // position comes from clearView and is the item's adapter position after any moves during
        // the drag.
        final CacheModel item = launcherAdapter.getItems().get(position);

        // Tracked items are removed from the grid through onAppUninstalled without a dialog and
        // without an uninstall call.
        if (item != null && item.getTracking_link() != null)
        {
            onAppUninstalled(item);
        }
        else
        {
            AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_view_deleteapp, null);
            deleteDialog.setView(view);
            // show() returns the dialog so the button handlers below can dismiss it.
            final Dialog dialog = deleteDialog.show();

            TextView confirmDelete = (TextView) view.findViewById(R.id.message);
            // Fills the item's name into the confirmation message.
            confirmDelete.setText(String.format(getString(R.string.home_dialog_content), item.getName()));

            Button del = (Button) view.findViewById(R.id.delete);
            del.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Shortcut names are the item name plus "+" for user id 0 and "++" for any
                    // other id; e.g. "Chat" with id 0 checks "Chat+", with id 10 "Chat++".
                    // createShortcut builds the same names.
                    if (ShortcutUtils.hasShortcut(HomeActivity.this,
                            item.getName() + (item.getUserId() == 0 ? "+" : "++")))
                    {
                        // Any home-screen shortcut is removed before the app itself is
                        // uninstalled.
                        launcherListener.removeShortcut(item);
                    }
                    launcherListener.uninstallApp(item);
                    Analytics.getInstance().trackEvent(Analytics.EVENT_DELETE_APP);
                    ToastHelper.showToast(
                            String.format(HomeActivity.this.getString(R.string.home_toast_delete), item.getName()));
                    dialog.dismiss();
                }
            });
            // The id is spelled "cancle" as in the dialog layout.
            Button cancel = (Button) view.findViewById(R.id.cancle);
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Create shortcut on desktop of device
     */
    private void createShortcut(int positionInGrid)
    {
        // Tracked items get no shortcut; only the else branch does work.
        CacheModel item = launcherAdapter.getItems().get(positionInGrid);
        if (item != null && item.getTracking_link() != null)
        {

        }
        else
        {
            Analytics.getInstance().trackEvent(Analytics.EVENT_CREATE_SHORTCUT);
            String flag;
            if (item.getUserId() == 0)
            {
                flag = "+";
            }
            else
            {
                flag = "++";
            }
            // Existence is checked before and after the presenter call; the "created" toast shows
            // only when the second check finds the shortcut, or, for one device brand, even when
            // it does not.
            if (!ShortcutUtils.hasShortcut(this, item.getName() + flag))
            {
                launcherListener.createShortcut(item);
                if (ShortcutUtils.hasShortcut(this, item.getName() + flag))
                {
                    ToastHelper.showToast(getString(R.string.shortcut_created));
                }
                else if ("LeEco".equals(Build.BRAND)) ToastHelper.showToast(getString(R.string.shortcut_created));
            }
            else
            {
                // An existing shortcut is left alone and only a toast is shown.
                ToastHelper.showToast(getString(R.string.shortcut_existed));
            }
        }
    }

    /**
     * Show a dialog to rename the application dropped on the
     * {@link #renameArea}.
     */
    private void showRenameDialog(int position)
    {
        final CacheModel item = launcherAdapter.getItems().get(position);

        // Tracked items cannot be renamed; the dialog opens only for other items.
        if (item != null && item.getTracking_link() != null)
        {

        }
        else
        {
            AlertDialog.Builder renameDialog = new AlertDialog.Builder(this);
            final View view = LayoutInflater.from(this).inflate(R.layout.dialog_rename, null);
            renameDialog.setView(view);
            final Dialog dialog = renameDialog.show();

            Button rename = (Button) view.findViewById(R.id.rename_ok);
            rename.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The field is looked up on click from the captured view, so it reads what the
                    // user typed at that moment.
                    EditText renameContent = (EditText) view.findViewById(R.id.rename_content);
                    // Trimmed first, so a name of only spaces counts as empty; the dialog then
                    // closes with the old name kept.
                    String newName = renameContent.getText().toString().trim();

                    if (!TextUtils.isEmpty(newName))
                    {
                        Logger.debug("newName", "newName=" + newName);
                        // Only the model in memory is renamed and its cell refreshed; it reaches
                        // disk when persistApps next runs.
                        item.setName(newName);
                        launcherAdapter.refreshItem(item);
                    }
                    dialog.dismiss();
                }
            });
            Button cancel = (Button) view.findViewById(R.id.rename_cancel);
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onResult(AppManagerContract.AppManagerPresenter presenter)
    {
        // Static, so the presenter of the most recently started home screen replaces any earlier
        // one.
        launcherListener = presenter;
    }

    /**
     * Show area use for display process of drag-n-drop action
     */
    public void showBottomArea()
    {
        hideFloatButton();
        // Starts one full height below its resting place and slides up to 0 over 500 ms; the float
        // button is hidden first so the two do not overlap.
        bottomArea.setTranslationY(bottomArea.getHeight());
        bottomArea.setVisibility(View.VISIBLE);
        bottomArea.animate()
                .translationY(0)
                .setDuration(500)
                .start();
    }

    /**
     * Hide the area containing the drag actions and show the
     * float button again
     */
    public void hideBottomArea()
    {
        // Slides from 0 down by its own height over 500 ms; the bar is set GONE and the float
        // button restored when the animation ends.
        bottomArea.setTranslationY(0);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomArea, "translationY", 0,
                bottomArea.getHeight());
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                bottomArea.setVisibility(View.GONE);
                showFloatButton();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                // A cancelled animation also hides the bar and restores the button, so the bar
                // never stays half shown.
                bottomArea.setVisibility(View.GONE);
                showFloatButton();
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Each time the screen stops, a refresh task is queued on the background task queue.
        ThreadUtils.getTaskQueue().execute(HomeRefreshTask.of(this));
    }

    private void persistApps()
    {
        // The cast requires getItems to return an ArrayList; any failure, including a failed cast
        // or write, is logged and not thrown.
        try
        {
            List<CacheModel> apps = launcherAdapter.getItems();
            DiskCache cache = DiskCache.getInstance(this);
            // The whole grid list is stored under the key "apps".
            cache.put("apps", (ArrayList<CacheModel>) apps);
        }
        catch (Exception e)
        {
            Logger.error(TAG, e);
        }
    }

    @Override
    protected void onDestroy()
    {
        Logger.debug("onDestroy", "onDestroy-----");
        super.onDestroy();
        // Sets a static flag on the application class after the base class has finished its
        // teardown.
        NoxApp.homeDestroyed = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // true means this key press is consumed here.
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Back while a tracked link is loading only cancels the load and hides the indicator.
            if (isLoadingAd)
            {
                isLoadingAd = false;
                hideLoading();
                if (webView != null)
                {
                    webView.stopLoading();
                }
            }
            else
            {
                // Otherwise Back opens the device home screen instead of finishing this activity,
                // so it stays alive in the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        else
        {
            // Keys other than Back go to the base class, which decides whether they are consumed.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The float button is shown when the screen resumes and hidden in onPause.
        if (!floatButton.isShowing())
        {
            floatButton.show();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (floatButton.isShowing())
        {
            floatButton.hide(false);
        }

    }

    @Override
    public void showLoading()
    {
        // The indicator and the float button swap visibility; hideLoading reverses both.
        progressBar.setVisibility(View.VISIBLE);
        floatButton.hide(false);
    }

    public void hideLoading()
    {
        progressBar.setVisibility(View.INVISIBLE);
        floatButton.show();
    }

    @Override
    public void onAppsLoaded(List<CacheModel> models)
    {
        // An empty list shows the guide drawable as the background; any item switches it to plain
        // white.
        if (models.size() > 0)
        {
            backgroundLayout.setBackgroundColor(Color.WHITE);
        }
        else
        {
            backgroundLayout.setBackgroundResource(R.drawable.home_guide);
        }
        launcherAdapter.setAppItems(models);

        // The count sent is of visible items, which may be fewer than all items in the adapter.
        Analytics.getInstance().trackAppCount(launcherAdapter.getVisibleItems().size());
        hideLoading();
    }

    @Override
    public void onError(Throwable e)
    {
        e.printStackTrace();
        hideLoading();
    }

    @Override
    public void onAppInstalled(CacheModel model)
    {
        // containsPackage matches only when the incoming model has a tracking link, so a model
        // without one is always added.
        if (!containsPackage(model))
        {
            backgroundLayout.setBackgroundColor(Color.WHITE);
            launcherAdapter.addItem(model);
            // Scrolls to the last cell only when there are at least two items; with one item the
            // condition is 0 > 0 and no scroll happens.
            if (launcherAdapter.getItemCount() - 1 > 0)
            {
                launcherView.smoothScrollToPosition(launcherAdapter.getItemCount() - 1);
            }
        }
    }

    private boolean containsPackage(CacheModel model)
    {
        List<CacheModel> models = launcherAdapter.getItems();
        for (CacheModel cacheModel : models)
        {
            // Compares by package name against every current item.
            if (model.getTracking_link() != null && cacheModel.getPkg()
                    .equals(model.getPkg()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAppUninstalled(CacheModel model)
    {
        // After removal the background follows the same rule as onAppsLoaded: guide drawable when
        // empty, white otherwise.
        launcherAdapter.removeItem(model);
        if (launcherAdapter.getItems().size() > 0)
        {
            backgroundLayout.setBackgroundColor(Color.WHITE);
        }
        else
        {
            backgroundLayout.setBackgroundResource(R.drawable.home_guide);
        }
    }

    @Override
    public void onAppCleaned(CacheModel model)
    {
        // Redraws only the changed item.
        launcherAdapter.refreshItem(model);
    }

    public void showFloatButton()
    {
        floatButton.show();
    }

    public void hideFloatButton()
    {
        floatButton.hide();
    }

    /**
     * These static helpers let code outside this class reach the private openDrawer and
     * persistApps.
     */
    public static void openDrawer(HomeActivity activity, View view)
    {
        activity.openDrawer(view);
    }

    public static void saveApps(HomeActivity activity)
    {
        activity.persistApps();
    }

    /**
     * Drag handler for the grid: reorders items while dragging, draws a proxy copy of the dragged
     * cell on the background layer, scrolls the grid near its edges and tracks which bottom-bar
     * target is under the item so clearView can act on it when the drag ends.
     */
    class DragCallback extends ItemTouchHelper.SimpleCallback
    {
        /**
         * Computed once, when initLauncher creates the callback after the layout is set.
         */
        int statusBarHeight = ActivityHelper.getStatusBarHeight(HomeActivity.this);
        int screenHeight = DeviceUtils.getScreenHeight(HomeActivity.this);
        int scrollZone = HomeActivity.this.getResources().getDimensionPixelOffset(R.dimen.len_96);

        /**
         * The proxy lives in backgroundLayout, so window coordinates are shifted up by this
         * amount; e.g. with a 24 px status bar and a 96 px zone it is drawn 120 px above the
         * item's window y.
         */
        int proxyOffset = statusBarHeight + scrollZone;

        /**
         * Distance scrolled per drawn frame near an edge; e.g. a 96 px zone gives 32 px.
         */
        int scrollStep = scrollZone / 3;

        /**
         * One reusable buffer for getLocationInWindow; onChildDraw reads the item's x and y from
         * it before reusing it for the rename and delete areas.
         */
        int[] location = new int[2];

        private ItemViewHolder<CacheModel> dragProxy;

        /**
         * drag-view is hold by user
         */
        RecyclerView.ViewHolder draggedHolder;

        /**
         * if {@linkplain #draggedHolder} over item at :
         * {@linkplain #shortcutArea}
         */
        boolean overShortcutArea;

        /**
         * if {@linkplain #draggedHolder} over item at :
         * {@linkplain #deleteArea}
         */
        boolean overDeleteArea;

        /**
         * if {@linkplain #draggedHolder} over item at :
         * {@linkplain #renameArea}
         */
        boolean overRenameArea;

        DragCallback()
        {
            // Passes every drag direction and no swipe directions; getMovementFlags below decides
            // the directions actually used.
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT |
                    ItemTouchHelper.RIGHT | ItemTouchHelper.START | ItemTouchHelper.END, 0);

        }

        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int
                viewSizeOutOfBounds, int totalSize, long msSinceStartScroll)
        {
            // Disable default scroller
            return 0;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // A grid allows moves in all four directions; any other layout allows only up and
            // down.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
            {
                return makeMovementFlags(
                        ItemTouchHelper.UP | ItemTouchHelper.DOWN
                                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        0);
            }
            else
            {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder target)
        {
            // The adapter moves the item at once and true tells the helper the move happened, so
            // it continues from the new position.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            Logger.debug("onMove--", "fromPosition=" + fromPosition + ",toPosition=" + toPosition);
            launcherAdapter.moveItem(fromPosition, toPosition);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled()
        {
            // Swiping is off, so the swipe directions and onSwiped stay inactive for user
            // gestures.
            return false;
        }
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            if (viewHolder instanceof ItemViewHolder<?>)
            {
                // Setup runs only when a drag starts on a holder other than the current one, so
                // repeated calls for the same drag do nothing here.
                if ((actionState == ItemTouchHelper.ACTION_STATE_DRAG) && (draggedHolder !=
                        viewHolder))
                {
                    draggedHolder = viewHolder;
                    final ItemViewHolder<CacheModel> holder = (ItemViewHolder<CacheModel>)
                            viewHolder;
                    CacheModel cacheModel =  holder.getItem();
                    // The long-press background depends on the user id: one drawable for id 0 and
                    // another for any other id.
                    if (cacheModel.getUserId() == 0 ){
                        viewHolder.itemView.setBackgroundResource(R.drawable.home_app_bg_longpre);
                    }else{
                        viewHolder.itemView.setBackgroundResource(R.drawable.home_app_bg_second_longpre);
                    }

                    // The bar slides in only if it is fully hidden, so a second drag while it is
                    // still shown does not restart the animation.
                    if (bottomArea.getVisibility() == View.GONE)
                    {
                        showBottomArea();
                    }
                    //init the drag proxy view
                    if (dragProxy == null)
                    {
                        dragProxy = (ItemViewHolder<CacheModel>) launcherAdapter
                                .createItemViewHolder(null, 0);
                        backgroundLayout.addView(dragProxy.itemView, holder.itemView
                                .getLayoutParams());
                    }
                    // The proxy takes the dragged item's data and background, then becomes visible
                    // while the real cell is hidden, so only the proxy is seen moving.
                    dragProxy.setItem(holder.getItem());
                    launcherAdapter.bindItem(dragProxy, holder.getItem());

                    dragProxy.itemView.setBackgroundDrawable(viewHolder.itemView.getBackground());
					dragProxy.itemView.setVisibility(View.VISIBLE);
                    holder.itemView.setVisibility(View.INVISIBLE);
                }
            }
            // The base class handles every selection change, including ones skipped above.
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                RecyclerView.ViewHolder target)
        {
            // No reordering over other cells while the item is over any bottom-bar target.
            return !overShortcutArea && !overDeleteArea && !overRenameArea;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Restores the normal background, chosen by user id as in onSelectedChanged.
            if (viewHolder instanceof ItemViewHolder<?>)
            {
                final ItemViewHolder<CacheModel> holder = (ItemViewHolder<CacheModel>)
                        viewHolder;
                CacheModel cacheModel =  holder.getItem();
                if (cacheModel.getUserId() == 0 ){
                    viewHolder.itemView.setBackgroundResource(R.drawable.home_app_bg);
                }else{
                    viewHolder.itemView.setBackgroundResource(R.drawable.home_app_bg_second);
                }
            }
            super.clearView(recyclerView, viewHolder);
            // Drop actions run only for the holder that started the current drag.
            if (draggedHolder == viewHolder)
            {
                // Finish drag, hide bottom bar
                if (bottomArea.getVisibility() == View.VISIBLE)
                {
                    // The update task is posted to the main thread to run 200 ms after the drop.
                    ThreadUtils.getMainHandler().postDelayed(HomeUpdateTask.of(HomeActivity.this), 200);

                    // onChildDraw sets at most one of the three flags, so at most one action runs
                    // for a drop.
                    if (overShortcutArea)
                    {
                        // Uses the adapter position after any moves made during the drag.
                        createShortcut(viewHolder.getAdapterPosition());
                    }
                    else if (overRenameArea)
                    {
                        showRenameDialog(viewHolder.getAdapterPosition());
                    }
                    if (overDeleteArea)
                    {
                        showDeleteDialog(viewHolder.getAdapterPosition());
                    }
                }
                // Cleared so the next drag, even on the same holder, is treated as new.
                draggedHolder = null;
            }
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
            int position = viewHolder.getAdapterPosition();
            // Removes the item at the holder's current adapter position.
            launcherAdapter.removeItemAt(position);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder,
                float dX, float dY, int actionState, boolean isCurrentlyActive)
        {
            // The base call moves the cell by dX and dY first, so its window position read below
            // is the dragged position.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            final View itemView = viewHolder.itemView;
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive)
            {
                // While dragging, the proxy is laid out at the cell's window position minus
                // proxyOffset so it follows the finger on the background layer.
                itemView.getLocationInWindow(location);
                int currentX = location[0];
                int currentY = location[1];

                final int itemHeight = itemView.getHeight();
                final int itemWidth = itemView.getWidth();

                int currentRight = currentX + itemWidth;

                dragProxy.itemView.layout(currentX, currentY - proxyOffset, currentRight, currentY +
                        itemHeight - proxyOffset);
                // Bottom of the item plus the bar's height, compared against screen height plus
                // status bar to decide whether the item has reached the bar.
                final int bottomWithBar = currentY + itemHeight + bottomArea.getHeight();

                Logger.debug("currentY","location[1]="+location[1]
                        +  ",itemHeight=" + itemHeight +
                        ",bottomAreaH=" + bottomArea.getHeight() + ";height=" + screenHeight+
                        ",currentY="+bottomWithBar);

                //AutoScroll To Top
                if (currentY <= scrollZone + itemHeight / 3)
                {
                    launcherView.smoothScrollBy(0, -scrollStep);
                }
                // AutoScroll To Bottom
                if (bottomWithBar >= screenHeight + statusBarHeight - itemHeight / 3 &&
                        bottomWithBar < screenHeight + statusBarHeight)
                {
                    launcherView.smoothScrollBy(0, scrollStep);
                }

                if (bottomWithBar >= screenHeight + statusBarHeight)
                {
                    // get left edges of the rename area and the delete area
                    renameArea.getLocationInWindow(location);
                    int renameTipLeftX = location[0]; //xPos of rename area
                    deleteArea.getLocationInWindow(location);
                    int deleteTipLeftX = location[0]; //xPos of delete area
                    // The item's horizontal centre picks the target: left of the rename area means
                    // shortcut, between rename and delete means rename, anything else means
                    // delete; a centre exactly on the rename edge also lands on delete.
                    if (currentX + itemWidth / 2 < renameTipLeftX)
                    {
                        overShortcutArea = true;
                        overRenameArea = false;
                        overDeleteArea = false;

                        // highlight the shortcut area
                        if (dragProxy != null && dragProxy.getItem() != null && dragProxy.getItem().getTracking_link() != null)
                        {
                            shortcutIcon.setImageResource(R.drawable.home_longpre_shortcut_ad);
                            shortcutText.setTextColor(getResources().getColor(R.color.text_color2));
                        }
                        else
                        {
                            shortcutIcon.setImageResource(R.drawable.home_longpre_shortcut_pre);
                            shortcutText.setTextColor(getResources().getColor(R.color
                                    .text_color1));
                        }
                        //reset text and icon of the others
                        renameText.setTextColor(getResources().getColor(R.color.text_color2));
                        renameIcon.setImageResource(R.drawable.home_longpre_rename);
                        deleteText.setTextColor(getResources().getColor(R.color.text_color2));
                        deleteIcon.setImageResource(R.drawable.home_longpre_delete);

                    }
                    else if (currentX + itemWidth / 2 > renameTipLeftX && currentX + itemWidth /
                            2 < deleteTipLeftX)
                    {
                        overShortcutArea = false;
                        overRenameArea = true;
                        overDeleteArea = false;

                        //rename tip
                        if (dragProxy != null && dragProxy.getItem() != null && dragProxy.getItem().getTracking_link() != null)
                        {
                            renameIcon.setImageResource(R.drawable.home_longpre_rename_ad);
                            renameText.setTextColor(getResources().getColor(R.color.text_color2));
                        }
                        else
                        {
                            renameIcon.setImageResource(R.drawable.home_longpre_rename_pre);
                            renameText.setTextColor(getResources().getColor(R.color.text_color1));
                        }
                        //shortcut tip
                        shortcutText.setTextColor(getResources().getColor(R.color.text_color2));
                        shortcutIcon.setImageResource(R.drawable.home_longpre_shortcut);
                        //delete
                        deleteText.setTextColor(getResources().getColor(R.color.text_color2));
                        deleteIcon.setImageResource(R.drawable.home_longpre_delete);
                    }
                    else
                    {
                        overShortcutArea = false;
                        overRenameArea = false;
                        // Delete is highlighted for any item, tracked or not, since
                        // showDeleteDialog handles both.
                        overDeleteArea = true;

                        shortcutText.setTextColor(getResources().getColor(R.color.text_color2));
                        shortcutIcon.setImageResource(R.drawable.home_longpre_shortcut);
                        renameText.setTextColor(getResources().getColor(R.color.text_color2));
                        renameIcon.setImageResource(R.drawable.home_longpre_rename);
                        deleteText.setTextColor(getResources().getColor(R.color.text_color1));
                        deleteIcon.setImageResource(R.drawable.home_longpre_delete_pre);

                    }
                }
                else
                {
                    // Outside the bar, all flags are cleared and every target is shown
                    // unhighlighted, so a drop there only reorders.
                    overShortcutArea = false;
                    overRenameArea = false;
                    overDeleteArea = false;

                    shortcutText.setTextColor(getResources().getColor(R.color.text_color2));
                    renameText.setTextColor(getResources().getColor(R.color.text_color2));
                    deleteText.setTextColor(getResources().getColor(R.color.text_color2));

                    shortcutIcon.setImageResource(R.drawable.home_longpre_shortcut);
                    renameIcon.setImageResource(R.drawable.home_longpre_rename);
                    deleteIcon.setImageResource(R.drawable.home_longpre_delete);
                }
            }
            else
            {
                // When the cell is not being actively dragged, the proxy is hidden and the real
                // cell shown again, so the release animation draws the real cell.
                if (dragProxy.itemView != null)
                {
                    dragProxy.itemView.setVisibility(View.INVISIBLE);
                    itemView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
