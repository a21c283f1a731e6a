/*
 * Computed once, at class load, from NoxApp's meta-data, so NoxApp.getApp() must be ready first.
 * Endpoints are plain concatenation, so the base needs a trailing slash: a base ending "/api/"
 * gives "/api/feedback".
 */
package unnamed;

import com.miralor.mopen.app.NoxApp;

/**
 * The server's addresses, all under the base URL set in the manifest's "api_base_url" meta-data.
 */
public final class UrlConstants {
    public static final String BASE_URL = DeviceUtils.getMetaDataString(NoxApp.getApp(), "api_base_url");
    public static final String FEEDBACK_URL = BASE_URL + "feedback";
    public static final String HOT_APPS_URL = BASE_URL + "hotapps";
    public static final String UPDATE_URL = BASE_URL + "update";
    public static final String FAQ_URL = BASE_URL + "faq.html";
}
