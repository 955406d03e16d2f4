/*
 * Builds a bulk location upload from the locations held in a LocationRequestStub, posts it with
 * NetworkCommunicator, and writes each location's sync status back to the local location database
 * according to the server reply. The constructor stores its inputs and registers itself as the
 * base network listener. initialize() then serializes up to ten locations, marking each with
 * status 2 and filling in missing addresses by reverse geocoding, and starts an HTTP POST. The
 * communicator's callbacks parse the reply, set status 3 or 1 for each request number, and pass
 * the result on to the optional NetworkProcessListener. Parsing also copies account flags and
 * work-time fields from the reply into DBSharedPreferences.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.geo_services.ReverseGeocode;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.stubs.location_stub.LocationRequestStub;
import com.syrelio.smart_field.stubs.location_stub.LocationResponseStub;
import com.syrelio.smart_field.stubs.location_stub.Response;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This controller is responsible for storing location data to next level
 * server.
 * 
 */
public class BulkLocationStoreService extends BaseCommunicationModel
		implements BaseNetworkProcessListener {
	/**
	 * Set from the base class in the constructor, then replaced by a new POST communicator on
	 * every initialize() call.
	 */
	NetworkCommunicator networkCommunicator;
	public static final String TAG = "BulkLocationStoreService";
	private AppLogging appLogging = AppLogging.getInstance();
	NetworkProcessListener networkProcessListener;
	/**
	 * Appended to applicationBaseUrl in initialize() to form the URL the request is posted to.
	 */
	String serverController = "bulkLocationstoreV2";
	String customerId;
	String imeino;
	String applicationBaseUrl = "";
	/**
	 * Supplies the locations to serialize and the customer and bpid parameters. Its full location
	 * list is also what updateAllLocationStatus rewrites, including any locations past the first
	 * ten that were never sent.
	 */
	private LocationRequestStub locationRequestStub;
	/**
	 * Handed to the NetworkCommunicator and later forwarded to the listener in onPostExecute in
	 * place of the metaData argument that callback receives.
	 */
	private Object mMetaData;
	/**
	 * When null, onPreExecute shows no loading animation.
	 */
	private String loadingMessage;

	/**
	 * Only stores state and prepares networking. Nothing is sent until initialize() is called.
	 */
	public BulkLocationStoreService(Context context,
			LocationRequestStub locationRequestStub, Object metaData,
			String loadingMessage, NetworkProcessListener networkProcessListener) {
		appLogging.log(BulkLocationStoreService.class, Level.INFO,
				"BulkLocationStoreService starts.");
		this.context = context;
		this.locationRequestStub = locationRequestStub;
		this.mMetaData = metaData;
		this.loadingMessage = loadingMessage;
		this.networkProcessListener = networkProcessListener;
		BasicUtils.startUsingNetworkFeature(context,
				BulkLocationStoreService.class);

		applicationBaseUrl = "https://tracking.example:8243/lg/";
		networkCommunicator = super.getNetworkCommunicator();
		// Registers this instance as the base class's network listener.
		super.setBaseNetworkProcessListener(this);
	}

	@Override
	public void initialize() {
		// Null when the stub has no locations or nothing could be serialized. In that case null is
		// put under "breq" as is.
		String requestData = getJsonObject(locationRequestStub.localizedLocations);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("breq", requestData);
		params.put("customerid", locationRequestStub.customerId);
		params.put("bpid", locationRequestStub.bpid);
		// The stored token is decrypted, using a key derived from the stored key preference,
		// before it is sent.
		params.put("token", Encryption.decryptText(Encryption.getSecretKey(PreferenceUtils.getOKey()),
				PreferenceUtils.getToken()));
		appLogging.log(BulkLocationStoreService.class, Level.INFO, "sending token in location sync service, Test time: " + DateFormat.getDateTimeInstance().format(new Date()));


		// A new communicator is built for each call, so each initialize() call starts a separate
		// POST carrying these parameters and the metadata.
		networkCommunicator = new NetworkCommunicator(this, params,
				mMetaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
		String controllerUrl = applicationBaseUrl + serverController;
		networkCommunicator.execute(controllerUrl);
		appLogging.log(BulkLocationStoreService.class, Level.INFO,controllerUrl);
		appLogging.log(BulkLocationStoreService.class, Level.INFO,
                "locationRequestStub - " + locationRequestStub.toString());
	}

	/**
	 * Returns {"request":[...]}, with most values converted to strings. Serializing a location
	 * also writes status 2 to its row and may look up and store its address, so this method
	 * changes the database as well as building text.
	 */
	private String getJsonObject(Vector<LocalizedLocation> localizedLocations) {
		if (localizedLocations != null && localizedLocations.size() > 0) {
			JSONArray jsonArrayRequest = new JSONArray();
			LocalLocationDatabaseOperation localLocationDatabaseOperation = LocalLocationDatabaseOperation
					.getInstance();
			JSONObject objLocReq = null;

			try {
				for (LocalizedLocation localizedLocation : localizedLocations) {
					// Status 2 is written before the location's JSON is built. A row therefore
					// keeps status 2 even if building its object throws, until a later callback
					// overwrites it.
					int serverSyncStatus = 2;
					localLocationDatabaseOperation
							.updateSyncStatus(context,
									localizedLocation.getPrimaryId(),
									serverSyncStatus);
					objLocReq = new JSONObject();
                    // The primary id is sent as "rno". The server echoes it as "rno" in
                    // responseObject, and performSpecificAction uses it to find the row to update.
                    objLocReq.put("rno", String.valueOf(localizedLocation.getPrimaryId()));
					objLocReq.put("lat",
							String.valueOf(localizedLocation.getLatitude()));
					objLocReq.put("lon",
							String.valueOf(localizedLocation.getLongitude()));
					objLocReq.put("batteryState",
							String.valueOf(localizedLocation.getBatteryState()));
					objLocReq.put("time",
							String.valueOf(localizedLocation.getTime()));
					objLocReq.put("locationSource", localizedLocation.getProvider());
					objLocReq.put("accuracy",
							String.valueOf(localizedLocation.getAccuracy()));
					objLocReq.put("speed",
							String.valueOf(localizedLocation.getSpeed()));
					objLocReq.put("locId", localizedLocation.getLocId());
					objLocReq.put("lstLocId", localizedLocation.getLastLocationId());
					objLocReq.put("refId", localizedLocation.getReferenceId());
					objLocReq.put("distLstLoc",
							String.valueOf(localizedLocation.getDistanceFromLastLocation()));
					objLocReq.put("distLstRef",
							String.valueOf(localizedLocation.getDistanceFromReferencePoint()));
					objLocReq.put("isRefPoint",
							String.valueOf(localizedLocation.isReferencePoint()));
					objLocReq.put("bpid", localizedLocation.getBpid());
					objLocReq.put("locState", localizedLocation
							.getLocationState());
					objLocReq.put("locType", localizedLocation.getLocationType());
					objLocReq.put("batteryChargingStatus",
							localizedLocation.getBatteryChargingStatus());
					objLocReq.put("isUnifiedLocation", localizedLocation.getIsUnifiedLocation());

					// Reverse geocoding runs only when no address is stored. A result that is
					// found is saved to the row, so later uploads of the same location reuse it
					// without a lookup.
					String address = localizedLocation.getAddress();

					if (address == null) {
						address = getAddress(localizedLocation);

						if (address != null) {
							updateAddress(address, localizedLocation.getPrimaryId());
						}
					}

					// When neither a stored nor a geocoded address exists, the "address" key is
					// left out of the object entirely.
					if (address != null) {
						objLocReq.put("address", address);
					}

					appLogging.log(BulkLocationStoreService.class,
							Level.INFO,
							"isReferenceLocation - "
									+ localizedLocation.isReferencePoint());
					appLogging.log(BulkLocationStoreService.class,
							Level.INFO,
							"isLastLocation - "
									+ localizedLocation.isLastLocation());

					// The object is added only after all its fields are put, so an exception
					// part-way through leaves that location out of the array.
					jsonArrayRequest.put(objLocReq);

					// at most 10 locations per bulk request
					if (jsonArrayRequest.length() == 10) {
						break;
					}
				}// iterating over list of location.
			} catch (Exception e) {
				appLogging.log(BulkLocationStoreService.class, Level.INFO,
						"Exception while creating bulk location requests.");

				appLogging.log(BulkLocationStoreService.class, e);
			}

			appLogging.log(BulkLocationStoreService.class, Level.INFO,
					"No. of location requests - " + jsonArrayRequest.length());

			// An empty array makes the method fall through and return null.
			if (jsonArrayRequest.length() > 0) {
				JSONObject requestDataJsonObject = new JSONObject();
				try {
					requestDataJsonObject.put("request",
							jsonArrayRequest);
				} catch (JSONException e) {
					appLogging.log(
							BulkLocationStoreService.class, Level.INFO,
							"Exception while creating bulk location top request.");

					appLogging.log(
							BulkLocationStoreService.class, e);
				}
				appLogging.log(BulkLocationStoreService.class,
						Level.INFO,
						"request data - "
								+ String.valueOf(requestDataJsonObject));

				return requestDataJsonObject.toString();
			}
		}
		return null;
	}

	/**
	 * Writes the address to the row with primary id pid and logs how many rows changed.
	 */
	private void updateAddress(String address, int pid) {
		if (address != null) {
			int result = LocalLocationDatabaseOperation.getInstance().
					updateAddress(context, address, pid);

			appLogging.log(BulkLocationStoreService.class,
					Level.INFO,
					result + " rows updated with address - " + address +
							" for location id - " + pid);
		}
	}

	/**
	 * Returns null for a null location, or when the geocoder gives null, an empty string or only
	 * whitespace.
	 */
	private String getAddress(LocalizedLocation localizedLocation) {
		if (localizedLocation != null) {
			ReverseGeocode obj = new ReverseGeocode();
			String result = obj.getAddress(context, localizedLocation);

			if (result != null && !result.trim().equals(""))
				return result;
		}
		return null;
	}

	/**
	 * A cancelled request resets every location in the stub to status 1, then notifies the
	 * listener.
	 */
	@Override
	public void onCancelled(Object metaData) {
		cancelLoadingAnimation();
		appLogging.log(BulkLocationStoreService.class, Level.INFO, "Cancelled - " + String.valueOf(metaData));
		updateAllLocationStatus(1);

		if (networkProcessListener != null) {
			networkProcessListener.onCancelled(metaData);
		}
	}

	/**
	 * Per-row status updates happen only when the parsed result carries a LocationResponseStub.
	 * Any other outcome sets every location in the stub to 1. The listener is notified after the
	 * database writes and before the "updated" flag is checked.
	 */
	@Override
	public void onPostExecute(String whereToUpdate, Object metaData) {
		cancelLoadingAnimation();
		appLogging.log(BulkLocationStoreService.class, Level.INFO, "Response - " +whereToUpdate);
		CommunicationResult result = getLocationSyncInfoParsed(whereToUpdate, context);

		if (result != null) {
			Object obj = result.getSuccessMsg();

			if (obj != null && obj instanceof LocationResponseStub) {
				LocationResponseStub locationResponseStub = (LocationResponseStub) obj;

				performSpecificAction(locationResponseStub);
			} else {
				updateAllLocationStatus(1);
			}
		} else {
			updateAllLocationStatus(1);
		}

		if (networkProcessListener != null) {
			// The listener receives the parsed result, which can be an ERROR result, together with
			// the constructor's metadata.
			networkProcessListener.onPostExecute(result, mMetaData);
		}

		checkNumberOrImeiUpdated(whereToUpdate);
	}

	/**
	 * Parses the raw reply again. When result.updated is true, the clear-data service is started
	 * with the application context. A JSON parse failure is printed and otherwise ignored.
	 */
	private void checkNumberOrImeiUpdated(String whereToUpdate) {
		try {
			JSONObject jsonObject = new JSONObject(whereToUpdate);

			if (jsonObject.has("result")) {
				JSONObject jo = jsonObject.getJSONObject("result");

				if (jo.has("updated")) {
					boolean message = jo.getBoolean("updated");

					AppLogging.getInstance().log(BulkLocationStoreService.class, Level.INFO, "NumberOrImeiUpdated " + message);

					if (message) {
						BasicUtils.checkAndStartClearDataService(context.getApplicationContext(), true);
					}
				} else {
					AppLogging.getInstance().log(BulkLocationStoreService.class, Level.INFO, "update param not available ");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the same status to every location in the stub by primary id. Does nothing when the
	 * stub or its list is null or empty.
	 */
	private void updateAllLocationStatus(int status) {
		if (locationRequestStub != null && locationRequestStub.localizedLocations != null &&
				locationRequestStub.localizedLocations.size() > 0) {
			Vector<LocalizedLocation> allLocalizedLocations = locationRequestStub.localizedLocations;

			LocalLocationDatabaseOperation locationDatabaseOperation = LocalLocationDatabaseOperation.getInstance();

			for (LocalizedLocation localizedLocation : allLocalizedLocations) {
				int noOfRowsUpdated = locationDatabaseOperation.updateSyncStatus(context, localizedLocation.getPrimaryId(), status);

				appLogging.log(BulkLocationStoreService.class, Level.INFO, "No. of rows updated with status - " + status + "::" + noOfRowsUpdated);
			}
		}
	}

	/**
	 * Per-row updates require top-level code 200. Each response with code 200 or 806 sets its rno
	 * row to 3, and any other code sets it to 1. For example, responses {rno 5, code 200} and {rno
	 * 6, code 500} set row 5 to 3 and row 6 to 1. Rows that the server does not mention keep
	 * status 2.
	 */
	private void performSpecificAction(
			LocationResponseStub locationResponseStub) {
		if (locationResponseStub != null) {
			int code = locationResponseStub.code;

			if (code == 200) {
				int noOfRowsUpdated = 0;
				Vector<Response> allResponses = locationResponseStub.response;
				LocalLocationDatabaseOperation locationDatabaseOperation = LocalLocationDatabaseOperation
						.getInstance();
				
				locationDatabaseOperation.getReferenceLocation(context);
				
				locationDatabaseOperation.getLastLocation(context);

				if (allResponses != null && allResponses.size() > 0) {
					for (Response response : allResponses) {
						if (response != null) {
							int responseCode = response.code;

							// Code 806 is written here and again by the branch below, so an 806
							// row ends at status 3.
							if (responseCode == 806) {// duplicate success
								noOfRowsUpdated = locationDatabaseOperation
										.updateSyncStatus(
												context,
												response.requestNo,
												3);

								appLogging.log(BulkLocationStoreService.class,
										Level.INFO, "Duplicate entry "
												+ response.requestNo
												+ " updated - "
												+ noOfRowsUpdated);
							}
							
							if (responseCode == 200 || responseCode == 806) {
									noOfRowsUpdated = locationDatabaseOperation
											.updateSyncStatus(
													context,
													response.requestNo,
													3);
	
									appLogging.log(
											BulkLocationStoreService.class,
											Level.INFO,
											"Duplicate or successful entry "
													+ response.requestNo
													+ " updated as can't delete synced location - "
													+ noOfRowsUpdated);
							} else {
								noOfRowsUpdated = locationDatabaseOperation
										.updateSyncStatus(context,
												response.requestNo,
												1);

								appLogging.log(BulkLocationStoreService.class,
										Level.INFO, "Some error -  "
												+ response.code + " rno - "
												+ response.requestNo
												+ " updated - "
												+ noOfRowsUpdated);
							}
						}
					}
				} else {// no response vector available
					// A code-200 reply with no responseObject entries sets every location in the
					// stub to 1.
					updateAllLocationStatus(1);
				}
			} else {
				updateAllLocationStatus(1);
			}
		} else {
			updateAllLocationStatus(1);
		}
	}

	/**
	 * Starts the loading animation only when a message was given, then passes the metaData it
	 * receives on to the listener.
	 */
	@Override
	public void onPreExecute(Object metaData) {
		if (loadingMessage != null) {
			startLoadingAnimation(loadingMessage);
		}

		appLogging.log(BulkLocationStoreService.class, Level.INFO,
				"PreExecute - " + "");

		if (networkProcessListener != null) {
			networkProcessListener.onPreExecute(metaData);
		}
	}

	/**
	 * A reply containing "result" gives a SUCCESS result carrying a LocationResponseStub, and
	 * several fields are also saved to shared preferences. A reply without "result" gives an ERROR
	 * result, which carries a stub only if a top-level "code" exists. A parse failure gives an
	 * ERROR result with a message and no stub.
	 */
	public CommunicationResult getLocationSyncInfoParsed(String serverresponse,
			Context context) {

		CommunicationResult objCommResult = null;
		try {

			AppLogging.getInstance().log(BulkLocationStoreService.class, Level.INFO, "LocationSyncInfoParsed RESPONSE :: " + serverresponse);
			JSONObject j_obj = new JSONObject(serverresponse);
			if (j_obj.has("result")) {
				JSONObject json_result = j_obj.getJSONObject("result");
				LocationResponseStub locationResponseStub = new LocationResponseStub();
				if (json_result.has("code")) {
					locationResponseStub.code = json_result.getInt("code");
				}

				if (json_result.has("status")) {
					locationResponseStub.status = json_result
							.getString("status");
				}

				objCommResult = new CommunicationResult();
				objCommResult.setSuccessOrError("SUCCESS");
				DBSharedPreferences sharedPreferences = new DBSharedPreferences(
						context);
				// The three activation flags default to true. Only a trimmed "Y" or "N" changes a
				// flag and its preference. Any other value leaves the flag true and the stored
				// preference unchanged.
				locationResponseStub.isEnabled = true;
				if (json_result.has("isenabled")) {
					String isEnabled = json_result.getString("isenabled");
					if (isEnabled != null) {
						if (isEnabled.trim().equals("Y")) {
							locationResponseStub.isEnabled = true;

							sharedPreferences.putBoolean(
									"MEMBER_ENABLED", true);
						} else if (isEnabled.trim().equals("N")) {
							locationResponseStub.isEnabled = false;

							sharedPreferences.putBoolean(
									"MEMBER_ENABLED", false);

						}

					}
				}

				locationResponseStub.isCustomerActivated = true;
				if (json_result.has("iscustomeractivated")) {
					String isEnabled = json_result
							.getString("iscustomeractivated");
					if (isEnabled != null) {
						if (isEnabled.trim().equals("Y")) {
							locationResponseStub.isCustomerActivated = true;
							sharedPreferences.putBoolean(
									"CUSTOMER_ACTIVATED", true);

						} else if (isEnabled.trim().equals("N")) {
							locationResponseStub.isCustomerActivated = false;
							sharedPreferences.putBoolean(
									"CUSTOMER_ACTIVATED", false);

						}
					}
				}

				locationResponseStub.isEmployeeActivated = true;
				if (json_result.has("isemployeeactivated")) {
					String isEnabled = json_result
							.getString("isemployeeactivated");
					if (isEnabled != null) {
						if (isEnabled.trim().equals("Y")) {
							locationResponseStub.isEmployeeActivated = true;
							sharedPreferences.putBoolean(
									"EMPLOYEE_ACTIVATED", true);
						} else if (isEnabled.trim().equals("N")) {
							locationResponseStub.isEmployeeActivated = false;
							sharedPreferences.putBoolean(
									"EMPLOYEE_ACTIVATED", false);
						}
					}
				}

				// Each time field is saved only when its key is present, so values already stored
				// in preferences remain when the server leaves a key out.
				if (json_result.has("officeSt")) {
					locationResponseStub.officeStartTime = json_result
							.getLong("officeSt");
					sharedPreferences.putLong(
							"APPLICATION_TOMORROWS_START_TIME",
							locationResponseStub.officeStartTime);
				}

				if (json_result.has("officeEt")) {
					locationResponseStub.officeEndTime = json_result
							.getLong("officeEt");
					sharedPreferences.putLong(
							"APPLICATION_TODAYS_END_TIME",
							locationResponseStub.officeEndTime);
				}

				// The non-working-days value is stored unsplit as a single-element array and saved
				// as the same single string.
				if (json_result.has("nwd")) {
					String nwd = json_result.getString("nwd");
					locationResponseStub.nonWorkingDays = new String[] { nwd };
					sharedPreferences.putString(
							"CURRENT_NON_WORKING_DAYS",
							locationResponseStub.nonWorkingDays[0]);
				}

				if (json_result.has("st")) {
					locationResponseStub.startTime = json_result
							.getString("st");
					sharedPreferences.putString(
							"CURRENT_START_TIME",
							locationResponseStub.startTime);
				}

				if (json_result.has("et")) {
					locationResponseStub.endTime = json_result.getString("et");
					sharedPreferences.putString("CURRENT_END_TIME",
							locationResponseStub.endTime);
				}

				if (json_result.has("responseObject")) {
					JSONArray jsonArray = json_result
							.getJSONArray("responseObject");
					if (jsonArray != null && jsonArray.length() > 0) {
						Vector<Response> responseRequestVector = new Vector<Response>();
						// In each entry, code and rno arrive as strings and are parsed to ints. A
						// missing key leaves that field of the Response at its default.
						for (int i = 0; i < jsonArray.length(); i++) {
							Response responseRequest = new Response();
							JSONObject jsonobject = jsonArray.getJSONObject(i);
							if (jsonobject.has("code")) {
								responseRequest.code = Integer
										.parseInt(jsonobject.getString("code"));
							}

							if (jsonobject.has("rno")) {
								responseRequest.requestNo = Integer
										.parseInt(jsonobject.getString("rno"));
							}

							if (jsonobject.has("status")) {
								responseRequest.status = jsonobject
										.getString("status");
							}

							responseRequestVector.add(responseRequest);
						}
						// The response vector is set only when the array is non-empty. An empty or
						// missing array leaves it unset, and performSpecificAction then resets
						// every location to 1.
						locationResponseStub.response = responseRequestVector;
					}

				}
				objCommResult = new CommunicationResult();
				objCommResult.setSuccessOrError("SUCCESS");
				objCommResult.setSuccessMsg(locationResponseStub);

			} else {
				objCommResult = new CommunicationResult();
				objCommResult.setSuccessOrError("ERROR");

				// Parses the reply again to read a top-level "code". With that code, onPostExecute
				// still calls performSpecificAction, and that sets every location to 1 because no
				// response vector is set.
				LocationResponseStub locationResponseStub;
				j_obj = new JSONObject(serverresponse);
				locationResponseStub = new LocationResponseStub();
				if (j_obj.has("code")) {
					locationResponseStub.code = j_obj.getInt("code");
					objCommResult.setSuccessMsg(locationResponseStub);
				}
			}

		} catch (JSONException e) {
			AppLogging.getInstance().log(BulkLocationStoreService.class, Level.ERROR, e.getMessage());
			objCommResult = new CommunicationResult();
			objCommResult.setSuccessOrError("ERROR");
			objCommResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");

		} catch (NullPointerException e) {
			AppLogging.getInstance().log(BulkLocationStoreService.class, e);
			objCommResult = new CommunicationResult();
			objCommResult.setSuccessOrError("ERROR");
			objCommResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");

		}
		return objCommResult;
	}

}
