/*
 * Gives the process one shared TaskQueue and one Handler on the main Looper, along with helpers to
 * post work to the main thread and to sleep.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final TaskQueue taskQueue = new TaskQueue();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Queues the runnable even when called on the main thread, so it never runs inline.
        mainHandler.post(runnable);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early, is only printed, and is not rethrown.
            e.printStackTrace();
        }
    }
}
