/*
 * Copies the phone's installed Google service packages into the virtual engine and reports
 * progress per package. presentPackages narrows the fixed three-name list to the packages the
 * phone has, keeping list order, and both isAvailable and connect work only on that narrowed list.
 * connect installs a package from its phone APK path when VirtualCore's d returns false for it.
 * For any user other than 0, connect then also calls the engine's a with that user and package.
 * The last progress report always has cur equal to max.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.NoxApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Puts the phone's Google service packages into the virtual space, so that the clones can use
 * them.
 */
public class GmsHelper {
    private static final String TAG = GmsHelper.class.getSimpleName();
    /**
     * Exact package names; isGmsPackage matches only these three, with no prefix matching.
     */
    private static final List<String> GMS_PACKAGES = Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending");

    public interface ProgressListener {
        void onProgress(int cur, int max);
    }

    public static boolean isGmsPackage(String pkg) {
        return GMS_PACKAGES.contains(pkg);
    }

    private static List<String> presentPackages() {
        List<String> present = new ArrayList<>();
        for (String pkg : GMS_PACKAGES) {
            if (DeviceUtils.isPackageInstalled(NoxApp.getApp(), pkg)) {
                present.add(pkg);
            }
        }
        return present;
    }

    /**
     * Whether every Google service package of the phone is in the virtual space.
     */
    public static boolean isAvailable() {
        // A phone with none of these packages gives an empty list here, so the result is true.
        for (String pkg : presentPackages()) {
            if (!VirtualCore.get().d(pkg)) {
                return false;
            }
        }
        return true;
    }

    public static void initGms(int userId, ProgressListener listener) {
        connect(userId, listener);
    }

    /**
     * Installs the phone's Google service packages for userId, reporting each one; the last report
     * has cur == max, also when the phone has none.
     */
    public static void connect(int userId, ProgressListener listener) {
        List<String> packages = presentPackages();
        PackageManager pm = NoxApp.getApp().getPackageManager();
        for (int i = 0; i < packages.size(); i++) {
            String pkg = packages.get(i);
            try {
                if (!VirtualCore.get().d(pkg)) {
                    VirtualCore.get().installPackage(pm.getApplicationInfo(pkg, 0).sourceDir);
                }
                if (userId != 0) {
                    VirtualCore.get().a(userId, pkg);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(TAG, e);
            }
            // Reported even after a failed lookup, so with two present packages the listener
            // always sees (1, 2) then (2, 2).
            report(listener, i + 1, packages.size());
        }
        // Without this, a phone with none of the packages would never reach the listener; it gets
        // (0, 0) instead.
        if (packages.isEmpty()) {
            report(listener, 0, 0);
        }
    }

    private static void report(ProgressListener listener, int cur, int max) {
        if (listener != null) {
            listener.onProgress(cur, max);
        }
    }
}
