/*
 * Synchronizes the local task tables with a vector of tasks on an AsyncTask worker thread.
 * doInBackground first reads the ids already in the task table and then clears the site,
 * technician and equipment tables. For each task it updates the task row if the id was already
 * present, or inserts a new row otherwise, and then inserts the task's site with its equipment,
 * its technician and its status events. Task rows are updated in place, while site, technician and
 * equipment rows are rebuilt from the vector on each run. onPostExecute notifies the listener on
 * the UI thread with the stored metadata and a null result.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Equipment;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatusEvent;
import com.syrelio.smart_field.models.taskmodel.Technician;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

public class DatabaseOperationTask extends AsyncTask {

    Vector<Task> mTaskVector = null;
    private Context mContext = null;
    private TaskDatabaseOperationListener mListener = null;
    private Object mMetadata;
    private AppLogging appLogging = AppLogging.getInstance();


    public DatabaseOperationTask(Context context, Vector<Task> taskVector, TaskDatabaseOperationListener listener, Object metadata){

        mTaskVector = taskVector;

        mContext = context;

        mListener = listener;

        mMetadata = metadata;

    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Only null is checked here, so a null vector skips every database change, while an empty
        // vector still clears the site, technician and equipment tables.
        if(mTaskVector == null){

            return null;

        }

        // The ids are read before any write so the update-or-insert choice below reflects rows
        // from earlier runs; null means the table had no rows or the query returned no cursor.
        ArrayList<Long> existingTaskIdList = getExistingTaskIds();

        // clear site, technician and equipment rows; they are re-inserted for every task below
        mContext.getContentResolver().delete(TaskContentProvider.SITE_CONTENT_URI, "_id!=?",
                new String[]{String.valueOf(-1)} );

        mContext.getContentResolver().delete(TaskContentProvider.TECHNICIAN_CONTENT_URI, "_id!=?",
                new String[]{String.valueOf(-1)});

        mContext.getContentResolver().delete(TaskContentProvider.EQUIPMENT_CONTENT_URI, "_id!=?",
                new String[]{String.valueOf(-1)});


        // For example, with id 7 already stored and a vector holding tasks 7 and 9, task 7 is
        // updated through "id=?" and task 9 is inserted. An id that appears twice in the vector
        // but was not stored beforehand is inserted twice, because the id list is not refreshed
        // during the loop.
        for(Task task : mTaskVector){

            long taskId = task.getTaskId();


            ContentValues values = new ContentValues();

            values.put("id", taskId);
            values.put("status", task.getTaskStatus());
            values.put("title", task.getTitle());
            values.put("priority", task.getTaskPriority());
            values.put("client_name", task.getClientName());
            values.put("client_contact_no", task.getClientContactNo());
            values.put("address", task.getAddress());
            values.put("date", task.getDate());
            values.put("description", task.getDescription());
            values.put("note", task.getNote());
            values.put("comment", task.getComment());
            values.put("task_type", task.getTaskType());
            values.put("created_date", task.getCreatedDate());
            values.put("activity_date", task.getActivityDate());
            values.put("latitude", task.getLatitude());
            values.put("longitude", task.getLongitude());
            values.put("fsr_status", task.getFsrStatus());
            values.put("barcode_scan_status", task.getBarcodeScannedStatus());
            values.put("displayable_task_id", task.getDisplayableTaskId());
            values.put("display_sequence", task.getDisplaySequence());
            values.put("check_in_time", task.getCheckInTime());
            values.put("can_auto_check_in", task.canAutoCheckIn());
            values.put("geofence_id", task.getGeofenceId());
            values.put("is_span", task.isSpan());
            values.put("span_latitude", task.getSpanLatitude());
            values.put("span_longitude", task.getSpanLongitude());
            values.put("span_geofence_id", task.getSpanGeofenceId());


            if(existingTaskIdList != null && existingTaskIdList.contains(taskId)){

                //task id exists in task table, so use update operation instead of insertion
                int numOfRowsUpdated = mContext.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values, "id=?",
                        new String[]{String.valueOf(taskId)} );


                appLogging.log(DatabaseOperationTask.class, Level.INFO, "No. of rows updated - " + numOfRowsUpdated + " for task id - " + taskId);

            }else{

                Uri uri = mContext.getContentResolver().insert(TaskContentProvider.TASK_CONTENT_URI, values);

                appLogging.log(DatabaseOperationTask.class, Level.INFO, "Inserted row uri - " + String.valueOf(uri) + " for task id - " + taskId);

            }


            // These child writes run after the task row is stored, and each returns without
            // writing when its part of the task is null.
            insertSiteInDatabase(task);

            insertTechnicianInDatabase(task);

            insertTaskStatusHistoryInDatabase(task);

        }

        return null;
    }

    // removes all rows of the given task ids that are no longer present in the task vector
    private void checkForDeletedTasksFromDatabase(Vector<Task> taskVector, long[] taskIds) {

        // A null or empty vector returns without deleting anything, so this method never clears
        // stored tasks in that case.
        if(taskVector != null && taskVector.size() > 0){

            if(taskIds == null || taskIds.length <= 0){

                return;

            }

            for (long taskId : taskIds) {

                int counter;

                // Linear search for taskId in the vector. If the loop ends without a break,
                // counter equals the size and the id counts as gone. For example, ids {3, 5}
                // checked against a vector holding only task 3 delete task 5's rows from all five
                // tables.
                for(counter = 0; counter < taskVector.size(); counter++){

                    if(taskId == taskVector.elementAt(counter).getTaskId()){

                        break;
                    }

                }

                if(counter >= taskVector.size()){

                    mContext.getContentResolver().delete(TaskContentProvider.TASK_CONTENT_URI, "id==?",
                            new String[]{String.valueOf(taskId)});

                    mContext.getContentResolver().delete(TaskContentProvider.SITE_CONTENT_URI, "task_id==?",
                            new String[]{String.valueOf(taskId)});

                    mContext.getContentResolver().delete(TaskContentProvider.TECHNICIAN_CONTENT_URI, "task_id==?",
                            new String[]{String.valueOf(taskId)});

                    mContext.getContentResolver().delete(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, "task_id==?",
                            new String[]{String.valueOf(taskId)});

                    mContext.getContentResolver().delete(TaskContentProvider.EQUIPMENT_CONTENT_URI, "task_id==?",
                            new String[]{String.valueOf(taskId)});


                }
            }
        }
    }

    /**
     * Writes one site row linked to the task id and then bulk inserts the site's equipment; a site
     * without an address is skipped entirely, including its equipment.
     */
    private void insertSiteInDatabase(Task task){

        if(task == null){

            return;

        }

        Place site = task.getSite();

        if(site == null || site.getAddress() == null){

            return;

        }

        ContentValues contentValues = new ContentValues();

        contentValues.put("site_id", site.getPlaceID());
        contentValues.put("task_id", task.getTaskId());
        contentValues.put("name", site.getAddress().getTitle());
        contentValues.put("address", site.getAddress().getAddress());
        contentValues.put("lat", site.getAddress().getLatitude());
        contentValues.put("lon", site.getAddress().getLongitude());
        contentValues.put("site_second_name", site.getPlaceSecondName());
        contentValues.put("custom_id", site.getCustomId());
        contentValues.put("city", site.getAddress().getCity());
        contentValues.put("state", site.getAddress().getState());
        contentValues.put("pincode", site.getPincode());

        mContext.getContentResolver().insert(TaskContentProvider.SITE_CONTENT_URI, contentValues);

        insertEquipmentsInDatabase(site.getEquipments());
    }

    private void insertTechnicianInDatabase(Task task){

        if(task == null){

            return;

        }

        Technician technician = task.getTechnician();

        if(technician == null){

            return;

        }

        ContentValues values = new ContentValues();

        values.put("t_id", technician.getId());
        // task_id comes from the technician object itself, not from task.getTaskId().
        values.put("task_id", technician.getTaskId());
        values.put("first_name", technician.getFirstName());
        values.put("imei_no", technician.getImeiNumber());
        values.put("ph_no", technician.getPhNumber());

        mContext.getContentResolver().insert(TaskContentProvider.TECHNICIAN_CONTENT_URI, values);

    }

    private void insertTaskStatusHistoryInDatabase(Task task){

        if(task == null || task.getTaskStatusEvents() == null){

            return;

        }

        List<TaskStatusEvent> taskStatusEventList = task.getTaskStatusEvents();

        // Builds one ContentValues per status event in list order and writes them all in a single
        // bulkInsert; an empty event list passes an empty array.
        ContentValues[] contentValues = new ContentValues[taskStatusEventList.size()];

        for(int counter = 0; counter < taskStatusEventList.size(); counter++) {

            TaskStatusEvent taskStatusEvent = taskStatusEventList.get(counter);

            ContentValues values = new ContentValues();

            values.put("status_id", taskStatusEvent.getStatusId());
            // Each event row takes its task_id from the event, not from the enclosing task.
            values.put("task_id", taskStatusEvent.getTaskId());
            values.put("status_time", taskStatusEvent.getTaskStatusEventTime());
            values.put("status_lat", taskStatusEvent.getLatitude());
            values.put("status_lon", taskStatusEvent.getLongitude());

            contentValues[counter] = values;

        }

        mContext.getContentResolver().bulkInsert(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, contentValues);

    }

    /**
     * Returns on a null or empty list. Each equipment row must carry non-null barcode, equipment,
     * task and site ids to satisfy the not-null columns that EquipmentTable declares.
     */
    private void insertEquipmentsInDatabase(ArrayList<Equipment> equipmentList){

        if(equipmentList == null || equipmentList.size() <= 0){

            return;

        }

        ContentValues[] values = new ContentValues[equipmentList.size()];

        for(int counter = 0; counter < equipmentList.size(); counter ++){

            Equipment equipment = equipmentList.get(counter);

            ContentValues contentValues = new ContentValues();

            contentValues.put("barcode_id", equipment.getBarcodeId());
            contentValues.put("equip_id", equipment.getEquipId());
            contentValues.put("task_id", equipment.getTaskId());
            contentValues.put("site_id", equipment.getSiteId());
            contentValues.put("model", equipment.getModel());
            contentValues.put("equip_name", equipment.getEquipName());
            contentValues.put("vendor_name", equipment.getVendorName());
            contentValues.put("vendor_ph_no", equipment.getVendorPhNo());
            contentValues.put("type", equipment.getType());
            contentValues.put("sku", equipment.getSku());
            contentValues.put("frequency", equipment.getFrequency());
            contentValues.put("make", equipment.getMake());
            contentValues.put("timeStamp", equipment.getTimeStamp());
            contentValues.put("install_date", equipment.getInstalledDate());
            contentValues.put("remark", equipment.getRemark());
            contentValues.put("capacity", equipment.getCapacity());

            values[counter] = contentValues;

        }


        mContext.getContentResolver().bulkInsert(TaskContentProvider.EQUIPMENT_CONTENT_URI, values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if(mListener != null){

            mListener.onDatabaseOperationCompleted(mMetadata, null);

        }
    }

    /**
     * Collects the id column of every task row in table order. It returns null rather than an
     * empty list when there is no cursor or no row, and it closes the cursor whenever one was
     * returned.
     */
    private ArrayList<Long> getExistingTaskIds(){

        ArrayList<Long> taskIds = null;

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI,
                null, null, null, null);

        if(cursor != null){

            if(cursor.moveToFirst()){

                taskIds = new ArrayList<>();

                do{

                    long taskId = cursor.getLong(cursor.getColumnIndex("id"));

                    taskIds.add(taskId);

                }while(cursor.moveToNext());

            }

            cursor.close();
        }

        return taskIds;
    }

    /**
     * Counts rows in the network request table by cursor size, giving 0 when the query returns no
     * cursor.
     */
    private int getPendingRequestsCount(){

        int pendingRequestsCount = 0;

        Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, new String[]{"taskId"},
                null, null, null);

        if(cursor != null){

            pendingRequestsCount = cursor.getCount();

            cursor.close();

        }

        AppLogging.getInstance().log(DatabaseOperationTask.class, Level.INFO, "Pending requests count - " + pendingRequestsCount);

        return pendingRequestsCount;

    }
}
