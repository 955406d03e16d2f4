/*
 * Sends a push registration or deregistration request for a device key to the server's gcmPush
 * endpoint. After construction, initialize builds the POST parameters from stored settings and a
 * decrypted token and runs a NetworkCommunicator. Because the constructor registers this object as
 * its base listener, the communicator's callbacks arrive here. onPreExecute cancels the request
 * when there is no network and otherwise may show a loading animation. onPostExecute parses the
 * JSON reply into a CommunicationResult and forwards it to the caller's NetworkProcessListener
 * together with the caller's metadata.
 */
package com.syrelio.smart_field.gcm;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.HashMap;

import javax.crypto.SecretKey;

import org.apache.log4j.Level;
import org.json.JSONObject;

public class GCMPushNetworkService extends BaseCommunicationModel implements BaseNetworkProcessListener {
    private static final String TAG = GCMPushNetworkService.class.getSimpleName();

    private Object metadata;

    private boolean isRegistration;

    private String key;

    private String loadingMessage;

    private NetworkProcessListener networkProcessListener = null;

    private NetworkCommunicator networkCommunicator = null;

    private static final int ERROR_CODE_INVALID_OR_MISSING_PARAMETER = 401;
    private static final int ERROR_CODE_INTERNAL_SERVER_ERROR = 500;
    private static final int ERROR_CODE_SOME_OTHER_ERROR = 403;

    private String serverController = "gcmPush";
    private String applicationBaseUrl = "";

    /**
     * Registers this instance as its own base listener so the communicator's onPreExecute,
     * onPostExecute and onCancelled come to the overrides below.
     */
    public GCMPushNetworkService(Context context, Object metadata, String key, boolean isRegistration, String loadingMessage,
                                 NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.metadata = metadata;
        this.key = key;
        this.isRegistration = isRegistration;
        this.loadingMessage = loadingMessage;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, GCMPushNetworkService.class);
        applicationBaseUrl = "https://server.example:8243/app/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    /**
     * customerId becomes "-1" and bpid becomes empty when those settings are missing; reqFor is
     * "reg" for registration and "dreg" otherwise.
     */
    @Override
    public void initialize() {
        HashMap<String, String> parameters = new HashMap<String, String>();

        DBSharedPreferences sharedPreferences = new DBSharedPreferences(context);
        String imei = sharedPreferences.getString("IMEI_NO", "-1");
        int customerId = sharedPreferences.getInt("CUSTOMER_ID", -1);
        String reqPurpose = "dreg";

        if (isRegistration) {
            reqPurpose = "reg";
        }
        parameters.put("customerId", String.valueOf(customerId));
        parameters.put("bpid",
                sharedPreferences.getString("KEY_BPID", ""));
        parameters.put("deviceKey", key);
        parameters.put("reqFor", reqPurpose);
        // The stored token is kept encrypted; it is decrypted with a key derived from the stored
        // value before it is sent.
        SecretKey oKey = Encryption.getSecretKey(PreferenceUtils.getOKey());

        String token = PreferenceUtils.getToken();
        token = Encryption.decryptText(oKey, token);

        parameters.put("token", token);

        // Replaces the communicator made in the constructor with one that carries these parameters
        // and the metadata; onPostExecute accepts only replies tagged with that metadata.
        networkCommunicator = new NetworkCommunicator(this, parameters, metadata,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metadata) {
        // Without a network the request is cancelled and no animation is shown; the caller's
        // onPreExecute is still notified in both cases.
        if (!General.isNetworkAvailable(context)) {
            networkCommunicator.cancel(true);
        } else {
            if (loadingMessage != null && !loadingMessage.trim().equals("")) {
                // A null or blank loading message means the request runs without a loading
                // animation.
                super.startLoadingAnimation(loadingMessage);
            }
        }

        if (networkProcessListener != null) {
            networkProcessListener.onPreExecute(this.metadata);
        }
    }

    @Override
    public void onPostExecute(String result, Object metaData) {
        // Replies whose metadata does not match this instance's are ignored, and the listener is
        // not called for them.
        if (metaData != null && metaData.equals(this.metadata)) {
            CommunicationResult communicationResult = getGCMPushRegisterOrDeregisterInfoParsed(result);
            if (networkProcessListener != null) {
                networkProcessListener.onPostExecute(communicationResult, metadata);
            }
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        // Ends the loading animation whether or not one was started, then passes the stored
        // metadata to the caller.
        super.cancelLoadingAnimation();
        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metadata);
        }
    }

    /**
     * Returns null when the reply's code is 200, so callers treat a null result as success. For
     * {"code":401,"status":"Invalid"} the result is ERROR with code 401 and message "Invalid". A
     * reply that is not JSON or has no integer code gives ERROR with a generic message and no
     * code.
     */
    private CommunicationResult getGCMPushRegisterOrDeregisterInfoParsed(String data) {
        AppLogging.getInstance().log(GCMPushNetworkService.class, Level.INFO,
                "Data received in GCMPushNetworkService - " + data);
        CommunicationResult communicationResult = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            int statusId = jsonObject.getInt("code");

            /** Parsing For Successful and Unsuccessful Push Registration */
            if (statusId != 200) {
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                if (jsonObject.has("code")) {
                    communicationResult.setErrorCode(jsonObject.getInt("code"));
                }
                if (jsonObject.has("status")) {
                    communicationResult.setErrorMessage(jsonObject
                            .getString("status"));
                }
            }
        } catch (Exception exception) {

            AppLogging.getInstance().log(GCMPushNetworkService.class,
                    Level.ERROR, exception.getMessage());
            AppLogging.getInstance().log(GCMPushNetworkService.class,
                    exception);

            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return communicationResult;
    }
}
