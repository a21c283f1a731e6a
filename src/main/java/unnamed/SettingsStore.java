/*
 * Static wrapper over one SharedPreferences file named by prefsName, opened lazily through the
 * application object and cached in prefsInstance. Writes use commit, which writes synchronously on
 * the calling thread.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.miralor.mopen.app.NoxApp;

public class SettingsStore {
    private static String prefsName = "setting";
    private static SharedPreferences prefsInstance;


    public static int BLOCK_ALL = 2;
    public static int BLOCK_BADGE = 1;
    public static int BLOCK_NONE = 0;

    /**
     * 获取默认的偏好设置
     */
    private static SharedPreferences getDefaultPrefs() {
        return getPrefs(prefsName);
    }

    /**
     * 获取偏好设置（始终使用默认名称）
     */
    private static SharedPreferences getPrefs(String name) {
        // The lazy check is unsynchronized, but two first calls still get the same object, as
        // getSharedPreferences returns one instance per name within a process.
        if (prefsInstance == null)
            prefsInstance = NoxApp.getApp().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefsInstance;
    }


    /**
     * 设置 boolean 值到默认偏好设置中
     */
    public static void setBoolean(String key, boolean value) {
        SharedPreferences prefs = getDefaultPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        // A false return from commit is not reported to the caller.
        if (editor != null) {
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * 设置 String 值到默认偏好设置中
     */
    public static void setString(String key, String value) {
        SharedPreferences prefs = getDefaultPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }
    }


    /**
     * Returns defValue when the key is absent.
     */
    public static String getString(String key, String defValue) {
        return getDefaultPrefs().getString(key, defValue);
    }


    /**
     * 从默认偏好设置中获取 boolean 值
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getDefaultPrefs().getBoolean(key, defValue);
    }
}
