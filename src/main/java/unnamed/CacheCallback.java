package unnamed;

import com.miralor.mopen.app.models.CacheModel;

/**
 * Receives a CacheModel that has changed.
 */
public interface CacheCallback {
    void onModelChanged(CacheModel cacheModel);
}
