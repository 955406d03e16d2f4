/*
 * Fetches the signed-in user's task list from the tracking server, parses it into Task objects,
 * stores them locally and reports the outcome to a NetworkProcessListener. initialize posts the
 * user's ids and decrypted token, and the network layer then calls onPreExecute and onPostExecute
 * here, where one of two JSON parsers is picked by application type. A successful parse leaves the
 * tasks in the taskVector field and starts a background database save.
 * onDatabaseOperationCompleted then prunes trip data, may set geofences and finally notifies the
 * listener. Errors skip the save and reach the listener at once, and a 200 response judged to hold
 * no tasks becomes error 404, which also clears the local task tables.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.database.Cursor;

import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DatabaseOperationTask;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database.TripEventsDatabaseOperator;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.geofence.TaskGeofenceOperation;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.Equipment;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatusEvent;
import com.syrelio.smart_field.models.taskmodel.Technician;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network callback (registered in the constructor) and its own database-save
 * callback, so one instance carries a request from sending to the final listener call; the fields
 * below hold the state shared between those phases.
 */
public class TaskRefreshService extends BaseCommunicationModel implements BaseNetworkProcessListener, TaskDatabaseOperationListener {
    private static final String TAG = TaskRefreshService.class.getSimpleName();
    private NetworkCommunicator networkCommunicator;
    /**
     * Opaque tag passed into NetworkCommunicator and handed back to the listener in onPreExecute
     * and after the database save.
     */
    private Object metaData;
    /**
     * Set to the server's API root in the constructor; the no-argument constructor leaves it
     * empty, so the request URL would be just the controller path.
     */
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    /**
     * Path appended to the base URL; this default is used only when the application type is
     * neither 1 nor 2, otherwise initialize overwrites it from string resources.
     */
    private String serverController = "task";
    private String loadingMessage;
    /**
     * Error code the parsers assign when a 200 response carries no usable task array;
     * onPostExecute takes it as the signal to delete all local task data. A server code of 404 has
     * its own switch case and never produces an error result, so only the parsers' check yields
     * this code.
     */
    private static final int ERROR_NO_TASK_IN_TASK_ARRAY = 404;
    /**
     * Value of KEY_BPID read in initialize and used by the first-format parser for trip lookups,
     * so parsing relies on initialize having run on this instance.
     */
    private String bpid;

    /**
     * Tasks built by the latest successful parse; onPostExecute saves it only when non-null, and
     * onDatabaseOperationCompleted reuses it to prune trip rows.
     */
    private Vector<Task> taskVector;

    /**
     * Sets none of the fields, so context, listener and base URL stay unset.
     */
    public TaskRefreshService() {
    }

    /**
     * Prepares the request but sends nothing; initialize must be called afterwards. A null or
     * blank loadingMessage suppresses the loading animation in onPreExecute.
     */
    public TaskRefreshService(Context context, Object metaData, String loadingMessage, NetworkProcessListener networkProcessListener, boolean isAnimationRequired) {
        this.context = context;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        this.loadingMessage = loadingMessage;
        BasicUtils.startUsingNetworkFeature(context, TaskRefreshService.class);
        applicationBaseUrl = "https://tracking.example:8243/api/";
        // Replaced in initialize by a communicator built with the request parameters, before
        // anything is sent.
        networkCommunicator = getNetworkCommunicator();
        // Registers this object as the base network listener, whose callbacks below relay to
        // networkProcessListener.
        setBaseNetworkProcessListener(this);
        // Animation flag kept by the base class; onPreExecute additionally needs a non-blank
        // message before starting it.
        setNetworkAnimationRequired(isAnimationRequired);
    }

    @Override
    public void initialize() {
        // Request parameters, sent as the body of an HTTP POST.
        HashMap<String, String> map = new HashMap();
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        // Also kept in the field because the parser needs it for trip lookups when the response
        // arrives.
        bpid = prefs.getString("KEY_BPID", "");
        // A missing login id is sent as the string "-1".
        map.put("employeeId", String.valueOf(prefs.getInt("LOGIN_EMP_ID", -1)));
        String userID = prefs.getString("userId", "");
        map.put("userId", userID);
        map.put("bpid", bpid);

        // The stored token is kept encrypted and is decrypted with a key built from
        // PreferenceUtils.getOKey just before being added to the request.
        String token = Encryption.decryptText(Encryption.getSecretKey(PreferenceUtils.getOKey()), PreferenceUtils.getToken());
        map.put("token", token);

        // The controller path depends on the application variant; the matching switch in
        // onPostExecute picks the parser, so both must stay in step.
        switch (TeampPilotApplication.getApplicationType()) {
            case 1:
                serverController = context.getString(R.string.team_pilot_task_list);
                break;
            case 2:
                serverController = context.getString(R.string.smart_field_task_list);
                break;
        }
        // A fresh communicator per call carries this request's parameters and metaData, and
        // reports back to this object.
        networkCommunicator = new NetworkCommunicator(this, map, this.metaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        // Base URL and controller are joined without a separator, so the base must end in a slash,
        // as the constructor's value does.
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onCancelled(Object metaData) {
        // Stops the animation started in onPreExecute before the listener is told.
        super.cancelLoadingAnimation();
        // Unlike onPreExecute, this forwards the metaData given by the network layer rather than
        // the field.
        if (networkProcessListener != null)
            networkProcessListener.onCancelled(metaData);
    }

    @Override
    public void onPostExecute(String data, Object metaData) {
        // Stopped first so the loading animation ends on every path below.
        super.cancelLoadingAnimation();
        CommunicationResult result = null;
        // Application types other than 1 and 2 leave result null and taskVector untouched, so they
        // take the success path.
        switch (TeampPilotApplication.getApplicationType()) {
            case 1:
                result = getTaskInfoParsed(data);
                break;
            case 2:
                result = getTaskInfoParsedV2(data);
                break;
        }
        // A null result comes from a successful parse, a server 404 or an unknown application
        // type; only a parse that filled taskVector goes on to the database save.
        if (result == null) {
            // Saving task info in database
            if (taskVector != null) {
                // The save runs in the background and reports to onDatabaseOperationCompleted with
                // this metadata string, which is where the listener gets its final notice on this
                // path.
                DatabaseOperationTask databaseOperationTask = new DatabaseOperationTask(context, taskVector, this, context.getString(R.string.metadata_saving_task_in_local));
                databaseOperationTask.execute();
            } else {
                // Nothing to save, for example after a server 404 with no tasks parsed, so the
                // listener hears success with a null result right away.
                if (networkProcessListener != null)
                    networkProcessListener.onPostExecute(result, metaData);
            }
        } else {
            // Error has occured
            if (result.getErrorCode() == ERROR_NO_TASK_IN_TASK_ARRAY) {
                // Code 404 here comes only from the parsers' empty-task check, so the server is
                // taken to have no tasks for this user and the task, site, technician, status
                // event and equipment rows are all deleted.
                try {
                    // Each selection matches every row whose id is not -1.
                    context.getContentResolver().delete(TaskContentProvider.TASK_CONTENT_URI, "id!=?", new String[]{"-1"});
                    context.getContentResolver().delete(TaskContentProvider.SITE_CONTENT_URI, "_id!=?", new String[]{"-1"});
                    context.getContentResolver().delete(TaskContentProvider.TECHNICIAN_CONTENT_URI, "_id!=?", new String[]{"-1"});
                    context.getContentResolver().delete(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, "_id!=?", new String[]{"-1"});
                    context.getContentResolver().delete(TaskContentProvider.EQUIPMENT_CONTENT_URI, "_id!=?", new String[]{"-1"});
                } catch (Exception e) {
                    // A failed delete is only logged; the listener still receives the original
                    // error.
                    appLogging.log(TaskRefreshService.class, e);
                }
            }
            // Every error result reaches the listener, whether or not tables were cleared.
            if (networkProcessListener != null)
                networkProcessListener.onPostExecute(result, metaData);
        }
    }

    @Override
    public void onPreExecute(Object metaData) {
        // A null or whitespace-only message means no animation, but the listener is still
        // notified.
        if ((loadingMessage != null) && (!loadingMessage.trim().equals("")))
            super.startLoadingAnimation(loadingMessage);
        if (networkProcessListener != null) {
            // Passes the field set in the constructor, not the parameter, so the listener sees the
            // tag it supplied.
            networkProcessListener.onPreExecute(this.metaData);
        }
    }

    @Override
    public void onDatabaseOperationCompleted(Object metaData, Object dbSharedPreferences) {
        appLogging.log(TaskRefreshService.class, Level.INFO, ">>>>>>>>>>>>>>" + " task saved in database");

        // Only the save started in onPostExecute is acted on; a completion with any other metadata
        // is just logged.
        if (metaData.equals(context.getString(R.string.metadata_saving_task_in_local))) {
            TripEventsDatabaseOperator operator = new TripEventsDatabaseOperator(context);
            // Trip rows are pruned against the freshly saved task list; which rows go is decided
            // inside deleteAdditionalData, and the count is only logged.
            int rows = operator.deleteAdditionalData(taskVector, true);
            appLogging.log(TaskRefreshService.class, Level.INFO, "No. of rows deleted from trip table - " + rows);
            
            // Geofences are set only when auto check-in is enabled, and only after the save has
            // finished.
            if (PreferenceUtils.isAutoCheckInAllowed()) {
                TaskGeofenceOperation operation = new TaskGeofenceOperation(context);
                operation.setGeofenceForAllTasks();
            }
            if (networkProcessListener != null) {
                // A null result signals success to the listener; this is the last step of the save
                // path.
                networkProcessListener.onPostExecute(null, this.metaData);
            }
        }
    }

    // Parsing of task data
    private CommunicationResult getTaskInfoParsed(String data) {
        // Parses the first response format into this.taskVector and returns null on success or a
        // server 404, otherwise an error result. Any exception, such as a task lacking its id,
        // date or status, ends in the generic error with no error code.
        CommunicationResult result = null;
        // Existing tasks, sorted by id for the lookup in getTaskById
        TaskDatabaseOperation databaseOperation = new TaskDatabaseOperation();
        // This local shadows the field: it holds the previously stored tasks used for merging,
        // while this.taskVector receives the new ones. The id ASC order is what the binary search
        // in getTaskById needs.
        Vector<Task> taskVector = databaseOperation.getTasksSynchronousFromCriteria(context, null, null, "id ASC");
        TripEventsDatabaseOperator operator = new TripEventsDatabaseOperator(context);
        try {
            appLogging.log(TaskRefreshService.class, Level.INFO, "data received in taskinfo info parsed - " + data);
            JSONObject jobj = new JSONObject(data);
            // A missing or non-integer code throws and lands in the catch below.
            int code = jobj.getInt("code");
            switch (code) {
                case 200: {
                    // Parsed again so jObj can be replaced by the nested result object while jobj
                    // still holds the top level, where loccheckincom is read later.
                    JSONObject jObj = new JSONObject(new String(data));
                    JSONArray taskarray_array = null;
                    // The task array may sit inside a result object or at the top level; both
                    // shapes are accepted.
                    if (jObj.has("result")) {
                        jObj = jObj.getJSONObject("result");
                    }
                    if (jObj.has("taskarray")) {
                        taskarray_array = jObj.getJSONArray("taskarray");
                    }
                    // Only a missing array counts as no tasks here; an empty array passes through
                    // and yields an empty, non-null taskVector that is still saved.
                    if (taskarray_array == null) {
                        result = new CommunicationResult();
                        result.setSuccessOrError("ERROR");
                        result.setErrorMessage("No task assigned to you!");
                        result.setErrorCode(ERROR_NO_TASK_IN_TASK_ARRAY);
                        return result;
                    }
                    int length = taskarray_array.length();
                    // Assigned before the loop, so a failure part-way leaves a partial list in the
                    // field, but the error result keeps onPostExecute from saving it.
                    this.taskVector = new Vector<>();
                    Task task;
                    String csoId;
                    String task_title = null;
                    String task_client_name = null;
                    String task_client_phone = null;
                    String task_address = null;
                    String task_actual_date = null;
                    long task_activity_date = -1;
                    String task_description = null;
                    String task_note = null;
                    String task_comment = null;
                    String task_priority = null;
                    String task_fsr_status = null;
                    long check_in_time = -1;
                    String task_id_s;
                    boolean isSpan = false;
                    boolean canAutoCheckIn;
                    double latitude = -1, longitude = -1;
                    double spanLatitude = -1, spanLongitude = -1;
                    String checkInComment = null;
                    int seqId = 0;
                    long startTime = 0l;
                    long endTime = 0l;
                    boolean isCompleteTaskFound = false;
                    // Every value is reset before its key is read, so nothing from the previous
                    // element carries over to a task that lacks that key.
                    for (int index = 0; index < length; index++) {

                        JSONObject task_info = taskarray_array.getJSONObject(index);
                        //assigning values to the object
                        task_id_s = null;
                        if (task_info.has("id")) {
                            task_id_s = task_info.getString("id");
                        }
                        task_title = null;
                        if (task_info.has("title")) {
                            task_title = task_info.getString("title");
                        }
                        task_client_name = null;
                        if (task_info.has("clientname")) {
                            task_client_name = task_info.getString("clientname");
                        }
                        task_client_phone = null;
                        if (task_info.has("customercontact")) {
                            task_client_phone = task_info.getString("customercontact");
                        }
                        task_address = null;
                        if (task_info.has("address")) {
                            task_address = task_info.getString("address");
                        }
                        task_actual_date = null;
                        if (task_info.has("date")) {
                            task_actual_date = task_info.getString("date");
                        }
                        task_activity_date = -1;
                        if (task_info.has("expdate")) {
                            task_activity_date = task_info.getLong("expdate");
                        }
                        task_description = null;
                        if (task_info.has("description")) {
                            task_description = task_info.getString("description");
                        }
                        task_note = null;
                        if (task_info.has("note")) {
                            task_note = task_info.getString("note");
                        }
                        task_comment = null;
                        if (task_info.has("comment")) {
                            task_comment = task_info.getString("comment");
                        }
                        task_priority = null;
                        if (task_info.has("priority")) {
                            task_priority = task_info.getString("priority");
                        }
                        task_fsr_status = null;
                        if (task_info.has("status")) {
                            task_fsr_status = task_info.getString("status");
                        }
                        // -1 marks a coordinate the JSON did not supply; the setters further down
                        // skip it.
                        latitude = -1;
                        if (task_info.has("lat")) {
                            latitude = task_info.getDouble("lat");
                        }
                        longitude = -1;
                        if (task_info.has("lon")) {
                            longitude = task_info.getDouble("lon");
                        }
                        csoId = null;
                        if (task_info.has("csoId")) {
                            csoId = task_info.getString("csoId");
                        }
                        seqId = 0;
                        if (task_info.has("seq")) {
                            seqId = task_info.getInt("seq");
                        }
                        check_in_time = -1;
                        if (task_info.has("check_in_time")) {
                            check_in_time = task_info.getLong("check_in_time");
                        }
                        isSpan = false;
                        if (task_info.has("isSpan")) {
                            isSpan = task_info.getBoolean("isSpan");
                        }
                        spanLatitude = -1;
                        if (task_info.has("latSpan")) {
                            spanLatitude = task_info.getDouble("latSpan");
                        }
                        spanLongitude = -1;
                        if (task_info.has("lonSpan")) {
                            spanLongitude = task_info.getDouble("lonSpan");
                        }
                        // id and date must be numeric strings; a missing one reaches parseInt or
                        // parseLong as null and throws, failing the whole parse.
                        task = new Task(Integer.parseInt(task_id_s), task_title, task_address, Long.parseLong(task_actual_date), task_description, task_note);
                        task.setClientName(task_client_name);
                        if (task_client_phone != null) {
                            task.setClientContactNo(task_client_phone);
                        }
                        if (csoId != null) {
                            task.setDisplayableTaskId(csoId);
                        }
                        if (seqId != 0) {
                            task.setDisplaySequence(seqId);
                        }
                        task.setComment(task_comment);
                        // status is mandatory for the same reason.
                        task.setTaskStatus(Integer.parseInt(task_fsr_status));
                        // Priority is optional, and a blank string is treated as absent.
                        if (task_priority != null && !task_priority.trim().equals("")) {
                            task.setTaskPriority(Integer.parseInt(task_priority));
                        }
                        if (task_activity_date != -1) {
                            task.setActivityDate(task_activity_date);
                        }
                        if (latitude != -1) {
                            task.setLatitude(latitude);
                        }
                        if (longitude != -1) {
                            task.setLongitude(longitude);
                        }
                        task.setIsSpan(isSpan);
                        if (spanLatitude != -1) {
                            task.setSpanLatitude(spanLatitude);
                        }
                        if (spanLongitude != -1) {
                            task.setSpanLongitude(spanLongitude);
                        }
                        long id = Long.parseLong(task_id_s);
                        // Merge with the stored copy so fsr status, barcode scan status and both
                        // geofence ids survive the refresh.
                        Task task_temp = getTaskById(id, taskVector);
                        if (task_temp != null) {
                            task.setFsrStatus(task_temp.getFsrStatus());
                            task.setBarcodeScannedStatus(task_temp.getBarcodeScannedStatus());
                            // Keep the locally stored check-in time when the server sends none
                            if (check_in_time <= 0) {
                                // For example, if the server sends 0 and the stored task has 5000,
                                // the task keeps 5000; a positive server value always wins.
                                check_in_time = task_temp.getCheckInTime();
                            }
                            task.setGeofenceId(task_temp.getGeofenceId());
                            task.setSpanGeofenceId(task_temp.getSpanGeofenceId());
                        }
                        // Set for new tasks as well, where it stays -1 unless the server sent a
                        // value.
                        task.setCheckInTime(check_in_time);
                        // Trip times are looked up per displayable id; startTime is only logged,
                        // and auto check-in is allowed only once an end-trip time above zero
                        // exists.
                        startTime = operator.getLatestStartTripTime(bpid, csoId);
                        endTime = operator.getLatestEndTripTime(bpid, csoId);
                        canAutoCheckIn = false;
                        if (endTime > 0) {
                            canAutoCheckIn = true;
                        }
                        appLogging.log(TaskRefreshService.class, Level.INFO, "Task Displayable id - " + csoId +
                                ":: startTime - " + startTime + ":: endTime - " + endTime + ":: checkInTime - "
                                + check_in_time + ":: canAutoCheckIn - " + canAutoCheckIn);
                        task.setCanAutoCheckIn(canAutoCheckIn);

                        // Checking there is complete task
                        if (task.getTaskStatus() == 9) {
                            isCompleteTaskFound = true;
                        }
                        // Added after merging, so the saved list keeps the server's order.
                        this.taskVector.add(task);
                    }
                    if (!isCompleteTaskFound) {
                        // Read from the top-level object, not from the nested result object.
                        if (jobj.has("loccheckincom")) {
                            checkInComment = jobj.getString("loccheckincom");
                        }
                        // Preferences are overwritten only when no queued requests with a
                        // non-empty task id are waiting.
                        if (getPendingRequestsCount() == 0) {
                            // A non-blank comment marks the user as checked in with that comment;
                            // otherwise the comment is emptied and the status set to false.
                            if ((checkInComment != null) && (checkInComment.trim().length() > 0)) {
                                TaskPreferences.setCheckInPlaceComments(context, checkInComment);
                                TaskPreferences.setCheckedInStatus(context, true);
                            } else {
                                TaskPreferences.setCheckInPlaceComments(context, "");
                                TaskPreferences.setCheckedInStatus(context, false);
                            }
                        }
                    }
                    break;
                }
                // A server 404 counts as success with no result; taskVector is not rebuilt in this
                // call.
                case 404: {
                    String checkInComment = null;
                    if (jobj.has("loccheckincom")) {
                        checkInComment = jobj.getString("loccheckincom");
                    }
                    if (getPendingRequestsCount() == 0) {
                        // Only the task table is cleared here, unlike the five tables cleared in
                        // onPostExecute for the empty-task case.
                        context.getContentResolver().delete(TaskContentProvider.TASK_CONTENT_URI, "id!=?", new String[]{"-1"});
                        if ((checkInComment != null) && (checkInComment.trim().length() > 0)) {
                            TaskPreferences.setCheckInPlaceComments(context, checkInComment);
                            TaskPreferences.setCheckedInStatus(context, true);
                        } else {
                            TaskPreferences.setCheckInPlaceComments(context, "");
                            TaskPreferences.setCheckedInStatus(context, false);
                        }
                    }
                    break;
                }
                // Any other code becomes an error carrying that code and the status text as its
                // message.
                default:
                    result = new CommunicationResult();
                    result.setSuccessOrError("ERROR");
                    // Status code
                    if (jobj.has("code")) {
                        result.setErrorCode(jobj.getInt("code"));
                    }
                    if (jobj.has("status")) {
                        result.setErrorMessage(jobj.getString("status"));
                    }
                    break;
            }
        } catch (Exception e) {
            appLogging.log(TaskRefreshService.class, Level.ERROR, e.getMessage());
            appLogging.log(TaskRefreshService.class, e);
            // Covers JSON errors, number-format errors and failures in the database helpers; no
            // error code is set, so onPostExecute never clears tables for it.
            result = new CommunicationResult();
            result.setSuccessOrError("ERROR");
            result.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return result;
    }

    // Parsing of task data
    private CommunicationResult getTaskInfoParsedV2(String data) {
        // Parses the second response format, where the result object and taskarray are mandatory
        // and each task may carry a site with a technician, an equipment list and a status
        // history. Returns null on success or a server 404, otherwise an error result.
        CommunicationResult result = null;
        // Existing tasks, sorted by id for the lookup in getTaskById
        TaskDatabaseOperation databaseOperation = new TaskDatabaseOperation();
        // Stored tasks in ascending id order for getTaskById; unlike the first parser, only fsr
        // and barcode status are merged from them.
        Vector<Task> tasks = databaseOperation.getTasksSynchronousFromCriteria(context, null, null, "id ASC");
        try {
            appLogging.log(TaskRefreshService.class, Level.INFO, "data received in taskinfo info parsed - " + data);
            JSONObject jobj = new JSONObject(data);
            int code = jobj.getInt("code");
            switch (code) {
                case 200: {
                    jobj = new JSONObject(new String(data));
                    // getJSONObject and getJSONArray throw when the key is missing, which ends in
                    // the generic error rather than the 404 code.
                    jobj = jobj.getJSONObject("result");
                    JSONArray taskarray_array = jobj.getJSONArray("taskarray");

                    // An empty array yields error 404, so onPostExecute deletes all local task
                    // data.
                    if ((taskarray_array == null) || (taskarray_array.length() == 0)) {
                        result = new CommunicationResult();
                        result.setSuccessOrError("ERROR");
                        result.setErrorMessage("No task assigned to you!");
                        result.setErrorCode(ERROR_NO_TASK_IN_TASK_ARRAY);
                        return result;
                    }

                    int length = taskarray_array.length();
                    this.taskVector = new Vector<>();
                    JSONObject task_info;
                    Task task;
                    int activityScheduleId;
                    String title = null;
                    String clientName = null;
                    String address = null;
                    String startDateStr = null;
                    String description = null;
                    String note = null;
                    String comment = null;
                    String priority = null;
                    int systemActivityStatusId = -1;
                    int systemActivityName = -1;
                    Place place;
                    Technician technician;
                    long createdDate;
                    long activityDate;
                    JSONArray statusHistoryArray = null;
                    ArrayList<TaskStatusEvent> taskStatusEvents = null;
                    String csoId = null;
                    int seqId = 0;
                    for (int index = 0; index < length; index++) {
                        task_info = taskarray_array.getJSONObject(index);
                        // Required; it becomes the task id and is also written into status events,
                        // the site's route id, the technician and the equipment rows.
                        activityScheduleId = task_info.getInt("activityScheduleId");
                        title = null;
                        if (task_info.has("title")) {
                            title = task_info.getString("title");
                        }
                        clientName = null;
                        if (task_info.has("clientname")) {
                            clientName = task_info.getString("clientname");
                        }
                        address = null;
                        if (task_info.has("address")) {
                            address = task_info.getString("address");
                        }
                        startDateStr = null;
                        if (task_info.has("startDate")) {
                            startDateStr = task_info.getString("startDate");
                        }
                        description = null;
                        if (task_info.has("description")) {
                            description = task_info.getString("description");
                        }
                        note = null;
                        if (task_info.has("note")) {
                            note = task_info.getString("note");
                        }
                        comment = null;
                        if (task_info.has("comment")) {
                            comment = task_info.getString("comment");
                        }
                        priority = null;
                        if (task_info.has("priority")) {
                            priority = task_info.getString("priority");
                        }
                        systemActivityStatusId = -1;
                        if (task_info.has("systemActivityStatusId")) {
                            systemActivityStatusId = task_info.getInt("systemActivityStatusId");
                        }
                        systemActivityName = -1;
                        if (task_info.has("systemActivityName")) {
                            systemActivityName = task_info.getInt("systemActivityName");
                        }
                        createdDate = 0;
                        if (task_info.has("createdDate")) {
                            createdDate = task_info.getLong("createdDate");
                        }
                        activityDate = 0;
                        if (task_info.has("activityDate")) {
                            activityDate = task_info.getLong("activityDate");
                        }
                        csoId = null;
                        if (task_info.has("csoId")) {
                            csoId = task_info.getString("csoId");
                        }
                        seqId = 0;
                        if (task_info.has("seq")) {
                            seqId = task_info.getInt("seq");
                        }
                        taskStatusEvents = null;
                        // Each history entry needs statusId and timestamp; the timestamp is
                        // trimmed and parsed as a long, so a non-numeric value fails the whole
                        // parse. An empty array leaves the list null rather than empty.
                        if (task_info.has("statusHistory")) {
                            statusHistoryArray = task_info.getJSONArray("statusHistory");
                            if ((statusHistoryArray != null) && (statusHistoryArray.length() > 0)) {
                                taskStatusEvents = new ArrayList<>();
                                for (int i = 0; i < statusHistoryArray.length(); i++) {
                                    JSONObject statusObject = statusHistoryArray.getJSONObject(i);
                                    int systemActivityStatusId_temp = statusObject.getInt("statusId");
                                    String timestamp = statusObject.getString("timestamp");
                                    TaskStatusEvent taskStatusEvent = new TaskStatusEvent(activityScheduleId, systemActivityStatusId_temp, timestamp == null ? 0 : Long.parseLong(timestamp.trim()));
                                    taskStatusEvents.add(taskStatusEvent);
                                }
                            }
                        }
                        CommunicationResult result1;
                        place = null;
                        technician = null;
                        // A site is optional, but when present its parse must succeed or the whole
                        // refresh stops with that error.
                        if (task_info.has("site")) {
                            JSONObject siteObject = task_info.getJSONObject("site");
                            if (siteObject != null) {
                                result1 = parseSiteData(siteObject, activityScheduleId);
                                if (!result1.isSuccessOrError().equals("SUCCESS")) {
                                    // Returning here leaves earlier tasks in this.taskVector, but
                                    // the non-null result keeps them from being saved.
                                    return result1;
                                }
                                place = (Place) result1.getSuccessMsg();
                                // A site without a technician object throws here and ends in the
                                // generic error.
                                JSONObject technicianObject = siteObject.getJSONObject("technician");
                                if (technicianObject != null) {
                                    result1 = parseTechnicianData(technicianObject, activityScheduleId);
                                    if (!result1.isSuccessOrError().equals("SUCCESS")) {
                                        return result1;
                                    }
                                    technician = (Technician) result1.getSuccessMsg();
                                }
                            }
                        }
                        // A missing startDate becomes 0 and a missing priority -1; a non-numeric
                        // string in either throws.
                        task = new Task(activityScheduleId, title, address, startDateStr != null ? Long.parseLong(startDateStr) : 0, description, note);
                        task.setClientName(clientName);
                        task.setComment(comment);
                        task.setTaskStatus(systemActivityStatusId);
                        task.setTaskPriority(priority != null ? Integer.parseInt(priority) : -1);
                        task.setSite(place);
                        task.setTechnician(technician);
                        task.setTaskType(systemActivityName);
                        task.setCreatedDate(createdDate);
                        task.setActivityDate(activityDate);
                        task.setTaskStatusEvents(taskStatusEvents);
                        // Unlike the first parser, these are set even when absent, as null and 0.
                        task.setDisplayableTaskId(csoId);
                        task.setDisplaySequence(seqId);
                        // Comparing with existing tasks
                        Task existingTask = getTaskById(activityScheduleId, tasks);
                        if (existingTask != null) {
                            task.setFsrStatus(existingTask.getFsrStatus());
                            task.setBarcodeScannedStatus(existingTask.getBarcodeScannedStatus());
                        }
                        this.taskVector.add(task);
                    }
                    break;
                }
                // A server 404 returns null with nothing parsed, so onPostExecute takes its
                // success path; unlike the first parser, no table or preference is touched.
                case 404: {

                    break;
                }
                default:
                    result = new CommunicationResult();
                    result.setSuccessOrError("ERROR");
                    // Status code
                    if (jobj.has("code")) {
                        result.setErrorCode(jobj.getInt("code"));
                    }
                    if (jobj.has("status")) {
                        result.setErrorMessage(jobj.getString("status"));
                    }
                    break;
            }
        } catch (Exception e) {
            appLogging.log(TaskRefreshService.class, Level.ERROR, e.getMessage());
            appLogging.log(TaskRefreshService.class, e);
            // No error code is set, so this error never triggers the table wipe in onPostExecute.
            result = new CommunicationResult();
            result.setSuccessOrError("ERROR");
            result.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return result;
    }

    /**
     * Builds a Place from a site object and returns it as the success message; only a
     * JSONException or a null object yields an error. taskId becomes the place's route id and is
     * passed on to the equipment.
     */
    private CommunicationResult parseSiteData(JSONObject siteObject, int taskId) {
        ArrayList<Equipment> equipments;
        int siteId;
        String siteIdStr;
        String siteName;
        String address;
        String latitude;
        String longitude;
        String customId;
        String city;
        String state;
        String zip_code;
        CommunicationResult result;
        Place place = new Place();
        if (siteObject != null) {
            try {
                // Missing keys leave defaults of -1 or null, which are stored as they are.
                siteId = -1;
                if (siteObject.has("id")) {
                    siteId = siteObject.getInt("id");
                }
                siteIdStr = null;
                if (siteObject.has("siteId")) {
                    siteIdStr = siteObject.getString("siteId");
                }
                siteName = null;
                if (siteObject.has("siteName")) {
                    siteName = siteObject.getString("siteName");
                }
                address = null;
                if (siteObject.has("address")) {
                    address = siteObject.getString("address");
                }
                // Coordinates stay strings here, unlike the doubles of the first format.
                latitude = null;
                if (siteObject.has("latitude")) {
                    latitude = siteObject.getString("latitude");
                }
                longitude = null;
                if (siteObject.has("longitude")) {
                    longitude = siteObject.getString("longitude");
                }
                customId = null;
                if (siteObject.has("customId")) {
                    customId = siteObject.getString("customId");
                }
                city = null;
                if (siteObject.has("city")) {
                    city = siteObject.getString("city");
                }
                state = null;
                if (siteObject.has("state")) {
                    state = siteObject.getString("state");
                }
                zip_code = null;
                if (siteObject.has("pinCode")) {
                    zip_code = siteObject.getString("pinCode");
                }
                equipments = null;
                // A failed equipment parse does not fail the site; equipments just stays null. A
                // present key whose value is not an array throws instead and fails the site.
                if (siteObject.has("equipList")) {
                    JSONArray equipmentArray = siteObject.getJSONArray("equipList");
                    result = parseEquipmentData(equipmentArray, taskId, siteId);
                    if (result.isSuccessOrError().equals("SUCCESS")) {
                        equipments = (ArrayList<Equipment>) result.getSuccessMsg();
                    }
                }
                place.setPlaceID(siteId);
                place.setPlaceSecondName(siteIdStr);
                // The owning task's id, stored as a string.
                place.setRouteId(String.valueOf(taskId));
                place.setCustomId(customId);
                place.setPincode(zip_code);
                // Name, street address, coordinates, city and state go on a separate Address,
                // while the pin code stays on the Place.
                Address address1 = new Address();
                address1.setTitle(siteName);
                address1.setAddress(address);
                address1.setLatitude(latitude);
                address1.setLongitude(longitude);
                address1.setCity(city);
                address1.setState(state);
                place.setAddress(address1);
                place.setEquipments(equipments);
            } catch (JSONException e) {
                appLogging.log(TaskRefreshService.class, Level.ERROR, e.getMessage());
                appLogging.log(TaskRefreshService.class, e);
                CommunicationResult result1 = new CommunicationResult();
                result1.setSuccessOrError("ERROR");
                result1.setErrorMessage("Unknown Error Occurred. Please Try Again !");
                return result1;
            }

            CommunicationResult result1 = new CommunicationResult();
            result1.setSuccessOrError("SUCCESS");
            result1.setSuccessMsg(place);
            return result1;
        } else {
            CommunicationResult result1 = new CommunicationResult();
            result1.setSuccessOrError("ERROR");
            result1.setErrorMessage("there is no site for task !");
            return result1;
        }
    }

    /**
     * Turns each element of equipList into an Equipment tagged with the task and site ids and
     * returns the list as the success message. One malformed element fails the whole list, whereas
     * an unreadable date only leaves that date unset.
     */
    private CommunicationResult parseEquipmentData(JSONArray equipmentArray, long taskId, long siteId) {
        ArrayList<Equipment> equipments = new ArrayList<>();
        Equipment equipment;
        String barcodeId;
        long equipId;
        String vendorName;
        long vendorPhNo;
        String model;
        String name;
        String type;
        String sku;
        double frequency;
        String make;
        String installedDate;
        String remark;
        String timeStamp;
        String capacity;
        if (equipmentArray != null) {
            try {
                for (int index = 0; index < equipmentArray.length(); index++) {
                    JSONObject jsonObject = equipmentArray.getJSONObject(index);
                    if (jsonObject != null) {
                        equipment = new Equipment();
                        installedDate = null;
                        remark = null;
                        timeStamp = null;
                        capacity = null;
                        barcodeId = null;
                        if (jsonObject.has("barcodeId")) {
                            barcodeId = jsonObject.getString("barcodeId");
                        }
                        // Numeric fields default to 0 and text fields to null when their key is
                        // absent.
                        equipId = 0;
                        if (jsonObject.has("id")) {
                            equipId = jsonObject.getLong("id");
                        }
                        model = null;
                        if (jsonObject.has("model")) {
                            model = jsonObject.getString("model");
                        }
                        name = null;
                        if (jsonObject.has("name")) {
                            name = jsonObject.getString("name");
                        }
                        vendorName = null;
                        if (jsonObject.has("maintenanceVendor")) {
                            vendorName = jsonObject.getString("maintenanceVendor");
                        }
                        vendorPhNo = 0;
                        if (jsonObject.has("maintenanceVendorContact")) {
                            // The vendor contact must be numeric to fit a long; otherwise getLong
                            // throws and the list fails.
                            vendorPhNo = jsonObject.getLong("maintenanceVendorContact");
                        }
                        type = null;
                        if (jsonObject.has("type")) {
                            type = jsonObject.getString("type");
                        }
                        sku = null;
                        if (jsonObject.has("sku")) {
                            sku = jsonObject.getString("sku");
                        }
                        frequency = 0;
                        if (jsonObject.has("mFreq")) {
                            frequency = jsonObject.getDouble("mFreq");
                        }
                        make = null;
                        if (jsonObject.has("make")) {
                            make = jsonObject.getString("make");
                        }
                        installedDate = null;
                        if (jsonObject.has("installDate")) {
                            installedDate = jsonObject.getString("installDate");
                        }
                        remark = null;
                        if (jsonObject.has("remarks")) {
                            remark = jsonObject.getString("remarks");
                        }
                        timeStamp = null;
                        if (jsonObject.has("timestamp")) {
                            timeStamp = jsonObject.getString("timestamp");
                        }
                        capacity = null;
                        if (jsonObject.has("capacity")) {
                            capacity = jsonObject.getString("capacity");
                        }
                        equipment.setBarcodeId(barcodeId);
                        equipment.setEquipId(equipId);
                        equipment.setTaskId(taskId);
                        equipment.setSiteId(siteId);
                        equipment.setEquipName(name);
                        equipment.setVendorName(vendorName);
                        equipment.setVendorPhNo(vendorPhNo);
                        equipment.setModel(model);
                        equipment.setType(type);
                        equipment.setSku(sku);
                        equipment.setFrequency(frequency);
                        equipment.setMake(make);
                        equipment.setCapacity(capacity);
                        equipment.setRemark(remark);
                        if (installedDate != null) {
                            // Expects month name, day and year, parsed in the device's default
                            // locale, and stores the result as epoch milliseconds.
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
                            try {
                                equipment.setInstalledDate(sdf.parse(installedDate).getTime());
                            } catch (ParseException e) {
                                // A date in another layout is logged and left unset rather than
                                // failing the equipment.
                                appLogging.log(TaskRefreshService.class, e);
                            }
                        }
                        if (timeStamp != null) {
                            // Same as the install date, plus a 12-hour clock time and an AM/PM
                            // marker.
                            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
                            try {
                                equipment.setTimeStamp(sdf.parse(timeStamp).getTime());
                            } catch (ParseException e) {
                                appLogging.log(TaskRefreshService.class, e);
                            }
                        }
                        equipments.add(equipment);
                    }
                }
            } catch (JSONException e) {
                appLogging.log(TaskRefreshService.class, Level.ERROR, e.getMessage());
                appLogging.log(TaskRefreshService.class, e);
                CommunicationResult result = new CommunicationResult();
                result.setSuccessOrError("ERROR");
                result.setErrorMessage("Unknown Error Occurred. Please Try Again !");
                return result;
            }

            CommunicationResult result = new CommunicationResult();
            result.setSuccessOrError("SUCCESS");
            result.setSuccessMsg(equipments);
            return result;
        } else {
            // Reached only for a null array; the caller then keeps equipments null.
            CommunicationResult result = new CommunicationResult();
            result.setSuccessOrError("ERROR");
            result.setErrorMessage("There is no Equipments for this Site !");
            return result;
        }
    }

    /**
     * Copies id, first name, IMEI and mobile number into a Technician tagged with the task id;
     * missing keys give -1, null or 0.
     */
    private CommunicationResult parseTechnicianData(JSONObject technicianObject, int taskId) {
        int technicianId;
        long imeiNumber;
        long phoneNumber;
        String firstName;
        Technician technician = new Technician();
        if (technicianObject != null) {
            try {
                technicianId = -1;
                if (technicianObject.has("id")) {
                    technicianId = technicianObject.getInt("id");
                }
                firstName = null;
                if (technicianObject.has("firstName")) {
                    firstName = technicianObject.getString("firstName");
                }
                imeiNumber = 0;

                if (technicianObject.has("imeiNumber")) {
                    // Both numbers are read as longs, so a value with non-digit characters throws
                    // and this returns an error, stopping the whole refresh.
                    imeiNumber = technicianObject.getLong("imeiNumber");
                }
                phoneNumber = 0;
                if (technicianObject.has("mobileNumber")) {
                    phoneNumber = technicianObject.getLong("mobileNumber");
                }
                technician.setId(technicianId);
                technician.setTaskId(taskId);
                technician.setImeiNumber(imeiNumber);
                technician.setPhNumber(phoneNumber);
                technician.setFirstName(firstName);
            } catch (JSONException e) {
                appLogging.log(TaskRefreshService.class, Level.ERROR, e.getMessage());
                appLogging.log(TaskRefreshService.class, e);
                CommunicationResult result1 = new CommunicationResult();
                result1.setSuccessOrError("ERROR");
                result1.setErrorMessage("Unknown Error Occurred. Please Try Again !");
                return result1;
            }

            CommunicationResult result1 = new CommunicationResult();
            result1.setSuccessOrError("SUCCESS");
            result1.setSuccessMsg(technician);
            return result1;
        } else {
            CommunicationResult result1 = new CommunicationResult();
            result1.setSuccessOrError("ERROR");
            result1.setErrorMessage("there is no Technician for task !");
            return result1;
        }
    }

    /**
     * Counts queued network requests with a non-empty taskId; the parsers change check-in state or
     * clear tasks only when this is zero.
     */
    private int getPendingRequestsCount() {
        int taskRequestCount = 0;
        Cursor taskRequestCursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, "taskId!=?", new String[]{""}, null);
        // A null cursor counts as zero; the cursor is closed once counted.
        if (taskRequestCursor != null) {
            taskRequestCount = taskRequestCursor.getCount();
            taskRequestCursor.close();
        }
        return taskRequestCount;
    }

    /**
     * Binary search by task id over a vector that must already be sorted ascending by id, as the
     * parsers' id ASC query ensures. Returns null for a null or empty vector or when the id is
     * absent.
     */
    private Task getTaskById(long id, Vector<Task> tasks) {
        if (tasks == null || tasks.size() == 0)
            return null;
        int start = 0;
        int end = tasks.size() - 1;
        while (start <= end) {
            // Adding half the gap to start avoids the int overflow that start + end could reach.
            int mid = start + ((end - start) / 2);
            // For ids 3, 7, 12 and id 8: mid 1 holds 7, so start becomes 2; mid 2 holds 12, so end
            // becomes 1; the loop ends and null is returned.
            if ((id) < tasks.elementAt(mid).getTaskId()) {
                end = mid - 1;
            } else if ((id) > tasks.elementAt(mid).getTaskId()) {
                start = mid + 1;
            } else {
                return tasks.elementAt(mid);
            }
        }
        return null;
    }
}
