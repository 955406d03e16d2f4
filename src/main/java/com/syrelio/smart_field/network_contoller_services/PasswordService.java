/*
 * Posts the typed user number and the device IMEI to the server's password controller, and also
 * sends the IMEI as the androidId header. Construction only stores the arguments and registers
 * this object as the base listener. initialize builds a new NetworkCommunicator and sends the
 * request. The reply passes through CentralManager.getPasswordInfoParsed before the caller's
 * listener sees it. Start and cancel events are forwarded without change, and every forward is
 * skipped when no listener was given.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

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
 * The step before the device login: asks for the digested password of the user number typed on
 * the login screen. CentralManager.getPasswordInfoParsed stores the user name and password the
 * reply carries, which LoginService sends next.
 */
public class PasswordService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private NetworkCommunicator networkCommunicator;
    private Object metaData;
    private String userName;
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private String serverController = "password";

    public PasswordService(Context context, String userName, Object metaData, NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.userName = userName;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, PasswordService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        networkCommunicator = getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        HashMap<String, String> headers = new HashMap<String, String>();
        // The same IMEI goes out twice, as this header and as the imei body parameter.
        headers.put("androidId", BasicUtils.getIMEINumber(context));

        HashMap<String, String> params = new HashMap<String, String>();
        // The number may be unknown (null) when the login screen was never shown.
        params.put(CentralManager.TAG_USERNAME, userName != null ? userName : "");
        // Unlike the user number, the IMEI is put in as returned, with no null check.
        params.put("imei", BasicUtils.getIMEINumber(context));

        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        // Headers must be attached before execute, or the request leaves without them.
        networkCommunicator.setHeaders(headers);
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
        // The whole reply is logged at INFO level before it is parsed.
        appLogging.log(PasswordService.class, Level.INFO, "Password response - " + data);
        CommunicationResult result = CentralManager.getPasswordInfoParsed(data, context);
        if (networkProcessListener != null) {
            networkProcessListener.onPostExecute(result, this.metaData);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        // The metadata passed on is the one the communicator gave, not the field set in the
        // constructor.
        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metaData);
        }
    }
}
