/*
 * Lets the user pick installed apps to clone and installs them through
 * HomeActivity.launcherListener, with a strip of promoted hot apps above the list. Two flags share
 * one progress bar: listReady is false while the list or the installs are pending, and hotOpening
 * is true while a promoted app's store link is opening. refreshLoading must be called after each
 * change to either flag. Selected rows are kept as list positions, and the screen closes once
 * every selected app has reported an install result.
 */
package com.miralor.mopen.app.activitys;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.alphabetic.AppListFragment;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.common.widgets.CloneScrollView;
import com.miralor.mopen.app.common.widgets.QuickIndexBar;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.AppInfo;
import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.BaseData;
import com.miralor.mopen.app.models.BaseModel;
import com.miralor.mopen.app.models.HotApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppManagerContract;
import unnamed.ApiManager;
import unnamed.Analytics;
import unnamed.ItemViewHolder;
import unnamed.Logger;
import unnamed.ResponseListener;
import unnamed.ThreadUtils;
import unnamed.ToastHelper;

public class ListAppActivity extends BaseActivity {
    private static String TAG = ListAppActivity.class.getSimpleName();
    public ListView listView;
    public QuickIndexBar quickIndexBar;
    protected AppListFragment appListFragment;
    private TextView sizeView;
    private List<AppInfo> appInfos;
    private Button installButton;
    private Boolean listReady = true;
    private ViewStub hotBlock;
    private CloneScrollView scroller;
    private Boolean hotOpening = false;
    /**
     * Adapter positions of checked rows, with no duplicates; its size drives the install button's
     * label, clickability and color.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Maps a package name to its result, 1 for success and 2 for failure; checkAllInstalled
     * compares its size with selectedPositions.
     */
    private Map installResults = new HashMap();
    private HomeActivity homeActivity;
    private Runnable pendingRunnable = null;

    @Override
    protected void initListeners() {
        titleView.setText(R.string.list_app);
        // The list counts as not ready until setAppList is called, so the progress bar shows from
        // the start.
        listReady = false;
        refreshLoading();
        ApiManager.getInstance().loadHotApps(1, new ResponseListener<BaseModel<BaseData<HotApp>>>() {
            @Override
            public void onResponse(BaseModel<BaseData<HotApp>> response) {
                if (response != null && response.getData() != null) {
                    // show hot-apps if not null
                    List<HotApp> ads = response.getData().getList();
                    // The hot strip needs at least three entries, and the tracked count is capped
                    // to 3 or 4: 3 apps record 3, and 6 apps record 4.
                    if (ads != null && ads.size() > 2) {
                        Analytics.getInstance().track("", ads.size() >= 4 ? 4 : 3);
                        showHotApps(ads);
                    }
                }
            }

            // Load errors are ignored, so a failed load simply shows no strip.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    // append hot-app module if exist on app-list-activity
    private void showHotApps(List<HotApp> hotApps) {
        showRecommendGrid(this, hotBlock, getString(R.string.hot_apps), hotApps, R.layout.item_hot, new RecommendItemListener<HotApp>() {
            @Override
            public void onItemBound(ItemViewHolder holder, HotApp item) {
                holder.setText(R.id.hot_name, item.getApp_name());
                ApiManager.getImageLoader().get(item.getIcon_link(),
                        ApiManager.getImageLoader().getImageListener(
                                (ImageView) holder.findView(R.id.hot_iv),
                                R.drawable.ad_icon_default,
                                R.drawable.ad_icon_default));
            }

            @Override
            public void onItemClick(ItemViewHolder<HotApp> holder) {
                // on item clicked
                hotOpening = true;
                // Shows the progress bar while the store link opens; the callbacks below or the
                // back key clear it.
                refreshLoading();
                HotApp hotApp = holder.getItem();
                Analytics.getInstance().track(hotApp.getPackage_name(), -1);

                // open webview here
                openStoreUrl(ListAppActivity.this, hotApp.getTracking_link(), new StoreCallback() {
                    @Override
                    public void onSuccess() {
                        hotOpening = false;
                        refreshLoading();
                    }

                    @Override
                    public void onFailure() {
                        // Failure reuses onSuccess to clear hotOpening and hide the progress bar,
                        // then adds an error toast.
                        onSuccess();
                        ToastHelper.showToast(getResources().getString(R.string.ADS_APP_LOAD_ERROR));
                    }

                    @Override
                    public Runnable getTimeoutTask() {
                        return new Runnable() {
                            @Override
                            public void run() {
                                // The timeout reports failure only if the open is still pending,
                                // so a finished or back-cancelled open is not reported again.
                                if (hotOpening) onFailure();
                                if (webView != null) webView.stopLoading();
                            }
                        };
                    }
                });
            }
        });

        // update scrollview's header
        scroller.setHotView(recommendView);
    }

    // show progress by [listReady & hotOpening]
    private void refreshLoading() {
        // The bar is visible while either the list or the installs are pending or a hot app is
        // opening; INVISIBLE keeps its space in the layout.
        if (!listReady || hotOpening) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setAppList(List<AppInfo> installApps) {
        listReady = true;
        refreshLoading();

        // An empty list still clears the loading state but leaves the index bar and the count
        // unchanged.
        if (installApps.size() == 0) return;

        this.appInfos = installApps;
        quickIndexBar.invalidate();
        quickIndexBar.setVisibility(View.VISIBLE);
        String template = getString(R.string.all_applications);
        // all_applications is a format string that takes the app count.
        sizeView.setText(String.format(template, this.appInfos.size()));
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_clone_list);
        hotBlock = (ViewStub) findViewById(R.id.hot_block);
        scroller = (CloneScrollView) findViewById(R.id.scroller);

        sizeView = (TextView) findViewById(R.id.app_size);

        appListFragment = new AppListFragment();
        appListFragment.setScrollView(scroller);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of losing it if state is restored.
        getFragmentManager().beginTransaction().replace(R.id.list_container, appListFragment).commitAllowingStateLoss();

        quickIndexBar = (QuickIndexBar) findViewById(R.id.quick_alphabetic_bar);
        quickIndexBar.setListener(new QuickIndexBar.LetterListener() {
            @Override
            public void onLetterSelected(String letter) {
                if (ListAppActivity.this.appInfos != null) {
                    for (int i = 0; i < ListAppActivity.this.appInfos.size(); i++) {
                        // The scan stops at the first app whose index equals the letter, so the
                        // jump lands on that letter's first row in list order.
                        if (TextUtils.equals(letter, "" + ListAppActivity.this.appInfos.get(i).index)) {
                            listView.setSelection(i);
                            break;
                        }
                    }
                }
            }
        });

        appListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AppInfo info = appListFragment.getAppInfo(position);

                // Rows with a cloneCount of 2 or more ignore clicks and cannot be selected.
                if (info.cloneCount < 2) {
                    info.isCheck = !info.isCheck;
                    ItemViewHolder holder = (ItemViewHolder) view.getTag();
                    holder.setChecked(R.id.app_ischeck, info.isCheck);

                    if (info.isCheck) {
                        if (!selectedPositions.contains(position))
                            selectedPositions.add(position);
                    } else {
                        // The Integer cast selects remove(Object), so the position value is
                        // removed rather than the element at that index.
                        if (selectedPositions.contains(position))
                            selectedPositions.remove((Integer) position);
                    }

                    try {
                        installButton.setText(String.format(getString(R.string.create_parallel_apps), selectedPositions.size()));
                    } catch (Exception e) {
                        Logger.log(TAG, e);
                    }

                    // With nothing selected, the button is inert and uses text_color2; otherwise
                    // it uses the str_common_color2 string parsed as a color.
                    installButton.setClickable(selectedPositions.size() != 0);
                    installButton.setTextColor(selectedPositions.size() != 0 ? Color.parseColor(getResources().getString(R.string.str_common_color2)) : getResources().getColor(R.color.text_color2));
                }
            }
        });

        installButton = (Button) findViewById(R.id.install_apps);
        try {
            installButton.setText(String.format(getString(R.string.create_parallel_apps), selectedPositions.size()));
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a non-empty selection disables the button and shows progress; the
                    // analytics event is tracked either way.
                    if (!selectedPositions.isEmpty()) {
                        installButton.setClickable(false);
                        listReady = false;
                        refreshLoading();
                    }

                    Analytics.getInstance().track(Analytics.INSTALL_CLICK);
                    for (int i : selectedPositions) {
                        AppInfo info = appListFragment.getAppInfo(i);
                        if (HomeActivity.launcherListener != null) {
                           // Each selected app installs asynchronously, and its callback records a
                           // result per package, which is how completion is detected.
                           HomeActivity.launcherListener.installApp(new AppInfoLite(info.packageName, info.path, info.fastOpen),
                                    new AppManagerContract.InstallCallback() {
                                        @Override
                                        public void onSuccess(String pkg) {
                                            installResults.put(pkg, 1);
                                            checkAllInstalled();
                                        }

                                        @Override
                                        public void onFailure(String pkg) {
                                            installResults.put(pkg, 2);
                                            checkAllInstalled();
                                        }
                                    });
                        }
                    }
                } catch (Exception e) {
                    Logger.log(TAG, e);
                }
            }
        });
        // Starts unclickable because no row is selected yet.
        installButton.setClickable(false);
    }

    // fired when one or more app installed success or failed
    private void checkAllInstalled() {
        // Closes the screen once the number of recorded package results equals the number of
        // selected rows; with 3 selected, the third callback triggers finish.
        if (selectedPositions.size() == installResults.size()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first cancels a pending hot-app open by clearing the flag and stopping the web
            // view; only a later back finishes. The key is consumed in both cases.
            if (hotOpening) {
                hotOpening = false;
                refreshLoading();
                if (webView != null) webView.stopLoading();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        homeActivity = null;

        // Pending main-thread work and the web view are released so they do not outlive the
        // activity.
        if (pendingRunnable != null)
            ThreadUtils.getMainHandler().removeCallbacks(pendingRunnable);

        if (webView != null)
            webView.destroy();
    }
}
