/*
 * Sends the registration request as an HTTP POST. The constructor stores the number, BP id,
 * metadata and caller's listener. initialize() builds the headers and body and runs a
 * NetworkCommunicator against the base URL plus "onBoard/register". This class registers itself as
 * the base listener and hands every network callback unchanged to the caller's listener, metadata
 * included. The caller can therefore recognise this request by its metadata. Constructing the
 * object sends nothing; initialize() must be called.
 */
package com.syrelio.smart_field.registration;

import android.content.Context;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

/**
 * Registers the device with its IMEI number, the 10 digit mobile number and the BP id.
 * The server answers with a JSON object holding "code" and "message".
 */
public class RegisterService  extends BaseCommunicationModel implements BaseNetworkProcessListener {

    /**
     * Path appended to applicationBaseUrl in initialize() to form the request URL.
     */
    private String serverController = "onBoard/register";
    private final String applicationBaseUrl;
    private final BaseNetworkProcessListener networkProcessListener;
     Object metaData;
    private String number;
    private String bpID;

    public RegisterService(Context context, String p_number, String p_bpId, Object mMetaData,
                           BaseNetworkProcessListener networkProcessListener) {
        this.context = context;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, VerifyAndroidIdService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        // initialize() replaces this communicator with a new one, so the request always runs on
        // the instance built there.
        networkCommunicator = super.getNetworkCommunicator();
        metaData = mMetaData;
        this.number = p_number;
        this.bpID = p_bpId;
        // Routes the base class callbacks to this object, which forwards them to
        // networkProcessListener.
        super.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        String basicAuthentication = BasicUtils.getBasicAuth();
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // The device id, mobile number and project code travel as headers. Only device details go
        // in the body.
        headers.put("androidId", BasicUtils.getIMEINumber(context));
        headers.put("Authorization", basicAuthentication);
        headers.put("mobileNo", this.number);
        headers.put("pprjCode",this.bpID);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("modelName", BasicUtils.getDeviceName());
        param.put("osVersion", BasicUtils.getOsVersion());
        param.put("appVersion", context.getString(R.string.version_no));
        // The coordinates are fixed at "0.0"; no location is read for this request.
        param.put("latitude", "0.0");
        param.put("longitude", "0.0");
        // metaData is handed to the communicator and comes back in each callback.
        // RegistrationActivity compares it with its "REGISTRATION" tag.
        networkCommunicator = new NetworkCommunicator(this, param, metaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION, false);
        networkCommunicator.setHeaders(headers);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onCancelled(Object p_metaData) {
        networkProcessListener.onCancelled(p_metaData);
    }

    @Override
    public void onPostExecute(String p_response, Object p_metaData) {
        networkProcessListener.onPostExecute(p_response, p_metaData);
    }

    @Override
    public void onPreExecute(Object p_metaData) {
        networkProcessListener.onPreExecute(p_metaData);
    }



}
