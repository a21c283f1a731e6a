// Stand-in for the virtual-app engine (not available here): a package cloned into the virtual
// space and the users it is installed for.
package com.lody.virtual.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lody.virtual.client.core.VirtualCore;

import java.util.Arrays;

public class InstalledAppInfo {
    public String packageName;
    public String apkPath;
    private int[] users;

    public InstalledAppInfo(String packageName, String apkPath, int[] users) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.users = users.clone();
        Arrays.sort(this.users);
    }

    /** The users the package is installed for, in ascending order. */
    public int[] getInstalledUsers() {
        return users.clone();
    }

    public int[] b() {
        return getInstalledUsers();
    }

    /** The package's facts, taken from the phone's PackageManager; null once it is gone there. */
    public ApplicationInfo getApplicationInfo(int userId) {
        try {
            // Ignores userId and reads the phone's PackageManager; the engine's class asks its own
            // package manager for that user.
            return VirtualCore.get().getContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
