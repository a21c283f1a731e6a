/*
 * Result handler for loadApps: the result object is cast to a raw List and given to
 * view.onAppsLoaded, so element types are not checked here.
 */
package unnamed;

import java.util.List;

import unnamed.AppManagerContract.AppManagerView;

final class ListResultConsumer implements ResultConsumer {
    private final AppManagerView view;

    private ListResultConsumer(AppManagerView view) {
        this.view = view;
    }

    public static ResultConsumer of(AppManagerView view) {
        return new ListResultConsumer(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object param) {
        view.onAppsLoaded((List) param);
    }
}
