// Stand-in for the virtual-app engine (not available here): the outcome of installing a package.
package com.lody.virtual.remote;

public class InstallResult {
    /** True when the package was installed. */
    public boolean a;
    public String packageName;
    public String error;

    public InstallResult(boolean success, String packageName, String error) {
        this.a = success;
        this.packageName = packageName;
        this.error = error;
    }
}
