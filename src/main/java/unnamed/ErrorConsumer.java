/*
 * Adapts ErrorCallback to the view: the error object is cast to Throwable and passed to onError,
 * so a non-Throwable value would fail the cast.
 */
package unnamed;

import unnamed.AppManagerContract.AppManagerView;

final class ErrorConsumer implements ErrorCallback {
    private final AppManagerView view;

    private ErrorConsumer(AppManagerView view) {
        this.view = view;
    }

    public static ErrorCallback of(AppManagerView view) {
        return new ErrorConsumer(view);
    }

    @Override
    public void accept(Object err) {
        view.onError((Throwable) err);
    }
}
