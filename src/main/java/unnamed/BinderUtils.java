package unnamed;

import android.os.Bundle;
import android.os.IBinder;

public final class BinderUtils {

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }
}
