/*
 * Singleton Runnable that, when run, refreshes the cached DeviceUtils.adId by calling
 * fetchAdvertisingId.
 */
package unnamed;

final class AdIdTask implements Runnable {
    private static final AdIdTask INSTANCE = new AdIdTask();

    private AdIdTask() {
    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public void run() {
        DeviceUtils.fetchAdvertisingId();
    }
}
