/*
 * Stores each Serializable value in its own file, named by its key, in the "objects" folder under
 * the app's files, using Java serialization. Reads and writes lock on the class, so instances from
 * separate getInstance calls still don't interleave on a file.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable objects kept in the app's files, one file per key.
 */
public class DiskCache {
    private static final String TAG = DiskCache.class.getSimpleName();
    private final File dir;

    private DiskCache(Context context) {
        dir = new File(context.getFilesDir(), "objects");
    }

    public static DiskCache getInstance(Context context) {
        // Makes a new instance on each call; the instances share only the folder and the class
        // lock.
        return new DiskCache(context);
    }

    public void put(String key, Serializable value) throws IOException {
        synchronized (DiskCache.class) {
            // Creates the folder on the first write; a folder that already exists is fine.
            dir.mkdirs();
            // Replaces any earlier value for the key. Write errors reach the caller as
            // IOException.
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
                out.writeObject(value);
            }
        }
    }

    /**
     * The object stored under key, or null when there is none or it can't be read.
     */
    public Object getObject(String key) {
        File file = new File(dir, key);
        synchronized (DiskCache.class) {
            if (!file.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // Read failures are logged and treated as a miss, so callers only need to check
                // for null.
                Logger.error(TAG, e);
                return null;
            }
        }
    }
}
