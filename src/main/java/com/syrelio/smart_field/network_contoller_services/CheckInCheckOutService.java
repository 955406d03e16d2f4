/*
 * Posts a check-in or check-out event, optionally tied to a task and a position, and hands the
 * parsed reply to the caller's listener. The constructor captures the event time and the customer
 * and employee ids from stored preferences; initialize then builds the POST parameters and starts
 * a new communicator. Before sending, onPreExecute cancels the call when no network is available
 * and otherwise shows a loading message if one was given. After the reply, a null parse result for
 * a request tagged as auto checkout also clears the stored checked-in flag.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CentralManager;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import java.net.URLEncoder;
import java.util.HashMap;

public class CheckInCheckOutService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private static final String TAG = "CheckInCheckOutService";
    /**
     * Sent as the request type; only STATUS_CHECK_OUT with a task adds taskStatus.
     */
    public static final String STATUS_CHECK_IN = "CHECKED_IN";
    public static final String STATUS_CHECK_OUT = "CHECKED_OUT";

    private String serverController = "checkInCheckOut";
    private String applicationBaseUrl = "";
    private Object metaData;
    private NetworkProcessListener networkProcessListener;
    private NetworkCommunicator networkCommunicator;
    private String status;
    /**
     * -1 means no task, in which case neither taskId nor taskStatus is sent.
     */
    private long taskId = -1;
    private int taskStatus = -1;
    private String time;
    /**
     * Index 0 is latitude and index 1 longitude; when non-null it needs at least two elements.
     */
    private String[] latLonPair;
    private String loadingMessage;
    private String comments;
    private int customerId;
    private int employeeId;
    private String imeiNo;

    public CheckInCheckOutService(Context context, String status, String[] latLonPair, long taskId, int taskStatus, String comments, String loadingMessage, Object metaData, NetworkProcessListener listener) {
        this.context = context;
        this.taskId = taskId;
        this.taskStatus = taskStatus;
        this.status = status;
        this.latLonPair = latLonPair;
        this.metaData = metaData;
        this.networkProcessListener = listener;
        this.loadingMessage = loadingMessage;
        // Taken at construction in milliseconds since the epoch, so a later initialize still
        // reports when the service was created.
        time = String.valueOf(System.currentTimeMillis());
        this.comments = comments;
        BasicUtils.startUsingNetworkFeature(this.context, TaskUpdateService.class);
        DBSharedPreferences preference = new DBSharedPreferences(context);
        imeiNo = preference.getString("IMEI_NO", "");
        // Missing ids default to -1 and are then sent as "-1".
        customerId = preference.getInt("CUSTOMER_ID", -1);
        employeeId = preference.getInt("LOGIN_EMP_ID", -1);
        applicationBaseUrl = "https://track.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("customerId", String.valueOf(customerId));
        postParameters.put("employeeId", String.valueOf(employeeId));
        postParameters.put("reqestFor", status);

        if (taskId != -1) {
            postParameters.put("taskId", String.valueOf(taskId));
            if (status != null && status.equals(STATUS_CHECK_OUT)) {
                postParameters.put("taskStatus", String.valueOf(taskStatus));
            }
        }

        if (latLonPair != null) {
            postParameters.put("lat", latLonPair[0]);
            postParameters.put("lon", latLonPair[1]);
        }
        postParameters.put("time", time);
        if (comments != null && comments.trim().length() != 0) {
            // Only non-blank comments are sent, URL-encoded before being placed in the parameters.
            postParameters.put("comments", URLEncoder.encode(comments));
        }

        networkCommunicator = new NetworkCommunicator(this, postParameters, metaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onCancelled(Object metaData) {
        cancelLoadingAnimation();
        // There is no null check, so a listener must be supplied.
        networkProcessListener.onCancelled(metaData);
    }

    @Override
    public void onPostExecute(String postJson, Object metaData) {
        cancelLoadingAnimation();
        CommunicationResult result = CentralManager.getCheckInOutResponseParsed(context, postJson);
        // this.metaData must be non-null, since equals is called on it.
        if (result == null && this.metaData.equals(context.getString(R.string.metadata_auto_checkout))) {
            TaskPreferences.setCheckedInStatus(context, false);
        }
        networkProcessListener.onPostExecute(result, this.metaData);
    }

    @Override
    public void onPreExecute(Object metaData) {
        if (!General.isNetworkAvailable(context)) {
            // Cancelling here stops the request before it is sent; the listener is still told of
            // the start just below.
            networkCommunicator.cancel(true);
        } else if (loadingMessage != null && !loadingMessage.trim().equals("")) {
            startLoadingAnimation(loadingMessage);
        }
        // The stored metaData, not the argument, is forwarded.
        this.networkProcessListener.onPreExecute(this.metaData);
    }
}
