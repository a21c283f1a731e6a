/*
 * Sends every tracking call to one private log method. That method joins the event name and any
 * values with spaces and writes the line through Logger.info. Most methods differ only in the
 * event name they pass, and the constants are the names that callers use.
 */
package unnamed;

/**
 * Usage events. The app ships no analytics SDK, so each event is written to the log under the
 * "Analytics" tag.
 */
public class Analytics {
    private static final String TAG = "Analytics";
    /**
     * One shared instance, made when the class loads.
     */
    private static final Analytics instance = new Analytics();

    public static final String EVENT_OPEN_DRAWER = "open_drawer";
    public static final String EVENT_NOTIFICATION = "drawer_notification";
    public static final String EVENT_LOCK = "drawer_lock";
    public static final String EVENT_FAQ = "drawer_faq";
    public static final String EVENT_FEEDBACK = "drawer_feedback";
    public static final String EVENT_RATE_US = "drawer_rate_us";
    public static final String EVENT_ADD_APP = "add_app";
    public static final String EVENT_CREATE_SHORTCUT = "create_shortcut";
    public static final String EVENT_DELETE_APP = "delete_app";
    public static final String EVENT_PATTERN_OPEN = "pattern_open";
    public static final String EVENT_RATE_NO_FIRST = "rate_no_first";
    public static final String EVENT_RATE_NO_SECOND = "rate_no_second";
    public static final String EVENT_RATE_NO_THIRD = "rate_no_third";
    public static final String EVENT_RATE_YES_FIRST = "rate_yes_first";
    public static final String EVENT_RATE_YES_SECOND = "rate_yes_second";
    public static final String EVENT_RATE_YES_THIRD = "rate_yes_third";
    public static final String ABOUT_CHECK_UPDATE = "about_check_update";
    public static final String FEEDBACK_SUBMIT = "feedback_submit";
    public static final String INSTALL_CLICK = "install_click";
    public static final String LOADING_SHOW = "loading_show";

    public static Analytics getInstance() {
        return instance;
    }

    private void log(String event, Object... values) {
        // For example, log("launch", 2, true) writes "launch 2 true", and with no values the line
        // is just the event name.
        StringBuilder sb = new StringBuilder(event);
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        Logger.info(TAG, sb.toString());
    }

    /**
     * trackEvent, logEvent and track(String) all write the same line: the bare event name.
     */
    public void trackEvent(String event) {
        log(event);
    }

    public void logEvent(String event) {
        log(event);
    }

    public void track(String event) {
        log(event);
    }

    public void track(String event, int value) {
        // The fixed word "track" comes first, so track("add_app", 3) logs "track add_app 3".
        log("track", event, value);
    }

    public void trackPage(int page) {
        log("page", page);
    }

    public void trackAppCount(int count) {
        log("app_count", count);
    }

    public void trackAppLaunch(String pkg, String name) {
        // A null name prints as "null", because StringBuilder.append(Object) writes it that way.
        log("app_launch", pkg, name);
    }

    public void logLaunch(int source, boolean fromHome) {
        log("launch", source, fromHome);
    }

    public void logShortcut(String pkg, String name) {
        log("shortcut_launch", pkg, name);
    }

    public void logToggle(boolean state, int type) {
        log("lock_toggle", state, type);
    }

    public void logRecommendResult(int selected, int added) {
        log("recommend_result", selected, added);
    }

    public void recordBlockMode(String pkg, int mode) {
        log("block_mode", pkg, mode);
    }
}
