/*
 * Promise callback that passes the local-recommend task's result to
 * RecommendActivity.onLoadFinished. The Void cast lets only a null result through, which is what
 * TaskQueue's Runnable tasks give.
 */
package unnamed;

import com.miralor.mopen.app.activitys.RecommendActivity;

/**
 * Runs once the local recommended apps are read and ends the Recommend screen's loading state.
 */
public final class HotAppsErrorHandler implements ResultConsumer {
    private final RecommendActivity activity;

    private HotAppsErrorHandler(RecommendActivity activity) {
        this.activity = activity;
    }

    public static ResultConsumer create(RecommendActivity activity) {
        return new HotAppsErrorHandler(activity);
    }

    @Override
    public void accept(Object result) {
        RecommendActivity.onLoadFinished(activity, (Void) result);
    }
}
