/*
 * First-run screen offering apps to add: installed social apps read from the recom.json asset
 * (local) and hot apps from the server (remote). initListeners starts the background asset load
 * and the server request together. The flags loading and busy track them, and updateVisibility
 * shows the progress bar while either is set and a hint when both lists end up empty. Pressing the
 * button installs the checked local apps through HomeActivity.launcherListener. Once every checked
 * one has reported back, addRemoteApps hands the checked remote models to the presenter's view and
 * closes the screen.
 */
package com.miralor.mopen.app.activitys;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.BaseData;
import com.miralor.mopen.app.models.BaseModel;
import com.miralor.mopen.app.models.CacheModel;
import com.miralor.mopen.app.models.HotApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.ApiManager;
import unnamed.Analytics;
import unnamed.AppInfoRegistry;
import unnamed.AppManagerContract;
import unnamed.AppManagerPresenterImpl;
import unnamed.AssetReader;
import unnamed.DeviceUtils;
import unnamed.HotAppsErrorHandler;
import unnamed.HotAppsFactory;
import unnamed.ItemViewHolder;
import unnamed.Logger;
import unnamed.ResponseListener;
import unnamed.ThreadUtils;

public class RecommendActivity extends BaseActivity {

    /**
     * Set while the server request or the remote hand-off is running.
     */
    private boolean busy;
    /**
     * Set while the local asset load or the local installs are running.
     */
    private boolean loading;

    private ViewStub socialStub;
    private ViewStub adStub;
    private Button recomButton;

    /**
     * Installed apps offered for cloning, shown in the social grid.
     */
    private List<CacheModel> localModels = new ArrayList<>(4);
    /**
     * Store apps offered by link, shown in the game grid.
     */
    private List<CacheModel> remoteModels = new ArrayList<>(4);

    /**
     * finishedCount counts checked local apps that have reported back, selectedCount the checked
     * ones, addedCount the remote ones handed over.
     */
    private int finishedCount = 0;
    private int selectedCount = 0;
    private int addedCount = 0;


    @Override
    protected void initStatusBar() {
        ActivityHelper.setTransparentStatusBar(this);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_recommend);
        recomButton = (Button)findViewById(R.id.recom_bt);
        socialStub = (ViewStub) findViewById(R.id.recom_social);
        adStub = (ViewStub) findViewById(R.id.recom_ad);
        recomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installCheckedApps();
            }
        });
    }

    /**
     * Runs when the button is pressed. It installs the checked local apps, then addRemoteApps
     * adds the checked remote ones and closes the screen.
     */
    private void installCheckedApps(){
        loading = true;
        updateVisibility();
        // Default packages are appended before the selection is counted and are marked checked, so
        // they are always part of the install.
        loadDefaultApps();

        if(localModels != null && localModels.size() > 0){
            for(CacheModel model : localModels){
                if(model.isChecked())
                    selectedCount++;
            }
            // With nothing checked, the installs are skipped and the remote step runs at once.
            if(selectedCount == 0){
                loading = false;
                addRemoteApps();
                return;
            }
            for(final CacheModel model : localModels){
                if(model.isChecked()){
                    try {
                        PackageManager packageManager = getPackageManager();
                        // Throws when the package is not installed on the device; the catch below
                        // counts that app as finished so the total can still reach selectedCount.
                        PackageInfo packageInfo = packageManager.getPackageInfo(model.getPkg(), 0);
                        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                        String sourceDir = applicationInfo.sourceDir;
                        if (sourceDir != null && HomeActivity.launcherListener != null) {
                            HomeActivity.launcherListener.installApp(new AppInfoLite(model.getPkg(), sourceDir, true), new AppManagerContract.InstallCallback() {
                                @Override
                                public void onSuccess(String pkg) {
                                    finishedCount++;
                                    // For example, with 3 checked apps the third report, success
                                    // or failure, makes finishedCount 3, equal to selectedCount,
                                    // and only that report starts addRemoteApps.
                                    if(finishedCount == selectedCount){
                                        loading = false;
                                        addRemoteApps();
                                    }
                                }

                                @Override
                                public void onFailure(String pkg) {
                                    // A failed install is counted like a success so one failure
                                    // cannot stall the screen.
                                    onSuccess(pkg);
                                }
                            });
                        } else {
                            // An app that can't be cloned, with no source or no presenter, also
                            // counts as finished.
                            finishedCount++;
                            if(finishedCount == selectedCount){
                                loading = false;
                                addRemoteApps();
                            }
                        }

                    }catch (Exception e){
                        // Same completion check as the callbacks, so an exception still moves the
                        // count forward.
                        finishedCount++;
                        if(finishedCount == selectedCount){
                            loading = false;
                            addRemoteApps();
                        }
                    }
                }
            }
        }else{
            loading = false;
            addRemoteApps();
        }
    }

    private void addRemoteApps(){
        busy = true;
        if(remoteModels != null && remoteModels.size() > 0){
            if(HomeActivity.launcherListener != null){
                // Assumes the listener is an AppManagerPresenterImpl; any other type would throw
                // ClassCastException here.
                AppManagerPresenterImpl launcherListener = (AppManagerPresenterImpl) HomeActivity.launcherListener;
                for(CacheModel model : remoteModels){
                    if(model.isChecked() && launcherListener != null){
                        addedCount++;
                        // Remote apps are not installed here; each checked model is only passed to
                        // the presenter's view as installed.
                        launcherListener.view.onAppInstalled(model);
                    }
                }
            }
        }

        // Logs how many local apps were selected against how many remote apps were handed over.
        Analytics.getInstance().logRecommendResult(selectedCount,addedCount);

        busy = false;
        updateVisibility();
        // The screen always closes here, even when nothing was added.
        finish();
    }


    private void loadDefaultApps() {
        // Comma-separated list split into packages; it currently holds one entry.
        String[] pkgs = "com.mobile.legends".split(",");
        for(String pkg : pkgs){
            CacheModel model = DeviceUtils.getAppInfoModel(pkg);
            model.setChecked(true);
            // A model with no icon, or one for which VirtualCore.a().d(pkg) is true, is offered
            // remotely with the name and icon from AppInfoRegistry and a store link. If the
            // registry has no icon for it, the app is dropped; otherwise it goes to the local
            // list.
            if(model.getIcon() == null || VirtualCore.a().d(pkg)){
                model.setName(AppInfoRegistry.appNames.get(pkg));
                Integer iconRes = AppInfoRegistry.appIcons.get(pkg);
                if (iconRes != null){
                    model.setIcon(getResources().getDrawable(iconRes));
                    model.setTracking_link("market://details?id=" + pkg);
                    remoteModels.add(model);
                }
            }else{
                localModels.add(model);
            }
        }
    }

    @Override
    protected void initListeners() {
        // The local load and the server request run at the same time; each clears only its own
        // flag, so the progress bar stays up until both are done.
        startLocalLoad();
        busy = true;
        updateVisibility();
        ApiManager.getInstance().loadHotApps(2, new ResponseListener<BaseModel<BaseData<HotApp>>>() {
            @Override
            public void onResponse(BaseModel<BaseData<HotApp>> response) {
                if (response != null && response.getData() != null) {
                    List<HotApp> hotApps = response.getData().getList();
                    if(hotApps != null && hotApps.size() > 0){
                        for (int i=0;i < hotApps.size();i++) {
                            HotApp app = hotApps.get(i);
                            // Remote models carry only an icon link; showGameList loads the bitmap
                            // later.
                            remoteModels.add(new CacheModel().setName(app.getApp_name())
                                    .setPkg(app.getPackage_name()).setIcon_link(app.getIcon_link())
                                    .setTracking_link(app.getTracking_link()));
                        }
                        busy = false;
                        updateVisibility();
                        // Only the server's apps can appear in this grid; default apps join
                        // remoteModels later, at button press.
                        if(remoteModels.size() > 0)
                            showGameList();
                        return;
                    }

                }

                // A null response, missing data or an empty list just clears busy, leaving the
                // grid hidden.
                busy = false;
                updateVisibility();
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                busy = false;
                updateVisibility();
            }
        });
    }

    private void startLocalLoad() {
        loading = true;
        updateVisibility();
        // The queued tasks are built with this activity, so they can reach the private load steps
        // through the static helpers at the end of the class.
        ThreadUtils.getTaskQueue()
                .then(HotAppsFactory.create(this))
                .then(HotAppsErrorHandler.create(this));
    }

    private void loadLocalRecommend(){
        // recom.json is expected to be an array of objects, each with a "pkg" string.
        String json = AssetReader.readAssetFile("recom.json", this);
        Logger.debug("LocalApp", "json=" + json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (object != null) {
                            // getString throws when "pkg" is missing; the catch below then ends
                            // the whole loop, so later entries are lost.
                            String pkg = object.getString("pkg").trim();
                            String[] defaultPkgs = "com.mobile.legends".split(",");
                            List<String> defaultPkgList = Arrays.asList(defaultPkgs);
                            // Default packages are skipped here because loadDefaultApps adds them
                            // at button press.
                            if(defaultPkgList.contains(pkg))
                                continue;
                            if (pkg != null && !VirtualCore.a().d(pkg)) {
                                CacheModel cm = DeviceUtils.getAppInfoModel(pkg);
                                // Only apps whose model has an icon are offered.
                                if (cm.getIcon() != null) {
                                    localModels.add(cm);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears loading and shows the social grid only when at least one local app was found.
     */
    private void onLoadFinished(Void unused) {
        loading = false;
        updateVisibility();
        if(localModels != null && localModels.size() > 0){
            showSocialList();
        }

    }

    private void showSocialList(){
        showRecommendGrid(this, socialStub, getString(R.string.recom_social_title),
                localModels, R.layout.item_recom, new BaseActivity.RecommendItemListener<CacheModel>() {
                    @Override
                    public void onItemBound(ItemViewHolder item, CacheModel model) {
                        // Local icons already come as drawables from the installed package.
                        item.setImageDrawable(R.id.iv_item_recom,model.getIcon());
                    }

                    @Override
                    public void onItemClick(ItemViewHolder<CacheModel> item) {
                        // Flips the model and the checkbox together, so installCheckedApps sees the
                        // same selection as the screen.
                        CheckBox cb = (CheckBox) item.findView(R.id.ck_ischeck);
                        boolean ischeck = cb.isChecked();
                        item.getItem().setChecked(!ischeck);
                        item.setChecked(R.id.ck_ischeck,!ischeck);
                    }
                });
    }

    private void showGameList(){
        showRecommendGrid(this, adStub, getString(R.string.recom_game_title),
                remoteModels, R.layout.item_recom, new BaseActivity.RecommendItemListener<CacheModel>() {
            @Override
            public void onItemBound(ItemViewHolder item,final CacheModel model) {
                final ImageView imageView = (ImageView) item.findView(R.id.iv_item_recom);
                // Volley's ImageLoader can call onResponse first with no bitmap, so the default
                // icon shows until the real one arrives.
                ApiManager.getImageLoader().get(model.getIcon_link(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageView.setImageResource(R.drawable.ad_icon_default);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            // The bitmap is kept on the model, so the same drawable is reused if
                            // the row is bound again.
                            model.setIcon(new BitmapDrawable(response.getBitmap()));
                            imageView.setImageDrawable(model.getIcon());
                        }else{
                            imageView.setImageResource(R.drawable.ad_icon_default);
                        }
                    }
                });
            }

            @Override
            public void onItemClick(ItemViewHolder<CacheModel> item) {
                CheckBox cb = (CheckBox) item.findView(R.id.ck_ischeck);
                boolean ischeck = cb.isChecked();
                item.getItem().setChecked(!ischeck);
                item.setChecked(R.id.ck_ischeck,!ischeck);
            }
        });
    }

    private void updateVisibility() {
        // The hint appears only once neither flag is set and both lists are empty.
        if (!loading && !busy) {
            if(remoteModels.size() == 0 && localModels.size() == 0){
               showHint();
            }
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back is swallowed while the progress bar is showing
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty, so even when onKeyDown lets back through, the screen does not close; only
     * addRemoteApps finishes it.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Static bridge so code outside the class can run the private finish step for a given
     * activity.
     */
    public static void onLoadFinished(RecommendActivity activity, Void unused) {
        activity.onLoadFinished(unused);
    }

    /**
     * Static bridge to the private asset load for a given activity.
     */
    public static void loadLocalRecommend(RecommendActivity recommendActivity) {
        recommendActivity.loadLocalRecommend();
    }
}
