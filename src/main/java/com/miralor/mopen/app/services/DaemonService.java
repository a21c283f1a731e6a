/*
 * Runs a sticky background service only when this app is not an enabled notification listener. The
 * check reads the secure setting of enabled listeners. On creation, the service makes itself
 * foreground with notification id 1001. It then starts InnerService, which posts a notification
 * with the same id, calls stopForeground(true) and stops itself. Both services build that
 * notification with buildNotification. Its content intent opens the notification-listener settings
 * screen, or targets InnerService on API levels below 18.
 */
package com.miralor.mopen.app.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.lody.virtual.client.core.VirtualCore;
import com.miralor.mopen.app.R;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Called from onCreate, so foreground is requested once per service instance, not on every
        // start command.
        InnerService.startAsForeground(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void ensureStarted(Context context) {
        // No start happens once any listener component of this package is enabled.
        if (!isNotificationListenerEnabled(context)) {
            Intent intent = new Intent(context, DaemonService.class);
            context.startService(intent);
        }
    }

    public static boolean isNotificationListenerEnabled(Context context) {
        String packageName = context.getPackageName();
        // The setting holds flattened component names separated by colons. It may be null or
        // empty, in which case the method returns false.
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName.unflattenFromString(name);
                if (cn != null) {
                    // Any enabled component from this package counts, whatever its class name.
                    if (TextUtils.equals(packageName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static final class InnerService extends Service {

        public static void startAsForeground(Service service) {
            // InnerService must use the same id 1001, since its stopForeground(true) removes the
            // notification posted under that id.
            service.startForeground(1001, buildNotification(service));
            service.startService(new Intent(service, InnerService.class));
        }


        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Posts under id 1001, then removes that notification, stops itself and asks not to be
            // restarted.
            startForeground(1001, buildNotification(getApplicationContext()));
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        private static Notification buildNotification(Context context) {
            Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(context.getResources().getString(R.string.notify_receive_quickly))
                    .setContentText(context.getResources().getString(R.string.notify_enable_removed));
            // Below API 18 the tap target is a PendingIntent for InnerService, built on
            // VirtualCore's context. From API 18 on, it opens the notification-listener settings
            // in a new task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent fakeIntent = new Intent(VirtualCore.get().getContext(), InnerService.class);
                PendingIntent pendingIntent = PendingIntent.getService(VirtualCore.get().getContext(), 0, fakeIntent, 0);
                builder.setContentIntent(pendingIntent);
            } else {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
            }
            return builder.getNotification();
        }

    }
}
