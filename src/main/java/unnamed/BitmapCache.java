package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.jakewharton.disklrucache.DiskLruCache;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Two levels: an in-memory LRU, then a disk LRU. Both caches are static, so each new instance
 * replaces them for every instance.
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static String TAG = BitmapCache.class.getSimpleName();
    private static DiskLruCache diskCache;
    private static LruCache<String, Bitmap> memoryCache;
    private Context context;
    private boolean enabled = true;

    public BitmapCache(Context context, boolean enabled) {
        this.context = context;
        this.enabled = enabled;
        // Capacity is an eighth of the maximum heap, counted in bytes. Example: a 256 MB heap
        // allows 32 MB, and a 100x100 ARGB_8888 bitmap costs 400 * 100 = 40000.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        try {
            // Disk cache of 10485760 bytes (10 MiB), holding one value per entry. The previous
            // instance's cache is closed first. An open failure is only logged, and leaves the
            // memory cache alone in use.
            if (diskCache != null) {
                DiskLruCache previous = diskCache;
                diskCache = null;
                previous.close();
            }
            diskCache = DiskLruCache.open(getDiskCacheDir(context, "bitmaps"), VersionUtils.getVersionCode(), 1, 10485760);
        } catch (IOException e) {
            Logger.e(TAG, e);
        }
    }

    public File getDiskCacheDir(Context context, String uniqueName) {
        // Kept under the app's private data directory. A failed mkdirs is only logged.
        File dir = new File(context.getApplicationInfo().dataDir);
        File cacheDir = new File(dir, uniqueName);
        if (!(cacheDir.exists() || cacheDir.mkdirs())) {
            Logger.w(TAG, "Unable to create the directory: %s.", cacheDir.getPath());
        }
        return cacheDir;
    }

    @Override
    public Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        if (this.enabled) {
            try {
                // Checks memory first. A disk hit that decodes is copied into memory. When the
                // cache is disabled, this always returns null.
                if (memoryCache.get(url) != null) {
                    bitmap = memoryCache.get(url);
                } else if (diskCache != null) {
                    DiskLruCache.Snapshot snapshot = diskCache.get(DigestUtils.sha256Hex(url.getBytes()));
                    if (snapshot != null) {
                        bitmap = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                        snapshot.close();
                        if (bitmap != null) {
                            memoryCache.put(url, bitmap);
                        }
                    } else {
                        bitmap = null;
                    }
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (this.enabled) {
            memoryCache.put(url, bitmap);
            if (diskCache == null) {
                return;
            }
            try {
                // Writes to disk only if the key is absent. A null editor skips the write. JPEG
                // output drops any alpha channel. On disk the key is the url's hash, as the disk
                // cache takes only lower-case letters, digits, '_' and '-'.
                String key = DigestUtils.sha256Hex(url.getBytes());
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    snapshot.close();
                } else {
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        OutputStream out = editor.newOutputStream(0);
                        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                        if (written) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }
                    }
                    diskCache.flush();
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
    }
}
