/*
 * Requests a server timestamp from the getTime controller using fixed format, appid and output
 * parameters, then relays each network callback to the supplied NetworkProcessListener. Before it
 * is passed on, the reply JSON is turned into a CommunicationResult by
 * CentralManager.getTimeStampInfoParsed.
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

public class TimeStampService extends BaseCommunicationModel implements BaseNetworkProcessListener {
    public static final String TIME_STAMP_KEY = "TIME_STAMP_KEY";
    String serverController = "getTime";
    String applicationBaseUrl = "";
    Object metaData;
    NetworkCommunicator networkCommunicator;
    /**
     * Every callback uses this listener without a null check, so it must be non-null.
     */
    NetworkProcessListener networkProcessListener;

    /*TimeStampService Constructor*/
    public TimeStampService(Context context, Object metaData,
                            NetworkProcessListener networkProcessListener) {

        this.context = context;
        this.metaData = metaData;
        this.networkCommunicator = super.getNetworkCommunicator();
        this.networkProcessListener = networkProcessListener;
        super.setBaseNetworkProcessListener(this);

        BasicUtils.startUsingNetworkFeature(this.context, TimeStampService.class);/*Enabling Packet Data*/

    }

    /*Initialize time stamp with format,appid and output*/
    @Override
    public void initialize() {

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("format", "unix");                   //Passing the format,Appid,Output
        params.put("appid", "YOUR_APP_ID");
        params.put("output", "json");

        // A new communicator is created on each call, replacing the one obtained in the
        // constructor.
        this.networkCommunicator = new NetworkCommunicator(this, params, this.metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);

        /*Execute NetworkCommunicator (base Url + server controller) */
        this.networkCommunicator.execute(this.applicationBaseUrl + this.serverController);
    }

    @Override
    public void onCancelled(Object metaData) {
        networkProcessListener.onCancelled(metaData);
    }

    /*on Post execute, getTimeStampInfoParsed class*/
    @Override
    public void onPostExecute(String json, Object metaData) {

        // Unlike the other services, the metadata passed on here is the value received with the
        // reply, not the stored field.
        CommunicationResult communicationResult = CentralManager.getTimeStampInfoParsed(json, context);

        networkProcessListener.onPostExecute(communicationResult, metaData);
    }

    @Override
    public void onPreExecute(Object metaData) {

        networkProcessListener.onPreExecute(metaData);
    }
}
