// Stand-in for the virtual-app engine (not available here): the virtual users ("spaces") that
// clones are installed for. Space 0 always exists; the others are kept in the app's files.
package unnamed;

import android.util.Log;

import com.lody.virtual.client.core.VirtualCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeMap;

public class VirtualSpaceManager {
    private static final String TAG = "VirtualSpaceManager";
    private static final VirtualSpaceManager instance = new VirtualSpaceManager();

    public static class Space {
        public final int id;
        public final String name;
        public final int flags;

        Space(int id, String name, int flags) {
            this.id = id;
            this.name = name;
            this.flags = flags;
        }
    }

    public static VirtualSpaceManager getInstance() {
        return instance;
    }

    private File file() {
        return new File(VirtualCore.get().getContext().getFilesDir(), "virtual/spaces.list");
    }

    private TreeMap<Integer, Space> spaces() {
        TreeMap<Integer, Space> spaces = new TreeMap<>();
        spaces.put(0, new Space(0, "Space 1", 0));
        if (file().exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.split("\t", 3);
                    int id = Integer.parseInt(parts[0]);
                    spaces.put(id, new Space(id, parts[2], Integer.parseInt(parts[1])));
                }
            } catch (IOException e) {
                Log.e(TAG, "reading spaces", e);
            }
        }
        return spaces;
    }

    public synchronized Space getSpace(int id) {
        return spaces().get(id);
    }

    /**
     * Creates a space under the lowest free id; null when it cannot be stored.
     */
    public synchronized Space createSpace(String name, int flags) {
        TreeMap<Integer, Space> spaces = spaces();
        int id = 1;
        while (spaces.containsKey(id)) {
            id++;
        }
        Space space = new Space(id, name, flags);
        file().getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file(), true)) {
            writer.write(id + "\t" + flags + "\t" + name + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writing spaces", e);
            return null;
        }
        return space;
    }
}
