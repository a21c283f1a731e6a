/*
 * Runnable that captures a ShortcutHandleActivity and a virtual user id when it is created. When
 * TaskQueue's worker runs it, it passes both to ShortcutHandleActivity.launchVirtualApp, so the
 * user id is fixed at creation.
 */
package unnamed;

import com.miralor.mopen.app.activitys.ShortcutHandleActivity;

/**
 * Queue task that launches the clone a launcher shortcut points at.
 */
public final class ShortcutTaskFactory implements Runnable {
    private final ShortcutHandleActivity activity;
    private final int userId;

    private ShortcutTaskFactory(ShortcutHandleActivity activity, int userId) {
        this.activity = activity;
        this.userId = userId;
    }

    public static Runnable create(ShortcutHandleActivity activity, int userId) {
        return new ShortcutTaskFactory(activity, userId);
    }

    @Override
    public void run() {
        ShortcutHandleActivity.launchVirtualApp(activity, userId);
    }
}
