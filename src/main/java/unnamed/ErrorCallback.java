/*
 * Callback interface Promise uses to report a failure, once per promise.
 */
package unnamed;

/**
 * Receives the Throwable that failed a task or one of its callbacks, on the main thread.
 */
public interface ErrorCallback {
    void accept(Object error);
}
