/*
 * Shared string keys: the app link prefix read by CommonFunction.parsePathFromScheme, and tag
 * names for alerts and rewards. REG_ID has the same value as CommonFunction.REG_ID.
 */
package za.co.cyvivik.kauai.classes;

public class Constants {

    public static final String APP_URL_SCHEME = "kauaiapp://a/";
    public static final String ALERT_TYPE_TAG = "alert_type";
    public static final String ALERT_TITLE_TAG = "alert_title";
    public static final String ALERT_DETAILS_TAG = "alert_details";
    public static final String IS_REWARD = "is_reward";
    public static final String REG_ID = "regId";
    public static final String SHOW_ALERT_TAG = "show_alert";

}
