/*
 * Stateless Runnable that calls the static SplashActivity.runInit on TaskQueue's worker thread.
 */
package unnamed;

import com.miralor.mopen.app.activitys.SplashActivity;

/**
 * Queue task that runs the splash screen's init body.
 */
public final class InitTaskFactory implements Runnable {

    private InitTaskFactory() {
    }

    public static Runnable create() {
        return new InitTaskFactory();
    }

    @Override
    public void run() {
        SplashActivity.runInit();
    }
}
