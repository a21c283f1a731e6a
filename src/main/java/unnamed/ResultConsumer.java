/*
 * Single-method callback Promise runs with a task's result, once per registration.
 */
package unnamed;

/**
 * Receives a task's result on the main thread.
 */
public interface ResultConsumer {
    void accept(Object result);
}
