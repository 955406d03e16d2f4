package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;

import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Network-provider location source with two modes. setLocationListener is a one-shot request,
 * ended by the first fix or by a timeout. setLocationServiceActions collects fixes until one meets
 * accuracyAccepted or minTime runs out.
 */
public class NetworkLocationFinder extends LocationProviders 
{
	public static final String TAG = "NetworkLocationFinder";
	protected Context context;
	protected Criteria criteria;
	protected LocationListener locationListener;
	public AppLogging appLogging = AppLogging.getInstance();
	
	private String provider;
	
	protected LocationManager locationManager;
	/**
	 * Milliseconds. setLocationTimeOut changes it, and only requests started after that use the
	 * new value.
	 */
	private long TIME_OUT = 10000;
	protected LocationAsServiceListener locationAsServiceListener;
	private Vector<Location> locationVector;
	/**
	 * Minimum interval between updates for the one-shot request, which also uses a 1 metre minimum
	 * distance.
	 */
	private long UPDATE_INTERVAL = 60 * 1000;

	public NetworkLocationFinder(Context ctx) {
		context = ctx;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		provider = LocationManager.NETWORK_PROVIDER;
		
	}
	public Location getLastKnownLocation() {
		return locationManager.getLastKnownLocation(provider);
	}
	public void setLocationListener(LocationListener lL) {
		locationListener = lL;
		if (provider != null) {
			locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 1,
					singleUpdateListener);
			// Posted right after registering, so the caller gets either a real fix or the (0,0)
			// location from stopLocationUpdateProcess.
			schedulerHandler.postDelayed(stopLocationUpdateProcess,TIME_OUT );
		}
	}
	public void removeLocationAsServiceListener()
	{
		locationManager.removeUpdates(locationForService);
		schedulerHandler.removeCallbacks(mUpdateTimeTask);
	}
	/**
	 * Stops both modes at once. It unregisters both listeners and cancels both pending runnables,
	 * so ending one mode also ends the other.
	 */
	public void removeLocationUpdateListener()
	{
		locationManager.removeUpdates(singleUpdateListener);
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		//-- AS SERVICE
		locationManager.removeUpdates(locationForService);
		schedulerHandler.removeCallbacks(mUpdateTimeTask);
	}
	Handler schedulerHandler = new Handler() {
	};
	// On timeout, deliver a dummy (0,0) location to end the single update
	Runnable stopLocationUpdateProcess = new Runnable() {
		public void run() {
			if (singleUpdateListener != null) {
				// The provider name "na" and zero coordinates mark this as a timeout result rather
				// than a fix.
				Location dummyLocation = new Location("na");
				dummyLocation.setLongitude(0);
				dummyLocation.setLatitude(0);
				singleUpdateListener.onLocationChanged(dummyLocation);
			}
		}
	};
	LocationListener singleUpdateListener = new LocationListener() {
		@SuppressWarnings("unchecked")
		public void onLocationChanged(Location location) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged - " + location);
			
			// Consider device time instead of location time
			if(ApplicationConstants.CONSIDER_DEVICE_TIME && location != null) {
				location.setTime(System.currentTimeMillis());
				appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged after time update - " + location);
			}
			
			if (locationListener != null) {
				locationListener.onLocationChanged(location);
			}
			// Runs after forwarding, so the listener fires at most once per request and the
			// pending timeout is cancelled.
			removeLocationUpdateListener();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onStatusChanged Provider - " + provider + " Status - " + status);
			if (locationListener != null) {
				locationListener.onStatusChanged(provider, status, extras);
			}
		}

		public void onProviderEnabled(String provider) {
			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderEnabled Provider - " + provider );
			if (locationListener != null) {
				locationListener.onProviderEnabled(provider);
			}
		}

		public void onProviderDisabled(String provider) {
			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderDisabled Provider - " + provider );
			if (locationListener != null) {
				locationListener.onProviderDisabled(provider);
			}
		}
	};
	

	public void setLocationTimeOut(long t) {
		TIME_OUT = t;
	}
	
	
	
	/**
	 * Runs once, minTime after setLocationServiceActions. It always reports to
	 * locationAsServiceListener, possibly with null.
	 */
	public Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			removeLocationUpdateListener();
			Location mLastLocation = null;
			// Pick the most accurate of the collected locations
			if (locationVector != null && locationVector.size() > 0)
			{
				for (Location location1 : locationVector) {
					if (location1 != null) {
						if (mLastLocation == null) {
							mLastLocation = location1;
						} else {
							// A smaller getAccuracy value means a smaller error radius, so it
							// wins. On ties the earlier fix is kept.
							if (location1.getAccuracy() < mLastLocation
									.getAccuracy()) {
								// this means that the accuracy of new location
								// is greater than last so make this as last
								// location
								mLastLocation = location1;
							}

						}
					}
				}
			}
			// now make use of mLastLocation
			if (mLastLocation == null && lastKnownLocationAge != -1) {
				// use lastknown location
				Location lastLocation = getLastKnownLocation();

				appLogging.log(NetworkLocationFinder.class, Level.INFO, "Considering LastKnownLocation - " + lastLocation);
				
				if (lastLocation != null) {
					// check the age of the last Location
					long lastLocationTime = lastLocation.getTime();
					long currentTime = System.currentTimeMillis();
					long age = General.getTimeDifference(lastLocationTime,
							currentTime);

					if (age <= lastKnownLocationAge) {
						// it can be used
						mLastLocation = lastLocation; // so it is used

					}
				}
			}
			// mLastLocation is null here when no candidate was collected and no recent enough last
			// known fix exists.
			locationAsServiceListener.serviceLocationUpdate(mLastLocation,provider, 1 /*1=network location*/);

		}
	};

	public String getLocationProvider() {
		return provider;
	}

	@Override
	public void setLocationServiceActions(LocationAsServiceListener ll, long minTime) 
	{
		locationAsServiceListener = ll;
		locationVector = null;
		if (provider != null) {
			
			// Zero time and distance ask for every fix. minTime here only bounds how long
			// collection lasts, through mUpdateTimeTask.
			locationManager.requestLocationUpdates(provider, 0, 0, locationForService);
			schedulerHandler.postDelayed(mUpdateTimeTask,minTime);
		}
	}
	LocationListener locationForService = new LocationListener() {
		public void onLocationChanged(Location location) {

			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onLocationChanged - " + location);
			// Consider device time instead of location time
			if(ApplicationConstants.CONSIDER_DEVICE_TIME && location != null) {
				location.setTime(System.currentTimeMillis());
				appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onLocationChanged after time update - " + location);
			}
			
			// -1 means no threshold, so every fix, including null, is forwarded as soon as it
			// arrives.
			if(accuracyAccepted == -1)
			{
				//if accuracy compulsory has not been supplied
				if(defaultTimeoutRequired)
				{
					removeLocationUpdateListener(); // if the maximum threshold time is set then remove the listener
				}
				locationAsServiceListener.serviceLocationUpdate(location,provider, 1 /*1=network location*/);
			}
			else if (location != null && location.getAccuracy() <= accuracyAccepted)
			{
				if(defaultTimeoutRequired)
				{
					removeLocationUpdateListener(); // if the maximum threshold time is set then remove the listener
				}
				// Dropping the candidates leaves a later mUpdateTimeTask run nothing to choose
				// from.
				if(locationVector != null)
				{
					locationVector.removeAllElements();
					locationVector = null;
				}
					locationAsServiceListener.serviceLocationUpdate(location ,provider, 1 /*1=network location*/);
			}
			else
			{
				// A fix whose latitude or longitude is exactly 0 is never kept as a candidate.
				if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0)
				{
					// keep it as a candidate for the timeout task
					if (locationVector == null) {
						locationVector = new Vector<Location>();
					}
					locationVector.add(location);
				}
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onStatusChanged Provider - " + provider + " Status - " + status);
		}

		public void onProviderEnabled(String provider) {
			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onProviderEnabled Provider - " + provider );
		}

		public void onProviderDisabled(String provider) {
			appLogging.log(NetworkLocationFinder.class, Level.INFO, "In locationForService onProviderDisabled Provider - " + provider );
			if(defaultTimeoutRequired)// Use default timeout when location provider gets disabled
			{
			removeLocationUpdateListener(); // if the maximum threshold time is set then remove the listener
			// Only when defaultTimeoutRequired is set does a disabled provider end service mode
			// with a null location. Otherwise nothing is reported here, and mUpdateTimeTask still
			// fires later.
			locationAsServiceListener.serviceLocationUpdate(null,provider, 1 /*1=network location*/);
			}
			
		}
	};
}
