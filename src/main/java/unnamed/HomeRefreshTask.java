/*
 * Runnable bound to one HomeActivity; running it calls the static HomeActivity.saveApps for that
 * activity, so the call can be queued or posted.
 */
package unnamed;

import com.miralor.mopen.app.home.HomeActivity;

public final class HomeRefreshTask implements Runnable {
    private final HomeActivity activity;

    private HomeRefreshTask(HomeActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(HomeActivity activity) {
        return new HomeRefreshTask(activity);
    }

    @Override
    public void run() {
        HomeActivity.saveApps(activity);
    }
}
