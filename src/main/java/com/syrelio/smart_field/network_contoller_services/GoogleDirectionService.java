/*
 * Runs one GET directions request and turns its JSON reply into a CommunicationResult for the
 * caller's listener. The constructor stores the caller's params, metadata, loading message and
 * listener, then registers this object as the base listener. initialize builds a new
 * NetworkCommunicator and executes it against the base URL plus the controller path. The
 * communicator then calls back onPreExecute (optional loading animation, then the caller is told),
 * onPostExecute (animation stopped, reply logged and classified by getDirectionsParsed) or
 * onCancelled.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

/**
 * Asks the directions endpoint for a route from "origin" through "waypoints" to "destination"
 * ("lat,lon" values, waypoints joined by %7C). The listener gets SUCCESS with the directions JSON
 * text, which the map screens parse, or ERROR whose message is the reply's status (NOT_FOUND,
 * ZERO_RESULTS, MAX_WAYPOINTS_EXCEEDED, INVALID_REQUEST...).
 */
public class GoogleDirectionService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private HashMap<String, String> params;
    private String loadingMessage;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private String serverController = "directions/json";

    public GoogleDirectionService(Context context, Object metaData, NetworkProcessListener networkProcessListener,
                                  HashMap<String, String> params, String loadingMessage) {
        this.context = context;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        this.params = params;
        this.loadingMessage = loadingMessage;
        BasicUtils.startUsingNetworkFeature(context, getClass());
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        // Replaces the communicator taken from the base class in the constructor. The params map
        // is sent as given, so the caller must already have put origin, destination and waypoints
        // in it.
        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_GET_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
        // A null or blank message skips the animation, but the caller's onPreExecute still runs.
        if ((loadingMessage != null) && (!loadingMessage.trim().equals(""))) {
            startLoadingAnimation(loadingMessage);
        }
        if (networkProcessListener != null) {
            networkProcessListener.onPreExecute(this.metaData);
        }
    }

    @Override
    public void onPostExecute(String data, Object metaData) {
        cancelLoadingAnimation();
        appLogging.log(GoogleDirectionService.class, Level.INFO, "Directions response - " + data);
        CommunicationResult result = getDirectionsParsed(data);
        if (networkProcessListener != null) {
            // The caller gets this object's stored metaData, not the communicator's callback
            // argument.
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        cancelLoadingAnimation();
        if (networkProcessListener != null) {
            // On cancel it is the communicator's metaData argument that is forwarded, not the
            // stored one.
            networkProcessListener.onCancelled(metaData);
        }
    }

    /**
     * A reply that is not JSON counts as UNKNOWN_ERROR.
     */
    protected CommunicationResult getDirectionsParsed(String data) {
        CommunicationResult result = new CommunicationResult();
        try {
            // getString throws when there is no "status" key, so such replies and non-JSON text
            // fall into the catch. For example, {"status":"ZERO_RESULTS"} gives ERROR with message
            // ZERO_RESULTS.
            String status = new JSONObject(data).getString("status");
            if (status.equals("OK")) {
                result.setSuccessOrError("SUCCESS");
                // On OK the whole raw reply text is the success message, left for the map screens
                // to parse.
                result.setSuccessMsg(data);
            } else {
                result.setSuccessOrError("ERROR");
                result.setErrorMessage(status);
            }
        } catch (Exception e) {
            appLogging.log(GoogleDirectionService.class, e);
            result.setSuccessOrError("ERROR");
            result.setErrorMessage("UNKNOWN_ERROR");
        }
        return result;
    }
}
