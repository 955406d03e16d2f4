/*
 * Builds the JSON body for a unified location request, posts it, and turns the reply into a
 * CommunicationResult. initialize serializes the GEOLocationRequest through getJSON and sends it
 * with app id and key headers through a NetworkCommunicator. The communicator reports back through
 * onPreExecute, onPostExecute and onCancelled here. Each of these forwards to the
 * NetworkProcessListener given at construction, together with the metaData object. A successful
 * reply is reduced to a comma-separated latitude, longitude and accuracy; other replies, JSON
 * errors and failures while sending reach the listener as a null result.
 */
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class GEOLocationStub.
 */
public class GEOLocationStub extends BaseCommunicationModel implements BaseNetworkProcessListener
{

	/** The app logging. */
	private AppLogging appLogging  = AppLogging.getInstance();
	
	/** The meta data. */
	Object metaData;
	
	/** The network communicator. */
	NetworkCommunicator networkCommunicator;
	
	/** The network process listener. */
	NetworkProcessListener networkProcessListener;
	
	/** The request. */
	GEOLocationRequest request;
	
	/** The geo app key. */
	private String geoAppKey;
	
	private String geoAppId;
	
	/**
	 * Instantiates a new gEO location stub.
	 *
	 * @param context the context
	 * @param geoAppId the geo app id
	 * @param geoAppKey the geo app key
	 * @param request the request
	 * @param metaData the meta data
	 * @param networkProcessListener the network process listener
	 */
	public GEOLocationStub(Context context, String geoAppId, String geoAppKey, GEOLocationRequest request,  Object metaData , NetworkProcessListener networkProcessListener)
	{
		
		this.context = context;
		
		this.geoAppId = geoAppId;
		
		this.geoAppKey = geoAppKey;
		
		this.request = request;
		
		this.networkProcessListener = networkProcessListener;
		
		// This communicator is replaced in initialize by one built for the request's parameters.
		this.networkCommunicator = super.getNetworkCommunicator(); 
		
		this.metaData = metaData;
		
		// Registers this object with the base class as its BaseNetworkProcessListener, whose
		// callbacks are implemented below.
		super.setBaseNetworkProcessListener( this );

	}
	
	
	/**
	 * Gets the jSON.
	 *
	 * @return the jSON, or null if it could not be built
	 */
	public String getJSON()  {
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject json = new JSONObject();
			json.put( GEOLocationRequest.MCC, request.mcc);
			json.put(GEOLocationRequest.MNC , request.mnc);
			// radioType must be non-null; "GSM" is sent as "gsm" and an empty type stays empty.
			json.put(GEOLocationRequest.RADIO_TYPE , request.radioType.toLowerCase()  );
			json.put(GEOLocationRequest.CARRIER , request.carrierName);
			json.put(GEOLocationRequest.ERROR_MARGIN, request.errorMargin);
			JSONObject  subJson  = new JSONObject();
			subJson.put(GEOLocationRequest.DEST_SUBSCRIBER_IDENTITY , request.destSubscriberIdentitiy );
			subJson.put(GEOLocationRequest.LOCATABLE_ENTITY_TYPE, request.type);
			json.put(GEOLocationRequest.DEST_SUBSCRIBER_IDENTITY_OBJECT, subJson);
			JSONArray cellTowerArray  = new JSONArray();
			// cellTowers must be non-null; an empty array still writes an empty "cellTowers" array
			// instead of leaving the key out.
			for( int i=0 ;  i<request.cellTowers.length; i++ ) {
				JSONObject subJson1  = new JSONObject();
				subJson1.put( GEOLocationRequest.CellTower.CELL_ID  , request.cellTowers[i].cellId );
				subJson1.put(GEOLocationRequest.CellTower.CELL_LAC,  request.cellTowers[i].lac );
				// Each tower entry takes mcc and mnc from the request, not from the tower's own
				// cellMcc and cellMnc fields.
				subJson1.put(GEOLocationRequest.CellTower.CELL_MCC, request.mcc );
				subJson1.put(GEOLocationRequest.CellTower.CELL_MNC , request.mnc);
				subJson1.put(GEOLocationRequest.CellTower.CELL_SIGNAL_STRENGTH,  request.cellTowers[i].signalStrength );
				cellTowerArray.put( subJson1 );
			} 
			
			json.put(GEOLocationRequest.CELL_TOWERS_ARRAY ,  cellTowerArray);
	
			//If these are available
			if( request.wifiAccessPoints != null ) {
				// A null or empty wifi list leaves the "wifiAccessPoints" key out entirely.
				if( request.wifiAccessPoints.length >0 ) {
					JSONArray wifiLightsArray  = new JSONArray();
					for( int i=0 ;  i<request.wifiAccessPoints.length; i++ ) {
						JSONObject subJson2  = new JSONObject();
						subJson2.put(GEOLocationRequest.WifiAccessPoint.WIFI_MAC_ADDRESS , request.wifiAccessPoints[i].macAddress); 
						subJson2.put( GEOLocationRequest.WifiAccessPoint.WIFI_SIGNAL_STRENGTH , request.wifiAccessPoints[i].signalStrength );
						wifiLightsArray.put( subJson2 );
					}
					json.put(GEOLocationRequest.WIFI_ACCESS_POINTS_ARRAY , wifiLightsArray);
				}
			}
			// Wraps everything in one outer object, so the body has the shape
			// {"UnifiedLocationRequest": {...}}.
			jsonObject.put(GEOLocationRequest.UNIFIED_LOCATION_REQUEST_OBJECT, json) ;
			return jsonObject.toString();
		}  catch ( JSONException e) {
			appLogging.log(GEOLocationStub.class, e);
			// Returning null makes initialize skip the request.
			return null;
		}
	}


	@Override
	public void initialize() {
		try {
			String json = getJSON();
			
			AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "JSON " +json);
			
			
			// When getJSON returned null, no request is sent and no callback reaches the listener.
			if( json !=null ) {

				HashMap<String, String> params = new HashMap<String, String>();
				
				// The whole body travels as the single "json" parameter of a JSON POST connection.
				params.put( "json" ,  json);
				
				AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "GEOLocation Request ----- "+params);
				
				// This stub is the communicator's listener, and metaData is handed back with every
				// callback.
				networkCommunicator = new NetworkCommunicator(this , params, metaData , NetworkCommunicator.connection_types.HTTP_JSON_POST_CONNECTION);

				HashMap<String, String> headers = new HashMap<String, String>();
				
				 headers.put("Content-type", "application/json");
				 headers.put("appId", geoAppId);
				 headers.put("appKey", geoAppKey);
				 headers.put("X-API-Key", "YOUR_X_API_KEY");
				
				// The three string resources are joined with no separator, so they must carry
				// their own slashes.
				String URL =  context.getString(R.string.URL) + context.getString(R.string.CONTEXT_PATH)  + context.getString(R.string.API_UNIFIED_LOCATION);
				
				 

				AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "URL " +URL);
				
				// Only the header names are logged, the values hold credentials
				AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "Headers "+headers.keySet().toString());
				
				networkCommunicator.setHeaders(headers);
				networkCommunicator.execute(URL);
				
			}
		}catch (Exception e) {
			appLogging.log(GEOLocationStub.class, e);
			// Any exception while building or starting the request is reported as a null result,
			// which GEOLocationFinder turns into its 0,0 "na" location.
			networkProcessListener.onPostExecute(null, metaData);
		}    
		
	}
	
	@Override
	public void onCancelled(Object metaData) {
		AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "GEOLocation Response. OnCancelled ----- ");
		networkProcessListener.onCancelled(metaData);
	}

	@Override
	public void onPostExecute(String result, Object metaData) {
		AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "GEOLocation Response ----- "+result);
		
		
		try {
			// A reply counts as a success only when status is "success" and code is 200; every
			// other reply that parses goes to the listener as a null result.
			JSONObject jsonObject_result =  new JSONObject( result );
			if( jsonObject_result.has("status")) {
				String status = jsonObject_result.getString("status");
				if( status.equals("success")) {
					if( jsonObject_result.has("code") && jsonObject_result.getInt("code") == 200 ) {
						JSONObject jsonObject_location = jsonObject_result.getJSONObject("location");
						
						CommunicationResult commResult = new CommunicationResult();
						commResult.setSuccessOrError( "SUCCESS");
						
						// For example
						// {"status":"success","code":200,"accuracy":30,"location":{"lat":12.5,"lng":77.6}}
						// gives "12.5,77.6,30"; accuracy is read from the top level, not from the
						// location object.
						commResult.setSuccessMsg(jsonObject_location.getString("lat")+","+jsonObject_location.getString("lng")+","+jsonObject_result.getString("accuracy"));
						networkProcessListener.onPostExecute(commResult, metaData);	
					} else {
						networkProcessListener.onPostExecute(null, metaData);
					}
				} else {
					networkProcessListener.onPostExecute(null, metaData);
				}
			} else {
				networkProcessListener.onPostExecute(null, metaData);
			}
		}catch (JSONException jsonException) {
			appLogging.log(GEOLocationStub.class, jsonException);
			// Also covers a body that is not JSON, a missing location, lat, lng or accuracy field,
			// and a code that is not an integer.
			networkProcessListener.onPostExecute(null, metaData);
		}
		
		
	}

	@Override
	public void onPreExecute(Object metaData) {
		AppLogging.getInstance().log(GEOLocationStub.class, Level.INFO, "GEOLocation Response. OnPreExecute ----- ");
		// Nothing is done here but logging and forwarding the start notice with its metaData.
		networkProcessListener.onPreExecute(metaData);
	}


}
