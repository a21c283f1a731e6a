// Stand-in for the virtual-app engine (not available here): lets the host relabel a clone's task.
package unnamed;

import android.app.ActivityManager;

public interface TaskDescriptionDelegate {
    ActivityManager.TaskDescription wrap(ActivityManager.TaskDescription taskDescription);
}
