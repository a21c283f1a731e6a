/*
 * Builds the sectioned list of the phone's apps. The view is inflated and wired to the hosting
 * ListAppActivity and to the scroll view. The apps are then loaded in a task on the task queue,
 * and the result goes to the adapter and then to the activity. setScrollView and
 * setOnItemClickListener must be called before the view is created, because onCreateView reads
 * both. getAppInfo needs onCreateView to have run, because the adapter is made there.
 */
package com.miralor.mopen.app.alphabetic;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.activitys.ListAppActivity;
import com.miralor.mopen.app.alphabetic.widget.PinnedHeaderListView;
import com.miralor.mopen.app.common.widgets.CloneScrollView;
import com.miralor.mopen.app.models.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AlphabeticAppListAdapter;
import unnamed.AppInstaller;
import unnamed.ResultConsumer;
import unnamed.ThreadUtils;

/**
 * The phone's apps in alphabetic sections, for ListAppActivity to pick the apps to clone.
 */
public class AppListFragment extends Fragment {
    private CloneScrollView scrollView;
    private AdapterView.OnItemClickListener itemClickListener;
    private AlphabeticAppListAdapter adapter;

    public void setScrollView(CloneScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public AppInfo getAppInfo(int position) {
        return adapter.getAppInfo(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means only ListAppActivity can host this fragment.
        final ListAppActivity activity = (ListAppActivity) getActivity();
        PinnedHeaderListView listView = (PinnedHeaderListView) inflater.inflate(R.layout.fragment_app_list, container, false);
        adapter = new AlphabeticAppListAdapter(activity);
        // The current section's letter stays pinned at the top of the list.
        adapter.setSectionEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        activity.listView = listView;
        // Uses the scroll view given through setScrollView; without it, this call fails.
        scrollView.setListView(listView);

        // Only the application context is captured by the task, not the activity.
        final Context context = activity.getApplicationContext();
        ThreadUtils.getTaskQueue().submit(new Callable<List<AppInfo>>() {
            @Override
            public List<AppInfo> call() {
                return loadApps(context);
            }
        }).then(new ResultConsumer() {
            @SuppressWarnings("unchecked")
            @Override
            public void accept(Object result) {
                // The load can finish after the fragment is detached. The result is then dropped
                // rather than handed to an adapter and activity that are gone.
                if (isAdded()) {
                    List<AppInfo> apps = (List<AppInfo>) result;
                    // Sorted into sections first, so the activity's letter lookup sees list order.
                    adapter.setApps(0, apps);
                    activity.setAppList(apps);
                }
            }
        });
        return listView;
    }

    /**
     * The phone's own (non-system) apps but this one, with how many clones each has.
     */
    private static List<AppInfo> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo pkg : pm.getInstalledPackages(0)) {
            // Both system packages and this app's own package are skipped.
            if (AppInstaller.isSystemPackage(pkg) || pkg.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = pkg.packageName;
            info.name = pkg.applicationInfo.loadLabel(pm).toString();
            info.icon = pkg.applicationInfo.loadIcon(pm);
            info.path = pkg.applicationInfo.sourceDir;
            // Every listed app is marked fastOpen.
            info.fastOpen = true;
            InstalledAppInfo clone = VirtualCore.get().c(pkg.packageName, 0);
            // When the call returns null, the count is 0. Otherwise it is the number of users in
            // getInstalledUsers(), so two users give a cloneCount of 2.
            info.cloneCount = clone == null ? 0 : clone.getInstalledUsers().length;
            apps.add(info);
        }
        return apps;
    }
}
