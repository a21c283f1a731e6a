package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Implements every callback as a no-op. A subclass overrides only the ones it needs and inherits
 * empty behavior for the rest.
 */
public class EmptyAppLifecycleCallbacks implements AppLifecycleCallbacks {

    @Override
    public void onAppAttached(Application app) {

    }

    @Override
    public void onAppCreated(Application app) {

    }

    @Override
    public void onActivityCreating(Activity activity) {

    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarting(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResuming(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPausing(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onIntentReceived(Intent intent) {

    }
}
