/*
 * Captures the activity at creation so the call can be posted or queued and run later, keeping a
 * reference to that activity until then.
 */
package unnamed;

import com.miralor.mopen.app.home.HomeActivity;

/**
 * Runnable that hides the activity's bottom action area.
 */
public final class HomeUpdateTask implements Runnable {
    private final HomeActivity activity;

    private HomeUpdateTask(HomeActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(HomeActivity activity) {
        return new HomeUpdateTask(activity);
    }

    @Override
    public void run() {
        activity.hideBottomArea();
    }
}
