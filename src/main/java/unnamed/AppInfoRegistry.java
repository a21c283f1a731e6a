/*
 * Holds static lookup tables from package names to a drawable resource id and to a display name,
 * both filled once when the class loads. The same six package names key both maps. getLanguage
 * reads the language of the app's current configuration locale.
 */
package unnamed;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;

import java.util.HashMap;
import java.util.Map;

public class AppInfoRegistry {
    public static Map<String, Integer> appIcons = new HashMap<>();
    /**
     * Unlike appIcons, this map has no initializer and stays null until the static block below
     * assigns it.
     */
    public static Map<String, String> appNames;

    static {
        appIcons.put("com.facebook.katana", R.drawable.feedback_icon_tfacebook);
        appIcons.put("com.supercell.clashofclans", R.drawable.coc_icon);
        appIcons.put("com.supercell.clashroyale", R.drawable.clashroyale);
        appIcons.put("com.instagram.android", R.drawable.instagram);
        appIcons.put("com.whatsapp", R.drawable.whatsapp);
        appIcons.put("com.mobile.legends", R.drawable.mobilelegends);
        appNames = new HashMap<>();
        appNames.put("com.facebook.katana", "Facebook");
        appNames.put("com.supercell.clashofclans", "Clash of Clans");
        appNames.put("com.supercell.clashroyale", "Clash Royale");
        appNames.put("com.instagram.android", "Instagram");
        appNames.put("com.whatsapp", "WhatsApp");
        appNames.put("com.mobile.legends", "Mobile Legends");
    }

    public static String getLanguage() {
        // Gives the ISO language code of the configuration locale of NoxApp.getApp()'s resources,
        // e.g. "en".
        return NoxApp.getApp().getResources().getConfiguration().locale.getLanguage();
    }
}
