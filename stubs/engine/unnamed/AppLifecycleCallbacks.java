// Stand-in for the virtual-app engine (not available here): the host's hooks into a clone's life.
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public interface AppLifecycleCallbacks {
    void onAppAttached(Application app);

    void onAppCreated(Application app);

    void onActivityCreating(Activity activity);

    void onActivityCreated(Activity activity);

    void onActivityStarting(Activity activity);

    void onActivityStarted(Activity activity);

    void onActivityResuming(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPausing(Activity activity);

    void onActivityPaused(Activity activity);

    void onIntentReceived(Intent intent);
}
