/*
 * Posts the typed user name and password together with the stored employee and customer ids and a
 * device id header, then forwards the parsed reply. Unlike LoginService, it sends the caller's
 * credentials rather than stored ones, saves nothing from the reply itself, and can show a loading
 * animation. The constructor also passes the caller's animation choice to the base class after
 * registering itself as the base listener.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CentralManager;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * User name and password login of the logged-in device's user, asked for when the login rules
 * require a manual login. The listener gets SUCCESS, or ERROR with the server's code and status.
 */
public class ManualLoginService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private String userName;
    private String password;
    private String loadingMessage;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private String serverController = "manualLogin";

    public ManualLoginService(Context context, Object metaData, String userName, String password, String loadingMessage,
                              boolean isAnimationRequired, NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.metaData = metaData;
        this.userName = userName;
        this.password = password;
        this.loadingMessage = loadingMessage;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, ManualLoginService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
        setNetworkAnimationRequired(isAnimationRequired);
    }

    @Override
    public void initialize() {
        DBSharedPreferences prefs = new DBSharedPreferences(context);
        HashMap<String, String> headers = new HashMap<String, String>();
        // The same device id header as the device login, so the server can tie this login to the
        // device.
        headers.put("androidId", BasicUtils.getIMEINumber(context));

        HashMap<String, String> params = new HashMap<String, String>();
        // Credentials come straight from the constructor arguments and are not read from or
        // written to preferences in this class.
        params.put(CentralManager.TAG_USERNAME, userName);
        params.put(CentralManager.TAG_PASSWORD, password);
        // Both ids are -1 when LoginService has not stored them yet.
        params.put(CentralManager.TAG_EMPLOYEE_ID, String.valueOf(prefs.getInt("LOGIN_EMP_ID", -1)));
        params.put(CentralManager.TAG_CUSTOMER_ID, String.valueOf(prefs.getInt("CUSTOMER_ID", -1)));

        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.setHeaders(headers);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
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
        appLogging.log(ManualLoginService.class, Level.INFO, "Manual login response - " + data);
        // The same parser as the device login, but this class stores nothing afterwards and passes
        // the result straight on.
        CommunicationResult result = CentralManager.getEveryHourLoginInfoParsed(data, context);
        if (networkProcessListener != null) {
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        cancelLoadingAnimation();
        // Cancel forwards the communicator's metaData argument rather than the stored one.
        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metaData);
        }
    }
}
