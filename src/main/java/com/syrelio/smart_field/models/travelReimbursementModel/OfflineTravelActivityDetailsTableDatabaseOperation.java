/*
 * Maps Task objects to and from activity_details rows through the task content provider. An insert
 * stores each task's id, type, site id and name, dates, and a dd/MM/yyyy form of its activity
 * date. A day lookup formats the requested time the same way and matches on that column, so both
 * sides must use getFormattedActivityTravelScheduledDate for rows to match. Read-back builds Tasks
 * whose Place and Address hold only the site fields.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Database operations for the OfflineTravelActivityDetailsTable table.
 */
public class OfflineTravelActivityDetailsTableDatabaseOperation {

    private static final String TAG = "OfflineTravelActivityDetailsTableDatabaseOperation";

    public OfflineTravelActivityDetailsTableDatabaseOperation(){

    }

    /**
     * Returns 0 for a null or empty list, and otherwise the count bulkInsert reports. Each task's
     * getSite() and getSite().getAddress() are dereferenced, so every task must carry both.
     */
    public int insertActivityTableDatabaseOperation(Context context,  ArrayList<Task> taskList){
        int insertedRow=0;
        if(taskList!=null && taskList.size()>0){
            ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
            for(Task task: taskList){
                ContentValues values = new ContentValues();
                values.put(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_ID,task.getTaskId());
                values.put(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_TYPE,task.getTaskType());
                values.put(OfflineTravelActivityDetailsTable.COLUMN_SITE_ID,task.getSite().getPlaceSecondName());
                values.put(OfflineTravelActivityDetailsTable.COLUMN_SITE_NAME,task.getSite().getAddress().getTitle());
                values.put(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_CREATED_DATE,task.getCreatedDate());
                values.put(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_MODIFIED_DATE,task.getActivityDate());
                String formattedActivityDate = getFormattedActivityTravelScheduledDate(task.getActivityDate());
                Log.v(TAG, "Formatted ActivityDate - "+formattedActivityDate);
                // The formatter returns null for an activity date of 0 or less. The formatted
                // column is then left unset, and that row can never match
                // getAllActivitySiteDataForDate.
                if(formattedActivityDate!=null) {
                    values.put(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_MODIFIED_DATE_FORMATTED, formattedActivityDate);
                }
                contentValueList.add(values);
            }
            if(contentValueList.size()>0){
                ContentValues[] cv = new ContentValues[contentValueList.size()];
                contentValueList.toArray(cv);
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = TaskContentProvider.OFFLINE_TRAVEL_ACTIVITY_DETAILS_URI;
                insertedRow = contentResolver.bulkInsert(uri, cv);
            }
        }
        return insertedRow;
    }

    /**
     * Drops the time of day, so any two instants on the same local day give the same string. The
     * result uses the device's default time zone. Example: 86400000 ms formats as "02/01/1970"
     * when the default zone is UTC. Returns null when date is 0 or negative.
     */
    public static String getFormattedActivityTravelScheduledDate(long date)
    {
        Calendar calendar = Calendar.getInstance();
        String formattedDate = null;
        if(date>0){
            calendar.clear();
            calendar.setTimeInMillis(date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            formattedDate=  sdf.format(calendar.getTime());
        }
        return formattedDate;
    }

    /**
     * Returns null both for a date of 0 or less and when no row has the matching formatted day.
     */
    public ArrayList<Task> getAllActivitySiteDataForDate(Context context, long date){
        String formattedDate = getFormattedActivityTravelScheduledDate(date);
        Log.v(TAG, "Query Formatted ActivityDate - "+formattedDate);
        if(formattedDate==null)
            return null;
        String selection = OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_MODIFIED_DATE_FORMATTED+"=?";
        String[] selectionArgs = {formattedDate};
        Cursor query = context.getContentResolver().query(TaskContentProvider.OFFLINE_TRAVEL_ACTIVITY_DETAILS_URI, null,selection, selectionArgs, null);
        ArrayList<Task> activitySiteList = populateActivitySiteDetails(query);
        return activitySiteList;
    }

    /**
     * Reads the text columns with getLong and getInt, relying on SQLite to convert stored numeric
     * text. A null or empty cursor yields null. The cursor is closed in every case.
     */
    public ArrayList<Task> populateActivitySiteDetails(Cursor cursor){
        ArrayList<Task> activitySiteList = null;
        try {
            if (cursor == null || cursor.getCount() <= 0)
                return null;
            activitySiteList = new ArrayList<Task>();
            if (cursor.moveToFirst()) {
                do {
                    Task task = new Task();
                    task.setTaskId(cursor.getLong(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_ID)));
                    task.setTaskType(cursor.getInt(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_TYPE)));
                    task.setCreatedDate(cursor.getLong(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_CREATED_DATE)));
                    task.setActivityDate(cursor.getLong(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_MODIFIED_DATE)));
                    Place place = new Place();
                    place.setPlaceSecondName(cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_SITE_ID)));
                    Address address = new Address();
                    address.setTitle(cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_SITE_NAME)));
                    place.setAddress(address);
                    task.setSite(place);
                    activitySiteList.add(task);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        finally {
            if(cursor!=null)
                cursor.close();
        }
        return activitySiteList;
    }

    /**
     * @param context the context for getting the content resolver.
     * @param activityId the activity id to get the details
     * @return the activity matching the id, or null if there is none.
     */
    public Task getActivityById(Context context, String activityId){
        // Every column is read as a string, and only non-blank values are parsed, so missing
        // fields keep Task's defaults. A non-numeric value in a numeric field throws
        // NumberFormatException.
        String selection = OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_ID+"=?";
        String[] selectionArgs = {activityId};
        Task task = null;
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.OFFLINE_TRAVEL_ACTIVITY_DETAILS_URI, null,selection,selectionArgs,null);
        try {
            if(cursor!=null && cursor.getCount()>0){
                // If several rows share the id, only the first one returned is used.
                cursor.moveToFirst();
                task = new Task();
                String taskId = cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_ID));
                if(taskId!=null && !taskId.trim().equals("")){
                    task.setTaskId(Long.parseLong(taskId));
                }
                String taskType = cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_TYPE));
                if(taskType!=null && !taskType.trim().equals("")){
                    task.setTaskType(Integer.parseInt(taskType));
                }
                String createdDate = cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_CREATED_DATE));
                if(createdDate!=null && !createdDate.trim().equals("")){
                    task.setCreatedDate(Long.parseLong(createdDate));
                }
                String activityModifiedDate = cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_ACTIVITY_MODIFIED_DATE));
                if(activityModifiedDate!=null && !activityModifiedDate.trim().equals("")){
                    task.setActivityDate(Long.parseLong(activityModifiedDate));
                }
                Place place = new Place();
                String siteId = cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_SITE_ID));
                if(siteId!=null && !siteId.trim().equals("")){
                    place.setPlaceSecondName(siteId);
                }
                Address address = new Address();
                // Unlike the other fields, the site name is set without a blank check, so it may
                // be null.
                address.setTitle(cursor.getString(cursor.getColumnIndex(OfflineTravelActivityDetailsTable.COLUMN_SITE_NAME)));
                place.setAddress(address);
                task.setSite(place);
            }
        } finally {
            if(cursor!=null)
                cursor.close();
        }
        return task;
    }
}
