// Stand-in for the virtual-app engine (not available here): the clones' notifications, which the
// engine posts tagged "<package>@<user>".
package com.lody.virtual.client.ipc;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.lody.virtual.client.core.VirtualCore;

public class VNotificationManager {
    private static final VNotificationManager instance = new VNotificationManager();

    public static VNotificationManager get() {
        return instance;
    }

    public void cancelAllNotification(String pkg, int userId) {
        NotificationManager manager = (NotificationManager) VirtualCore.get().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String tag = pkg + "@" + userId;
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (tag.equals(notification.getTag())) {
                manager.cancel(tag, notification.getId());
            }
        }
    }
}
