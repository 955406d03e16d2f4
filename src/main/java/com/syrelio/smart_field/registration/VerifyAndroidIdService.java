/*
 * Sends a POST request to the onBoard/check endpoint with the device model, OS version and app
 * version, and passes the network callbacks on to the listener given at construction. The
 * constructor stores the context, listener and metadata, and registers this object as the base
 * model's listener. initialize() builds the headers and body, creates a NetworkCommunicator with
 * this object as its callback, and executes it. onPreExecute, onPostExecute and onCancelled each
 * forward their arguments unchanged to the stored listener, which in VerifyAndroidIdActivity reads
 * the reply's "code".
 */
package com.syrelio.smart_field.registration;

import android.content.Context;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;

public class VerifyAndroidIdService extends BaseCommunicationModel implements
		BaseNetworkProcessListener {

	private final String applicationBaseUrl;
	private final BaseNetworkProcessListener networkProcessListener;
	/**
	 * Path appended to applicationBaseUrl in initialize() to form the request URL.
	 */
	private String serverController = "onBoard/check";

	Object metaData;

	public VerifyAndroidIdService(Context context, Object metaData,
			BaseNetworkProcessListener networkProcessListener) {
		this.context = context;
		this.networkProcessListener = networkProcessListener;
		BasicUtils.startUsingNetworkFeature(this.context,
				VerifyAndroidIdService.class);
		applicationBaseUrl = "https://fieldserver.example:8243/lg/";
		// The base model's communicator is stored here, but initialize() replaces it before the
		// request is sent.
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
		// The device identifier travels as a header, while the device details go in the body
		// below.
		headers.put("androidId", BasicUtils.getIMEINumber(context));
		headers.put("Authorization", base64EncodedAuthHeader);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("modelName", BasicUtils.getDeviceName());
		param.put("osVersion", BasicUtils.getOsVersion());
		// The app version comes from a string resource, so context must be set before initialize()
		// runs.
		param.put("appVersion", context.getString(R.string.version_no));
		
		// The metadata given to the constructor is handed to the communicator, and this object
		// receives its callbacks.
		networkCommunicator = new NetworkCommunicator(this, param,
				metaData,
				NetworkCommunicator.connection_types.HTTP_POST_CONNECTION, false);
		networkCommunicator.setHeaders(headers);

		// Execution starts right away; the next callback this class sees is onPreExecute.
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
