/*
 * Declares the two sides of the app manager screen plus an install result callback: the presenter
 * takes user actions (install, launch, uninstall, shortcuts, reload) and the view receives loading
 * state, the loaded list, per-app results and errors.
 */
package unnamed;

import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

import java.util.List;

public class AppManagerContract {
    public interface AppManagerPresenter extends BasePresenter {

        /**
         * 新增安装的app
         *
         * @param infoLite
         */
        public void installApp(AppInfoLite infoLite, InstallCallback callback);

        /**
         * 启动app
         *
         * @param model
         */
        public void launchApp(CacheModel model);

        /**
         * 删除已经安装的app
         *
         * @param model
         */
        public void uninstallApp(CacheModel model);

        public void createShortcut(CacheModel model);

        public void removeShortcut(CacheModel model);

        /**
         * The engine's packages changed: reload the apps
         */
        public void onAppsChanged();
    }

    public interface AppManagerView extends ActivityCallback<AppManagerPresenter> {

        public void showLoading();

        /**
         * 显示应用程序信息
         *
         * @param cacheModelList
         */
        void onAppsLoaded(List<CacheModel> cacheModelList);

        /**
         * 安装回调
         *
         * @param model
         */
        void onAppInstalled(CacheModel model);

        /**
         * 卸载回调
         *
         * @param model
         */
        void onAppUninstalled(CacheModel model);

        /**
         * Called by the presenter once the post-install cleanup step has run for the installed
         * model.
         */
        void onAppCleaned(CacheModel model);

        void onError(Throwable throwable);

    }

    /**
     * Reports the outcome of installApp keyed by package name; onFailure is called just before the
     * install task throws, onSuccess only after the cleanup stage.
     */
    public interface InstallCallback {
        void onSuccess(String pkgName);

        void onFailure(String pkgName);
    }
}
