package unnamed;

import android.os.Build;

public class BuildVersion {

    /**
     * Returns the running device's API level, for example 21 on Lollipop.
     */
    public static int getSdkVersion(int num) {
        return Build.VERSION.SDK_INT;
    }
}
