/*
 * Base class for the manager classes. It keeps the Android Context, a DBSharedPreferences built
 * from it, and the shared AppLogging instance.
 */
package com.syrelio.smart_field.managers;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

public class ApplicationManager {
    protected Context context;
    protected DBSharedPreferences dbSharedPreferences;
    protected AppLogging appLogging = AppLogging.getInstance();

    /**
     * A null context is rejected before DBSharedPreferences is built, so subclasses can use both
     * fields without null checks.
     */
    public ApplicationManager(Context context) throws NullPointerException {
        if (context == null) {
            throw new NullPointerException("Context required.");
        }
        this.context = context;
        dbSharedPreferences = new DBSharedPreferences(context);
    }
}
