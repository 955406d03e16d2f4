/*
 * Clears the marked attendance. It cancels the remark alarm, resets the attendance fields held by
 * TeampPilotApplication, and deletes the rows at the attendance content URI. Last, it broadcasts
 * "MARK_ATTENDANCE_BROADCAST", so listeners run after the data is cleared.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class RemarkAttendanceReceiver extends BroadcastReceiver {
    private static final String TAG = "RemarkAttendanceReceiver";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. The int product stays below 2,147,483,647
     * before it is widened to long.
     */
    public static final long ReceiverRestartTime = 24 * 60 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogging.getInstance().log(RemarkAttendanceReceiver.class, Level.INFO, "Deleting marked attendance.");
        BasicUtils.cancelAttendanceRemarkAlarm(context);
        TeampPilotApplication.setAttendance(null);
        TeampPilotApplication.setIsAttendanceUnmarked(false);
        ContentResolver contentResolver = context.getContentResolver();
        // Passes a null selection and null arguments, so the provider is asked to delete without
        // any filter.
        int rowsDeleted = contentResolver.delete(TaskContentProvider.ATTENDANCE_CONTENT_URI, null, null);
        AppLogging.getInstance().log(RemarkAttendanceReceiver.class, Level.INFO, "No. of rows deleted while deleting marked attendance - " + rowsDeleted);
        context.sendBroadcast(new Intent("MARK_ATTENDANCE_BROADCAST"));
    }
}
