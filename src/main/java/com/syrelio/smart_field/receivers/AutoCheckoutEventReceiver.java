/*
 * When the alarm fires while the user is still checked in, queues an automatic checkout as a row
 * in the network-request table, updates the local check-in state and asks the request sync service
 * to start after 200 ms. onReceive stores the context in mContext before anything else.
 * getCheckedInTaskId and updateUI both read that field, so they only work after a broadcast has
 * arrived. The NetworkProcessListener callbacks reopen TaskListActivity when it is the visible
 * screen.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.ui.TaskListActivity;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import java.util.Date;

import org.apache.log4j.Level;

public class AutoCheckoutEventReceiver extends BroadcastReceiver implements NetworkProcessListener {
    private static final String TAG = AutoCheckoutEventReceiver.class.getSimpleName();
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        AppLogging.getInstance().log(AutoCheckoutEventReceiver.class, Level.INFO,"Auto checkout event calls at time - " + String.valueOf(new Date(System.currentTimeMillis())));

        AppLogging.getInstance().log(AutoCheckoutEventReceiver.class, Level.INFO,"Auto checkout event calls at time - " + String.valueOf(new Date(System.currentTimeMillis())));
        if (TaskPreferences.isCheckedIn(context)) {

            DBSharedPreferences preferences =new DBSharedPreferences(mContext);
            // Reads the battery level saved under BATTERY_STATE; when nothing is stored, an empty
            // string is sent with the request.
            String batteryPercent = preferences.getString("BATTERY_STATE", "");

            AppLogging.getInstance().log(AutoCheckoutEventReceiver.class, Level.INFO,"User is still checked in requesting server for auto checkout");
            AppLogging.getInstance().log(AutoCheckoutEventReceiver.class, Level.INFO,"User is still checked in requesting server for auto checkout");
            // A result of -1 means no task row matched and selects the non-task request below. Any
            // other value ties both the queued request and the status update to that task.
            long inputTaskId=getCheckedInTaskId();

            ContentValues values = new ContentValues();
            values.put("requestTime", String.valueOf(System.currentTimeMillis()));
            values.put("battery_status", batteryPercent);
            // No location goes with an auto checkout; the status lets the sync service send it.
            values.put("locationStatus", "notFound");

            // In task mode the request carries the task id and a task status of 0 on top of the
            // shared time, battery and location fields.
            if(inputTaskId!=-1)
                {
                    //checking in task mode
                    values.put("requestType", "COT");
                    values.put("battery_status", batteryPercent);
                    values.put("taskId", String.valueOf(inputTaskId));
                    values.put("taskStatus", String.valueOf(0));
                    //add a network request for auto checkout

                }
            else
                {
                    // Without a checked-in task, only the request type differs from the shared
                    // fields.
                    values.put("requestType", "COL");
                }


            // The request row is written before any local state changes, so it is already queued
            // when the sync service is asked to start at the end.
            context.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);


            if(inputTaskId!=-1)
                {
                    //update task status to AUTO CHKOT
                    ContentValues values1 = new ContentValues();
                    values1.put("status", String.valueOf(0));
                    context.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values1, "id=?", new String[]{String.valueOf(inputTaskId)});
                }
            else
                {
                    TaskPreferences.setCheckInPlaceComments(context, "");
                }

            // Once this flag is cleared, a later broadcast fails the isCheckedIn test and queues
            // no second checkout.
            TaskPreferences.setCheckedInStatus(context,false);
            BasicUtils.checkAndStartRequestSyncService(context, 200);
        }
    }


    /**
     * Queries task rows whose status is 9 and walks every row, so when several match, the id of
     * the last row returned wins; for example, ids 12 then 15 yield 15. It returns -1 for a null
     * or empty cursor, and any non-null cursor is closed before returning.
     */
    private long getCheckedInTaskId()
        {
        //select task ids which are checked in
        String projection[] = {"id"};
        String whereclause = "status=?";
        String whereargs[] = {
                String.valueOf(9)
        };

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI,
                projection,
                whereclause,
                whereargs,
                null);

            long selectedTaskId = -1;
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
                {
                do
                        {
                        selectedTaskId = cursor.getInt(cursor.getColumnIndex("id"));

                        } while (cursor.moveToNext());
                }
            if (cursor != null)
                cursor.close();
        return selectedTaskId;
    }

    @Override
    public void onCancelled(Object tag) {
        updateUI();
    }

    @Override
    public void onPostExecute(CommunicationResult result, Object tag) {
        updateUI();
    }

    private  void updateUI() {
        String foregroundActivityClass = General.getVisibleActivityClassName(mContext);
        // TaskListActivity is restarted only when it is already the visible screen. CLEAR_TOP
        // reuses the existing instance, and NEW_TASK is needed because the start comes from a
        // non-activity context.
        if (foregroundActivityClass.equals(TaskListActivity.class.getName())) {
            Intent intent = new Intent(mContext, TaskListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onPreExecute(Object tag) {

    }
}
