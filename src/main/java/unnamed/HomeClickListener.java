/*
 * Click listener bound to one HomeActivity that forwards each click to the static
 * HomeActivity.openDrawer, passing that activity and the clicked view.
 */
package unnamed;

import android.view.View;

import com.miralor.mopen.app.home.HomeActivity;

public final class HomeClickListener implements View.OnClickListener {
    private final HomeActivity activity;

    private HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener of(HomeActivity activity) {
        return new HomeClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        HomeActivity.openDrawer(activity, view);
    }
}
