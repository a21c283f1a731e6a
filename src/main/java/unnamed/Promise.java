/*
 * Holds one task's outcome and the callbacks waiting for it. TaskQueue's worker calls resolve or
 * reject, and each settle, then or onError posts a drain to the main thread; a drain posted before
 * settling does nothing. Each drain takes pending callbacks one at a time under the lock and gives
 * each the same task result.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a TaskQueue task. Once the task is done its callbacks run on the main thread in
 * the order they were given; a failure of the task or of a callback skips the callbacks after it
 * and goes to the error callback.
 */
public class Promise<D, F, P> {
    private final List<ResultConsumer> callbacks = new ArrayList<>();
    private ErrorCallback errorCallback;
    private boolean settled;
    private Object result;
    private Throwable error;
    /**
     * Several drains can be posted, so this flag stops the error callback from running more than
     * once.
     */
    private boolean errorReported;

    /**
     * A callback added after settling still runs, on the drain this call posts; it gets the task's
     * result, never a value from the callback before it.
     */
    public Promise<D, F, P> then(ResultConsumer callback) {
        synchronized (this) {
            callbacks.add(callback);
        }
        dispatch();
        return this;
    }

    public Promise<D, F, P> done(ResultConsumer callback) {
        return then(callback);
    }

    public Promise<D, F, P> subscribe(ResultConsumer callback) {
        return then(callback);
    }

    /**
     * Only one error callback is kept, so a later call replaces it; setting it after a failure
     * still reports that failure.
     */
    public Promise<D, F, P> onError(ErrorCallback callback) {
        synchronized (this) {
            errorCallback = callback;
        }
        dispatch();
        return this;
    }

    void resolve(Object value) {
        settle(value, null);
    }

    void reject(Throwable e) {
        Logger.error("Promise", e);
        settle(null, e);
    }

    private void settle(Object value, Throwable e) {
        synchronized (this) {
            settled = true;
            result = value;
            error = e;
        }
        dispatch();
    }

    private void dispatch() {
        synchronized (this) {
            if (!settled) {
                return;
            }
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                runCallbacks();
            }
        });
    }

    /**
     * Main thread only: runs the callbacks not run yet, then reports a failure once.
     */
    private void runCallbacks() {
        while (true) {
            ResultConsumer next;
            synchronized (this) {
                // With then(A).then(B).onError(E), if A throws, B stays in the list and never
                // runs, and E receives A's Throwable.
                if (error != null || callbacks.isEmpty()) {
                    break;
                }
                next = callbacks.remove(0);
            }
            try {
                next.accept(result);
            } catch (Throwable e) {
                Logger.error("Promise", e);
                synchronized (this) {
                    error = e;
                }
            }
        }
        ErrorCallback onError;
        synchronized (this) {
            if (error == null || errorCallback == null || errorReported) {
                return;
            }
            errorReported = true;
            onError = errorCallback;
        }
        onError.accept(error);
    }
}
