package com.syrelio.smart_field.utils;

import android.os.Environment;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Level;

/**
 * Constants shared across smart_field.
 */
public class ApplicationConstants {

    /**
     * Prefix of the content-provider authorities. It is the default of
     * com.syrelio.mpilot_sf.Utils.ApplicationConstants.AUTHORITY too, so the task, location and
     * place providers agree even before TeampPilotApplication copies this value over.
     */
    public static String AUTHORITY = "com.syrelio.workforce_monitoring.";

    /**
     * Log directory; TeampPilotApplication moves it under the app's files directory at start.
     */
    public static String LOG_PATH = AppLogging.DEFAULT_LOG_PATH;
    public static Level ROOT_LEVEL = Level.INFO;
    public static Level LEVEL = Level.INFO;

    /**
     * Last office start and end times worked out by General.getOfficeStartTime/getOfficeEndTime,
     * returned again when working them out fails. 0 until then.
     */
    public static long DEFAULT_START_TIME_LONG = 0;
    public static long DEFAULT_END_TIME_LONG = 0;

    /**
     * Holds one file named after the task last checked in.
     */
    public static final String AUTO_CHECK_IN_DIR_NAME = Environment.getExternalStorageDirectory()
            + File.separator + "team_pilot_auto_check_in";

    /**
     * JSON keys of the unified-location request (Google geolocation names).
     */
    public static final String GL_JKEY_CELLTOWERS = "cellTowers";
    public static final String GL_JKEY_CELLID = "cellId";
    public static final String GL_JKEY_LAC = "locationAreaCode";
    public static final String GL_JKEY_MCC = "mobileCountryCode";
    public static final String GL_JKEY_MNC = "mobileNetworkCode";
    public static final String GL_JKEY_SIGNAL_STR = "signalStrength";
    public static final String GL_JKEY_WIFIACCESSPOINTS = "wifiAccessPoints";
    public static final String GL_JKEY_MACADDRESS = "macAddress";

    /**
     * At most this many Wi-Fi access points go into one request.
     */
    public static final int BSSID_LIST_CEIL = 10;

    /**
     * Marks a signal strength that was never measured (the value of CellInfo.UNAVAILABLE).
     */
    public static final int DEFAULT_SIGNAL_STRENGTH = Integer.MAX_VALUE;
    public static final String WIFI_INFO_WITHNULL = "WiFiDetails: not available";
    /**
     * The address Android reports when a MAC address is not available.
     */
    public static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /**
     * Map-marker icons by task status for the first ten markers (index 0-9) and for every later
     * one (index 10).
     */
    public static final int[] icon_status_completed = fill(R.drawable.completed_so);
    public static final int[] icon_status_new = fill(R.drawable.new_so);
    public static final int[] icon_status_checkedin = fill(R.drawable.checkedin_so);
    public static final int[] icon_status_pending = fill(R.drawable.pending_so);

    private static int[] fill(int drawableId) {
        int[] icons = new int[11];
        Arrays.fill(icons, drawableId);
        return icons;
    }
}
