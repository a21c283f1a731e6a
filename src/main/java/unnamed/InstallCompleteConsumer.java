/*
 * Final handler in the install chain set up by AppManagerPresenterImpl.installApp: it carries that
 * install's app info, model and callback and passes them, with the promise value cast to Void, to
 * onInstallSuccess. That call reports the model built by createModel to the view and queues the
 * cleanup step.
 */
package unnamed;

import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

import unnamed.AppManagerContract.InstallCallback;

final class InstallCompleteConsumer implements ResultConsumer {
    private final AppManagerPresenterImpl presenter;
    private final AppInfoLite appInfo;
    private final CacheModel model;
    private final InstallCallback callback;

    private InstallCompleteConsumer(AppManagerPresenterImpl presenter, AppInfoLite appInfo, CacheModel model, InstallCallback callback) {
        this.presenter = presenter;
        this.appInfo = appInfo;
        this.model = model;
        this.callback = callback;
    }

    public static ResultConsumer of(AppManagerPresenterImpl presenter, AppInfoLite appInfo, CacheModel model, InstallCallback callback) {
        return new InstallCompleteConsumer(presenter, appInfo, model, callback);
    }

    @Override
    public void accept(Object param) {
        presenter.onInstallSuccess(appInfo, model, callback, (Void) param);
    }
}
