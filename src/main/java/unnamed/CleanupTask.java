/*
 * Wraps AppManagerPresenterImpl.cleanUpAfterInstall as a Runnable for the task queue, capturing
 * the clearData flag and package name at construction so the queued call uses those values.
 */
package unnamed;

/**
 * Queue task for cleanUpAfterInstall. The task lasts at least 1500 ms.
 */
final class CleanupTask implements Runnable {
    private final boolean clearData;
    private final String packageName;

    private CleanupTask(boolean clearData, String packageName) {
        this.clearData = clearData;
        this.packageName = packageName;
    }

    public static Runnable of(boolean clearData, String packageName) {
        return new CleanupTask(clearData, packageName);
    }

    @Override
    public void run() {
        AppManagerPresenterImpl.cleanUpAfterInstall(clearData, packageName);
    }
}
