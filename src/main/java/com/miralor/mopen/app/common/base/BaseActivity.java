/*
 * Base activity that gives each screen a shared setup order, a status bar colour, a touch block
 * while loading and an app-lock check. onCreate reports a page number for six known screens. It
 * then runs the initViews and initData hooks, binds the common title, progress bar and hint views
 * by id, and finally calls initListeners. onStart opens UnLockActivity when the shared NoxApp lock
 * flag is raised and a password is stored. Helpers open store links and fill a four-column
 * recommendation grid from a ViewStub; when the Play Store is installed, store links go through a
 * reused WebView that watches for a market link.
 */
package com.miralor.mopen.app.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.activitys.UnLockActivity;
import com.miralor.mopen.app.common.widgets.ComWebView;

import java.util.List;

import unnamed.ActivityHelper;
import unnamed.Analytics;
import unnamed.BaseListAdapter;
import unnamed.DeviceUtils;
import unnamed.ItemViewHolder;
import unnamed.RecyclerItemTouchListener;
import unnamed.SettingsStore;
import unnamed.ThreadUtils;
import unnamed.WebViewCallback;

/**
 * Activity基类,封装一些常用操作
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Created on the first call to openStoreUrl and reused by every later call.
     */
    protected ComWebView webView;
    /**
     * This and the next three views are looked up in onCreate after initViews and initData; each
     * stays null when the layout has no view with its id.
     */
    protected ImageView hintImage;
    protected ProgressBar progressBar;
    protected TextView titleView;
    protected ImageView titleIcon;

    /**
     * Holds the layout inflated by showRecommendGrid; null until that method runs.
     */
    protected View recommendView = null; //推荐位布局

    public Activity getActivity() {
        return this;
    }

    /**
     * 加载progressbr时屏蔽touch事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the loading bar is visible, every touch is consumed here, so no view in the screen
        // reacts to it.
        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The colour is applied each time a layout is set, so subclasses get it without calling
        // anything; overriding initStatusBar changes or skips it.
        initStatusBar();
    }
    protected void initStatusBar() {
        ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.common_color1));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isLockCheckEnabled()) {
            startUnlockIfNeeded();
        }
    }
    /**
     * Returns true, so every screen checks the lock on start unless a subclass overrides this to
     * return false.
     */
    protected boolean isLockCheckEnabled() {
        return true;
    }

    /**
     * The unlock screen opens only when all three hold: the shared NoxApp.lockEnabled flag is set,
     * the toggle_state setting is true, and the stored psw string is not empty.
     */
    public void startUnlockIfNeeded() {
        if (NoxApp.lockEnabled) {
            // The lock is due once per return to the foreground; this check uses it up.
            NoxApp.lockEnabled = false;
            if (SettingsStore.getBoolean("toggle_state", false)) {
                if (!TextUtils.isEmpty(SettingsStore.getString("psw", ""))) {
                    startActivity(new Intent(this, UnLockActivity.class));
                }
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(null);

        // Page numbers depend on the exact simple class name, so renaming one of these six
        // activities stops its tracking; any other class reports nothing.
        String name = getClass().getSimpleName();
        if (name.equals("HomeActivity")) {
            Analytics.getInstance().trackPage(1);
        } else if (name.equals("ListAppActivity")) {
            Analytics.getInstance().trackPage(2);
        } else if (name.equals("FAQActivity")) {
            Analytics.getInstance().trackPage(3);
        } else if (name.equals("FeedbackActivity")) {
            Analytics.getInstance().trackPage(4);
        } else if (name.equals("AboutActivity")) {
            Analytics.getInstance().trackPage(5);
        } else if (name.equals("RecommendActivity")) {
            Analytics.getInstance().trackPage(6);
        }

        // The three bind steps run after initViews and initData, so the layout must be set by then
        // for the common views to be found; initListeners runs last and can use them.
        initViews();
        initData();
        bindTitleViews();
        bindProgressBar();
        bindHintView();
        initListeners();
    }

    /**
     * 初始化hint view
     */
    protected void bindHintView() {
        hintImage = (ImageView) findViewById(R.id.comn_hint);
    }

    /**
     * 显示hint view
     */
    protected void showHint() {
        if (null != hintImage) {
            hintImage.setVisibility(View.VISIBLE);
        }
    }

    private void bindProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.comn_bar);
    }

    private void bindTitleViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleIcon = (ImageView) findViewById(R.id.title_icon);
        if (null != titleIcon) {
            // The title icon acts as a back button that closes this screen.
            titleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 初始化视图，先于initData运行
     */
    protected void initViews() { }

    /**
     * 初始化数据
     */
    protected void initData() { }

    /**
     * 初始化监听器
     */
    protected void initListeners() { }

    /**
     * Outcome hooks for openStoreUrl. If getTimeoutTask returns null, no timeout is scheduled;
     * otherwise its task runs 10 seconds after loading starts, unless an error or a market link
     * cancels it first.
     */
    public interface StoreCallback {
        /**
         * app 被执行（加载market）回调
         */
        void onSuccess();

        /**
         * 加载商店失败回调
         */
        void onFailure();

        /**
         * 加载url超时任务
         */
        Runnable getTimeoutTask();
    }

    /**
     * 打开应用商店加载对应的组件安装页面
     *
     * @param callback {@link StoreCallback}
     */
    protected void openStoreUrl(final Context context, String url, final StoreCallback callback) {
        // With a null callback the method does nothing, and the URL is not opened.
        if (null != callback) {
            final Runnable timeout = callback.getTimeoutTask();

            // With the Play Store installed, the page loads in the WebView and is followed through
            // redirects until a market details link appears, which is then handed to the store
            // app.
            if (DeviceUtils.isPackageInstalled(context, "com.android.vending")) {
                // The WebView is created only once. Each call sets a new listener, which keeps this
                // call's callback and timeout task.
                if (null == webView) {
                    webView = new ComWebView(context);
                }
                webView.setIBlockUrlListener(new WebViewCallback() {
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        if (null != callback) {
                            callback.onFailure();
                            if (null != timeout) {
                                ThreadUtils.getMainHandler().removeCallbacks(timeout);
                            }
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrl(WebView view, String url) {
                        if (null != url && url.startsWith("market://details?id=")) {
                            openUrlInPackage(url, "com.android.vending"); //应用加载后需要移除回调取消加载超时
                            if (null != callback) {
                                callback.onSuccess();
                                if (null != timeout) {
                                    ThreadUtils.getMainHandler().removeCallbacks(timeout);
                                }
                            }
                        } else {
                            view.loadUrl(url);
                        }
                        // Returning true stops the WebView from loading the address itself; any
                        // loading is done by the explicit call above.
                        return true;
                    }
                });

                webView.loadUrl(url);
                if (null != timeout) {
                    // The timeout task runs on the main thread after 10 seconds unless the error
                    // branch or the market-link branch removes it.
                    ThreadUtils.getMainHandler().postDelayed(timeout, 10000L);
                }
            } else {
                // Without the Play Store, any app may open the link, and success is reported at
                // once without waiting for the outcome.
                openUrlInPackage(url, null);
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        }
    }

    /**
     * url跳转
     * @param url  跳转url
     * @param packageName 指定包名打开，不指定则打开所有
     */
    protected void openUrlInPackage(String url, String packageName) {
        // Errors such as no app being able to handle the link are swallowed, so the caller gets no
        // signal of failure.
        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // A null or empty package lets Android pick any matching app; otherwise only that
            // package may handle the intent.
            if (!TextUtils.isEmpty(packageName)) {
                in.setPackage(packageName);
            }
            startActivity(in);
        } catch (Exception e) {
        }
    }

    /**
     * 推荐位显示
     * @param items 推荐项
     */
    protected <T> void showRecommendGrid(final Context context, ViewStub viewStub, String title, final List<T> items,
                                         final int layoutId, final RecommendItemListener<T> listener) {
        // A ViewStub can be inflated only once, so a second call with the same stub throws
        // IllegalStateException.
        recommendView = viewStub.inflate();

        if (null != title) {
            TextView recommendTitle = (TextView) recommendView.findViewById(R.id.tv_recom_name);
            recommendTitle.setText(title);
        }

        RecyclerView itemsView = (RecyclerView) recommendView.findViewById(R.id.rv_recom_items);

        itemsView.setHasFixedSize(true);
        // Four columns, and with the count capped at four below, the grid shows at most one row.
        itemsView.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        itemsView.setAdapter(new BaseListAdapter<T>(context, items, layoutId) {
            // Caps the count at four: a list of 7 items shows the first 4, and a list of 3 shows
            // all 3.
            @Override
            public int getItemCount() {
                //推荐位只能显示最大N个推荐
                return items.size() <= 4 ? items.size() : 4;
            }

            @Override
            public void bindItem(ItemViewHolder holder, T data) {
                if (null != listener) {
                    listener.onItemBound(holder, data);
                }
            }
        });
        // Clicks come from a touch listener on the RecyclerView rather than from the item views;
        // the holder is cast to ItemViewHolder before it is passed on.
        itemsView.addOnItemTouchListener(new RecyclerItemTouchListener(itemsView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder) {
                ItemViewHolder hd = (ItemViewHolder) holder;
                if (null != listener) {
                    listener.onItemClick(hd);
                }
            }
        });
    }

    /**
     * Lets the caller fill each grid cell and react to taps; onItemBound receives the item, while
     * onItemClick receives only the holder.
     */
    public interface RecommendItemListener<T> {
        /**
         * item 单元加载回调
         * @param holder
         */
        void onItemBound(ItemViewHolder holder, T data);

        /**
         * item点击回调
         * @param holder
         */
        void onItemClick(ItemViewHolder<T> holder);
    }
}
