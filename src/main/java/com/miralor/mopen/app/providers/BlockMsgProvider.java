/*
 * Acts as a content provider whose only real entry point is call. For method "host" it returns a
 * Bundle holding the BlockMsgCallback binder, so another process can obtain the callback
 * interface. The query, insert, update, delete and getType methods do nothing. The static
 * blockStore is shared with the callback, which uses it to report changed notification counts.
 * getTrackedPackages lists the packages of items that have a tracking link, for the callback's
 * isAdPkg.
 */
package com.miralor.mopen.app.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.BundleCompat;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.CacheModel;

import java.util.ArrayList;
import java.util.List;

import noxapp.IHostCallbackListener;

import unnamed.CacheCallback;
import unnamed.DiskCache;

public class BlockMsgProvider extends ContentProvider {
    /**
     * Stays null until assigned from outside. While null, isBlockApp still returns block modes but
     * counts no notifications.
     */
    public static CacheCallback blockStore = null;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = null;
        // Any other method name yields null rather than an empty Bundle.
        if ("host".equals(method)) {
            result = new Bundle();
            // The receiving side must read the binder back under the same "_Nbinder_" key.
            BundleCompat.putBinder(result, "_Nbinder_", hostBinder);
        }
        return result;
    }

    /**
     * Created once per provider instance, so every "host" call returns the same binder object.
     */
    public IHostCallbackListener.Stub hostBinder = new BlockMsgCallback(this);

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static List<String> getTrackedPackages() {
        List<String> ret = new ArrayList<>();
        try {
            // The launcher adapter is used when it has items. Otherwise the list falls back to the
            // "apps" object in DiskCache.
            if (HomeActivity.launcherAdapter != null && HomeActivity.launcherAdapter.getItems().size() > 0) {
                for (CacheModel cacheModel : new ArrayList<>(HomeActivity.launcherAdapter.getItems())) {
                    if (cacheModel.getTracking_link() != null) {
                        ret.add(cacheModel.getPkg());
                    }
                }
            } else {
                // Unchecked cast: if the stored object has another type, the resulting exception
                // is caught below.
                List<CacheModel> cacheModelList = (List<CacheModel>) DiskCache.getInstance(NoxApp.getApp()).getObject("apps");
                if (cacheModelList != null && cacheModelList.size() > 0) {
                    for (CacheModel cacheModel : cacheModelList) {
                        if (cacheModel.getTracking_link() != null) {
                            ret.add(cacheModel.getPkg());
                        }
                    }

                }
            }
        } catch (Exception e) {
            // On any failure, the packages collected up to that point are still returned.
            e.printStackTrace();
        }
        return ret;
    }

}
