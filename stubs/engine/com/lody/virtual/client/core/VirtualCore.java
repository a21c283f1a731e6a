// Stand-in for the virtual-app engine, which cannot be had here. It keeps its own record of the
// cloned packages and the users each is installed for (persisted in the app's files), takes the
// apps' facts from the phone's PackageManager, runs a clone by starting the package's own launch
// intent and makes launcher shortcuts through ShortcutManager. Members keep the names the app
// calls them by.
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import noxapp.IHostCallbackListener;
import unnamed.AppLifecycleCallbacks;
import unnamed.TaskDescriptionDelegate;

public final class VirtualCore {
    private static final String TAG = "VirtualCore";
    private static final VirtualCore core = new VirtualCore();

    private Context context;
    private Map<String, InstalledAppInfo> apps;
    private TaskDescriptionDelegate taskDescriptionDelegate;
    private AppLifecycleCallbacks appLifecycleCallbacks;

    /**
     * Labels and icons the host gives its launcher shortcuts.
     */
    public interface b {
        Bitmap a(Bitmap icon);

        String a(String label);
    }

    public static VirtualCore get() {
        return core;
    }

    public static VirtualCore a() {
        return core;
    }

    public synchronized void startup(Context context) {
        // Only keeps the application context and forgets the loaded record, so the next call
        // re-reads the file. The real engine's startup also sets up its hooks and processes; none
        // of that happens in this stub.
        this.context = context.getApplicationContext();
        apps = null;
    }

    public Context getContext() {
        return context;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        taskDescriptionDelegate = delegate;
    }

    public TaskDescriptionDelegate getTaskDescriptionDelegate() {
        return taskDescriptionDelegate;
    }

    public void setAppLifecycleCallbacks(AppLifecycleCallbacks callbacks) {
        appLifecycleCallbacks = callbacks;
    }

    public AppLifecycleCallbacks getAppLifecycleCallbacks() {
        return appLifecycleCallbacks;
    }

    /**
     * Waits until the engine is ready: its record of clones is read.
     */
    public synchronized void m() {
        if (apps == null) {
            apps = new LinkedHashMap<>();
            File file = recordFile();
            if (file.exists()) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] parts = line.split("\t");
                        String[] userParts = parts[2].split(",");
                        int[] users = new int[userParts.length];
                        for (int i = 0; i < users.length; i++) {
                            users[i] = Integer.parseInt(userParts[i]);
                        }
                        apps.put(parts[0], new InstalledAppInfo(parts[0], parts[1], users));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "reading " + file, e);
                }
            }
        }
    }

    private File recordFile() {
        return new File(context.getFilesDir(), "virtual/apps.list");
    }

    private void save() {
        File file = recordFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            for (InstalledAppInfo app : apps.values()) {
                StringBuilder users = new StringBuilder();
                for (int user : app.getInstalledUsers()) {
                    users.append(users.length() == 0 ? "" : ",").append(user);
                }
                writer.write(app.packageName + "\t" + app.apkPath + "\t" + users + "\n");
            }
        } catch (IOException e) {
            Log.e(TAG, "writing " + file, e);
        }
    }

    /**
     * The clone of pkg, or null when it is not in the virtual space.
     */
    public synchronized InstalledAppInfo c(String pkg, int flags) {
        m();
        return apps.get(pkg);
    }

    /**
     * Whether pkg is cloned for any user.
     */
    public boolean d(String pkg) {
        return c(pkg, 0) != null;
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        m();
        return new ArrayList<>(apps.values());
    }

    /**
     * Clones the package of apkPath for user 0; the package is found among the phone's packages by
     * its apk, else read from the apk file.
     */
    public synchronized InstallResult installPackage(String apkPath) {
        m();
        PackageManager pm = context.getPackageManager();
        String pkg = null;
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && apkPath.equals(info.applicationInfo.sourceDir)) {
                pkg = info.packageName;
            }
        }
        if (pkg == null) {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
            if (archive == null) {
                return new InstallResult(false, null, "not a package: " + apkPath);
            }
            pkg = archive.packageName;
        }
        InstalledAppInfo old = apps.get(pkg);
        apps.put(pkg, new InstalledAppInfo(pkg, apkPath, old == null ? new int[]{0} : old.getInstalledUsers()));
        save();
        return new InstallResult(true, pkg, null);
    }

    /**
     * Installs an already cloned package for one more user.
     */
    public synchronized boolean a(int userId, String pkg) {
        InstalledAppInfo app = c(pkg, 0);
        if (app == null) {
            return false;
        }
        if (isInstalledFor(app, userId)) {
            return false;
        }
        int[] users = app.getInstalledUsers();
        int[] more = new int[users.length + 1];
        System.arraycopy(users, 0, more, 0, users.length);
        more[users.length] = userId;
        apps.put(pkg, new InstalledAppInfo(pkg, app.apkPath, more));
        save();
        return true;
    }

    /**
     * Gives a newly cloned package a fresh, empty data directory in the virtual space.
     */
    public void a(String pkg) throws IOException {
        File dir = dataDir(pkg);
        deleteTree(dir);
        if (!dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    private File dataDir(String pkg) {
        return new File(context.getFilesDir(), "virtual/data/" + pkg);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Removes the clone of one user; the last user's removal drops the package and its data.
     */
    public synchronized boolean uninstallPackageAsUser(String pkg, int userId) {
        InstalledAppInfo app = c(pkg, 0);
        if (app == null) {
            return false;
        }
        List<Integer> left = new ArrayList<>();
        for (int user : app.getInstalledUsers()) {
            if (user != userId) {
                left.add(user);
            }
        }
        if (left.isEmpty()) {
            apps.remove(pkg);
            deleteTree(dataDir(pkg));
        } else {
            int[] users = new int[left.size()];
            for (int i = 0; i < users.length; i++) {
                users[i] = left.get(i);
            }
            apps.put(pkg, new InstalledAppInfo(pkg, app.apkPath, users));
        }
        save();
        return true;
    }

    /**
     * The intent that starts the clone of pkg for userId, or null when it is not installed for
     * that user or has no launcher activity.
     */
    public Intent getLaunchIntent(String pkg, int userId) {
        InstalledAppInfo app = c(pkg, 0);
        if (app == null || !isInstalledFor(app, userId)) {
            return null;
        }
        // Resolved through the phone's PackageManager, so a clone whose package is not installed
        // on the phone gets null here. The engine instead resolves the launch activity from its
        // own package record.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        return intent == null ? null : intent.setPackage(pkg);
    }

    public Intent b(String pkg, int userId) {
        return getLaunchIntent(pkg, userId);
    }

    private static boolean isInstalledFor(InstalledAppInfo app, int userId) {
        for (int user : app.getInstalledUsers()) {
            if (user == userId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pins a launcher shortcut that opens the clone through the host's ShortcutHandleActivity.
     */
    public boolean a(int userId, String pkg, b callback) {
        Intent launch = getLaunchIntent(pkg, userId);
        if (launch == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String label = callback.a(String.valueOf(info.loadLabel(pm)));
        Bitmap icon = callback.a(toBitmap(info.loadIcon(pm)));
        launch.putExtra("nox_name", label);
        Intent shortcut = new Intent(Intent.ACTION_VIEW)
                .setClassName(context.getPackageName(), context.getPackageName() + ".activitys.ShortcutHandleActivity")
                .putExtra("_VA_|_uri_", launch.toUri(0))
                .putExtra("_VA_|_user_id_", userId);
        String id = pkg + "@" + userId;
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        // A shortcut removed before is disabled, not gone: enable it again before pinning it.
        manager.enableShortcuts(Collections.singletonList(id));
        return manager.requestPinShortcut(new ShortcutInfo.Builder(context, id)
                .setShortLabel(label)
                .setIcon(Icon.createWithBitmap(icon))
                .setIntent(shortcut)
                .build(), null);
    }

    /**
     * Removes the clone's launcher shortcut; a pinned shortcut can only be disabled.
     */
    public boolean b(int userId, String pkg, b callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        context.getSystemService(ShortcutManager.class)
                .disableShortcuts(Collections.singletonList(pkg + "@" + userId), callback.a(pkg));
        return true;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The host's callbacks, asked from its provider as the engine does; null when unreachable.
     */
    public IHostCallbackListener getHost() {
        Bundle result = context.getContentResolver().call(
                Uri.parse("content://" + context.getPackageName() + ".blockmsg"), "host", null, null);
        return result == null ? null : IHostCallbackListener.Stub.asInterface(result.getBinder("_Nbinder_"));
    }

    /**
     * Tells the host that a clone's app has come up.
     */
    public void notifyAppOpened(String pkg, int userId) {
        IHostCallbackListener host = getHost();
        try {
            if (host != null) {
                host.onAppOpened(pkg, userId);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "onAppOpened", e);
        }
    }
}
