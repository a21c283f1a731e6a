/*
 * Runs the app manager actions for one view: loading goes through AppInstaller.loadAll and back to
 * the view via ListResultConsumer or ErrorConsumer. Installing is a chain of queued stages:
 * InstallTask runs prepareInstall, UserSpaceConsumer runs createModel, InstallCompleteConsumer
 * runs onInstallSuccess, which then queues CleanupTask and chains InstallFinishTask. One
 * CacheModel instance is shared by the stages of a single install, and currentModel carries the
 * built model from createModel to onInstallSuccess.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;
import com.miralor.mopen.app.activitys.LoadingActivity;
import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

import java.io.IOException;
import java.util.List;

import unnamed.AppManagerContract.AppManagerView;

/**
 * App管理模块
 */
public class AppManagerPresenterImpl implements AppManagerContract.AppManagerPresenter {

    private static String TAG = AppManagerPresenterImpl.class.getSimpleName();
    public AppManagerView view;

    private AppInstaller installer;
    private Activity activity;
    /**
     * Set by createModel and read by onInstallSuccess; null until an install reaches createModel,
     * and it holds only the most recent install's model.
     */
    private CacheModel currentModel = null;


    /**
     * The view must already supply an activity, since the installer is built from it; onResult
     * hands this presenter back to the view last, after every field is set.
     */
    public AppManagerPresenterImpl(AppManagerView view) {
        this.view = view;


        activity = view.getActivity();
        this.installer = new AppInstaller(activity);

        this.view.onResult(this);

    }

    @Override
    public void start() {
        loadApps();
    }

    /***************************************************************************************
     *
     *  APP管理
     *
     ***************************************************************************************/


    @Override
    public void launchApp(CacheModel model) {
        // Any failure while starting LoadingActivity is logged and swallowed, so the view gets no
        // onError call.
        try {

            LoadingActivity.start(activity, model);

        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }


    /**
     * 加载所有已经安装的应用
     */
    public void loadApps() {

        // showLoading comes before loadAll so the view shows progress until onAppsLoaded or
        // onError arrives.
        this.view.showLoading();

        Promise<List<CacheModel>, Throwable, Void> promise = installer.loadAll();

        promise.then(ListResultConsumer.of(this.view))
                .onError(ErrorConsumer.of(this.view));
    }

    @Override
    public void installApp(AppInfoLite infoLite, AppManagerContract.InstallCallback callback) {

        // This empty model is shared by every stage of the chain; prepareInstall fills in its
        // userId and createModel reads it.
        final CacheModel model = new CacheModel();
        ThreadUtils.getTaskQueue().submit(InstallTask.of(this, infoLite, model, callback))
                .done(UserSpaceConsumer.of(this, infoLite, model))
                .then(InstallCompleteConsumer.of(this, infoLite, model, callback));

    }

    /**
     * 安装
     *
     * @param infoLite
     */
    void prepareInstall(AppInfoLite infoLite, CacheModel model, AppManagerContract.InstallCallback callback) {

        // A non-null info leads to the user-slot branch below; null falls through to a fresh
        // install through AppInstaller.
        InstalledAppInfo info = VirtualCore.a().c(infoLite.packageName, 0);
        if (info != null) {
            /**
             * 已经安装过该包名
             */
            int[] userIds = info.b();
            // The default userId is the array length, the slot after a contiguous 0..n-1 run; the
            // loop replaces it with the first gap. Example: [0,1,3] starts at 3, then j=2
            // mismatches so userId becomes 2; [0,1,2] keeps 3.
            model.setUserId(userIds.length);

            for (int j = 0; j < userIds.length; j++) {
                if (userIds[j] != j) {
                    model.setUserId(j);
                    break;
                }
            }

            /**
             * 未找到空间信息，创建一下
             */
            if (VirtualSpaceManager.getInstance().getSpace(model.getUserId()) == null) {
                // Space names are one-based: userId 2 yields "Space 3".
                String name = "Space " + (model.getUserId() + 1);

                if (VirtualSpaceManager.getInstance().createSpace(name, 2) == null) {
                    // Each failure path notifies the callback first and then throws, so run ends
                    // with an exception instead of returning normally.
                    if (callback != null) {
                        callback.onFailure(infoLite.packageName);
                    }
                    throw new IllegalStateException();
                }
            }

            if (!VirtualCore.a().a(model.getUserId(), infoLite.packageName)) {
                if (callback != null) {
                    callback.onFailure(infoLite.packageName);
                }
                throw new IllegalStateException();
            }
        } else {

            //安装
            final InstallResult res = installer.install(infoLite);
            // A null result is treated the same as a false res.a.
            if (res == null || !res.a) {
                if (callback != null) {
                    callback.onFailure(infoLite.packageName);
                }

                throw new IllegalStateException();
            }
        }
    }

    /**
     * 创建缓存模型
     *
     * @param infoLite
     * @param model
     * @param aVoid
     */
    void createModel(AppInfoLite infoLite, CacheModel model, Void aVoid) {
        // Combines the repository entry for the package with the userId chosen in prepareInstall.
        currentModel = new CacheModel(AppRepository.getInstance().findByPackage(infoLite.packageName), model.getUserId());
    }

    /**
     * Reports currentModel, not the passed model, to the view; the passed model only supplies the
     * userId.
     */
    void onInstallSuccess(AppInfoLite infoLite, CacheModel model, AppManagerContract.InstallCallback callback, Void aVoid) {
        //安装成功
        view.onAppInstalled(currentModel);

        // clearData is true only for userId 0.
        dispatchInstallFinish(currentModel, infoLite.packageName, (model.getUserId() == 0), callback);
    }

    /**
     * 完成安装
     *
     * @param model
     * @param pkgName
     * @param callback
     */
    private void dispatchInstallFinish(CacheModel model, String pkgName, boolean clearData, AppManagerContract.InstallCallback callback) {
        ThreadUtils.getTaskQueue().submit(CleanupTask.of(clearData, pkgName))
                .then(InstallFinishTask.of(this, model, callback, pkgName));

    }

    /**
     * Pads the call to at least 1500 ms from entry: if the clearData call takes 400 ms the thread
     * sleeps 1100 ms; at 1500 ms or more there is no sleep. An IOException is logged and the
     * padding still applies.
     */
    static void cleanUpAfterInstall(boolean clearData, String pkgName) {
        long startTime = System.currentTimeMillis();
        try {
            if (clearData) {
                VirtualCore.a().a(pkgName);
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
        }

        long offset = System.currentTimeMillis() - startTime;

        if (offset < 1500) {
            try {
                Thread.sleep(1500 - offset);
            } catch (InterruptedException e) {
                Logger.error(TAG, e);
            }
        }
    }


    /**
     * callback may be null, in which case only the view is told.
     */
    void onCleanupFinished(CacheModel model, AppManagerContract.InstallCallback callback, String pkgName, Void aVoid) {

        view.onAppCleaned(model);

        if (callback != null) {
            callback.onSuccess(pkgName);
        }

    }

    /**
     * The view is updated and the repository entry removed before installer.uninstall runs, so a
     * throw from the installer leaves both changes in place and is only logged.
     */
    @Override
    public void uninstallApp(CacheModel model) {
        try {
            //卸载


            this.view.onAppUninstalled(model);

            AppRepository.getInstance().remove(model.getPkg());
            installer.uninstall(model.getPkg(), model.getUserId());
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }

    }

    @Override
    public void onAppsChanged() {
        loadApps();
    }

    @Override
    public void createShortcut(final CacheModel model) {
        // Both shortcut methods pass a callback whose a(Bitmap) returns its input and whose
        // a(String) ignores its argument, returning the model name plus "+" for userId 0 or "++"
        // otherwise, e.g. "Maps+" or "Maps++".
        VirtualCore.b callback = new VirtualCore.b() {
            @Override
            public Bitmap a(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public String a(String s) {
                return model.getName() + (model.getUserId() == 0 ? "+" : "++");
            }
        };
        VirtualCore.a().a(model.getUserId(), model.getPkg(), callback);
    }

    @Override
    public void removeShortcut(final CacheModel model) {
        VirtualCore.b callback = new VirtualCore.b() {
            @Override
            public Bitmap a(Bitmap bitmap) {
                return bitmap;
            }

            @Override
            public String a(String s) {
                return model.getName() + (model.getUserId() == 0 ? "+" : "++");
            }
        };
        // Uses the same label rule as createShortcut, so both build identical strings for a given
        // model.
        VirtualCore.a().b(model.getUserId(), model.getPkg(), callback);
    }

}
