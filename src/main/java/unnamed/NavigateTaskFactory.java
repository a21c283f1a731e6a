/*
 * Promise callback queued after the init task. It forwards the activity and that task's result to
 * SplashActivity.navigateNext, and the Void cast accepts only a null result.
 */
package unnamed;

import com.miralor.mopen.app.activitys.SplashActivity;

/**
 * Runs after the init task and leaves the splash screen for the next one.
 */
public final class NavigateTaskFactory implements ResultConsumer {
    private final SplashActivity activity;

    private NavigateTaskFactory(SplashActivity activity) {
        this.activity = activity;
    }

    public static ResultConsumer create(SplashActivity activity) {
        return new NavigateTaskFactory(activity);
    }

    @Override
    public void accept(Object result) {
        SplashActivity.navigateNext(activity, (Void) result);
    }
}
