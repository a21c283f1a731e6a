/*
 * Runnable that keeps one ShortcutHandleActivity and passes it to the static
 * ShortcutHandleActivity.showInvalidShortcut each time it runs; create is the only way to build
 * one.
 */
package unnamed;

import com.miralor.mopen.app.activitys.ShortcutHandleActivity;

/**
 * Main-thread task that tells the user a shortcut could not be opened.
 */
public final class ShortcutFailFactory implements Runnable {
    private final ShortcutHandleActivity activity;

    private ShortcutFailFactory(ShortcutHandleActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(ShortcutHandleActivity activity) {
        return new ShortcutFailFactory(activity);
    }

    @Override
    public void run() {
        ShortcutHandleActivity.showInvalidShortcut(activity);
    }
}
