package unnamed;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

import com.lody.virtual.os.VUserHandle;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TaskDescriptionWrapper implements TaskDescriptionDelegate {
    @Override
    public ActivityManager.TaskDescription wrap(ActivityManager.TaskDescription taskDescription) {
        if (taskDescription == null) {
            return null;
        }
        // The value from VUserHandle.b() picks the suffix. 0 gives no number, and 1 gives 2.
        int userId = VUserHandle.b();
        String suffix = "(Nox" + (userId == 0 ? "" : userId + 1) + ") ";
        String label = taskDescription.getLabel();
        label = label != null ? label : "";
        // The endsWith check keeps an already suffixed label from getting a second suffix. A null
        // label is treated as empty.
        if (!label.endsWith(suffix)) {
            taskDescription = new ActivityManager.TaskDescription(label + suffix, taskDescription.getIcon(), taskDescription.getPrimaryColor());
        }
        return taskDescription;
    }
}
