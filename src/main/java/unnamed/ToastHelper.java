/*
 * Reuses one shared Toast: the first call creates it with the app context, anchored at the top and
 * offset down by half the screen height; later calls only replace its text and show it again.
 */
package unnamed;

import android.view.Gravity;
import android.widget.Toast;

import com.miralor.mopen.app.NoxApp;

public class ToastHelper {

    public static Toast toast;

    public static void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(NoxApp.getApp(), content, Toast.LENGTH_SHORT);
            int screenH = DeviceUtils.getScreenHeight(NoxApp.getApp());
            toast.setGravity(Gravity.TOP, 0, screenH / 2);
        } else {
            toast.setText(content);
        }

        toast.show();
    }
}
