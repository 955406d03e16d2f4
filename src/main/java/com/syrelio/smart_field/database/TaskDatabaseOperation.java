package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.geofence.TaskGeofenceOperation;
import com.syrelio.smart_field.managers.TripEventsManager;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.Equipment;
import com.syrelio.smart_field.models.TripEventsModel;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatusEvent;
import com.syrelio.smart_field.models.taskmodel.Technician;
import com.syrelio.smart_field.utils.ApplicationConstants;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Standard methods for CRUD operations for tasks in local database
 */
public class TaskDatabaseOperation {
    /** Object of Context */
    private Context context;

    /** To set the logs */
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * The no-argument constructor leaves the context field null. The instance methods that read
     * that field need the Context constructor: check in and out, the broadcast, the updates, the
     * single-task lookups and the geofencing queries.
     */
    public TaskDatabaseOperation() {
    }

    /**
     * Params constructor
     *
     * @param context Current context
     */
    public TaskDatabaseOperation(Context context) {
        this.context = context;
    }

    /**
     * For getting to task from the local database
     *
     * @param context Current context
     * @param taskDatabaseOperationListener callback
     * @param metadata Object for identification of callback
     */
    public void getAllTasks(Context context, TaskDatabaseOperationListener taskDatabaseOperationListener, Object
            metadata) {
        // to invoke the async task for getting all the tasks
        allTaskAsyncTask.execute(context, taskDatabaseOperationListener, metadata);
    }

    /**
     * For getting the rejected tasks from the local database
     *
     * @param context Current context
     * @param taskDatabaseOperationListener callback
     * @param metadata Object for identification of callback
     */
    public void getRejectedTasks(Context context, TaskDatabaseOperationListener taskDatabaseOperationListener, Object
            metadata) {
        // to invoke the async task for getting the rejected tasks
        rejectedTaskAsyncTask.execute(context, taskDatabaseOperationListener, metadata);
    }

    public void getNewTaskAsyncTask(Context context,TaskDatabaseOperationListener taskDatabaseOperationListener, Object
            metadata){
        // Each AsyncTask field is a single instance, and an AsyncTask can be executed only once.
        // Calling this, or any other async getter, a second time on the same TaskDatabaseOperation
        // throws IllegalStateException.
        newTaskAsyncTask.execute(context,taskDatabaseOperationListener,metadata);
    }
    /**
     * For getting the tasks from local database
     *
     * @param context Current context
     * @param taskDatabaseOperationListener callback
     * @param metadata Object for identification of callback
     * @param selection String filter on the column in the database
     * @param selectionArgs The values for arguments for the selection
     * @param sortOrder String for order of sorting the result in ascending or descending order
     */
    public void getTasksFromCriteria(Context context, TaskDatabaseOperationListener taskDatabaseOperationListener, Object
            metadata, String selection, String[] selectionArgs, String sortOrder) {
        // to invoke the async task for getting tasks
        taskFromCriteriaAsyncTask.execute(context, taskDatabaseOperationListener, metadata, selection, selectionArgs,
                sortOrder);
    }

    /**
     * For getting the possible service orders from the database
     *
     * @param context Current context
     * @param taskDatabaseOperationListener callback
     * @param metadata Object for identification of callback
     * @param selection String filter on the column in the database
     * @param selectionArgs The values for arguments for the selection
     * @param sortOrder String for order of sorting the result in ascending or descending order
     */
    public void getServiceOrdersWithDisplayCriteria(Context context, TaskDatabaseOperationListener
            taskDatabaseOperationListener, Object metadata, String selection, String[] selectionArgs, String sortOrder) {
        // to invoke the async task for getting tasks for the grid view fragment
        serviceOrderDisplayCriteriaAsyncTask.execute(context, taskDatabaseOperationListener, metadata, selection,
                selectionArgs, sortOrder);
    }

    /**
     * For returning all the services orders depending on the filters given
     *
     * @param context Current context
     * @param selection String filter on the column in the database
     * @param selectionArgs The values for arguments for the selection
     * @param sortOrder String for order of sorting the result in ascending or descending order
     * @return Vector containing all tasks
     */
    public synchronized Vector<Task> getTasksSynchronousFromCriteria(Context context, String selection, String[]
            selectionArgs, String sortOrder) {
        // Null when nothing matches, because populateTasks returns null for an empty cursor.
        Vector<Task> taskVector = null;
        // to query the database
        final Cursor cursor = context.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                selection, selectionArgs, sortOrder);

        // to populate the task objects
        taskVector = populateTasks(cursor, context);

        return taskVector;
    }

    /**
     * To get only the unchecked out tasks
     *
     * @param context Current context
     * @return Vector containing Task objects
     */
    public Vector<Task> getIncompleteTasksFromCriteria(Context context) {
        // Rows whose status is NULL are left out as well, because NULL != 2 is not true in SQL.
        String selection = "status!=?";
        String[] selectionArgs = {String.valueOf(2)};
        Vector<Task> tasksVectors = null;
        final Cursor cursor = context.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                selection, selectionArgs, null);

        // to populate the task objects
        tasksVectors = populateTasks(cursor, context);

        return tasksVectors;
    }

    /**
     * For populating the task objects from the cursor
     *
     * @param cursor Cursor containing result of the local database query
     * @return Vector containing task objects
     */
    private synchronized Vector<Task> populateTasks(Cursor cursor, Context context) {
        Vector<Task> taskVector = null;

        try {
            // Returns null, not an empty Vector, when the cursor is null or has no rows, so
            // callers must handle null. The cursor is always closed in the finally block, so the
            // caller must not use it afterwards.
            if (cursor != null && cursor.getCount() > 0) {

                taskVector = new Vector<Task>();
                if (cursor.moveToFirst()) {
                    do {
                        Task task = new Task();

                        //task properties
                        task.setTaskId(cursor.getInt(cursor.getColumnIndex("id")));
                        // getColumnIndex returns -1 for a column the cursor does not hold, and the
                        // getter then fails. Every column read here must be in the task table,
                        // since the callers pass a null projection, which returns all columns.
                        task.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        task.setTaskStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        task.setTaskPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                        task.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                        task.setClientContactNo(cursor.getString(cursor.getColumnIndex("client_contact_no")));
                        task.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        task.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                        task.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        task.setNote(cursor.getString(cursor.getColumnIndex("note")));
                        task.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                        task.setTaskType(cursor.getInt(cursor.getColumnIndex("task_type")));
                        task.setCreatedDate(cursor.getLong(cursor.getColumnIndex("created_date")));
                        task.setActivityDate(cursor.getLong(cursor.getColumnIndex("activity_date")));
                        task.setDisplayableTaskId(cursor.getString(cursor.getColumnIndex("displayable_task_id")));
                        task.setDisplaySequence(cursor.getInt(cursor.getColumnIndex("display_sequence")));
                        task.setCheckInTime(cursor.getLong(cursor.getColumnIndex("check_in_time")));
                        // Flags are stored as integers, and any positive value reads as true.
                        task.setCanAutoCheckIn(cursor.getInt(cursor.getColumnIndex("can_auto_check_in")) > 0);
                        task.setGeofenceId(cursor.getString(cursor.getColumnIndex("geofence_id")));
                        task.setIsSpan(cursor.getInt(cursor.getColumnIndex("is_span")) > 0);
                        task.setSpanLatitude(cursor.getDouble(cursor.getColumnIndex("span_latitude")));
                        task.setSpanLongitude(cursor.getDouble(cursor.getColumnIndex("span_longitude")));
                        task.setSpanGeofenceId(cursor.getString(cursor.getColumnIndex("span_geofence_id")));
                        String latString = cursor.getString(cursor.getColumnIndex("latitude"));
                        // Latitude and longitude are read as text. A null value leaves the Task's
                        // default untouched. Non-numeric text makes parseDouble throw
                        // NumberFormatException, which leaves this method after the cursor is
                        // closed.
                        if (latString != null)
                            task.setLatitude(Double.parseDouble(latString));
                        String lonString = cursor.getString(cursor.getColumnIndex("longitude"));
                        if (lonString != null)
                            task.setLongitude(Double.parseDouble(lonString));
                        task.setFsrStatus(cursor.getInt(cursor.getColumnIndex("fsr_status")));
                        task.setBarcodeScannedStatus(cursor.getInt(cursor.getColumnIndex("barcode_scan_status")));
                        // Each task row triggers more queries: one for the site, one per site row
                        // for equipment, one for the technician and one for the status events. For
                        // 10 tasks with one site each, that is 1 + 10 × 4 = 41 provider queries.
                        taskVector.add(task);

                        // FETCHING SUBORDINATE OBJECTS FOR A TASK
                        Place site = getSiteForTask(task.getTaskId(), context);
                        Technician technician = getTechnicianForTask(task.getTaskId(), context);
                        ArrayList<TaskStatusEvent> events = getStatusEventsForTask(task.getTaskId(), context);

                        // SETTING SUBORDINATE OBJECTS FOR A TASK
                        task.setSite(site);
                        task.setTechnician(technician);
                        task.setTaskStatusEvents(events);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return taskVector;
    }

    /**
     * For fetching the site, works as subordinate for the task
     *
     * @param taskId Task id for the corresponding Site
     * @param context Current context
     * @return Place object
     */
    private static Place getSiteForTask(long taskId, Context context) {
        Place site = null;
        Vector<Place> places = null;
        Cursor cursor = null;

        try {
            String selection = "task_id==?";
            String[] selectionArgs = {String.valueOf(taskId)};
            String orderBy = "site_id ASC";
            cursor = context.getContentResolver().query(TaskContentProvider.SITE_CONTENT_URI, null, selection,
                    selectionArgs, orderBy);

            if (cursor != null && cursor.getCount() > 0) {
                places = new Vector<Place>();
                if (cursor.moveToFirst()) {
                    do {
                        Place place = new Place();
                        place.setPlaceID(cursor.getInt(cursor.getColumnIndex("site_id")));
                        // The route id is the task id rendered as text.
                        place.setRouteId(String.valueOf(cursor.getInt(cursor.getColumnIndex("task_id"))));
                        // String.valueOf on a null column yields the text "null", so a missing
                        // second name is stored as that four-letter string rather than as null.
                        place.setPlaceSecondName(String.valueOf(cursor.getString(cursor.getColumnIndex(
                                "site_second_name"))));
                        place.setCustomId(cursor.getString(cursor.getColumnIndex("custom_id")));

                        // storing pin code value
                        place.setPincode(cursor.getString(cursor.getColumnIndex("pincode")));

                        // storing address parameters into the place
                        Address address = new Address();
                        address.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                        address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        address.setLatitude(cursor.getString(cursor.getColumnIndex("lat")));
                        address.setLongitude(cursor.getString(cursor.getColumnIndex("lon")));
                        address.setCity(cursor.getString(cursor.getColumnIndex("city")));
                        address.setState(cursor.getString(cursor.getColumnIndex("state")));

                        place.setAddress(address);

                        // STORING EQUIPMENTS INSIDE THE SITE
                        place.setEquipments(getEquipmentsForSite(taskId, place.getPlaceID(), context));
                        places.add(place);
                    } while (cursor.moveToNext());
                }
                // Only the site with the lowest site_id is returned, because of the ASC order.
                // Further sites for the same task are read and then dropped.
                if (places.size() > 0) {
                    site = places.elementAt(0);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null when the task has no site row.
        return site;
    }

    /**
     * This method retrieves all equipments corresponding to some SITE.
     *
     * @param context Current context
     * @param taskId Task id for the corresponding Site
     * @param siteId Site id present in the task
     * @return ArrayList containing Equipment objects
     */
    private static ArrayList<Equipment> getEquipmentsForSite(long taskId, long siteId, Context context) {
        Cursor cursor = null;
        ArrayList<Equipment> equipments = null;

        try {
            String selection = "task_id == ? AND site_id == ? ";
            String[] selectionArgs = {String.valueOf(taskId), String.valueOf(siteId)};
            cursor = context.getContentResolver().query(TaskContentProvider.EQUIPMENT_CONTENT_URI, null, selection,
                    selectionArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                equipments = new ArrayList<Equipment>();
                if (cursor.moveToFirst()) {
                    do {
                        Equipment equipment = new Equipment();
                        equipment.setBarcodeId(cursor.getString(cursor.getColumnIndex("barcode_id")));
                        equipment.setEquipId(cursor.getLong(cursor.getColumnIndex("equip_id")));
                        equipment.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
                        equipment.setSiteId(cursor.getLong(cursor.getColumnIndex("site_id")));
                        equipment.setModel(cursor.getString(cursor.getColumnIndex("model")));
                        equipment.setEquipName(cursor.getString(cursor.getColumnIndex("equip_name")));
                        equipment.setVendorName(cursor.getString(cursor.getColumnIndex("vendor_name")));
                        equipment.setVendorPhNo(cursor.getLong(cursor.getColumnIndex("vendor_ph_no")));
                        equipment.setType(cursor.getString(cursor.getColumnIndex("type")));
                        equipment.setSku(cursor.getString(cursor.getColumnIndex("sku")));
                        equipment.setFrequency(cursor.getDouble(cursor.getColumnIndex("frequency")));
                        equipment.setMake(cursor.getString(cursor.getColumnIndex("make")));
                        equipment.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timeStamp")));
                        equipment.setInstalledDate(cursor.getLong(cursor.getColumnIndex("install_date")));
                        equipment.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                        equipment.setCapacity(cursor.getString(cursor.getColumnIndex("capacity")));

                        // Adding Equipment object into the ArrayList for later usage
                        equipments.add(equipment);

                    } while (cursor.moveToNext());
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null, not an empty list, when the site has no equipment.
        return equipments;
    }

    /**
     * For retrieving the technicians from all the technicians corresponding to this task id
     *
     * @param context Current context
     * @param taskId Task id for the corresponding Site
     * @return Technician object corresponding to the given task
     */
    private static Technician getTechnicianForTask(long taskId, Context context) {

        Vector<Technician> vector = null;
        Technician technician     = null;
        Cursor cursor = null;

        String selection = "task_id==?";
        String[] selectionArgs = {String.valueOf(taskId)};
        String orderBy = "t_id ASC";

        try {
            cursor = context.getContentResolver().query(TaskContentProvider.TECHNICIAN_CONTENT_URI, null, selection,
                    selectionArgs, orderBy);

            if (cursor != null && cursor.getCount() > 0) {
                vector = new Vector<>();
                if (cursor.moveToFirst()) {
                    do {
                        Technician tech = new Technician();
                        tech.setId(cursor.getInt(cursor.getColumnIndex("t_id")));
                        tech.setTaskId(cursor.getInt(cursor.getColumnIndex("task_id")));
                        tech.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
                        tech.setImeiNumber(cursor.getLong(cursor.getColumnIndex("imei_no")));
                        tech.setPhNumber(cursor.getLong(cursor.getColumnIndex("ph_no")));
                        vector.add(tech);
                    } while (cursor.moveToNext());
                }
                // Only the technician with the lowest t_id is returned. The result is null when
                // the task has none.
                if (vector.size() > 0) {
                    technician = vector.elementAt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return technician;
    }

    /**
     * For getting the status events for the task
     *
     * @param taskId Task id for the corresponding Site
     * @param context Current context
     * @return ArrayList containing TaskStatusEvent objects
     */
    private static synchronized ArrayList<TaskStatusEvent> getStatusEventsForTask(long taskId, Context context) {
        // Being static synchronized, this method locks the class, not the instance, so it does not
        // serialise with the instance methods.
        Cursor cursor = null;
        ArrayList<TaskStatusEvent> taskStatusEvents = null;

        try {
            String selection = "task_id ==? ";
            String[] selectionArgs = {String.valueOf(taskId)};
            // Events come back newest first. The list is null when the task has no events.
            String sortOrder = "status_time DESC";
            cursor = context.getContentResolver().query(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, null,
                    selection, selectionArgs, sortOrder);

            if (cursor != null && cursor.getCount() > 0) {
                taskStatusEvents = new ArrayList<TaskStatusEvent>();
                if (cursor.moveToFirst()) {
                    do {
                        TaskStatusEvent taskStatusEvent = new TaskStatusEvent();
                        taskStatusEvent.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
                        taskStatusEvent.setStatusId(cursor.getInt(cursor.getColumnIndex("status_id")));
                        taskStatusEvent.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
                        taskStatusEvent.setTaskStatusEventTime(cursor.getLong(cursor.getColumnIndex("status_time"))
                        );
                        double latitude = cursor.getDouble(cursor.getColumnIndex("status_lat"));
                        double longitude = cursor.getDouble(cursor.getColumnIndex("status_lon"));

                        taskStatusEvent.setLatitude(latitude);
                        taskStatusEvent.setLongitude(longitude);
                        taskStatusEvents.add(taskStatusEvent);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return taskStatusEvents;
    }


    /**
     * To get the task current status
     * @param context Current context
     * @param taskID Task id for which the status is to be retrieved
     * @return int Current state, -1 if the task is not found
     */
    public synchronized int getTaskCurrentStatus(Context context, long taskID) {
        int currentState = -1;
        Cursor c = null;
        String selection = "id =? ";
        String[] projection = {"status"};
        String[] selectionArgs = {String.valueOf(taskID)};
        // The status-only projection keeps this lighter than getTaskCurrentStatus(long), which
        // builds full Task objects with their subordinate queries.
        c = context.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, projection, selection, selectionArgs, null);

        try {
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // If more than one row has this id, the loop leaves the status of the last
                        // row. The method returns -1 when no row matches or the cursor is null.
                        currentState = c.getInt(c.getColumnIndex("status"));

                    } while (c.moveToNext());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return currentState;
    }

    /**
     * For retrieving the tasks from the database associated with the given id value
     *
     * @param context Current context
     * @param taskIds Array of task ids for which the tasks are to be retrieved
     * @return Vector containing tasks from the database
     */
    public synchronized Vector<Task> getTasks(Context context, String[] taskIds) {
        // to check for null and empty value
        if (taskIds != null && taskIds.length > 0) {

            int len = taskIds.length;

            // variables to be filled and later used for the query
            String selection = "";
            String[] selectionArgs = new String[len];

            // to create the selection and the selection args
            for (int i = 0; i < len; i++) {
                // For three ids, the selection becomes "id =? or id =? or id =?" with the ids
                // bound in the same order. Each id adds one bound parameter, and SQLite limits how
                // many a single statement may take.
                if (i > 0)
                    selection += " or ";
                selection += "id =?";

                // storing the value inside the selection args
                selectionArgs[i] = taskIds[i];
            }

            // Only the placeholders are logged, not the id values. The query below also returns
            // null when no id matches.
            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Selection - " + selection);
            // calling the query
            return getTasksSynchronousFromCriteria(context, selection, selectionArgs, null);
        } else {
            // for null and empty value, return null
            return null;
        }
    }

    /**
     * For performing the check in operation
     *
     * @param task Task to be checked in
     * @param accurateLocation Location of the check in, may be null
     * @param isSpan Value stored as the span flag of the check in request
     */
    public synchronized boolean performTaskCheckIn(Task task, Location accurateLocation, boolean isSpan) {
        // A null task does nothing, yet true is still returned. The method returns true in every
        // case.
        if (task != null) {
            // to initiate the geofence deletion operation
            TaskGeofenceOperation taskGeofenceOperation = new TaskGeofenceOperation(context);
            // The task's geofence is removed before the check-in request is queued.
            taskGeofenceOperation.removeGeofence(task, true);

            // to initiate the network request insertion
            String taskId = task.getDisplayableTaskId();

            // to get the battery status from the database
            DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
            String batteryStatus = dbSharedPreferences.getString("BATTERY_STATE", "");
            dbSharedPreferences.getString("KEY_BPID", "");
            long currentTimeStamp = System.currentTimeMillis();

            // to insert the request for check in
            ContentValues requestValues = new ContentValues();
            requestValues.put("requestType", "CIT");
            requestValues.put("requestTime", currentTimeStamp);
            requestValues.put("battery_status", batteryStatus);
            requestValues.put("check_in_state", 4);

            // NETWORK_REQUEST_BATTERY_CHARGING_STATUS
            int chargingStatus = PreferenceUtils.getBatteryChargingStatus();
            requestValues.put("battery_charging_status", chargingStatus);

            // PREPARING content values which to store inside the network request table
            if (accurateLocation != null) {
                requestValues.put("lat", accurateLocation.getLatitude());
                requestValues.put("lon", accurateLocation.getLongitude());
                requestValues.put("accuracy", accurateLocation.getAccuracy());
                requestValues.put("provider", accurateLocation.getProvider());
                // A location time of 0 or less is replaced with the current time, so locTime is
                // always set when a location is present.
                if (accurateLocation.getTime() > 0) {
                    requestValues.put("locTime", accurateLocation.getTime());
                } else {
                    requestValues.put("locTime", Calendar.getInstance().getTime()
                            .getTime());
                }
                requestValues.put("check_in_state", 4);
                requestValues.put("locationStatus", "found");
            } else {
                // Without a location, lat, lon, accuracy, provider and locTime are left out of the
                // request, and only the status "getting" marks it.
                requestValues.put("locationStatus", "getting");
            }

            // The check-in request carries the displayable id as taskId. performTaskCheckOut puts
            // the numeric local id under the same key.
            requestValues.put("taskId", taskId);
            requestValues.put("taskStatus", 9);
            requestValues.put("isSpan", isSpan);

            // to insert the request inside the network request table
            Uri networkRequestUri = context.getContentResolver().insert(TaskContentProvider
                    .NETWORK_REQUEST_CONTENT_URI, requestValues);

            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Inserted check in network request uri - "
                    + networkRequestUri);

            // creating file indicating the checked in task
            checkInIndication(task.getDisplayableTaskId());

            // A request stored without a location is paired with starting the location service.
            // One that already has a location starts the request sync service instead.
            if (accurateLocation == null) {
                // to start the location service
                BasicUtils.checkAndStartEventsLocationService(context);
            } else {
                // to start the request sync service
                BasicUtils.checkAndStartRequestSyncService(context, 200L);
            }

            // to update the task is for the given task id
            task.setCanAutoCheckIn(false);
            // The in-memory Task mirrors the row: status 9, with a check-in time equal to the
            // request time.
            task.setTaskStatus(9);
            task.setCheckInTime(currentTimeStamp);
            // updateTaskStatus writes can_auto_check_in from the Task object. Clearing the flag on
            // the Task before this call is what removes the row from getTasksForGeofencing and
            // canAutoCheckInAnyTask.
            updateTaskStatus(task, 9, currentTimeStamp);

            // Sent after the row update, so receivers that read the task table see the new status.
            sendTaskUpdateBroadcast();
        }
        return true;
    }

    private void sendEndTravelIntent(String taskId, String empId) {
        synchronized (this) {
            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Initiating end travel request for task" +
                    " displayable id - "
                    + taskId);
            TripEventsModel model = new TripEventsModel();
            model.requestTimestamp = System.currentTimeMillis();
            model.eventType = 2;
            model.workOrderId = taskId;
            model.employeeCode = empId;

            boolean insertResult = new TripEventsManager(context).endTrip(model);
            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Is trip ended now - " + insertResult);
        }
    }

    /**
     * To log the task auto check in to the path exporter
     * @param taskId Remote taskId for the task that was checked in automatically
     */
    private void checkInIndication(String taskId) {

        // Deleting the directory first leaves exactly one file, named after the latest checked-in
        // displayable id. A task with id A12 gives A12.txt. The lock is reentrant, so calls from
        // the synchronized check-in method do not block.
        synchronized (this) {
            // to delete the folder in which the log is to be written
            boolean isDeleted = General.deleteDir(ApplicationConstants.AUTO_CHECK_IN_DIR_NAME);

            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Dir deletion result - " + isDeleted);

            // to create the directory initially
            String dirResult = General.createDirectory(ApplicationConstants.AUTO_CHECK_IN_DIR_NAME);

            // ReSetting the file with the latest task id for auto check in
            String fileResult = General.createFile(ApplicationConstants.AUTO_CHECK_IN_DIR_NAME + File.separator +
                    taskId + ".txt", true);

            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Dir creation result - " + dirResult +
                    ":: File creation result - " + fileResult + ":: for task displayable id - " + taskId);
        }
    }

    /**
     * For performing the task check out
     *
     * @param task Task object to be checked out
     *
     */
    public synchronized void performTaskCheckOut(Task task) {
        if (task != null) {
            // to initiate the network request insertion
            // to get the battery status from the database
            DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
            String batteryStatus = dbSharedPreferences.getString("BATTERY_STATE", "");
            getTaskCurrentStatus(task.getTaskId());

            long currentTimeStamp = System.currentTimeMillis();

            // to insert the request for check out
            ContentValues requestValues = new ContentValues();
            requestValues.put("requestType", "COT");
            requestValues.put("requestTime", currentTimeStamp);
            requestValues.put("battery_status", batteryStatus);
            requestValues.put("check_in_state", 4);

            // Not putting location values for the check out
            requestValues.put("locationStatus", "notFound");

            // to put the task id
            requestValues.put("taskId", task.getTaskId());

            // the task status depends on the FSR status
            if (task.getFsrStatus() == 1) {
                // The local status and the status sent in the request differ. FSR status 1 writes
                // 1 locally and sends 2; any other FSR status writes 2 locally and sends 0. The
                // local row is updated before the request is inserted, and check_in_time is left
                // as stored because the status is not 9.
                updateTaskStatus(task, 1, currentTimeStamp);
                requestValues.put("taskStatus", 2);
            } else {
                updateTaskStatus(task, 2, currentTimeStamp);
                requestValues.put("taskStatus", 0);
            }

            // to insert the request inside the network request table
            Uri networkRequestUri = context.getContentResolver().insert(TaskContentProvider
                    .NETWORK_REQUEST_CONTENT_URI, requestValues);

            appLogging.log(TaskDatabaseOperation.class, Level.INFO, "Inserted check out network request uri - "
                    + networkRequestUri);

            sendTaskUpdateBroadcast();
        }
    }

    /**
     * To send the broadcast saying that task's status has changed
     */
    public void sendTaskUpdateBroadcast() {
        // sending broadcast to update the UI because of task status
        Intent intent = new Intent();
        intent.setAction(context.getString(R.string.intent_filter_update_in_task_model));
        context.sendBroadcast(intent);
    }

    /**
     * For updating the task status of the corresponding task
     *
     * @param task Task object to be updated
     * @param status The status to be given to the task
     * @param checkInTime Check in time, stored only for the check in status
     */
    public synchronized void updateTaskStatus(Task task, int status, long checkInTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);

        // can_auto_check_in is always rewritten from the Task passed in. A Task read before
        // another change to that column writes its older value back.
        contentValues.put("can_auto_check_in", task.canAutoCheckIn());

        // check_in_time is written only for status 9. Any other status keeps the stored time.
        if (status == 9)
            contentValues.put("check_in_time", checkInTime);

        String selection = "id =?";
        String[] selectionArgs = {String.valueOf(task.getTaskId())};
        context.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, contentValues, selection,
                selectionArgs);
    }

    /**
     * For updating the geofence id corresponding to the given task
     *
     * @param taskId Remote task id corresponding to the task
     * @param geofenceId Geofence id to be stored for the task
     * @param isSpan True if only the span geofence id is to be saved
     * @param isSpanGeofence True if both the span and the geofence id are to be saved
     */
    public synchronized void updateGeofenceId(String taskId, String geofenceId, boolean isSpan, boolean isSpanGeofence) {
        ContentValues contentValues = new ContentValues();
        // isSpan takes precedence. When both flags are true, only span_geofence_id is written.
        if (isSpan) {
            // for saving span geofence id in case of span
            contentValues.put("span_geofence_id", geofenceId);
        } else if (isSpanGeofence) {
            // for saving both span and geofence id for check in
            contentValues.put("span_geofence_id", geofenceId);
            contentValues.put("geofence_id", geofenceId);
        } else {
            // for saving only geofence id, no span
            contentValues.put("geofence_id", geofenceId);
        }

        // Keyed by displayable_task_id, so every row with that id is updated. A null taskId
        // becomes the text "null" through String.valueOf and is matched as text.
        String selection = "displayable_task_id =?";
        String[] selectionArgs = {String.valueOf(taskId)};
        context.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, contentValues, selection,
                selectionArgs);
    }

    /**
     * For updating the possibility of the task being auto checked in
     *
     * @param taskId Remote task id for the task to be updated
     * @param canAutoCheckIn True if it can be auto checked in
     */
    public synchronized void updateAutoCheckInStatus(String taskId, boolean canAutoCheckIn) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("can_auto_check_in", canAutoCheckIn);

        // Same key as updateGeofenceId, so every row with this displayable id is updated.
        String selection = "displayable_task_id =?";
        String[] selectionArgs = {String.valueOf(taskId)};
        context.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, contentValues, selection,
                selectionArgs);
    }

    /**
     * For getting the content value to be used for database operation for the given location value
     *
     * @param location Location object whose values are to be filled in the content values
     * @return ContentValues containing location values
     */
    public synchronized ContentValues getLocationContentValue(Location location) {
        // For a null location, the returned values hold only locationStatus "notFound". Otherwise
        // locTime follows the same rule as in check in: a time of 0 or less becomes the current
        // time.
        ContentValues contentValues = new ContentValues();

        // checking for null value
        if (location != null) {
            contentValues.put("lat", location.getLatitude());
            contentValues.put("lon", location.getLongitude());
            contentValues.put("locationStatus", "found");
            contentValues.put("accuracy", location.getAccuracy());
            contentValues.put("provider", location.getProvider());
            if (location.getTime() > 0) {
                contentValues.put("locTime", location.getTime());
            } else {
                // for putting the current value
                contentValues.put("locTime", Calendar.getInstance().getTime()
                        .getTime());
            }

        } else {
            // for null value, putting location not Found
            contentValues.put("locationStatus", "notFound");
        }

        return contentValues;
    }

    /**
     * To get the task current status
     *
     * @param taskID Task id for which the status is to be retrieved
     * @return int Current state, -1 if the task is not found
     */
    public synchronized int getTaskCurrentStatus(long taskID) {
        int currentState = -1;

        String[] taskIds = {String.valueOf(taskID)};
        // This goes through populateTasks. Besides the status, it runs the site, equipment,
        // technician and event queries for the matching task, and returns -1 when no row matches.
        Vector<Task> tasks = getTasksSynchronousFromCriteria(context, "id=?", taskIds,
                null);
        // to get the first task
        if (tasks != null && tasks.size() > 0) {
            Task task = tasks.get(0);
            currentState = task.getTaskStatus();
        }

        return currentState;
    }

    /**
     * For getting the task corresponding to the given remote task id
     *
     * @param displayableTaskId Remote id of the task
     * @return Vector containing reference to the task
     */
    public synchronized Vector<Task> getTask(String displayableTaskId) {
        Vector<Task> task = null;

        String selection = "displayable_task_id=?";
        String[] selectionArgs = {displayableTaskId};
        // Null when no row has this displayable id.
        task = getTasksSynchronousFromCriteria(context, selection, selectionArgs, null);

        return task;
    }

    /**
     * To get the task that user is working upon
     *
     * @return Task object for the corresponding work order event
     */
    public synchronized Task getCheckedInTask() {
        Task task = null;

        String selection = "status=? OR status=?";
        // Tasks in status 9 or 10. With several, the one with the earliest activity_date is
        // returned, and null when there are none.
        String[] selectionArgs = {String.valueOf(9),
                String.valueOf(10)};
        Vector<Task> tasks = getTasksSynchronousFromCriteria(context, selection, selectionArgs,
                "activity_date ASC");

        // checking if any task is checked in or wip status
        if (tasks != null && tasks.size() > 0) {
            task = tasks.get(0);
        }

        return task;
    }

    /**
     * To check if any task is checked in
     *
     * @return boolean value true if any task is checked in
     */
    public synchronized boolean isAnyTaskCheckedIn() {
        // Counts status 9 only. A task in status 10, which getCheckedInTask also returns, does not
        // make this true.
        return getNoOfTasksHavingStatus(context, 9) > 0;
    }

    /**
     * To get the number of tasks having status
     *
     * @param context Current context
     * @param taskStatus task status to be retrieved
     * @return int Count of the number of tasks having same status
     */
    public synchronized int getNoOfTasksHavingStatus(Context context, int taskStatus) {
        int countOfCheckedInTask = 0;
        Cursor countCursor = null;
        String selection;
        String[] selectionArgs;
        String[] projection;

        projection = new String[]{"status"};
        selection = "status =? ";
        selectionArgs = new String[]{String.valueOf(taskStatus)};

        countCursor = context.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, projection, selection,
                selectionArgs, null);

        try {
            // Counts by fetching the matching rows. The result is 0 when the cursor is null or
            // empty.
            if (countCursor != null && countCursor.getCount() > 0) {
                // get the count of the cursor
                countOfCheckedInTask = countCursor.getCount();
            }
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }

        return countOfCheckedInTask;
    }

    /**
     * Deletes all the rows of the task table
     *
     * @return int Number of deleted rows
     */
    public synchronized int deleteAllGeofenceIds() {
        return context.getContentResolver().delete(TaskContentProvider.TASK_CONTENT_URI, null, null);
    }

    /**
     * For getting the tasks for geofencing
     *
     * @return Vector containing tasks for geofencing
     */
    public synchronized Vector<Task> getTasksForGeofencing() {
        // to get a cursor from the database containing all tasks where can auto check in is set as true
        String selection = "can_auto_check_in=?";
        // Matches the stored value 1 only, while populateTasks reads any positive value as true.
        // The result is null when no task qualifies.
        String[] selectionArgs = new String[]{String.valueOf(1)};
        Vector<Task> tasks = null;

        Cursor cursor = context.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, selection,
                selectionArgs, null);

        // for fetching the objects from the cursor
        tasks = populateTasks(cursor, context);

        return tasks;
    }

    /**
     * For checking if it is possible to auto check in anyTask
     *
     * @return boolean value true if any task can be auto checked in
     */
    public synchronized boolean canAutoCheckInAnyTask() {
        String selection = "can_auto_check_in=?";
        String[] selectionArgs = new String[]{String.valueOf(1)};
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, selection,
                selectionArgs, null);
        // A null cursor counts as no task that can be auto checked in.
        if (cursor == null) {
            return false;
        }
        try {
            // checking the number of elements in the cursor
            int count = cursor.getCount();

            return count > 0;
        } finally {
            cursor.close();
        }
    }




    /**
     * The async task for getting all the tasks from the local database.
     */
    private AsyncTask allTaskAsyncTask = new AsyncTask<Object, Void, Vector<Task>>() {
        /** Object for context */
        private Context mContext;
        /** Object for call back listener */
        private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
        /** Object of type Object for callback identification */
        private Object mMetadata;

        /**
         * {@inheritDoc}
         */
        @Override
        protected Vector<Task> doInBackground(Object... params) throws IllegalArgumentException {
            // With any other number of arguments, nothing is stored and null is returned. The
            // listener field stays null, so no callback is made.
            if (params.length == 3) {
                // storing the context value
                if (params[0] instanceof Context) {
                    mContext = (Context) params[0];
                } else {
                    // Thrown on the worker thread, this exception escapes doInBackground, so the
                    // callback is never reached.
                    throw new IllegalArgumentException();
                }

                // storing the callback
                if (params[1] instanceof TaskDatabaseOperationListener) {
                    // A listener of any other type is ignored silently. The query still runs, but
                    // no callback follows.
                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) params[1];
                }

                // storing metadata value
                mMetadata = params[2];

                // to query the database
                final Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                        null, null, "priority ASC");

                // to populate the task objects
                Vector<Task> taskVector = populateTasks(cursor, mContext);

                return taskVector;
            } else
                return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Vector<Task> taskVector) {
            super.onPostExecute(taskVector);

            // for invoking the callback if it is present
            if (mTaskDatabaseOperationListener != null) {
                // Runs on the main thread. taskVector is null when no row matched.
                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, taskVector);
            }
        }
    };

    /**
     * The async task for getting the rejected tasks from the local database.
     */
    private AsyncTask rejectedTaskAsyncTask = new AsyncTask<Object, Void, Vector<Task>>() {
        /** Object for context */
        private Context mContext;
        /** Object for call back listener */
        private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
        /** Object of type Object for callback identification */
        private Object mMetadata;

        /**
         * {@inheritDoc}
         */
        @Override
        protected Vector<Task> doInBackground(Object... params) throws IllegalArgumentException {
            // Same argument rules as allTaskAsyncTask: exactly three arguments, a Context first,
            // and a listener second for a callback to happen.
            if (params.length == 3) {
                // storing the context value
                if (params[0] instanceof Context) {
                    mContext = (Context) params[0];
                } else {
                    throw new IllegalArgumentException();
                }

                // storing the callback
                if (params[1] instanceof TaskDatabaseOperationListener) {
                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) params[1];
                }

                // storing metadata value
                mMetadata = params[2];

                String selection = "status == ?";
                // Only status 4 rows, with the lowest priority value first.
                String[] selectionArgs = {String.valueOf(4)};

                // to query the database
                final Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                        selection, selectionArgs, "priority ASC");

                // to populate the task objects
                Vector<Task> taskVector = populateTasks(cursor, mContext);

                return taskVector;
            } else
                return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Vector<Task> taskVector) {
            super.onPostExecute(taskVector);

            // for invoking the callback if it is present
            if (mTaskDatabaseOperationListener != null) {
                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, taskVector);
            }
        }
    };


    private AsyncTask newTaskAsyncTask = new AsyncTask<Object, Void, Vector<Task>>() {
        /**
         * Object for context
         */
        private Context mContext;
        /**
         * Object for call back listener
         */
        private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
        /**
         * Object of type Object for callback identification
         */
        private Object mMetadata;

        /**
         * {@inheritDoc}
         */
        @Override
        protected Vector<Task> doInBackground(Object... params) throws IllegalArgumentException {
            if (params.length == 3) {
                // storing the context value
                if (params[0] instanceof Context) {
                    mContext = (Context) params[0];
                } else {
                    throw new IllegalArgumentException();
                }

                // storing the callback
                if (params[1] instanceof TaskDatabaseOperationListener) {
                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) params[1];
                }

                // storing metadata value
                mMetadata = params[2];

                // Only status 1 rows, oldest date first.
                String selection = "status==?";
                String[] selectionArgs = {String.valueOf(1)};

                // to query the database
                final Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                        selection, selectionArgs, "date ASC");

                // to populate the task objects
                Vector<Task> taskVector = populateTasks(cursor, mContext);

                return taskVector;
            } else
                return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Vector<Task> taskVector) {
            super.onPostExecute(taskVector);

            // for invoking the callback if it is present
            if (mTaskDatabaseOperationListener != null) {
                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, taskVector);
            }
        }
    };

    /**
     * AsyncTask for getting task from the local database based on the criteria
     */
    private AsyncTask taskFromCriteriaAsyncTask = new AsyncTask<Object, Void, Vector<Task>>() {
        /** Object for context */
        private Context mContext;
        /** Object for callback listener */
        private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
        /** Selection for the query */
        private String mSelection;
        /** Selection args for the query */
        private String[] mSelectionArgs;
        /** Sort order for the query */
        private String mSortOrder;
        /** Object of type Object for callback identification */
        private Object mMetadata;

        /**
         * {@inheritDoc}
         */
        @Override
        protected Vector<Task> doInBackground(Object... params) throws IllegalArgumentException {
            // Six arguments are expected. A null selection, selection args or sort order fails its
            // instanceof check and leaves the field null, which queries all rows in the provider's
            // default order.
            if (params.length == 6) {
                // storing the context value
                if (params[0] instanceof Context) {
                    mContext = (Context) params[0];
                } else {
                    throw new IllegalArgumentException();
                }

                // storing the callback
                if (params[1] instanceof TaskDatabaseOperationListener) {
                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) params[1];
                }

                // storing metadata value
                mMetadata = params[2];

                // for storing the selection part
                if (params[3] instanceof String) {
                    mSelection = (String) params[3];
                }

                // for storing the selection Args
                if (params[4] instanceof String[]) {
                    mSelectionArgs = (String[]) params[4];
                }

                // for storing the sort order
                if (params[5] instanceof String) {
                    mSortOrder = (String) params[5];
                }

                // to query the database
                final Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                        mSelection, mSelectionArgs, mSortOrder);

                // to populate the task objects
                Vector<Task> taskVector = populateTasks(cursor, mContext);

                return taskVector;
            } else
                return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Vector<Task> taskVector) {
            super.onPostExecute(taskVector);

            // for invoking the callback if it is present
            if (mTaskDatabaseOperationListener != null) {
                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, taskVector);
            }
        }
    };

    /**
     * AsyncTask for getting the service orders with display column filter, i.e. ActivityDate
     */
    private AsyncTask serviceOrderDisplayCriteriaAsyncTask = new AsyncTask<Object, Void, Vector<Task>>() {
        /** Object for context */
        private Context mContext;
        /** Object for callback listener */
        private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
        /** Selection for the query */
        private String mSelection;
        /** Selection args for the query */
        private String[] mSelectionArgs;
        /** Sort order for the query */
        private String mSortOrder;
        /** Object of type Object for callback identification */
        private Object mMetadata;

        /**
         * {@inheritDoc}
         */
        @Override
        protected Vector<Task> doInBackground(Object... params) throws IllegalArgumentException {
            if (params.length == 6) {
                // storing the context value
                if (params[0] instanceof Context) {
                    mContext = (Context) params[0];
                } else {
                    throw new IllegalArgumentException();
                }

                // storing the callback
                if (params[1] instanceof TaskDatabaseOperationListener) {
                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) params[1];
                }

                // storing metadata value
                mMetadata = params[2];

                // the passed selection, selection args and sort order are not used
                mSelection = "status!=?";

                // Two queries build one list. First come all tasks whose status is not 2, then the
                // status-2 tasks are appended. Each part is ordered by activity_date newest first,
                // then by priority. For 3 other tasks and 2 with status 2, the result is those 3
                // followed by the 2.
                mSelectionArgs = new String[]{String.valueOf(2)};

                // for storing the sort order
                mSortOrder = "activity_date DESC, priority ASC";

                // to query the database
                final Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null,
                        mSelection, mSelectionArgs, mSortOrder);

                // to populate the task objects
                Vector<Task> taskVector = populateTasks(cursor, mContext);

                // the tasks having the excluded status are appended at the end
                mSelection = "status=?";

                mSelectionArgs = new String[]{String.valueOf(2)};

                // for storing the sort order
                mSortOrder = "activity_date DESC, priority ASC";

                // to query the database for getting the tasks having the excluded status
                final Cursor housekeepingCursor = mContext.getContentResolver().query(
                        TaskContentProvider.TASK_CONTENT_URI, null, mSelection, mSelectionArgs, mSortOrder);

                // to populate the task objects
                Vector<Task> housekeepingTaskVector = null;

                // If the first query found nothing, the second result is returned alone, and that
                // is null when it also found nothing. Rows with a NULL status match neither query.
                if (taskVector == null) {
                    taskVector = populateTasks(housekeepingCursor, mContext);
                } else {
                    housekeepingTaskVector = populateTasks(housekeepingCursor, mContext);
                    // A null second result leaves the first list unchanged.
                    if (housekeepingTaskVector != null)
                        taskVector.addAll(housekeepingTaskVector);
                }

                return taskVector;
            } else
                return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        protected void onPostExecute(Vector<Task> taskVector) {
            super.onPostExecute(taskVector);

            // for invoking the callback if it is present
            if (mTaskDatabaseOperationListener != null) {
                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, taskVector);
            }
        }
    };

}
