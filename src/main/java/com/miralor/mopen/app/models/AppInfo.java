/*
 * Holds one app entry for listing; its natural order compares index strings lexicographically, and
 * the empty default sorts before any non-empty index.
 */
package com.miralor.mopen.app.models;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable<AppInfo> {
    public boolean isCheck;
    public String index = "";
    public CharSequence name;
    public String path;
    public String packageName;
    public Drawable icon;
    public int bucketIndex;
    public int cloneCount;
    public boolean fastOpen;

    @Override
    public int compareTo(AppInfo another) {
        return this.index.compareTo(another.index);
    }
}
