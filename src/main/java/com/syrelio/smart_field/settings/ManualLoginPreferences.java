/*
 * Reads and writes login-related flags in DBSharedPreferences through static calls. Each call
 * creates a new DBSharedPreferences from the context. The boolean accessors log what they store or
 * fetch.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

public class ManualLoginPreferences {

    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    public final static String KEY_IS_USER_LOGIN_REQUIRED = "KEY_IS_USER_LOGIN_REQUIRED";


    public static void setUserLoginStatus(final Context context, final boolean status) {
        new DBSharedPreferences(context).putBoolean(KEY_IS_USER_LOGIN_REQUIRED, status);
        AppLogging.getInstance().log(ManualLoginPreferences.class, Level.INFO, "Stored user login status - " + status);
    }

    public static boolean getUserLoginStatus(final Context context) {
        // Returns false when the key was never written.
        final boolean status = new DBSharedPreferences(context).getBoolean(KEY_IS_USER_LOGIN_REQUIRED, false);
        AppLogging.getInstance().log(ManualLoginPreferences.class, Level.INFO, "Fetched user login status - " + status);
        return status;
    }



    public static int getUserLoginType(final Context context) {
        // The key is a literal with no setter in this class. An absent value yields 1.
        final int userType = new DBSharedPreferences(context).getInt("KEY_LOGIN_TYPE", 1);
        return userType;
    }

}
