/*
 * Loads the activity-to-form mappings from the task content provider and replaces the contents of
 * the shared ActivityFormMappingCollection singleton with them. Each mapping row with a non-blank
 * system activity id gets its task statuses from populateTaskStatusCollection, which in turn
 * attaches each status's actions from populateTaskStatusActions, so one reload runs one query for
 * the mappings, one per mapping and one per status. The static lock serialises only
 * initializeActivityFormCollection; the two populate methods are public and unsynchronised.
 */
package com.syrelio.smart_field.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.models.taskmodel.TaskStatus;
import com.syrelio.smart_field.models.taskmodel.TaskStatusAction;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class initializes the activity form mapping collection
 */
public class ActivityFormMappingDatabaseOperation {

    // define lock for multi threading
    private static final Object lock = new Object();

    /**
     * method to initialize the activity form mapping collection from the database
     *
     * @param context application context
     */
    public static void initializeActivityFormCollection(Context context) {

        // Holding the class-wide lock keeps two concurrent reloads from interleaving their clear
        // and add calls on the shared collection.
        synchronized (lock) {
            ContentResolver contentResolver = context.getContentResolver();
            // Null projection, selection and sort order return every column of every mapping row,
            // in whatever order the provider gives them.
            Cursor cursor = contentResolver.query(TaskContentProvider.ACTIVITY_FORM_MAPPING_CONTENT_URI, null, null,
                    null, null);
            // When the query yields no cursor, the method returns without touching the collection,
            // so the previously loaded mappings stay in place.
            if (cursor != null) {
                // Models are gathered locally first, so the shared collection is only changed
                // after the cursor has been read without error.
                Vector<ActivityFormMappingModel> activityFormMappingModels = new Vector<>();
                try {
                if (cursor.moveToFirst()) {
                    do {
                        String activityName = cursor.getString(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_ACTIVITY_NAME));
                        String systemActivityId = cursor.getString(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_SYSTEM_ACTIVITY_ID));
                        String systemActivityName = cursor.getString(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_SYSTEM_ACTIVITY_NAME));
                        String formId = cursor.getString(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_FORM_ID));
                        String formName = cursor.getString(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_FORM_NAME));
                        int activityType = cursor.getInt(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_ACTIVITY_SCHEDULE_TYPE));
                        // Any positive stored value counts as a survey, so 1 or 2 gives true and 0
                        // gives false.
                        boolean isTypeSurvey = cursor.getInt(cursor
                                .getColumnIndex(ActivityFormMappingTable.COLUMN_IS_TYPE_SURVEY)) > 0;

                        // construct activity form mapping containing other models
                        ActivityFormMappingModel activityFormMappingModel = new ActivityFormMappingModel();
                        activityFormMappingModel.setActivityName(activityName);
                        if (systemActivityId != null && !systemActivityId.trim().equals("")) {
                            activityFormMappingModel.setSystemActivityId(Integer.parseInt(systemActivityId));
                        }
                        activityFormMappingModel.setSystemActivityName(systemActivityName);
                        activityFormMappingModel.setFormId(formId);
                        activityFormMappingModel.setFormName(formName);
                        activityFormMappingModel.setActivityScheduleType(activityType);
                        activityFormMappingModel.setTypeSurvey(isTypeSurvey);

                        // Task statuses are only attached when the system activity id is present.
                        // Otherwise the model carries whatever its default status list is.
                        if (systemActivityId != null && !systemActivityId.trim().equals("")) {
                            // Example: an id of "12" parses to 12 and loads every status row whose
                            // activity_id is 12, each with its own actions.
                            int systemActivityId1 = Integer.parseInt(systemActivityId);
                            ArrayList<TaskStatus> taskStatuses = populateTaskStatusCollection(context, systemActivityId1);
                            activityFormMappingModel.setTaskStatuses(taskStatuses);
                        }

                        activityFormMappingModels.add(activityFormMappingModel);
                    } while (cursor.moveToNext());
                }
                } finally {
                // close cursor after operation
                cursor.close();
                }
                // Clearing before adding replaces rather than merges, and because this also runs
                // after zero rows, an empty mapping table leaves the collection empty.
                ActivityFormMappingCollection activityFormMappingCollection = ActivityFormMappingCollection.getInstance();
                activityFormMappingCollection.clearActivityFormMappingCollection();
                activityFormMappingCollection.addActivityFormMappingModels(activityFormMappingModels);

            }
        }
    }

    public static ArrayList<TaskStatus> populateTaskStatusCollection(Context context, int activityId) {

        // The id is bound through the ? placeholder rather than concatenated into the selection
        // string.
        String selection = ActivityStatusTable.COLUMN_SYSTEM_ACTIVITY_ID + " == ?";
        String[] selectionArgs = {String.valueOf(activityId)};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(TaskContentProvider.ACTIVITY_STATUS_CONTENT_URI, null, selection,
                selectionArgs, null);
        // A null cursor yields null, while a query with no matching rows yields an empty list, so
        // callers can get either.
        if (cursor != null) {
            ArrayList<TaskStatus> taskStatuses = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    int systemActivityId = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusTable.COLUMN_SYSTEM_ACTIVITY_ID));
                    int taskStatusId = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusTable.COLUMN_ACTIVITY_STATUS_ID));
                    String taskStatusName = cursor.getString(cursor
                            .getColumnIndex(ActivityStatusTable.COLUMN_ACTIVITY_STATUS_NAME));
                    int taskStatusDBId = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusTable.COLUMN_DATABASE_ID));

                    TaskStatus taskStatus = new TaskStatus();
                    taskStatus.setSystemActivityId(systemActivityId);
                    taskStatus.setActivityStatusId(taskStatusId);
                    taskStatus.setActivityStatusName(taskStatusName);
                    taskStatus.setActivityStatusDatabaseId(taskStatusDBId);

                    // set status actions to the task status
                    ArrayList<TaskStatusAction> taskStatusActions = populateTaskStatusActions(context,
                            activityId, taskStatusId);
                    // The actions were queried with the method's activityId, which equals this
                    // row's activity id because of the selection, so every status costs one more
                    // query.
                    taskStatus.setActivityStatusActions(taskStatusActions);

                    taskStatuses.add(taskStatus);
                } while (cursor.moveToNext());
            }
            // close cursor after operation
            cursor.close();
            return taskStatuses;
        }
        return null;
    }

    public static ArrayList<TaskStatusAction> populateTaskStatusActions(Context context, int systemActivityId,
                                                                        int taskStatusId) {
        // Both columns must match: system_status_id is compared with the activity id and
        // key_activity_status_id with the status id, e.g. 12 and 3.
        String selection = ActivityStatusActionTable.COLUMN_SYSTEM_ACTIVITY_STATUS_ID + " == ? AND "
                + ActivityStatusActionTable.COLUMN_KEY_ACTIVITY_STATUS_ID + " == ?";
        String[] selectionArgs = {String.valueOf(systemActivityId), String.valueOf(taskStatusId)};
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(TaskContentProvider.ACTIVITY_STATUS_ACTION_CONTENT_URI, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            ArrayList<TaskStatusAction> taskStatusActions = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    int taskStatusId1 = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusActionTable.COLUMN_KEY_ACTIVITY_STATUS_ID));
                    int systemActivityStatusId = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusActionTable.COLUMN_SYSTEM_ACTIVITY_STATUS_ID));
                    int taskStatusActionId = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusActionTable.COLUMN_ACTIVITY_STATUS_ID));
                    // Only a stored value of exactly 1 becomes true; 2 becomes false, unlike the
                    // greater-than-zero test used for isTypeSurvey.
                    boolean status = cursor.getInt(cursor
                            .getColumnIndex(ActivityStatusActionTable.COLUMN_ACTIVITY_STATUS_ACTION)) == 1;

                    TaskStatusAction taskStatusAction = new TaskStatusAction();
                    taskStatusAction.setSystemActivityStatusId(systemActivityStatusId);
                    taskStatusAction.setKeyActivityStatusId(taskStatusId1);
                    taskStatusAction.setActivityStatusId(taskStatusActionId);
                    taskStatusAction.setActivityStatusAction(status);
                    taskStatusActions.add(taskStatusAction);
                } while (cursor.moveToNext());
            }
            // close cursor after operation
            cursor.close();
            // As in populateTaskStatusCollection, null means no cursor and an empty list means no
            // matching actions.
            return taskStatusActions;
        }
        return null;
    }

}
