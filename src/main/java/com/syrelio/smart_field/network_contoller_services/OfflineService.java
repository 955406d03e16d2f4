/*
 * Sends one offline hit of the given type to the server's offline controller as an HTTP POST. The
 * hit carries the send time, the logged-in employee, customer and BPID, the last battery state and
 * the session token, all read from preferences. The constructor only stores its arguments and
 * registers this object as the base network listener, so nothing goes out until initialize is
 * called. NetworkCommunicator then calls onPreExecute, onPostExecute or onCancelled, and each of
 * these passes the event on to the caller's listener when one was given.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CentralManager;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * Tells the server the device goes out of reach: "P" when it powers off, "F" when it was offline.
 * A hit added as pending request that cannot be sent sets IS_OFFLINE_HIT_REQUIRED, so the next
 * connectivity change sends it again. A null result means the server took it.
 */
public class OfflineService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private String type;
    /**
     * When true, a cancelled request raises the pending-hit flag; the constructor without this
     * argument passes false, so its hits are not queued.
     */
    private boolean addAsPendingRequest;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    /**
     * Appended to the base URL in initialize to form the endpoint the POST goes to.
     */
    private String serverController = "offline";

    public OfflineService(Context context, String type, Object metaData, NetworkProcessListener networkProcessListener) {
        this(context, type, metaData, false, networkProcessListener);
    }

    public OfflineService(Context context, String type, Object metaData, boolean addAsPendingRequest,
                          NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.type = type;
        this.metaData = metaData;
        this.addAsPendingRequest = addAsPendingRequest;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, OfflineService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        // The time recorded is when initialize runs, not when the device went out of reach.
        params.put(CentralManager.TAG_TIME, String.valueOf(System.currentTimeMillis()));
        // A missing preference is sent as it stands: "-1" for the employee and customer ids and an
        // empty BPID.
        params.put(CentralManager.TAG_EMPLOYEE_ID, String.valueOf(prefs.getInt("LOGIN_EMP_ID", -1)));
        params.put(CentralManager.TAG_CUSTOMER_ID, String.valueOf(prefs.getInt("CUSTOMER_ID", -1)));
        params.put(CentralManager.TAG_BPID, prefs.getString("KEY_BPID", ""));
        params.put("batteryState", String.valueOf(prefs.getInt("BATTERY_STATE", -1)));
        // The stored token is decrypted with a key built from the stored key before it goes into
        // the request body.
        params.put("token", Encryption.decryptText(Encryption.getSecretKey(PreferenceUtils.getOKey()), PreferenceUtils.getToken()));

        // A new communicator is built on each call, so every call to initialize sends a separate
        // request with a fresh time.
        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
        if (networkProcessListener != null) {
            networkProcessListener.onPreExecute(this.metaData);
        }
    }

    @Override
    public void onPostExecute(String data, Object metaData) {
        // The raw reply is logged before parsing, so a reply that fails to parse can still be read
        // in the logs.
        appLogging.log(OfflineService.class, Level.INFO, "Offline hit " + type + " response - " + data);
        CommunicationResult result = CentralManager.getTaskUpdateInfoParsed(context, data);
        if (networkProcessListener != null) {
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        // The flag is only raised here, never cleared, so the later sender must clear it.
        if (addAsPendingRequest) {
            new DBSharedPreferences(context).putBoolean("IS_OFFLINE_HIT_REQUIRED", true);
        }
        // The listener gets the metadata passed in by the communicator, not the field stored at
        // construction.
        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metaData);
        }
    }
}
