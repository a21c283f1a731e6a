/*
 * Wraps a single-thread executor, so every submitted job runs on one background thread in the
 * order it was submitted. Each job's outcome goes to its own Promise: a return value resolves it
 * and any Throwable rejects it, so failures never reach the executor. A long-running job holds
 * back every job queued after it.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the main thread, one task at a time in the order given.
 */
public class TaskQueue {
    /**
     * Daemon thread, so a pending job never keeps the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskQueue");
            thread.setDaemon(true);
            return thread;
        }
    });

    public <D> Promise<D, Throwable, Void> submit(final Callable<D> task) {
        final Promise<D, Throwable, Void> promise = new Promise<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    promise.resolve(task.call());
                } catch (Throwable e) {
                    promise.reject(e);
                }
            }
        });
        return promise;
    }

    /**
     * Runnable jobs resolve with null, which is why their callbacks cast the result to Void.
     */
    public Promise<Void, Throwable, Void> submit(final Runnable task) {
        return submit(new Callable<Void>() {
            @Override
            public Void call() {
                task.run();
                return null;
            }
        });
    }

    /**
     * Queues the task after those already given; the same as submit.
     */
    public Promise<Void, Throwable, Void> then(Runnable task) {
        return submit(task);
    }

    public void post(Runnable task) {
        submit(task);
    }

    public void execute(Runnable task) {
        submit(task);
    }
}
