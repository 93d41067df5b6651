package app.prefs;

/**
 * Names of the one preferences file the app keeps its flags and ad ids in, and of its keys. The
 * splash stores the remote config under them; AdConfig reads the ad entries back.
 */
public class PrefKeys {

    public static final String PREFS_NAME = "keypad_prefs";

    public static final String ADS_ENABLED = "ads_enabled";
    public static final String ADMOB_ENABLED = "admob_enabled";
    public static final String BANNER_ENABLED = "banner_enabled";
    public static final String NATIVE_ENABLED = "native_enabled";
    public static final String INTERSTITIAL_ID = "interstitial_id";
    public static final String NATIVE_ID = "native_id";
    public static final String ADS_REMOVED = "ads_removed";

    public static final String KEY_FLAG_5 = "flag_5";
    public static final String KEY_FLAG_6 = "flag_6";
    public static final String KEY_FLAG_7 = "flag_7";
    public static final String KEY_FLAG_8 = "flag_8";
    public static final String KEY_BANNER_ID = "banner_id";
    public static final String KEY_OPEN_ID = "open_id";
}
