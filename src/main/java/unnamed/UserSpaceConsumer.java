/*
 * Second stage of the install chain, attached with done after InstallTask: it passes the captured
 * app info and the model whose userId prepareInstall set to createModel, which stores the built
 * model in the presenter's currentModel for onInstallSuccess.
 */
package unnamed;

import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

final class UserSpaceConsumer implements ResultConsumer {
    private final AppManagerPresenterImpl presenter;
    private final AppInfoLite appInfo;
    private final CacheModel model;

    private UserSpaceConsumer(AppManagerPresenterImpl presenter, AppInfoLite appInfo, CacheModel model) {
        this.presenter = presenter;
        this.appInfo = appInfo;
        this.model = model;
    }

    public static ResultConsumer of(AppManagerPresenterImpl presenter, AppInfoLite appInfo, CacheModel model) {
        return new UserSpaceConsumer(presenter, appInfo, model);
    }

    @Override
    public void accept(Object param) {
        presenter.createModel(appInfo, model, (Void) param);
    }
}
