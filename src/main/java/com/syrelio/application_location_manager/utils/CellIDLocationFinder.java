/*
 * Resolves a position from the current GSM cell by sending an HTTP GET on a background thread and
 * parsing a "lat,lon,accuracy" reply. In single mode, setLocationListener starts one lookup and
 * arms a timeout; the first result goes to the caller, then the listener and timeout are removed.
 * In service mode, setLocationServiceActions repeats the lookup every delay and passes results
 * through an accuracy filter to a LocationAsServiceListener. Results, failures and timeouts all go
 * through activeLocationListener on the handler's thread. Any failure, malformed reply or zero
 * coordinate is reported as a 0,0 Location with provider "na".
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CellIDLocationFinder extends LocationProviders {

	public static final String TAG = "CellIDLocationFinder";
	
	public static final String CELL_ID = "cellid";
	/**
	 * Null until a result is processed, then true or false; isError can therefore return null.
	 */
	private Boolean error;

	protected Criteria criteria;
	protected LocationManager locationManager;
	protected Context context;

	private HttpResponse response;
	private HttpClient client;
	private HttpGet request;
	private String strURLSent, mcc, mnc, cellid, lac, GetOpenCellID_fullresult;
	private String latitude;
	private String longitude;
	private float accuracy;
	private long serviceDelay;

	/**
	 * Passed to postDelayed in milliseconds. setLocationTimeOut changes it only for later
	 * setLocationListener calls.
	 */
	private long TIME_OUT = 10000;
	protected LocationAsServiceListener locationAsServiceListener;
	/**
	 * Points to whichever of singleUpdateListener or locationForService was routed in last.
	 * Timeouts, failures and fixes all go here.
	 */
	protected LocationListener activeLocationListener;
	protected LocationListener singleUpdateLocationListener;
	
	private boolean isServiceActive = false;
	
	/**
	 * Created when the finder is constructed, so it uses that thread's Looper. The timeout, the
	 * periodic lookup and result delivery all run there.
	 */
	Handler schedulerHandler = new Handler();
	
	
	/**
	 * A timeout is reported as a 0,0 "na" fix. Through singleUpdateListener this also tears the
	 * request down.
	 */
	Runnable stopLocationUpdateProcess = new Runnable() {

		@Override
		public void run() {
			if(activeLocationListener != null) {
				Location tempLocation = new Location("na");
				tempLocation.setLongitude(0);
				tempLocation.setLatitude(0);
				activeLocationListener.onLocationChanged(tempLocation);
			}
		}
		
	};

	
	public CellIDLocationFinder(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
	}

	@Override
	public Location getLastKnownLocation() {
		return this.locationManager.getLastKnownLocation(CELL_ID);
	}

	/**
	 * Stores the caller, routes results to the single-update wrapper, starts a lookup at once,
	 * then arms the timeout for TIME_OUT.
	 */
	@Override
	public void setLocationListener(LocationListener locationListener) {
		this.singleUpdateLocationListener = locationListener;
		activeLocationListener = singleUpdateListener;
		
		performTelephonyActions();

		schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
	}

	/**
	 * Forwards to the caller, then calls removeLocationUpdateListener. Only the first result, real
	 * or fallback, reaches the caller; later ones find a null listener.
	 */
	LocationListener singleUpdateListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if(singleUpdateLocationListener != null) 
				singleUpdateLocationListener.onLocationChanged(location);
			removeLocationUpdateListener();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if(singleUpdateLocationListener != null) 
				singleUpdateLocationListener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			if(singleUpdateLocationListener != null) 
				singleUpdateLocationListener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			if(singleUpdateLocationListener != null) 
				singleUpdateLocationListener.onProviderDisabled(provider);
		}
	};

	Runnable performCellIDActions = new Runnable() {

		@Override
		public void run() {
			performTelephonyActions();
			// Reschedules itself, so the lookup repeats every serviceDelay until removed.
			schedulerHandler.postDelayed(this, serviceDelay);
		}
	};
	
	private void performTelephonyActions() {
		
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation cellLocation = (GsmCellLocation) tm.getCellLocation();
			String networkOperator = tm.getNetworkOperator();
			// The first three characters go to setMcc and the rest to setMnc, e.g. "310260" gives
			// "310" and "260". A shorter string throws and ends in the catch below.
			String mNC = networkOperator.substring(0, 3);
			String mCC = networkOperator.substring(3);
			int iCellID = cellLocation.getCid();
			int iLac = cellLocation.getLac();

			// MCC and MNC now required as parameters
			setMcc(mNC);
			setMnc(mCC);
			setCallID(iCellID);
			setCallLac(iLac);

			groupURLSent();
			// A new client and request are built on every lookup; the request field is what
			// removeLocationUpdateListener aborts.
			client = new DefaultHttpClient();
			
			request = new HttpGet(strURLSent);
			
			// making request
			GetOpenCellID();
			
		}

		catch (Exception e) {
			// Any failure before the request is sent, including a cell location that is not GSM,
			// is reported as "err". The lock is the same one the request thread uses.
			synchronized (this) {
				GetOpenCellID_fullresult = "err";
				spliteResult();
			}
		}
	}

	public Boolean isError() {
		return error;
	}

	public void setMcc(String SimCountryIso) {
		this.mcc = SimCountryIso;
	}

	public void setMnc(String SimCountryNetwork) {
		this.mnc = SimCountryNetwork;
	}

	public void setCallID(int cid) {
		this.cellid = String.valueOf(cid);
	}

	public void setCallLac(int lac) {
		this.lac = String.valueOf(lac);
	}

	public void groupURLSent() {

		strURLSent = "";
	}

	public String getstrURLSent() {
		return strURLSent;
	}

	public String getGetOpenCellID_fullresult() {
		return GetOpenCellID_fullresult;
	}

	private Runnable cellIDRequest;
	public void GetOpenCellID() throws Exception {
		// Copied to finals so the thread uses this call's client and request even if a later
		// lookup replaces the fields.
		final HttpClient client = this.client;
		final HttpGet request = this.request;

		cellIDRequest = new Runnable() {
			
			@Override
			public void run() {
				String result = "err";
				try {
					HttpResponse response = client.execute(request);
					result = EntityUtils.toString(response.getEntity());
				} 
				
				catch (IOException e) {
					result = "err";

				}

				catch (Exception e) {
					result = "err";
				} finally {
					// Stores the body, or "err" on any exception, under the finder's lock before
					// posting the result.
					synchronized (CellIDLocationFinder.this) {
						GetOpenCellID_fullresult = result;
						spliteResult();
					}
				}
			}
		};
		
		new Thread(cellIDRequest).start();
	}

	private void spliteResult() {
		// Captured now, so a later lookup overwriting the field cannot change what this posted
		// task parses.
		final String fullResult = GetOpenCellID_fullresult;
		
		Runnable resultTask = new Runnable() {
			
			@Override
			public void run() {
				String readLocationData;
				String[] locationData;

				// Both "err" and any reply failing hasLocationFields give the 0,0 fallback.
				if (fullResult.equalsIgnoreCase("err") || !hasLocationFields(fullResult)) {

					error = true;
					if (activeLocationListener != null) {
						Location tempLocation = new Location("na");
						tempLocation.setLongitude(0);
						tempLocation.setLatitude(0);
						activeLocationListener.onLocationChanged(tempLocation);
						tempLocation = null;
					}
				}

				else {
					error = false;

					readLocationData = fullResult;
					locationData = readLocationData.split(",");

					latitude = locationData[0];
					longitude = locationData[1];
					accuracy = Float.parseFloat(locationData[2]);

					// The third field is divided by 100: "12.5,45.2,2500" gives accuracy 25.0.
					// This shared field is what locationForService filters on.
					accuracy /= 100;

					// In some cases, Server service returns a lat & long 0.0 i.e
					// no_data case. In that case, it is required to invalidate, the
					// fix

					if (Double.parseDouble(latitude) == 0 || Double.parseDouble(longitude) == 0) {
						if (activeLocationListener != null) {
							Location tempLocation = new Location("na");
							tempLocation.setLongitude(0);
							tempLocation.setLatitude(0);
							activeLocationListener.onLocationChanged(tempLocation);
							tempLocation = null;
						}

					}

					else {

						// Only latitude and longitude are set on the fix; the parsed accuracy
						// stays in the field.
						Location location = new Location(CELL_ID);
						location.setLatitude(Double.parseDouble(latitude));
						location.setLongitude(Double.parseDouble(longitude));

						if (activeLocationListener != null) {
							activeLocationListener.onLocationChanged(location);
							location = null;
						}

					}

				}	// else
			}	// run
		};
		
		schedulerHandler.post(resultTask);		
	}

	/**
	 * Needs three or more comma-separated fields, with two doubles then a float: "1.0,2.0" and
	 * "err" fail, "1.0,2.0,300" passes.
	 */
	private static boolean hasLocationFields(String result) {
		String[] fields = result.split(",");
		if (fields.length < 3)
			return false;
		try {
			Double.parseDouble(fields[0]);
			Double.parseDouble(fields[1]);
			Float.parseFloat(fields[2]);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public void setLocationTimeOut(long time) {
		TIME_OUT = time;
	}

	@Override
	public void removeLocationUpdateListener() {
		// Aborts the last HTTP request, drops the caller and cancels the timeout. The periodic
		// lookup is cancelled only if service mode was started.
		if(request != null)
			request.abort();
		singleUpdateLocationListener = null;
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		
		if(isServiceActive)
			schedulerHandler.removeCallbacks(performCellIDActions);
	}

	@Override
	public void setLocationServiceActions(LocationAsServiceListener locationServiceListener, long delay) {
		this.locationAsServiceListener = locationServiceListener;
		activeLocationListener = locationForService;
		serviceDelay = delay;
		isServiceActive = true;
		
		schedulerHandler.postDelayed(performCellIDActions, delay);
	}

	LocationListener locationForService = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// When accuracy is not -1, only non-null locations whose getAccuracy is within it are
			// passed on. Otherwise every location, including null, is forwarded.
			if(accuracy != -1) {
				if(location != null && location.getAccuracy() <= accuracy)
					locationAsServiceListener.serviceLocationUpdate(location, CELL_ID, ApplicationConstants.CELL_ID_PROVIDER);
			}
			else {
				locationAsServiceListener.serviceLocationUpdate(location, CELL_ID, ApplicationConstants.CELL_ID_PROVIDER);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	public void removeLocationAsServiceListener() {
		// Stops only the periodic lookup; a request already running still delivers its result.
		schedulerHandler.removeCallbacks(performCellIDActions);
	}

	
	@Override
	public String getLocationProvider() {
		return CELL_ID;
	}
}
