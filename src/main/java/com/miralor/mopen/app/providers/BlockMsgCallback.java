/*
 * Answers binder calls coming back from the hosted-app layer, using the launcher's current item
 * list as the source of truth. BlockMsgProvider creates one instance per provider and hands it out
 * as its "host" binder. isBlockApp looks up the item for a package and user, returns its block
 * mode and may bump its notification counter through the shared BlockMsgProvider.blockStore.
 * Package changes are passed on to AppRepository and the launcher listener on the main thread.
 * App-open events become local broadcasts only while NoxApp.isLoadingShown is set.
 */
package com.miralor.mopen.app.providers;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.CacheModel;

import java.util.ArrayList;
import java.util.List;

import noxapp.IHostCallbackListener;

import unnamed.Logger;
import unnamed.SettingsStore;
import unnamed.ThreadUtils;
import unnamed.AppRepository;

public class BlockMsgCallback extends IHostCallbackListener.Stub {
    final BlockMsgProvider owner;

    BlockMsgCallback(BlockMsgProvider owner) {
        this.owner = owner;
    }

    @Override
    public int isBlockApp(String pkg, int userId, int mode) {
        Logger.log("isBlockApp", "pkg=" + pkg + ",userId=" + userId + ",mode=" + mode);
        if (HomeActivity.launcherAdapter == null || HomeActivity.launcherAdapter.getItems() == null) {
            return 0;
        }
        // Iterates a copy so changes to the adapter's list during the loop cannot break iteration.
        List<CacheModel> cacheModelList = new ArrayList<>(HomeActivity.launcherAdapter.getItems());
        for (CacheModel cacheModel : cacheModelList) {
            // Items with a tracking link never match, and neither do items whose package or user
            // differs. The first matching item decides the answer.
            if (cacheModel.getTracking_link() != null || !TextUtils.equals(pkg, cacheModel.getPkg()) || userId != cacheModel.getUserId()) {
                continue;
            }
            // Only mode 0 counts a notification, and only when the item is not BLOCK_ALL. For
            // example, with a count of 3 and a different mode, the count becomes 4 and blockStore
            // is told about the change.
            if (BlockMsgProvider.blockStore != null && mode == 0 && cacheModel.getBlockMode() != SettingsStore.BLOCK_ALL) {
                cacheModel.setNotifyCount(cacheModel.getNotifyCount() + 1);
                BlockMsgProvider.blockStore.onModelChanged(cacheModel);
            }
            return cacheModel.getBlockMode();
        }
        // 0 is also what callers get when the adapter or its items are null.
        return 0;
    }

    @Override
    public void onAppOpened(final String pkg, final int uid) {
        Logger.log("callActivityOnResume", "onAppOpened");
        if (NoxApp.isLoadingShown) {
            Intent intent = new Intent("com.miralor.mopen.appopen");
            intent.putExtra("pkg", pkg);
            intent.putExtra("uid", uid);
            LocalBroadcastManager.getInstance(owner.getContext()).sendBroadcast(intent);
        }
    }


    @Override
    public void onRequestInstall(String path) {
    }

    @Override
    public void onRequestUninstall(String pkg) {
    }

    @Override
    public void pkgChanged(int type, String pkg) {
        // The type argument is ignored. postAtFrontOfQueue runs the refresh ahead of other pending
        // main-thread messages.
        ThreadUtils.getMainHandler().postAtFrontOfQueue(() -> onPackageChanged(pkg));
    }

    public static void onPackageChanged(String pkg) {
        AppRepository.getInstance().onPackageChanged(pkg);

        if (HomeActivity.launcherListener != null) {
            HomeActivity.launcherListener.onAppsChanged();
        }
    }

    @Override
    public boolean isAdPkg(String pkg) {
        // Builds a new list on every call, so each check rescans the launcher items or the disk
        // cache.
        return BlockMsgProvider.getTrackedPackages().contains(pkg);
    }
}
