/*
 * Runnable for TaskQueue that calls RecommendActivity.loadLocalRecommend with the captured
 * activity on the queue's worker thread, before HotAppsErrorHandler runs on the main thread.
 */
package unnamed;

import com.miralor.mopen.app.activitys.RecommendActivity;

/**
 * Queue task that reads the local recommended apps for the Recommend screen.
 */
public final class HotAppsFactory implements Runnable {
    private final RecommendActivity activity;

    private HotAppsFactory(RecommendActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(RecommendActivity activity) {
        return new HotAppsFactory(activity);
    }

    @Override
    public void run() {
        RecommendActivity.loadLocalRecommend(activity);
    }
}
