/*
 * Fetches the office list from the server with an HTTP POST, parses it into Office objects and
 * hands them to a background database save before reporting to the caller's
 * NetworkProcessListener. Control runs initialize, then onPreExecute and onPostExecute through the
 * NetworkCommunicator callbacks; when offices were parsed it continues in
 * onDatabaseOperationCompleted, which then sends the final result. The parsed officeVector is the
 * state carried from the parsing step to the save step. A null CommunicationResult given to the
 * listener means success and a non-null one carries the error; a 602 status also clears the
 * locally stored offices.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DatabaseOperationOffice;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.settings.OfficePreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfficeRefreshService extends BaseCommunicationModel implements BaseNetworkProcessListener, TaskDatabaseOperationListener{

	/**
	 * Appended to applicationBaseUrl in initialize to form the request URL.
	 */
	private String serverController = "getOfficeList";
	/**
	 * Handed to NetworkCommunicator; onPreExecute and onDatabaseOperationCompleted forward this
	 * stored value to the listener rather than their callback argument.
	 */
	private Object metaData;
	private NetworkProcessListener networkProcessListener;
	private String loadingMessage;
	/**
	 * Filled by getOfficeInfoParsed on a 200 response and read by onPostExecute only when that
	 * parse returned null.
	 */
	private Vector<Office> officeVector;
	private String applicationBaseUrl = "";
	private static final String TAG = "OfficeRefreshService";
	private NetworkCommunicator networkCommunicator;
	private AppLogging appLogging = AppLogging.getInstance();

	public OfficeRefreshService() {
		
	}

	/**
	 * Context is set on the base class before getNetworkCommunicator and
	 * setBaseNetworkProcessListener, and registering this object routes the network callbacks to
	 * the methods below.
	 */
	public OfficeRefreshService(Context context, Object metaData, String loadingMessage,
			NetworkProcessListener networkProcessListener) {
		super.context = context;
		this.metaData = metaData;
		this.networkProcessListener = networkProcessListener;
		this.loadingMessage = loadingMessage;
		//Start using mobile network data
		BasicUtils.startUsingNetworkFeature(context, OfficeRefreshService.class);
		//initialize the url
		this.applicationBaseUrl = "https://track.example:8243/lg/";
		this.networkCommunicator = super.getNetworkCommunicator();
		super.setBaseNetworkProcessListener(this);
	}

	@Override
	public void initialize() {
		// calling unique service controller to perform task
		HashMap<String, String> param = new HashMap<String, String>();
		DBSharedPreferences mSharedPrefs = new DBSharedPreferences(
				context);
		String IMEINumber = mSharedPrefs.getString(
				"IMEI_NO", "-1");

		// Stored in the field before execute so that onPreExecute, which runs from execute,
		// cancels this same communicator when there is no network.
		networkCommunicator = new NetworkCommunicator(this, param, metaData,
				NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
		String url = applicationBaseUrl + serverController;
		networkCommunicator.execute(url);
	}

	@Override
	public void onCancelled(Object metaData) {
		super.cancelLoadingAnimation();
		if (networkProcessListener != null) {
			networkProcessListener.onCancelled(metaData);
		}
	}

	@Override
	public void onPostExecute(String networkResult, Object metaData) {

		CommunicationResult communicationResult = null;
		communicationResult = getOfficeInfoParsed(networkResult);
		// A null result means the response parsed as status 200; anything else is an error to pass
		// straight on.
		if(communicationResult == null){
			//There is no error message 
			if(officeVector != null && officeVector.size()>0){
				// Offices received, now save them to local db
				DatabaseOperationOffice databaseOperation = new DatabaseOperationOffice(
						context, officeVector, OfficeRefreshService.this, context.getString(R.string.metadata_saving_office_in_local));
				// The save runs apart from this callback; the loading animation stays up and the
				// listener is only told in onDatabaseOperationCompleted, which matches on the
				// metadata string passed here.
				databaseOperation.execute();
				
			}else{
				// A 200 response with an empty officeList has nothing to save, so the listener
				// gets a null result here.
				super.cancelLoadingAnimation();
				//the response does not have any office data
				if (networkProcessListener != null) {
					networkProcessListener.onPostExecute(communicationResult, metaData);
			}
			}
		}else{
			// Server or parse error: stop the animation and forward the error result as is.
			super.cancelLoadingAnimation();
			//the server responded error
			if (networkProcessListener != null) {
				networkProcessListener.onPostExecute(communicationResult, metaData);
			}
		}
		
		
	}

	@Override
	public void onPreExecute(Object metaData) {
		// Check if internet is enabled or not
		if (!General.isNetworkAvailable(context)) {
			// Offline: the request is cancelled and no animation is started, but the listener
			// below is still told the request began.
			networkCommunicator.cancel(true);
		} else {
			if(loadingMessage!=null && !loadingMessage.trim().equals("")){
				super.startLoadingAnimation(loadingMessage);
			}
		}
		networkProcessListener.onPreExecute(this.metaData);
	}
	
	@Override
	public void onDatabaseOperationCompleted(Object metaData, Object resultObject) {
		AppLogging.getInstance().log(OfficeRefreshService.class, Level.INFO, ">>>>>>>>>>>>>> office data saved in database");
		super.cancelLoadingAnimation();
		// Only a save tagged with the office-saving metadata string reports back; any other tag
		// just stops the animation.
		if (metaData.equals(context
				.getString(R.string.metadata_saving_office_in_local))) {
			AppLogging.getInstance().log(OfficeRefreshService.class, Level.INFO, ">>>>>>>>>>>>>> offices saved in database");
			if (networkProcessListener != null) {
				// Null tells the listener that the offices were fetched and saved without error.
				CommunicationResult communicationResult = null;
				networkProcessListener.onPostExecute(communicationResult,
						this.metaData);
			}
		}
	}




	/**
	 * To parse the ServerResponse and to obtain CommunicationResult.
	 * Returns null when the office list was parsed successfully.
	 */
	private CommunicationResult getOfficeInfoParsed(String result) {
		// Status varaible for JSON Parsing
		CommunicationResult communicationResult = null;
		appLogging.log(OfficeRefreshService.class, Level.INFO, "Office list response - "+result);
		try {
			// Retrieve sucess or error message with status tag
			JSONObject jsonObject = new JSONObject(result);
			// getInt throws if "code" is missing or not numeric, which lands in the catch below as
			// the generic error.
			int statusCode = jsonObject.getInt("code");
			if (statusCode == 200) {
				
				//read the threshold value and set it in shared preferences
				
				if(jsonObject.has("threshold")){
					// The threshold is stored before the list is read, so it is kept even if
					// parsing the offices later fails.
					double threshold = jsonObject.getDouble("threshold");
					OfficePreferences.setOfficeLocationThresholdValue(context, threshold);
					appLogging.log(OfficeRefreshService.class, Level.INFO, "Threshold value - "+threshold);
				}
					
				// read the office list array
				JSONArray taskArray = jsonObject
						.getJSONArray("officeList");
				if (taskArray == null) {
					// no offices are available in server
					communicationResult = new CommunicationResult();
					communicationResult.setSuccessOrError("ERROR");
					communicationResult
							.setErrorMessage("No Office data are available!");
					return communicationResult;
					
				}
				int task_count = taskArray.length();
				
					// A new vector per successful response, so offices from an earlier call are
					// not carried over.
					officeVector = new Vector<Office>();
				

				// Parse to the Office Vector
				for (int i = 0; i < task_count; i++) {
					JSONObject taskObject = taskArray.getJSONObject(i);
					// getString throws on a missing field, aborting the whole parse; the partly
					// filled vector is then not saved because an error result is returned.
					String officeId = taskObject
							.getString("id");
					String placeName = taskObject
							.getString("name");
					String address = taskObject
							.getString("address");
					String latitude = taskObject
							.getString("latitude");
					String longitude = taskObject
							.getString("longitude");
					
					Office office = new Office();
					Address mlocationaddress = new Address();
					mlocationaddress.setTitle(placeName);
					mlocationaddress.setAddress(address);
					mlocationaddress.setLatitude(latitude);
					mlocationaddress.setLongitude(longitude);
					
					// A blank id leaves the Office id unset; " 12 " is trimmed and becomes 12,
					// while a non-numeric id throws and becomes the generic error.
					if(officeId != null && officeId.trim().length()>0){
						office.setOfficeID(Integer.parseInt(officeId.trim()));
					}
					office.setOfficeName(placeName);
					office.setOfficeAddress(mlocationaddress);

					// Adding to List
					officeVector.add(office);
				}

			} else if (statusCode == 602) {
				// Status 602 returns an error with the code and, if present, the server message.
				communicationResult = new CommunicationResult();
				communicationResult.setSuccessOrError("ERROR");
				communicationResult.setErrorCode(statusCode);
				if(jsonObject.has("message")){
					communicationResult.setErrorMessage(jsonObject
						.getString("message"));
				}

				// Clear the stored offices if any
				try {
					// Deletes every stored office whose id is not "-1"; a failure here is only
					// logged and the 602 error is still returned.
					context.getContentResolver().delete(TaskContentProvider.OFFICE_CONTENT_URI,
							"id!=?",
							new String[] { "-1" });
				} catch (Exception e) {
					Log.v(TAG, "Exception in clearing Database");
					appLogging.log(OfficeRefreshService.class, Level.ERROR, "Exception in deleting database");
					appLogging.log(OfficeRefreshService.class, e);
				}
			} else {
				// Error occurred
				communicationResult = new CommunicationResult();
				communicationResult.setSuccessOrError("ERROR");
				if(jsonObject.has("code")){
					communicationResult.setErrorCode(jsonObject.getInt("code"));
				}
				if(jsonObject.has("status")){
					communicationResult.setErrorMessage(jsonObject
							.getString("status"));
				}
			}
		} catch (Exception e) {
			// JSON Parse error
			appLogging.log(OfficeRefreshService.class, Level.ERROR, e.getMessage());
			appLogging.log(OfficeRefreshService.class, e);
			// Covers malformed JSON and any thrown getter or parse call with one generic message.
			communicationResult = new CommunicationResult();
			communicationResult.setSuccessOrError("ERROR");
			communicationResult
					.setErrorMessage("Unknown Error Occurred. Please Try Again !");
		}
		return communicationResult;
	}


	/**
	 * Counts rows in the network request table; returns 0 when the query yields no cursor, and
	 * closes the cursor after reading its count.
	 */
	private int getPendingRequestsCount() {
		// Count the pending network requests
		int pendingRequestsCount = 0;
		Cursor pendingRequestsCountCursor = context.getContentResolver()
				.query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null,
						null, null, null);
		if (pendingRequestsCountCursor != null) {
			pendingRequestsCount = pendingRequestsCountCursor.getCount();
			pendingRequestsCountCursor.close();
		}
		return pendingRequestsCount;
	}
}
