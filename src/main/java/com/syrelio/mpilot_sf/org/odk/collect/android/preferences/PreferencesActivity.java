package com.syrelio.mpilot_sf.org.odk.collect.android.preferences;

/**
 * Keys of the form server settings, stored in DBSharedPreferences. The app sets them in code, so
 * no settings screen is shown.
 */
public class PreferencesActivity {

    public static final String KEY_SERVER_URL = "server_url";
    public static final String KEY_MAINTENANCE_PILOT_SERVER_URL = "maintenance_pilot_server_url";
    public static final String KEY_FORMLIST_URL = "formlist_url";
    public static final String KEY_SUBMISSION_URL = "submission_url";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_O_KEY = "key_o_key";
    public static final String KEY_AUTH = "auth";
    public static final String KEY_FONT_SIZE = "font_size";
}
