/*
 * Serializable record of one app instance for one user: package, user id, display name and icon,
 * plus notification count, block mode, links and a checked flag. It can be filled from an
 * InstalledAppInfo, which loads the label and icon through the PackageManager. It can also be
 * copied for another user id, or built empty and filled through setters that each return this for
 * chaining. The icon is transient, so it does not survive Java serialization.
 */
package com.miralor.mopen.app.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.lody.virtual.remote.InstalledAppInfo;

import java.io.Serializable;

public class CacheModel implements Serializable {
    /**
     * A fixed id keeps earlier serialized instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 7247714666080613254L;
    private String name;
    private String reName;// 重命名
    private String pkg;
    private int userId;
    private int notifyCount;
    private int blockMode;
    /**
     * After deserialization this is null until setIcon is called again.
     */
    private transient Drawable icon;
    private String tracking_link;
    private String icon_link;
    private boolean checked;

    public CacheModel(Context context, InstalledAppInfo app, int userId) {
        this.userId = userId;
        pkg = app.packageName;
        // Requires the app to list at least one installed user; the ApplicationInfo of the first
        // one supplies the label and icon.
        loadData(
                context,
                app.getApplicationInfo(app.getInstalledUsers()[0]));
    }

    /**
     * Copies only package, name and the same icon object; reName, counts, block mode, links and
     * checked keep their defaults.
     */
    public CacheModel(CacheModel model, int userId) {
        this.pkg = model.getPkg();
        this.userId = userId;
        this.name = model.getName();
        this.icon = model.getIcon();
    }

    public CacheModel() {
    }

    private void loadData(Context context, ApplicationInfo info) {
        // A null ApplicationInfo leaves name and icon null.
        if (info != null) {
            PackageManager pm = context.getPackageManager();
            // A failure is printed and swallowed: if loading the label throws, the icon is never
            // loaded; if loading the icon throws, the name is already set.
            try {
                CharSequence applicationName = info.loadLabel(pm);
                if (applicationName != null) {
                    this.name = applicationName.toString();
                }
                icon = info.loadIcon(pm);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns this, so calls can be chained on one instance.
     */
    public CacheModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getReName() {
        return reName;
    }

    public CacheModel setReName(String reName) {
        this.reName = reName;
        return this;
    }

    public String getPkg() {
        return pkg;
    }

    public CacheModel setPkg(String pkg) {
        this.pkg = pkg;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public CacheModel setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    public CacheModel setNotifyCount(int notifyCount) {
        this.notifyCount = notifyCount;
        return this;
    }

    public int getBlockMode() {
        return blockMode;
    }

    public CacheModel setBlockMode(int blockMode) {
        this.blockMode = blockMode;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CacheModel setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public String getTracking_link() {
        return tracking_link;
    }

    public CacheModel setTracking_link(String tracking_link) {
        this.tracking_link = tracking_link;
        return this;
    }

    public String getIcon_link() {
        return icon_link;
    }

    public CacheModel setIcon_link(String icon_link) {
        this.icon_link = icon_link;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }

    public CacheModel setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }
}
