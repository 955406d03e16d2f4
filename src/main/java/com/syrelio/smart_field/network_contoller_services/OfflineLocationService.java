/*
 * Downloads activity and location records for one date by posting that date's epoch milliseconds,
 * parses two optional arrays from the reply and inserts them into local tables before reporting to
 * the caller. NetworkCommunicator drives onPreExecute, then onPostExecute or onCancelled, and each
 * forwards the stored mMetaData to the listener instead of its argument. Parsing and database
 * inserts both run inside onPostExecute through parseResponse, so the listener hears back only
 * after storage has been attempted. parseActivityData and parseLocationData return a
 * CommunicationResult whose success payload is the parsed list, while parseResponse returns null
 * when everything succeeded. The loading animation is shown or hidden only when the base class
 * reports it is required.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineLocation;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineLocationDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineTravelActivityDetailsTableDatabaseOperation;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineLocationService extends BaseCommunicationModel implements BaseNetworkProcessListener{

	/**
	 * Its getTime value is sent as the date parameter, so it must be non-null before initialize
	 * runs.
	 */
	private Date mDate;
	private Object mMetaData;
	private NetworkProcessListener mNetworkProcessListener;
	private NetworkCommunicator networkCommunicator;
	

	/**
	 * Context is assigned on the base class before getNetworkCommunicator, and registering this
	 * object routes the network callbacks here.
	 */
	public OfflineLocationService(Context context, Date date, Object metaData,NetworkProcessListener networkProcessListener){
		super.context = context;
		mDate = date;
		mMetaData = metaData;
		this.mNetworkProcessListener = networkProcessListener;
		this.networkCommunicator = super.getNetworkCommunicator();
		super.setBaseNetworkProcessListener(this);
	}

	@Override
	public void initialize() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Read only so it can be logged with the request below.
		String imeiNumber = BasicUtils.getIMEINumber(context);
		
		// The parameter key comes from a string resource; the value is milliseconds since the
		// epoch as decimal text.
		params.put(context.getString(R.string.param_date), String.valueOf(mDate.getTime()));

		// Stored in the field before execute, replacing the communicator obtained in the
		// constructor.
		networkCommunicator = new NetworkCommunicator(this, params,
				mMetaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
		String url = "https://track.example:8243/lg/"
				+ context.getString(R.string.activity_and_location_list_controller);

		networkCommunicator.execute(url);
		
		appLogging.log(OfflineLocationService.class, Level.INFO, "Activity and Location url - "+url);
		appLogging.log(OfflineLocationService.class, Level.INFO, "Parameters imei - "+imeiNumber);
		appLogging.log(OfflineLocationService.class, Level.INFO, "Parameters time - "+mDate.getTime());
	}
	
	public CommunicationResult parseResponse(String data){
		// stays null when both arrays were parsed and stored successfully
		CommunicationResult communicationResult = null;
		try {
			appLogging.log(OfflineLocationService.class, Level.INFO, "data received in activity and location parsed - "+data);
			JSONObject jsonObject = new JSONObject(data);
			int code = jsonObject.getInt("code");
			// Each array is optional: a missing key skips that part, and a 200 with neither key
			// returns null as success.
			if (code == 200) {
				// Success
				
				if(jsonObject.has("actArray")){
					JSONArray activityArray = jsonObject.getJSONArray("actArray");
					CommunicationResult activityResult = parseActivityData(activityArray);
					// Activities are parsed and inserted before locations are looked at, so a
					// later location error still leaves the activities stored.
					if(activityResult.isSuccessOrError().equals("SUCCESS")){
						ArrayList<Task> taskArray = (ArrayList<Task>) activityResult.getSuccessMsg();
						// An empty or null actArray yields a SUCCESS result with a null payload,
						// hence the null check.
						if(taskArray != null && taskArray.size()>0){
							storeActivityDataInDatabase(taskArray);
						}
					}else{
						// Returning here skips locArray entirely.
						return activityResult;
					}
				}

				if(jsonObject.has("locArray")){
					JSONArray locationArray = jsonObject.getJSONArray("locArray");
					CommunicationResult locationResult = parseLocationData(locationArray);
					// parseLocationData reports an empty array as error 404, so a present but
					// empty locArray makes the whole response an error, unlike an empty actArray.
					if(locationResult.isSuccessOrError().equals("SUCCESS")){
						ArrayList<OfflineLocation> mOfflineLocationsArraylist;
						mOfflineLocationsArraylist = (ArrayList<OfflineLocation>) locationResult.getSuccessMsg();
						if(mOfflineLocationsArraylist.size() > 0 ){
							storeOfflineLocationsInDatabase(mOfflineLocationsArraylist);
						}
					}else{
						return locationResult;
					}
				}
			}else{
				// Non-200 status: the error carries the server code and, if present, its "status"
				// text.
				communicationResult = new CommunicationResult();
				communicationResult.setSuccessOrError("ERROR");
				if(jsonObject.has("code")){
					communicationResult.setErrorCode(jsonObject.getInt("code"));}
				if(jsonObject.has("status")){
					communicationResult.setErrorMessage(jsonObject
						.getString("status"));}
			}	
		} catch (Exception e) {
			appLogging.log(OfflineLocationService.class, Level.ERROR, e.getMessage());
			appLogging.log(OfflineLocationService.class, e);
			// Malformed JSON, a missing "code" or a failed cast all end here with one generic
			// message.
			communicationResult = new CommunicationResult();
			communicationResult.setSuccessOrError("ERROR");
			communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
		}	
		return communicationResult;	
	}

	public CommunicationResult parseActivityData(JSONArray taskArray){
		CommunicationResult communicationResult;
		// Null or empty input is a SUCCESS with no payload rather than an error.
		if(taskArray == null || taskArray.length() == 0){
			communicationResult = new CommunicationResult();
			communicationResult.setSuccessOrError("SUCCESS");
			communicationResult.setSuccessMsg(null);
			return communicationResult;
		}
		ArrayList<Task> mTasksArraylist;
		mTasksArraylist = new ArrayList<Task>();
		try {
			int arrayLength = taskArray.length();
			for(int i =0;i<arrayLength;i++){
				
				JSONObject jsonObject = taskArray.getJSONObject(i);
				
				Task task = new Task();
				
				// Missing keys fall back to -1; a value that is present but not numeric throws and
				// fails the whole array.
				int activityId = -1;
				if(jsonObject.has("activityScheduleId")){
					activityId = jsonObject.getInt("activityScheduleId");
				}
				
				int taskType = -1;
				if(jsonObject.has("systemActivityName")){
					taskType = jsonObject.getInt("systemActivityName");
				}

				
				String locationName = "";
				
				if(jsonObject.has("siteName")){
					locationName = jsonObject.getString("siteName");
				}

				String secondaryCode = "";
				
				if(jsonObject.has("siteid")){
					secondaryCode = jsonObject.getString("siteid");
				}
				
				// "createdDate" becomes the task's created date and "modifiedDate" its activity
				// date, each 0 when absent.
				long expectedStartTime = 0;
				if(jsonObject.has("createdDate")){
					expectedStartTime = jsonObject.getLong("createdDate");
				}
				
				long actualStartTime = 0;
				if(jsonObject.has("modifiedDate")){
					actualStartTime = jsonObject.getLong("modifiedDate");
				}
				
				task.setTaskId(activityId);
				task.setTaskType(taskType);
				
				// The site name becomes the address title and the site id the place's second name.
				Place site = new Place();

				Address siteAddress = new Address();
				siteAddress.setTitle(locationName);
				site.setPlaceSecondName(secondaryCode);
				site.setAddress(siteAddress);
				task.setSite(site);
				task.setCreatedDate(expectedStartTime); 
				task.setActivityDate(actualStartTime); 

				// adding to list
				mTasksArraylist.add(task);
			}
		} catch (Exception e) {
			appLogging.log(OfflineLocationService.class, Level.ERROR, e.getMessage());
			appLogging.log(OfflineLocationService.class, e);
			// One bad element discards the whole list, so nothing from this array is stored.
			communicationResult = new CommunicationResult();
			communicationResult.setSuccessOrError("ERROR");
			communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
			return communicationResult;
		}
		communicationResult = new CommunicationResult();
		communicationResult.setSuccessOrError("SUCCESS");
		communicationResult.setSuccessMsg(mTasksArraylist);
		return communicationResult;
	}
	
	public CommunicationResult parseLocationData(JSONArray locationArray){
		CommunicationResult communicationResult;
		ArrayList<OfflineLocation> mOfflineLocationsArraylist;
		mOfflineLocationsArraylist = new ArrayList<OfflineLocation>();
		// Null or empty input returns an ERROR with code 404 instead of an empty success.
		if(locationArray == null || locationArray.length() == 0){
			
			communicationResult = new CommunicationResult();
			communicationResult.setSuccessOrError("ERROR");
			communicationResult.setErrorMessage("No location available");
			communicationResult.setErrorCode(404);
			return communicationResult;
		}

		try {
			int arraySize = locationArray.length();
			for (int i = 0; i < arraySize; i++) {
				JSONObject jsonObject = locationArray.getJSONObject(i);
				// Absent fields default to -1 for the times, 0.0 for the coordinates and "" for
				// the address.
				OfflineLocation location = new OfflineLocation("");
				
				long startTime = -1;
				if(jsonObject.has("stTime")){
					startTime = jsonObject.getLong("stTime");
				}
				
				long endTime = -1;
				if(jsonObject.has("endTime")){
					endTime = jsonObject.getLong("endTime");
				}
				
				double longitude = 0.0d;
				if(jsonObject.has("lon")){
					longitude = jsonObject.getDouble("lon");
				}
				
				double latitude = 0.0d;
				if(jsonObject.has("lat")){
					latitude = jsonObject.getDouble("lat");
				}
				
				String address = "";
				if(jsonObject.has("address")){
					address = jsonObject.getString("address");
				}
				
				location.setStartTime(startTime);
				location.setEndTime(endTime);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setAddress(address);
				
				//adding to list
				mOfflineLocationsArraylist.add(location);
			}
		} catch (Exception e) {
			appLogging.log(OfflineLocationService.class, Level.ERROR, e.getMessage());
			appLogging.log(OfflineLocationService.class, e);
			communicationResult = new CommunicationResult();
			communicationResult.setSuccessOrError("ERROR");
			communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
			return communicationResult;
		}
		
		communicationResult = new CommunicationResult();
		communicationResult.setSuccessOrError("SUCCESS");
		communicationResult.setSuccessMsg(mOfflineLocationsArraylist);
		return communicationResult;
	}
	
	private void storeActivityDataInDatabase(
			ArrayList<Task> tasksArrayList) {
		OfflineTravelActivityDetailsTableDatabaseOperation activityDatabaseOperation = new OfflineTravelActivityDetailsTableDatabaseOperation();
		// The inserted row count is only logged; parseResponse does not report it to the caller.
		int effectedRows = activityDatabaseOperation.insertActivityTableDatabaseOperation(context, tasksArrayList);
		appLogging.log(OfflineLocationService.class, Level.INFO, "Total ActivityDataTable Rows inserted - "+effectedRows);
	}
	
	private void storeOfflineLocationsInDatabase(ArrayList<OfflineLocation> mOfflineLocationsArraylist){
		
		OfflineLocationDatabaseOperation databaseOperation = new OfflineLocationDatabaseOperation();
		// The inserted row count is only logged, as with activities.
		int effectedRows = databaseOperation.insertOfflineLocationsInDB(context, mOfflineLocationsArraylist);
		appLogging.log(OfflineLocationService.class, Level.INFO, "Total OfflineLocations Rows inserted - "+effectedRows);
		
	}

	@Override
	public void onCancelled(Object metaData) {
		// The listener is told of the cancel before the animation is stopped.
		mNetworkProcessListener.onCancelled(mMetaData);
		if(super.isNetworkAnimationRequired()){
			super.cancelLoadingAnimation();
		}
	}

	@Override
	public void onPostExecute(String networkResult, Object metaData) {
		// The animation is stopped before parsing, so the parse and inserts run without it.
		if(super.isNetworkAnimationRequired()){
			super.cancelLoadingAnimation();
		}
		CommunicationResult communicationResult = parseResponse(networkResult);
		mNetworkProcessListener.onPostExecute(communicationResult, mMetaData);
	}

	@Override
	public void onPreExecute(Object metaData) {
		// The listener is told the request began before any animation starts.
		mNetworkProcessListener.onPreExecute(mMetaData);
		if(super.isNetworkAnimationRequired()){
			super.startLoadingAnimation(context.getString(R.string.loading_data));
		}
	}

}
