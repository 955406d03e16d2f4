/*
 * Gets the device position from a remote location service over HTTP. It builds query parameters
 * that identify this phone, sends a GET through NetworkCommunicator and turns the JSON reply into
 * a Location. Results go to whichever internal listener activeLocationListener points to, so a
 * one-shot request (setLocationListener) and a repeating service mode (setLocationServiceActions)
 * share one request and parsing path. A timeout, error reply or failure is reported as a Location
 * with provider "na" at latitude and longitude 0.0, not as an exception. prepareRequestData must
 * run before performRequest because the request reads the parameters map it fills.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class MLPLocationProvider extends LocationProviders implements
		BaseNetworkProcessListener {

	public static final String TAG = "MLPLocationProvider";

	/**
	 * Sent as the "type" request parameter to say what kind of identifier destNumber holds;
	 * prepareRequestData chooses only MSISDN or IMEI.
	 */
	public static final int DEST_NUMBER_TYPE_MSISDN = 1;
	public static final int DEST_NUMBER_TYPE_IMEI = 2;
	public static final int DEST_NUMBER_TYPE_IMSI = 3;

	/**
	 * Sent as the "priority" parameter; requests here always use PRIORITY_HIGH, sent as "2".
	 */
	public static final int PRIORITY_EMERGENCY = 1;
	public static final int PRIORITY_HIGH = 2;
	public static final int PRIORITY_MEDIUM = 3;
	public static final int PRIORITY_LOW = 4;

	public static final String RESPONSE_FORMAT_XML = "xml";
	public static final String RESPONSE_FORMAT_JSON = "json";

	private static final String REQ_PARAM_SOURCE_NUMBER = "srcNumber";
	private static final String REQ_PARAM_DESTINATION_NUMBER = "destNumber";
	private static final String REQ_PARAM_NUMBER_TYPE = "type";
	private static final String REQ_PARAM_TAG_AGE_OF_LOCATION = "ageOfLocation";
	private static final String REQ_PARAM_TAG_PRIORITY = "priority";
	private static final String REQ_PARAM_TAG_FORMAT = "format";

	private static final String RESPONSE_TAG_LOCATE_RESPONSE = "locateResponse";
	private static final String RESPONSE_TAG_DESTINATION_NUMBER = "destMsisdn";
	private static final String RESPONSE_TAG_LATITUDE = "latitude";
	private static final String RESPONSE_TAG_LONGITUDE = "longitude";
	private static final String RESPONSE_TAG_AGE_OF_LOCATION = "ageOfLocation";
	private static final String RESPONSE_TAG_ERROR = "error";
	private static final String RESPONSE_TAG_ERROR_CODE = "errorCode";
	private static final String RESPONSE_TAG_ERROR_MESSAGE = "errorMessage";
	private static final String RESPONSE_TAG_ADDRESS = "address";

	public static final String MLP = "mlp";

	private Runnable cellIDRequest;
	private final Context context;
	private final LocationManager locationManager;
	/**
	 * Together with contextPath and applicationBaseUrl this forms the request URL; with the
	 * defaults the concatenation is "v3/getLocation.json".
	 */
	private String serverController = "getLocation";
	private String contextPath = "v3/";
	private String applicationBaseUrl = "";
	/**
	 * Rebuilt by each prepareRequestData call and handed to the next NetworkCommunicator.
	 */
	private HashMap<String, String> parameters;

	protected LocationListener singleUpdateLocationListener;

	/* Services related */
	private boolean isServiceActive;
	/**
	 * Milliseconds between repeated service requests, read by performMLPActions each time it
	 * reschedules itself.
	 */
	private long serviceDelay;
	protected LocationAsServiceListener locationAsServiceListener;

	private static final String MLP_REQUEST_METADATA = "MLP_REQUEST";
	/**
	 * Non-null while a request counts as pending; performMLPActions starts a new request only when
	 * it is null, and locationForService clears it after each result.
	 */
	private NetworkCommunicator networkCommunicator;
	/**
	 * Milliseconds before a one-shot request reports the (0,0) fallback; it is read when
	 * setLocationListener arms the timeout, so setLocationTimeOut must be called first to affect
	 * that request.
	 */
	private long TIME_OUT = 10 * 1000;

	private AppLogging appLogging = AppLogging.getInstance();
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * all runnables below run on that thread and construction needs a thread with a Looper.
	 */
	Handler schedulerHandler = new Handler() {
	};

	/**
	 * Receives every result and fallback: singleUpdateListener in one-shot mode,
	 * locationForService in service mode; whichever setup method ran last wins.
	 */
	protected LocationListener activeLocationListener;

	public MLPLocationProvider(Context appContext) {
		this.context = appContext;
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Timeout for one-shot requests: if no reply arrived within TIME_OUT, sends the (0,0) "na"
	 * fallback, which through singleUpdateListener also cancels the pending request.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {

		@Override
		public void run() {
			if (activeLocationListener != null) {
				Location location = new Location("na");
				location.setLongitude(0.0);
				location.setLatitude(0.0);
				activeLocationListener.onLocationChanged(location);
			}
		}
	};

	/**
	 * Service loop: sends a new request only when the previous one has been cleared, then
	 * reschedules itself every serviceDelay ms even when it skipped, so a slow reply delays the
	 * next request instead of stacking requests.
	 */
	Runnable performMLPActions = new Runnable() {

		@Override
		public void run() {
			if (networkCommunicator == null) {
				prepareRequestData();
				performRequest();
			}
			schedulerHandler.postDelayed(this, serviceDelay);
		}
	};

	/**
	 * One-shot adapter: forwards the first fix to the caller's listener and then tears down, so
	 * later callbacks find singleUpdateLocationListener null and are dropped.
	 */
	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onLocationChanged(location);
			}
			// Cancels the request and removes the pending timeout so the caller receives only one
			// location.
			removeLocationUpdateListener();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onStatusChanged(provider, status, extras);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (singleUpdateLocationListener != null) {
				singleUpdateLocationListener.onProviderDisabled(provider);
			}
		}
	};

	/**
	 * Service-mode adapter; any callback marks the current request finished by cancelling and
	 * nulling networkCommunicator, which lets the next performMLPActions run send a fresh request.
	 */
	LocationListener locationForService = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			// Fallback (0,0) "na" locations are forwarded here too, so the service listener sees
			// failures as well as fixes; the provider name and the value 5 are passed unchanged.
			locationAsServiceListener.serviceLocationUpdate(location, MLP, 5);
			if (networkCommunicator != null) {
				networkCommunicator.cancel(true);
				networkCommunicator = null;
			}
		}
	};

	@Override
	public String getLocationProvider() {
		return MLP;
	}

	/**
	 * Starts a one-shot lookup: the request goes out at once and the timeout is armed afterwards,
	 * so whichever comes first, reply or timeout, reaches the caller.
	 */
	@Override
	public void setLocationListener(LocationListener locationListener) {
		singleUpdateLocationListener = locationListener;
		activeLocationListener = singleUpdateListener;
		prepareRequestData();
		performRequest();
		schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
	}

	/**
	 * No fix is cached, so this always returns null and callers must request one through
	 * setLocationListener.
	 */
	@Override
	public Location getLastKnownLocation() {
		return null;
	}

	/**
	 * Fills parameters that identify this phone: the SIM line number is sent as type 1, and a null
	 * or blank line number switches to the literal below with type 2; ageOfLocation is "0" and
	 * priority "2".
	 */
	private void prepareRequestData() {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// get the phone number from SIM card
		String phoneNumber = telManager.getLine1Number();
		int typeOfNumber = DEST_NUMBER_TYPE_MSISDN;

		if (phoneNumber == null || phoneNumber.trim().equals("")) {
			// the device id is queried but a fixed number is sent instead
			telManager.getDeviceId();
			phoneNumber = "858282828282";
			typeOfNumber = DEST_NUMBER_TYPE_IMEI;
		}

		if (phoneNumber == null || phoneNumber.trim().equals("")) {
			if (activeLocationListener != null) {
				Location location = new Location("na");
				location.setLongitude(0.0);
				location.setLatitude(0.0);
				activeLocationListener.onLocationChanged(location);
			}
			return;
		}

		// A new map on each call, so no value survives from a previous request.
		parameters = new HashMap<String, String>();
		parameters.put(REQ_PARAM_SOURCE_NUMBER, "3245");
		parameters.put(REQ_PARAM_DESTINATION_NUMBER, phoneNumber);
		parameters.put(REQ_PARAM_TAG_AGE_OF_LOCATION, String.valueOf(0));
		parameters.put(REQ_PARAM_TAG_PRIORITY, String.valueOf(PRIORITY_HIGH));
		parameters.put(REQ_PARAM_NUMBER_TYPE, String.valueOf(typeOfNumber));
	}

	/**
	 * Starts the GET with this object as the callback listener, so the reply comes back through
	 * onPostExecute tagged with MLP_REQUEST_METADATA, or through onCancelled if the task is
	 * cancelled.
	 */
	private void performRequest() {
		BaseCommunicationModel baseCommunicationModel = new BaseCommunicationModel() {
			@Override
			public void initialize() {
			}
		};
		baseCommunicationModel.setBaseNetworkProcessListener(this);

		// Replaces the field, so performMLPActions and locationForService track only this latest
		// request.
		networkCommunicator = new NetworkCommunicator(baseCommunicationModel,
				parameters, MLP_REQUEST_METADATA,
				NetworkCommunicator.connection_types.HTTP_GET_CONNECTION);
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("appId", "YOUR_APP_ID");
		headers.put("appKey", "YOUR_APP_KEY");
		networkCommunicator.setHeaders(headers);
		networkCommunicator.execute(applicationBaseUrl + contextPath
				+ serverController + ".json");
	}

	@Override
	public void setLocationTimeOut(long locationTimeOut) {
		TIME_OUT = locationTimeOut;
	}

	/**
	 * Cancels the current request, drops the caller's listener and disarms the timeout; once
	 * service mode has been started it also stops the periodic loop.
	 */
	@Override
	public void removeLocationUpdateListener() {
		if (networkCommunicator != null) {
			networkCommunicator.cancel(true);
		}
		singleUpdateLocationListener = null;
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		if (isServiceActive) {
			schedulerHandler.removeCallbacks(performMLPActions);
		}
	}

	/**
	 * Enters service mode: sends one request immediately and starts performMLPActions after delay
	 * * 2; with delay 5000 the loop first runs at 10000 ms and then every 5000 ms.
	 */
	@Override
	public void setLocationServiceActions(
			LocationAsServiceListener locationAsServiceListener, long delay) {
		this.locationAsServiceListener = locationAsServiceListener;
		activeLocationListener = locationForService;
		this.serviceDelay = delay;
		isServiceActive = true;
		prepareRequestData();
		performRequest();
		schedulerHandler.postDelayed(performMLPActions, delay * 2);
	}

	/**
	 * Stops only the periodic loop; a request already sent can still deliver to
	 * locationForService.
	 */
	@Override
	public void removeLocationAsServiceListener() {
		schedulerHandler.removeCallbacks(performMLPActions);
	}

	/**
	 * Only logs; a cancelled request produces no fallback location.
	 */
	@Override
	public void onCancelled(Object dataTag) {
		if (dataTag != null && (dataTag instanceof String)) {
			String metaInfo = (String) dataTag;

			if (dataTag.equals(MLP_REQUEST_METADATA)) {
				appLogging.log(MLPLocationProvider.class, Level.INFO,
						"In onCancelled");
			}
		}
	}

	@Override
	public void onPreExecute(Object dataTag) {

	}

	/**
	 * Parses replies shaped like {"locateResponse":{"latitude":...,"longitude":...}}. For example,
	 * latitude "12.5" and longitude "77.6" give a Location with provider "mlp" at 12.5, 77.6,
	 * stamped with the current time. A null or blank body, a missing locateResponse, an errorCode
	 * inside it, blank coordinates, malformed JSON, a missing key or an unparsable number all give
	 * the (0,0) "na" fallback.
	 */
	@Override
	public void onPostExecute(String response, Object dataTag) {
		if (dataTag != null && (dataTag instanceof String)) {
			String metaInfo = (String) dataTag;

			if (dataTag.equals(MLP_REQUEST_METADATA)) {
				appLogging.log(MLPLocationProvider.class, Level.INFO,
						"Response MLP - " + response);
				if (response != null && !response.trim().equals("")) {
					try {
						JSONObject rootJsonObject = new JSONObject(response);
						if (rootJsonObject
								.has(RESPONSE_TAG_LOCATE_RESPONSE)) {
							rootJsonObject = rootJsonObject
									.getJSONObject(RESPONSE_TAG_LOCATE_RESPONSE);
							// Any errorCode, whatever its value, counts as failure and the
							// coordinates are not read.
							if (rootJsonObject.has(RESPONSE_TAG_ERROR_CODE)) {
								if (activeLocationListener != null) {
									Location location = new Location("na");
									location.setLongitude(0.0);
									location.setLatitude(0.0);
									activeLocationListener
											.onLocationChanged(location);
								}
								return;
							}

							// getString throws JSONException when the key is absent, and that
							// lands in the catch below.
							String latitude = rootJsonObject
									.getString(RESPONSE_TAG_LATITUDE);
							String longitude = rootJsonObject
									.getString(RESPONSE_TAG_LONGITUDE);

							if (latitude == null || longitude == null
									|| latitude.trim().equals("")
									|| longitude.trim().equals("")) {

								if (activeLocationListener != null) {
									Location location = new Location("na");
									location.setLongitude(0.0);
									location.setLatitude(0.0);
									activeLocationListener
											.onLocationChanged(location);
								}
								return;
							}
							Location location = new Location(MLP);
							location.setLatitude(Double.parseDouble(latitude));
							location.setLongitude(Double
									.parseDouble(longitude));
							location.setTime(System.currentTimeMillis());

							if (activeLocationListener != null) {
								activeLocationListener
										.onLocationChanged(location);
							}

						} else {
							if (activeLocationListener != null) {
								Location location = new Location("na");
								location.setLongitude(0.0);
								location.setLatitude(0.0);
								activeLocationListener
										.onLocationChanged(location);
							}
							return;
						}
					} catch (JSONException | NumberFormatException e) {
						// Logs the exception and still reports the fallback so the listener gets a
						// result.
						appLogging.log(MLPLocationProvider.class, e);
						if (activeLocationListener != null) {
							Location location = new Location("na");
							location.setLongitude(0.0);
							location.setLatitude(0.0);
							activeLocationListener.onLocationChanged(location);
						}
					}
				} else {
					if (activeLocationListener != null) {
						Location location = new Location("na");
						location.setLongitude(0.0);
						location.setLatitude(0.0);
						activeLocationListener.onLocationChanged(location);
					}
				}
			}
		}
	}

}
