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

import org.apache.log4j.Level;

/**
 * Passive-provider source: it only sees fixes that other requests on the device produce. It offers
 * a one-shot mode, ended by the first fix or a timeout, and a service mode with no timer or
 * candidate collection.
 */
public class PassiveLocationFinder extends LocationProviders
{
	protected Context context;
	protected Criteria criteria;
	protected LocationManager locationManager;
	private String provider;
	private AppLogging appLogging = AppLogging.getInstance();
	public static final String TAG = "PassiveLocationFinder";
	private long TIME_OUT = 10000;
	protected LocationListener locationListener;
	protected LocationAsServiceListener locationAsServiceListener;
	Handler schedulerHandler = new Handler() {};

	public PassiveLocationFinder(Context ctx)
	{
		context = ctx;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		provider=LocationManager.PASSIVE_PROVIDER;
	}
	
	public Location getLastKnownLocation() 
	{
		return locationManager.getLastKnownLocation(provider);
	}

	public void setLocationListener(LocationListener lL)
	{
		locationListener = lL;
		if (provider != null)
		{
			// Zero time and distance with the main looper deliver every passive fix on the main
			// thread.
			locationManager.requestLocationUpdates(provider, 0, 0,singleUpdateListener, context.getMainLooper());
			// The timeout gives the caller a result even when nothing else on the device requests
			// a location.
			schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
		}
	}
	public void setLocationTimeOut(long t)
	{
		TIME_OUT = t;
	}
	// On timeout, deliver a dummy (0,0) location to end the single update
	Runnable stopLocationUpdateProcess = new Runnable()
	{
		public void run()
		{
			if (singleUpdateListener != null)
			{
				Location dummyLocation = new Location("na");
				dummyLocation.setLongitude(0);
				dummyLocation.setLatitude(0);
				singleUpdateListener.onLocationChanged(dummyLocation);
			}
		}
	};

	LocationListener singleUpdateListener = new LocationListener()
	{
		
		public void onLocationChanged(Location location)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In SingleUpdateListener onLocationChanged - " + location);
			if (locationListener != null)
			{
				locationListener.onLocationChanged(location);
			}
			removeLocationUpdateListener();
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In SingleUpdateListener onStatusChanged Provider - " + provider + " Status - " + status);
			if (locationListener != null)
			{
				locationListener.onStatusChanged(provider, status, extras);
			}
		}

		public void onProviderEnabled(String provider)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderEnabled Provider - " + provider );
			if (locationListener != null)
			{
				locationListener.onProviderEnabled(provider);
			}
		}

		public void onProviderDisabled(String provider)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In SingleUpdateListener onProviderDisabled Provider - " + provider);
			if (locationListener != null)
			{
				locationListener.onProviderDisabled(provider);
			}
		}
	};

	/**
	 * Also ends service mode. No service timer exists here, so only the one-shot timeout is
	 * cancelled.
	 */
	public void removeLocationUpdateListener()
	{
		locationManager.removeUpdates(singleUpdateListener);
		schedulerHandler.removeCallbacks(stopLocationUpdateProcess);
		//-- AS SERVICE
		locationManager.removeUpdates(locationForService);
	}
	
	@Override
	public void setLocationServiceActions(LocationAsServiceListener ll, long minTime)
	{
		locationAsServiceListener = ll;
		if (provider != null)
		{
			// minTime here is the minimum interval between passive updates. Service mode runs
			// until one of the remove methods is called.
			locationManager.requestLocationUpdates(provider, minTime, 0/* minDistance */,locationForService);
		}
	}

	@Override
	public void removeLocationAsServiceListener()
	{
		locationManager.removeUpdates(locationForService);
	}

	LocationListener locationForService = new LocationListener()
	{
		
		public void onLocationChanged(Location location)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In locationForService onLocationChanged - " + location);
			
			// -1 forwards every fix, including null. Otherwise a fix is forwarded only when its
			// error radius is at most accuracyAccepted, and worse fixes are dropped without
			// record.
			if (accuracyAccepted == -1)
			{
				// if accuracy compulsory has not been supplied
				locationAsServiceListener.serviceLocationUpdate(location,provider, 2 /* 2=Passive Location */);
			}
			else if (location != null && location.getAccuracy() <= accuracyAccepted)
			{
				locationAsServiceListener.serviceLocationUpdate(location, provider, 2 /* 2=Passive Location */);
			}

		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In locationForService onStatusChanged Provider - " + provider + " Status - " + status);
		}

		public void onProviderEnabled(String provider)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In locationForService onProviderEnabled Provider - " + provider );
		}

		public void onProviderDisabled(String provider)
		{
			appLogging.log(PassiveLocationFinder.class, Level.INFO, "In locationForService onProviderDisabled Provider - " + provider );
		}
	};

	@Override
	public String getLocationProvider()
	{
		return provider;
	}

}
