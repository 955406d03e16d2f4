/*
 * Builds a multipart POST that carries identity parameters and the given files, and turns the
 * reply into a result for the caller. The constructor stores the files, metadata, loading message
 * and listener and registers itself as the base listener. initialize reads the IMEI, ids, BPID and
 * decrypted token at send time and hands the files to a new communicator. Callbacks show and stop
 * an optional loading animation and forward to the listener with the stored metadata, except on
 * cancel, which passes the communicator's.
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

import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Uploads the zipped log files LogsSyncService made, as a multipart POST with one part per file.
 * The listener gets SUCCESS when the server took them, else ERROR with its code and status (806:
 * already received).
 */
public class LogsSyncNetworkService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private Vector<File> files;
    private String loadingMessage;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private String serverController = "logsUpload";

    public LogsSyncNetworkService(Context context, Vector<File> files, Object metaData, String loadingMessage,
                                  NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.files = files;
        this.metaData = metaData;
        this.loadingMessage = loadingMessage;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, LogsSyncNetworkService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        HashMap<String, String> params = new HashMap<String, String>();
        // A missing IMEI is sent as empty text here, while LoginService falls back to the device
        // id.
        params.put("imei", prefs.getString("IMEI_NO", ""));
        params.put(CentralManager.TAG_EMPLOYEE_ID, String.valueOf(prefs.getInt("LOGIN_EMP_ID", -1)));
        params.put(CentralManager.TAG_CUSTOMER_ID, String.valueOf(prefs.getInt("CUSTOMER_ID", -1)));
        params.put(CentralManager.TAG_BPID, prefs.getString("KEY_BPID", ""));
        // Same decryption as the location sync: the oKey and token both come from the login reply,
        // so the upload depends on an earlier successful login.
        params.put("token", Encryption.decryptText(Encryption.getSecretKey(PreferenceUtils.getOKey()), PreferenceUtils.getToken()));

        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        // The files are attached before execute; each becomes one part of the multipart body.
        networkCommunicator.setFiles(files);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
        // A null or blank message skips the animation; the caller is still told through
        // onPreExecute.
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
        appLogging.log(LogsSyncNetworkService.class, Level.INFO, "Logs upload response - " + data);
        // The shared parser gives null for code 200.
        CommunicationResult result = CentralManager.getTaskUpdateInfoParsed(context, data);
        // Without this replacement, a successful upload would reach the listener as null. The
        // built result has SUCCESS and no message, while any other code keeps the parser's ERROR.
        if (result == null) {
            result = new CommunicationResult();
            result.setSuccessOrError("SUCCESS");
        }
        if (networkProcessListener != null) {
            // The listener gets the metaData stored at construction.
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        cancelLoadingAnimation();
        if (networkProcessListener != null) {
            // Cancel forwards the communicator's metaData argument, not the stored field.
            networkProcessListener.onCancelled(metaData);
        }
    }
}
