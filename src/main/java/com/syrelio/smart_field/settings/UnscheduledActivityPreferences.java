/*
 * Gets and sets one flag recording whether unscheduled sites are stored. Each call uses a new
 * DBSharedPreferences and logs the value at INFO level.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

public class UnscheduledActivityPreferences {

    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    /**
     * A different key from SiteCollectionPreferences.KEY_IS_SITES_STORED, so the two flags change
     * independently.
     */
    public static final String KEY_IS_UNSCHEDULED_SITES_STORED = "KEY_IS_UNSCHEDULED_SITES_STORED";

    public static void setIsUncheduledSitesStored(Context context, boolean isSitesStored) {
        new DBSharedPreferences(context).putBoolean(KEY_IS_UNSCHEDULED_SITES_STORED, isSitesStored);
        AppLogging.getInstance().log(SiteCollectionPreferences.class, Level.INFO, "Is unscheduled sites stored - " + isSitesStored);
    }

    public static boolean isUnscheduledSitesStored(Context context) {
        // Returns false until setIsUncheduledSitesStored(true) has been called.
        boolean isSitesStored = new DBSharedPreferences(context).getBoolean(KEY_IS_UNSCHEDULED_SITES_STORED, false);
        AppLogging.getInstance().log(SiteCollectionPreferences.class, Level.INFO, "Fetching is unscheduled sites stored - " + isSitesStored);
        return isSitesStored;
    }
}
