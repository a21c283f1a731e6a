/*
 * Hands a typed result back to a caller that also exposes its Activity.
 */
package unnamed;

import android.app.Activity;

public interface ActivityCallback<T> {
    void onResult(T result);

    Activity getActivity();
}
