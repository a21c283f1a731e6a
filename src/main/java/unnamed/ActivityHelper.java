/*
 * Static helpers that set the status bar's colour, translucency or transparency on an activity's
 * window, plus a lookup of the bar's height. setDrawerStatusBarColor and setTransparentStatusBar
 * both end by calling setStatusBarColor.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar set-up for the screens.
 */
public final class ActivityHelper {

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // A translucent status flag would stop the colour from showing. So it is cleared, and the
        // window is told to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Colours the bar behind a drawer; alpha (0-255) darkens the colour, 0 keeps it.
     */
    public static void setDrawerStatusBarColor(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        // keep is the share of each channel left. Alpha 51 gives 0.8, so a red of 200 becomes 160,
        // and alpha 255 gives black.
        float keep = 1 - alpha / 255f;
        int barColor = Color.rgb((int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
        drawerLayout.setStatusBarBackgroundColor(barColor);
        setStatusBarColor(activity, barColor);
    }

    /**
     * Lays the content out under a fully transparent status bar.
     */
    public static void setTransparentStatusBar(Activity activity) {
        // The content is laid out behind the bar, with stable insets, before the bar is made
        // transparent.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarColor(activity, Color.TRANSPARENT);
    }

    /**
     * A translucent status bar over the content, for the full-screen pages.
     */
    public static void setupStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id (0) gives a height of 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
