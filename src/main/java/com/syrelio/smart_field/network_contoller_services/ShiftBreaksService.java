/*
 * Posts the current latitude and longitude, when given, together with a fixed Status field to the
 * server through a NetworkCommunicator. The constructor wires this object in as the communicator's
 * callback, and initialize starts the request. onPreExecute cancels the request when there is no
 * connection; otherwise it shows the loading message, and in both cases it then forwards the call
 * to the caller's listener.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import java.util.HashMap;

public class ShiftBreaksService extends BaseCommunicationModel implements BaseNetworkProcessListener {
    private static final String TAG = "ShiftBreaksService";

    private String serverController = "";
    /**
     * Read as latitude at index 0 and longitude at index 1. A null array sends no position.
     */
    private String[] currentLatLon;
    private String loadingMessage;
    private Object metaData;
    private NetworkProcessListener networkProcessListener;
    private NetworkCommunicator networkCommunicator;
    private String imeiNo;
    private String applicationBaseUrl = "";

    /**
     * Registers this object as the base class's network listener so the communicator's callbacks
     * arrive here.
     */
    public ShiftBreaksService(Context context, String[] currentLatLon, String loadingMessage, Object metaData, NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.currentLatLon = currentLatLon;
        this.loadingMessage = loadingMessage;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, ShiftBreaksService.class);

        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
        imeiNo = dbSharedPreferences.getString("IMEI_NO", "");

        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = super.getNetworkCommunicator();
        super.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        HashMap<String, String> postData = new HashMap<>();
        if (currentLatLon != null) {
            postData.put("lat", currentLatLon[0]);
            postData.put("lon", currentLatLon[1]);

        }
        // Sent on every call, even without a position.
        postData.put("Status", "status");

        // Replaces the communicator taken from the base class in the constructor. metaData travels
        // with the request.
        networkCommunicator = new NetworkCommunicator(this, postData, metaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
        // With no connection the request is cancelled before it runs, but the listener still
        // receives onPreExecute with the constructor's metaData.
        if (!General.isNetworkAvailable(context)) {
            networkCommunicator.cancel(true);
        } else {
            if (loadingMessage != null && !loadingMessage.trim().equals(""))
                super.startLoadingAnimation(loadingMessage);
        }
        networkProcessListener.onPreExecute(this.metaData);

    }

    @Override
    public void onCancelled(Object metaData) {

    }

    @Override
    public void onPostExecute(String result, Object metaData) {

    }
}
