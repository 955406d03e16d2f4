/*
 * Sends one task's status, plus its comment when present, to the server's taskUpdate endpoint as a
 * POST request. If the request is cancelled because the device is offline, the same values are
 * queued as a TASK_UPDATE row in the network-request table, together with the battery state and
 * the request time. A reply is handed to CentralManager for parsing. No outer listener is
 * notified, and onPreExecute does nothing.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.ContentValues;
import android.content.Context;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CentralManager;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.net.URLEncoder;
import java.util.HashMap;

/*TaskUpdateService Class extends *BaseCommunicationModel implements *
BaseNetworkProcessListener interface*/
public class TaskUpdateService extends BaseCommunicationModel implements BaseNetworkProcessListener {
    private static final String TAG = "TaskUpdateService";

    private NetworkCommunicator networkCommunicator;
    private String serverController = "taskUpdate";
    private String applicationBaseUrl = "";
    private Task task;
    private Object metaData;

    /**
     * Leaves context and task unset, while initialize and onCancelled both read them.
     */
    public TaskUpdateService() {
        super();
    }

    /*Setting up the task, metadata, applicationBaseUrl and networkCommunicator*/
    public TaskUpdateService(Context context, Task refTask, Object metaData) {

        this.context = context;
        this.task = refTask;

        this.metaData = metaData;
        BasicUtils.startUsingNetworkFeature(this.context, TaskUpdateService.class);

        applicationBaseUrl = "https://tracking.example:8243/lg/";
        this.networkCommunicator = super.getNetworkCommunicator();

        super.setBaseNetworkProcessListener(this);

    }

    /*Initialize task update with parameter and server controller*/
    @Override
    public void initialize() {

        HashMap<String, String> params = new HashMap<String, String>();

        /*put key and value*/
        params.put("taskId", String.valueOf(task.getTaskId()));
        params.put("status",
                String.valueOf(task.getTaskStatus()));

        // Blank or whitespace-only comments are left out, and non-blank ones are URL-encoded
        // before being added.
        if (task.getComment() != null && task.getComment().trim().length() > 0)
            params.put("comments",
                    URLEncoder.encode(task.getComment()));

        networkCommunicator = new NetworkCommunicator(this, params, this.metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);

        /*Execute with *applicationBaseUrl + serverController*/
        networkCommunicator.execute(applicationBaseUrl + serverController);

    }

    /*when Cancelled Called*/
    @Override
    public void onCancelled(Object metaData) {
        String cancelReason = null;

        // The cancellation metadata must be a map. Its CANCELLED_MESSAGE entry holds the reason
        // text, and a missing or non-String value leaves cancelReason null.
        HashMap<String, Object> cancelledInfo = (HashMap) metaData;

        Object object = cancelledInfo.get("CANCELLED_MESSAGE");

        /*If CANCELLED_MESSAGE is a non-null String*/
        if (object != null && object instanceof String) {
            cancelReason = String.valueOf(object);
        }

        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);                                                     //get values from shared preference using get key functions
        String batteryString = dbSharedPreferences.getString("BATTERY_STATE", "");

        /*Storing the request for later when there is no internet connection*/
        if (cancelReason != null && cancelReason.equals(
                "Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {

            // Only the exact offline message queues the update; any other cancellation reason
            // discards it.
            ContentValues contentValues = new ContentValues();

            /*putting values in request time , request type,battery status,task id,taskstatus,comment*/
            contentValues.put("requestTime",
                    String.valueOf(System.currentTimeMillis()));
            contentValues.put("requestType",
                    "TASK_UPDATE");
            contentValues.put("battery_status", batteryString);
            contentValues.put("taskId", String.valueOf(task.getTaskId()));
            contentValues.put("taskStatus",
                    String.valueOf(task.getTaskStatus()));
            // Unlike initialize, this stores any non-null comment, including a blank one,
            // URL-encoded as in the request.
            if (task.getComment() != null)
                contentValues.put("comments", URLEncoder.encode(task.getComment()));

            context.getContentResolver().insert(
                    TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, contentValues);
        }
    }

    /**
     * The reply goes only to CentralManager; nothing is reported back to a caller.
     */
    @Override
    public void onPostExecute(String info, Object metaData) {

        /*verify info*/
        CentralManager.getTaskUpdateInfoParsed(context, info);

    }

    @Override
    public void onPreExecute(Object metaData) {

    }
}
