/*
 * Posts one LocalizedLocation with the stored identity, battery value and token, and hands the
 * reply to CentralManager.getLocationSyncInfoParsed. The constructor only stores the location,
 * metadata and listener and registers itself as the base listener. initialize reads preferences
 * and the token at send time, so values saved after construction are the ones sent. No loading
 * animation is shown. Pre, post and cancel callbacks go to an optional listener, which may be
 * null.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CentralManager;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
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
 * Sends one location to the server. The reply is read by CentralManager.getLocationSyncInfoParsed,
 * which stores the shift times it carries.
 */
public class LocationSyncService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private LocalizedLocation localizedLocation;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private String serverController = "locationSync";

    public LocationSyncService(Context context, LocalizedLocation localizedLocation, Object metaData,
                               NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.localizedLocation = localizedLocation;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, LocationSyncService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        // Missing int preferences are sent as -1 and a missing BPID as empty text, so every key
        // carries a value even when nothing is stored yet.
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(CentralManager.TAG_LAT, String.valueOf(localizedLocation.getLatitude()));
        params.put(CentralManager.TAG_LON, String.valueOf(localizedLocation.getLongitude()));
        params.put(CentralManager.TAG_ACCURACY, String.valueOf(localizedLocation.getAccuracy()));
        params.put(CentralManager.TAG_SPEED, String.valueOf(localizedLocation.getSpeed()));
        // Location fields are sent as their String.valueOf text, so the time goes as a plain
        // number string rather than a formatted date.
        params.put(CentralManager.TAG_TIME, String.valueOf(localizedLocation.getTime()));
        params.put(CentralManager.TAG_LOCATION_SOURCE, localizedLocation.getProvider());
        params.put("batteryState", String.valueOf(prefs.getInt("BATTERY_STATE", -1)));
        params.put(CentralManager.TAG_EMPLOYEE_ID, String.valueOf(prefs.getInt("LOGIN_EMP_ID", -1)));
        params.put(CentralManager.TAG_CUSTOMER_ID, String.valueOf(prefs.getInt("CUSTOMER_ID", -1)));
        params.put(CentralManager.TAG_BPID, prefs.getString("KEY_BPID", ""));
        // The stored token is decrypted with a key built from the stored oKey;
        // LoginService.saveLoginInfo saves both from the login reply.
        params.put("token", Encryption.decryptText(Encryption.getSecretKey(PreferenceUtils.getOKey()), PreferenceUtils.getToken()));

        // Created per initialize call and replaces the communicator the constructor took from the
        // base class.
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
        appLogging.log(LocationSyncService.class, Level.INFO, "Location sync response - " + data);
        // The parser gets the context so it can store the shift times itself; the result it
        // returns reaches the listener unchanged.
        CommunicationResult result = CentralManager.getLocationSyncInfoParsed(data, context);
        if (networkProcessListener != null) {
            // The listener receives the metaData given at construction, not the communicator's
            // argument.
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        if (networkProcessListener != null) {
            // The cancel path forwards the communicator's metaData argument instead of the stored
            // field.
            networkProcessListener.onCancelled(metaData);
        }
    }
}
