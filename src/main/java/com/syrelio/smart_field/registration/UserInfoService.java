/*
 * Sends a POST request to the engineerInfo endpoint and passes the network callbacks on to the
 * listener given at construction. The constructor stores the context, listener and metadata, and
 * registers this object as the base model's listener. initialize() then builds the headers and a
 * body of fixed coordinates, creates a NetworkCommunicator with this object as its callback, and
 * executes it. onPreExecute, onPostExecute and onCancelled each forward their arguments unchanged
 * to the stored listener.
 */
package com.syrelio.smart_field.registration;

import android.content.Context;

import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

import org.apache.log4j.Level;

public class UserInfoService extends BaseCommunicationModel implements
		BaseNetworkProcessListener {

	/**
	 * Path appended to applicationBaseUrl in initialize() to form the request URL.
	 */
	private String serverController = "onBoard/engineerInfo";
	private final String applicationBaseUrl;
	private final BaseNetworkProcessListener networkProcessListener;
	Object metaData;

	public UserInfoService(Context context, Object metaData,
			BaseNetworkProcessListener networkProcessListener) {
		this.context = context;
		this.networkProcessListener = networkProcessListener;
		BasicUtils.startUsingNetworkFeature(this.context, UserInfoService.class);
		applicationBaseUrl = "https://fieldserver.example:8243/lg/";
		// The base model's communicator is stored here, but initialize() replaces it with a new
		// instance before any request is sent.
		this.networkCommunicator = super.getNetworkCommunicator();
		this.metaData = metaData;
		// Registers this object as the base model's listener, so callbacks reach the forwarding
		// methods below.
		super.setBaseNetworkProcessListener(this);

	}

	@Override
	public void initialize() {
		String base64EncodedAuthHeader = BasicUtils.getBasicAuth();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("androidId", BasicUtils.getIMEINumber(context));
		headers.put("Authorization", base64EncodedAuthHeader);
		// The device identifier is fetched a second time for this log line; it is the same call
		// that set the header.
		appLogging.log(UserInfoService.class, Level.INFO, "androidId"
				+ BasicUtils.getIMEINumber(context));


		HashMap<String, String> param = new HashMap<String, String>();
		// Both coordinates are always sent as the literal "0.0"; no location is read here.
		param.put("latitude", "0.0");
		param.put("longitude", "0.0");


		// The metadata given to the constructor goes to the communicator, and this object is the
		// callback target.
		networkCommunicator = new NetworkCommunicator(this, param,
				metaData,
				NetworkCommunicator.connection_types.HTTP_POST_CONNECTION, false);
		networkCommunicator.setHeaders(headers);

		// The request goes to the base URL with serverController appended, with the headers set on
		// the line above.
		networkCommunicator.execute(applicationBaseUrl + serverController);

	}

	@Override
	public void onCancelled(Object metadata) {
		networkProcessListener.onCancelled(metadata);
	}

	@Override
	public void onPostExecute(String serverJsonResponse, Object metadata) {
		networkProcessListener.onPostExecute(serverJsonResponse, metadata);

	}

	@Override
	public void onPreExecute(Object metadata) {
		networkProcessListener.onPreExecute(metadata);

	}

}
