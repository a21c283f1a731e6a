/*
 * Carries the three values a clone install needs, all set by the constructor. AppInstaller.install
 * reads only path from them.
 */
package com.miralor.mopen.app.models;

/**
 * What installing a clone needs: the package, its apk path and whether it may run from the
 * phone's own apk.
 */
public class AppInfoLite {
    public String packageName;
    public String path;
    public boolean fastOpen;

    public AppInfoLite(String packageName, String path, boolean fastOpen) {
        this.packageName = packageName;
        this.path = path;
        this.fastOpen = fastOpen;
    }
}
