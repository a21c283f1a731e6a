/*
 * First stage of the install chain: the queued Runnable calls prepareInstall with the captured app
 * info, shared model and callback. prepareInstall fills in the model's userId that later stages
 * read, and its IllegalStateException on failure propagates out of run.
 */
package unnamed;

import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

import unnamed.AppManagerContract.InstallCallback;

final class InstallTask implements Runnable {
    private final AppManagerPresenterImpl presenter;
    private final AppInfoLite appInfo;
    private final CacheModel model;
    private final InstallCallback callback;

    private InstallTask(AppManagerPresenterImpl presenter, AppInfoLite appInfo, CacheModel model, InstallCallback callback) {
        this.presenter = presenter;
        this.appInfo = appInfo;
        this.model = model;
        this.callback = callback;
    }

    public static Runnable of(AppManagerPresenterImpl presenter, AppInfoLite appInfo, CacheModel model, InstallCallback callback) {
        return new InstallTask(presenter, appInfo, model, callback);
    }

    @Override
    public void run() {
        presenter.prepareInstall(appInfo, model, callback);
    }
}
