/*
 * Keeps the given Context and the shared AppLogging instance. Unlike ApplicationManager, it does
 * not reject a null context.
 */
package com.syrelio.smart_field.managers;

import android.content.Context;

import com.syrelio.logging.AppLogging;

public class AttendanceManager {

    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    public AttendanceManager(Context context) {
        this.context = context;
    }

    public void resetAttendance() {
    }
}
