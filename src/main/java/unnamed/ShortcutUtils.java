/*
 * Looks up pinned launcher shortcuts by their short label. Pinned-shortcut queries need API 25
 * (N_MR1), so older systems always get false. Disabled shortcuts never match, and label must not
 * be null whenever an enabled pinned shortcut exists.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

public final class ShortcutUtils {

    /**
     * Whether the launcher holds an enabled pinned shortcut with this label.
     */
    public static boolean hasShortcut(Context context, String label) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return false;
        }
        for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (info.isEnabled() && label.equals(String.valueOf(info.getShortLabel()))) {
                return true;
            }
        }
        return false;
    }
}
