/*
 * Caches one CacheModel per package in a map guarded by the instance lock. findByPackage fills the
 * map on a miss, and remove or onPackageChanged drop the entry so that the next find builds it
 * again.
 */
package unnamed;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.models.CacheModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Label and icon of each package, looked up once: from its clone when it has one, else from the
 * phone.
 */
public class AppRepository {
    private static final AppRepository instance = new AppRepository();
    private final Map<String, CacheModel> models = new HashMap<>();

    public static AppRepository getInstance() {
        return instance;
    }

    public synchronized CacheModel findByPackage(String pkg) {
        CacheModel model = models.get(pkg);
        if (model == null) {
            InstalledAppInfo info = VirtualCore.get().c(pkg, 0);
            // A non-null result is built for the first user in getInstalledUsers. A null result
            // falls back to DeviceUtils.
            model = info != null ? new CacheModel(NoxApp.getApp(), info, info.getInstalledUsers()[0])
                    : DeviceUtils.getAppInfoModel(pkg);
            models.put(pkg, model);
        }
        return model;
    }

    public synchronized void remove(String pkg) {
        models.remove(pkg);
    }

    /**
     * The package changed in the engine: its facts are looked up again on the next find.
     */
    public void onPackageChanged(String pkg) {
        remove(pkg);
    }
}
