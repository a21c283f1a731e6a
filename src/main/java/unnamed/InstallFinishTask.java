/*
 * Promise callback that keeps the presenter, cache model, install callback and package name from
 * when the cleanup step was queued. It hands them, with the step's result, to
 * AppManagerPresenterImpl.onCleanupFinished. The result is cast to Void, so anything but null
 * fails with a ClassCastException, which Promise routes to its error callback.
 */
package unnamed;

import com.miralor.mopen.app.models.CacheModel;

import unnamed.AppManagerContract.InstallCallback;

/**
 * Runs after CleanupTask and reports the finished install to the presenter.
 */
final class InstallFinishTask implements ResultConsumer {
    private final AppManagerPresenterImpl presenter;
    private final CacheModel model;
    private final InstallCallback callback;
    private final String packageName;

    private InstallFinishTask(AppManagerPresenterImpl presenter, CacheModel model, InstallCallback callback, String packageName) {
        this.presenter = presenter;
        this.model = model;
        this.callback = callback;
        this.packageName = packageName;
    }

    public static ResultConsumer of(AppManagerPresenterImpl presenter, CacheModel model, InstallCallback callback, String packageName) {
        return new InstallFinishTask(presenter, model, callback, packageName);
    }

    @Override
    public void accept(Object param) {
        presenter.onCleanupFinished(model, callback, packageName, (Void) param);
    }
}
