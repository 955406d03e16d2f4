/*
 * Asks the server to send an OTP to a mobile number by POSTing it, together with the device
 * identifier, under a fixed base URL and the otp/getOtp path. It sends a Basic Authorization
 * header and passes the number and the identifier as both headers and form parameters. The class
 * registers itself as the network listener and forwards each callback unchanged to the listener
 * given to its constructor. The caller therefore gets back the same metaData it supplied, which is
 * how EnterOtpActivity recognises a resend. Construct it, then call initialize to send the
 * request.
 */
package com.syrelio.smart_field.otpbaseverification;

import android.content.Context;
import android.util.Base64;

import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

public class SendSmsService extends BaseCommunicationModel implements BaseNetworkProcessListener{

    private String serverController = "otp/getOtp";
    private final BaseNetworkProcessListener networkProcessListener;
    private final String applicationBaseUrl;
    Object metaData;
    String number;



    public SendSmsService(Context baseContext,String number, Object metaData,
                          BaseNetworkProcessListener networkProcessListener) {
        this.context = baseContext;
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(context, SendSmsService.class);
        applicationBaseUrl="https://otp-server.example:8243/lg/";
        // This communicator from the base class is replaced by a fresh one in initialize.
        networkCommunicator = super.getNetworkCommunicator();
        this.metaData=metaData;
        this.number=number;

        // Callbacks come to this object first and are then relayed to networkProcessListener.
        super.setBaseNetworkProcessListener(this);
    }


    @Override
    public void initialize() {
        String username="YOUR_USERNAME";
        String password="YOUR_PASSWORD";
        // Basic scheme: the Base64 of "username:password". NO_WRAP keeps the encoded value on one
        // line, without a trailing newline inside the header.
        String  authorization = "Basic " + Base64.encodeToString((username+":"+password).getBytes(), Base64.NO_WRAP);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("androidId",BasicUtils.getIMEINumber(context));
        headers.put("Authorization",authorization);
        headers.put("mobileNumber",number);
        HashMap<String,String > params=new HashMap<>();
        params.put("mobileNumber", number);
        params.put("imeiNumber",BasicUtils.getIMEINumber(context));

        // A new communicator is built for each call. The metaData passed here is what reaches the
        // listener's callbacks.
        networkCommunicator=new NetworkCommunicator(SendSmsService.this,params,metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION,false);
        networkCommunicator.setHeaders(headers);
        networkCommunicator.execute(applicationBaseUrl + serverController);

    }

    @Override
    public void onCancelled(Object o) {
        networkProcessListener.onCancelled(o);
    }

    @Override
    public void onPostExecute(String s, Object o) {
        networkProcessListener.onPostExecute(s, o);
    }

    @Override
    public void onPreExecute(Object o) {
        networkProcessListener.onPreExecute(o);
    }
}
