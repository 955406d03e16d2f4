package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

/**
 * Sends one location to the set-location endpoint as a JSON POST. It maps the reply's "code" and
 * "status" to a CommunicationResult for networkProcessListener.
 */
public class SetLocationToMiddleWareStub extends BaseCommunicationModel implements BaseNetworkProcessListener {

	private Context context;
	private String geoAppId;
	private String geoAppKey;
	private String url;
	private SubmitLocationRequest request;
	private NetworkProcessListener networkProcessListener;
	private NetworkCommunicator networkCommunicator;
	private Object metaData;
	private AppLogging appLogging = AppLogging.getInstance();
	private boolean addSecoHeaders=true;
	
	public static final String CODE_SUCCESS = "200";
	public static final String CODE_SERVICE_DOWN_OR_UNAVAILABLE = "GN001";
	public static final String CODE_SERVICE_OVERLOADED = "GN002";
	public static final String CODE_SERVICE_DEPRECATED = "GN003";
	public static final String CODE_SERVICE_DOES_NOT_EXIST = "GN004";
	public static final String CODE_INVALID_REQUEST_METHOD = "GN005";
	public static final String CODE_SERVICE_ACCESS_RESTRICTED = "GN006";
	public static final String CODE_SERVICE_TPS_EXHAUSTED = "GN007";
	public static final String CODE_INTERNAL_SERVER_ERROR = "GN008";
	public static final String CODE_USER_NOT_REGISTERED = "GN009";
	
	public SetLocationToMiddleWareStub(Context ctx,String geoId, String geoKey,SubmitLocationRequest request,NetworkProcessListener listener,Object metaData) {
		this.context=ctx;
		this.geoAppId=geoId;
		this.geoAppKey=geoKey;
		this.request=request;
		this.networkProcessListener=listener;
		this.networkCommunicator = super.getNetworkCommunicator();
		this.metaData=metaData;
		// Default endpoint built from the URL, CONTEXT_PATH and API_SET_LOCATION resources. setUrl
		// replaces it and takes effect only if called before initialize.
		this.url=this.context.getString(R.string.URL)+this.context.getString(R.string.CONTEXT_PATH)+this.context.getString(R.string.API_SET_LOCATION);
		super.setBaseNetworkProcessListener(this);
	}
	
	public void setUrl(String url){
		this.url=url;
	}
	
	public void addSecoHeaders(boolean add){
		this.addSecoHeaders=add;
	}
	
	/**
	 * Returns null if building the JSON throws.
	 */
	public String getJson(){
		String jasonstring=null;
		try {
			JSONObject json=new JSONObject();
			json.put("lat", request.lat);
			json.put("lon", request.lon);
			json.put("locationTime", request.locationTime);
			json.put("type", request.type);
			json.put("destSubscriberIdentity", request.destSubscriberIdentity);
			// "address" is always sent, as an empty string when absent.
			json.put("address",request.address != null ? request.address : ""); 
			// A blank or whitespace-only errorMargin is left out of the body entirely.
			if(request.errorMargin != null && request.errorMargin.trim().length() > 0)
			{
			json.put("errorMargin",request.errorMargin);
			}
			jasonstring=json.toString();
		} catch (Exception e) {
			
			appLogging.log(SetLocationToMiddleWareStub.class, e);
		}
		return jasonstring;
	}


	public void initialize(){
		
		try {				
			String json=getJson();
			appLogging.log(SetLocationToMiddleWareStub.class, Level.INFO, "JSON "+json);
			
			// With a null body no request is made and networkProcessListener receives no callback.
			if(json!=null){
				
				HashMap<String, String> params=new HashMap<String, String>();
				params.put("json", json);
				
				AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO, "set location Request service started for logging");
				
				// A new communicator per call, replacing the one taken from the base class in the
				// constructor.
				networkCommunicator = new NetworkCommunicator(this, params, metaData, NetworkCommunicator.connection_types.HTTP_JSON_POST_CONNECTION);
				
				HashMap<String, String> headers=new HashMap<String, String>();
				headers.put("appId", this.geoAppId);
				headers.put("appKey", this.geoAppKey);
				// Added unless addSecoHeaders(false) was called before initialize.
				if(this.addSecoHeaders){
					headers.put("X-API-Key", "YOUR_API_KEY");
				}
				
				String url=this.url;
				appLogging.log(SetLocationToMiddleWareStub.class, Level.INFO, "URL "+url);
				
				// Only header names are logged; the values carry credentials
				appLogging.log(SetLocationToMiddleWareStub.class, Level.INFO, "Headers "+headers.keySet().toString());
				networkCommunicator.setHeaders(headers);
				networkCommunicator.execute(url);
				
			}
			
		} catch (Exception e) {
			appLogging.log(SetLocationToMiddleWareStub.class, e);
			// Any exception while preparing the request is reported to the listener as a null
			// result.
			networkProcessListener.onPostExecute(null, metaData);
		}
		
	}

	@Override
	public void onCancelled(Object meta) {
		
		AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO,"<<SetLocationToMiddleWareStub.onCancelled>>> ");
		networkProcessListener.onCancelled(meta);
		
	}

	@Override
	public void onPostExecute(String str, Object meta) {

		AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO,"<<Response received from server>>> " + str);
		CommunicationResult result = null;
		
		String statusCode;
		String statusMsg;
		
		try {
			// A null or non-JSON reply throws here, so result stays null.
			JSONObject object=new JSONObject(str);
			statusCode = object.getString("code");
			statusMsg = object.getString("status");
			
			// A missing "code" or "status" also throws and leaves result null. Only code "200"
			// counts as success. Every other code, including the GN constants, gives an ERROR
			// carrying the status text.
			if(statusCode == null){
				//Do nothing
			}
			else if(statusCode.equals(CODE_SUCCESS)){
				result = new CommunicationResult();
				result.setSuccessOrError("SUCCESS");
				result.setSuccessMsg(statusMsg);
			}
			else{
				result = new CommunicationResult();
				result.setSuccessOrError("ERROR");
				result.setErrorMessage(statusMsg);
			}
				
		} catch (Exception e) {
			appLogging.log(SetLocationToMiddleWareStub.class, e);
		}
		
		// A null result stands for any reply that could not be read.
		if(networkProcessListener != null){
			networkProcessListener.onPostExecute(result, meta);
		}
		
	}

	@Override
	public void onPreExecute(Object meta) {
		
		AppLogging.getInstance().log(SetLocationToMiddleWareStub.class, Level.INFO,"<<SetLocationToMiddleWareStub.onPreExecute>>> ");
		
	}

}
