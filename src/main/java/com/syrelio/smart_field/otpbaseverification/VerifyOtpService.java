/*
 * Posts a mobile number and an OTP to the verify endpoint and relays the reply to the listener
 * given to the constructor. All values travel as HTTP headers, with an empty body map, alongside a
 * Basic authorization header and the device's IMEI as androidId. The service registers itself as
 * its own process listener, so each callback passes through here and is forwarded unchanged,
 * metadata included.
 */
package com.syrelio.smart_field.otpbaseverification;

import android.content.Context;
import android.util.Base64;

import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

public class VerifyOtpService extends BaseCommunicationModel implements BaseNetworkProcessListener {
    private final String applicationBaseUrl;

    String otp;
    Object mMetadata;

    /**
     * Appended to applicationBaseUrl when the request is executed.
     */
    private String serverController                 = "otp/verifyOtp";

    private final String number;
    private final BaseNetworkProcessListener networkProcessListener;


    public VerifyOtpService(Context context, String otp, String number, Object metaData, BaseNetworkProcessListener networkProcessListener) {
        this.context = context;
        this.networkProcessListener = networkProcessListener;

        BasicUtils.startUsingNetworkFeature(this.context, VerifyOtpService.class);

        this.applicationBaseUrl = "https://tracking.example:8243/api/";
        // Replaced by a new NetworkCommunicator in initialize, so this instance is not used to
        // send.
        this.networkCommunicator = super.getNetworkCommunicator();
        mMetadata = metaData;
        this.otp = otp;
        this.number = number;
        // Makes this object the base listener; the overrides below pass each event on to
        // networkProcessListener.
        this.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        String auth = "API_USERNAME" + ":" + "API_PASSWORD";
        // NO_WRAP keeps the Base64 text on one line, since a line break would corrupt the header
        // value.
        String authHeader = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        HashMap<String,String> mHeaders = new HashMap<>();
        mHeaders.put("androidId", BasicUtils.getIMEINumber(context));
        mHeaders.put("Authorization", authHeader);
        mHeaders.put("mobileNumber", this.number);
        mHeaders.put("otp", this.otp);

        HashMap<String, String> requestParams = new HashMap<>();
        // A fresh communicator is built on every call, so calling initialize twice sends two
        // requests.
        networkCommunicator = new NetworkCommunicator(this ,requestParams,  mMetadata , NetworkCommunicator.connection_types.HTTP_POST_CONNECTION, false);
        networkCommunicator.setHeaders(mHeaders);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }


    @Override
    public void onCancelled(Object mMetadata) {
        // The caller receives the same metadata object it passed in, which it can use to tell
        // requests apart.
        networkProcessListener.onCancelled(mMetadata);
    }

    @Override
    public void onPostExecute(String result, Object mMetadata) {
        networkProcessListener.onPostExecute(result, mMetadata);
    }

    @Override
    public void onPreExecute(Object mMetadata) {
        networkProcessListener.onPreExecute(mMetadata);
    }
}
