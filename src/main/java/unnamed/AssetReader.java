/*
 * Reads a text asset from the app's AssetManager into one String.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {

    public static String readAssetFile(String fileName, Context context) {

        StringBuilder buf = new StringBuilder();
        try {
            AssetManager am = context.getAssets();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(am.open(fileName)));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line breaks and none are re-added, so "a\nb" comes back as "ab".
                buf.append(line);
            }
            bufferedReader.close();

        } catch (IOException e) {
            // On IOException the text read so far is returned, which is empty if open failed.
            e.printStackTrace();
        }
        return buf.toString();
    }
}
