/*
 * Persists and reads one boolean that marks form submissions as pending. Each call builds a new
 * DBSharedPreferences from the context and logs the value it wrote or read.
 */
package com.syrelio.smart_field.settings;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

public class FormSubmissionPreferences{

    public static final String PREFERENCES_FILE = "PREFERENCES_FILE";
    public final static String KEY_FORM_SUBMISSION_PENDING_STATUS = "KEY_FORM_SUBMISSION_PENDING_STATUS";
    public final static String KEY_IS_ANY_FORM_FILLED = "KEY_IS_ANY_FORM_FILLED";

    /**
     * Each call overwrites the previous status. There is no count, so two pending forms and one
     * pending form store the same true.
     */
    public static void setFormSubmissionPendingStatus(final Context context, final boolean status) {
        final DBSharedPreferences preferences = new DBSharedPreferences(context);
        preferences.putBoolean(KEY_FORM_SUBMISSION_PENDING_STATUS, status);
        AppLogging.getInstance().log(FormSubmissionPreferences.class, Level.INFO, "Form Submission Pending status - " + status);
    }

    public static boolean getFormSubmissionPendingStatus(final Context context) {
        final DBSharedPreferences preferences = new DBSharedPreferences(context);
        // With no stored value the result is false, meaning nothing is pending.
        final boolean status = preferences.getBoolean(KEY_FORM_SUBMISSION_PENDING_STATUS, false);
        AppLogging.getInstance().log(FormSubmissionPreferences.class, Level.INFO, "Fetched form submission pending status - " + status);
        return status;
    }
}
