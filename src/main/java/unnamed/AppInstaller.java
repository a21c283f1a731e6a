/*
 * Wraps the virtual engine's install, uninstall and app queries, and builds the Home list. loadAll
 * submits loadModels to the task queue. loadModels merges the clones in the engine with the list
 * saved in DiskCache under "apps", so the saved order and fields take precedence and clones that
 * are not yet saved come last.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;
import com.miralor.mopen.app.models.AppInfoLite;
import com.miralor.mopen.app.models.CacheModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Installs, removes and lists the clones in the virtual engine.
 */
public class AppInstaller {
    private final Context context;

    public AppInstaller(Context context) {
        this.context = context;
    }

    public static boolean isSystemPackage(PackageInfo info) {
        // A package without applicationInfo counts as non-system.
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public InstallResult install(AppInfoLite info) {
        // Only the apk path is passed on; packageName and fastOpen are not read here.
        return VirtualCore.get().installPackage(info.path);
    }

    public void uninstall(String pkg, int userId) {
        VirtualCore.get().uninstallPackageAsUser(pkg, userId);
    }

    /**
     * Loads the Home list off the main thread: one model per clone and user, in the order, names
     * and modes saved under "apps" (store entries included), then the clones not saved yet.
     */
    public Promise<List<CacheModel>, Throwable, Void> loadAll() {
        return ThreadUtils.getTaskQueue().submit(new Callable<List<CacheModel>>() {
            @Override
            public List<CacheModel> call() {
                return loadModels();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private List<CacheModel> loadModels() {
        List<CacheModel> installed = new ArrayList<>();
        for (InstalledAppInfo app : VirtualCore.get().getInstalledApps(0)) {
            // Google's services are in the space for the clones' use, not shown as clones.
            if (GmsHelper.isGmsPackage(app.packageName)) {
                continue;
            }
            // Makes one model per user the app is installed for, so an app with users 0 and 1
            // gives two models.
            for (int userId : app.getInstalledUsers()) {
                installed.add(new CacheModel(context, app, userId));
            }
        }
        ArrayList<CacheModel> models = new ArrayList<>();
        // A missing or unreadable file gives null, and the result is then just the installed
        // clones in engine order.
        List<CacheModel> saved = (List<CacheModel>) DiskCache.getInstance(context).getObject("apps");
        if (saved != null) {
            for (CacheModel model : saved) {
                // Entries with a tracking link are kept as saved, without being matched against
                // the engine.
                if (model.getTracking_link() != null) {
                    models.add(model);
                    continue;
                }
                for (Iterator<CacheModel> it = installed.iterator(); it.hasNext(); ) {
                    CacheModel fresh = it.next();
                    // Matches on package and user. The saved model keeps its fields but takes the
                    // fresh icon, and removing the match stops it being added again at the end. A
                    // saved clone with no match is dropped. For example, saved [B/0, A/0] with
                    // installed [A/0, C/0, B/0] gives [B/0, A/0, C/0].
                    if (fresh.getPkg().equals(model.getPkg()) && fresh.getUserId() == model.getUserId()) {
                        models.add(model.setIcon(fresh.getIcon()));
                        it.remove();
                        break;
                    }
                }
            }
        }
        models.addAll(installed);
        return models;
    }
}
