package unnamed;

import com.miralor.mopen.app.models.CacheModel;

/**
 * Receives the loaded CacheModel.
 */
public interface CacheCallback {
    void onCacheLoaded(CacheModel cacheModel);
}
