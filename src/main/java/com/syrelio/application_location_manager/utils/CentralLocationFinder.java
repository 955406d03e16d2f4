package com.syrelio.application_location_manager.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;

import com.syrelio.application_location_manager.receivers.LocationChangedReceiver;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.List;

/**
 *  Requests location updates from the configured sequence of location providers and
 *  registers GPS and passive update broadcasts once per installation.
 *
 */
public class CentralLocationFinder {
	private Context context;
	
	/**
	 * Provider type codes passed to LocationProviderFactory, in the order getLocation() builds
	 * them. Its length fixes the size of cachedLocationProviders.
	 */
	private int[] providersSequence; 

	private LocationProviderFactory locationProviderFactory;
	
	/**
	 * Slot i holds the provider built for providersSequence[i]. Slots stay null until
	 * getLocation() runs.
	 */
	private LocationProviders[] cachedLocationProviders;
	
	private LocationListener locationListener;
	
	/**
	 * Copied into each provider only when getLocation() runs, so setLocationTimeOut must be called
	 * before getLocation() to have any effect.
	 */
	private long locationTimeOut;
	
    protected LocationManager locationManager; 
    
    protected PendingIntent gpsLocationListener;
    
    protected PendingIntent passiveLocationListener;


	/**
	 * Instantiates a new central location finder.
	 *
	 * @param appContext the app context
	 * @param locationListener the location listener
	 * @param locationProvidersSequence the location providers sequence
	 */
	public CentralLocationFinder(Context appContext, LocationListener locationListener, int[] locationProvidersSequence)
	{
		context = appContext;
		
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		this.locationListener = locationListener;
		
		providersSequence = locationProvidersSequence;
		
		locationProviderFactory = new LocationProviderFactory(context); 
		
		cachedLocationProviders = new LocationProviders[locationProvidersSequence.length];
		
		// The "YES" flag persists across restarts. An instance registers the GPS and passive
		// broadcasts when the flag is unset or the system has dropped the registration; otherwise
		// it leaves both PendingIntent fields null.
		SharedPreferences sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_FILE, Context.MODE_APPEND); 
		
		if( sharedPreferences.getString(ApplicationConstants.LOCATION_PENDING_ADDED,"NO").compareTo("NO") == 0 || !isLocationBroadcastRegistered() ) 
		{
			SharedPreferences.Editor editor = sharedPreferences.edit(); 
			
			// The flag is committed before the registrations below.
			editor.putString(ApplicationConstants.LOCATION_PENDING_ADDED,"YES"); 
			
			editor.commit(); 
			
			 Intent i = new Intent(context, LocationChangedReceiver.class);
			 
			 // From Android 12 (S) a PendingIntent must state its mutability. It must be mutable
			 // so that the system can add the location; older versions use FLAG_UPDATE_CURRENT.
			 if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				 gpsLocationListener = PendingIntent.getBroadcast(context,
	    		        0,
	    		        i,
	    		        PendingIntent.FLAG_MUTABLE);
			 } else{
				 gpsLocationListener = PendingIntent.getBroadcast(context,
		    		        0,
		    		        i,
		    		        PendingIntent.FLAG_UPDATE_CURRENT);
			 }
				
			 
			 i = new Intent(context, LocationChangedReceiver.class);
			 
			 if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
				 passiveLocationListener = PendingIntent.getBroadcast(context,
	    		        0,
	    		        i,
	    		        PendingIntent.FLAG_MUTABLE);
			 }
			 else{
				 passiveLocationListener = PendingIntent.getBroadcast(context,
	    		        0,
	    		        i,
	    		        PendingIntent.FLAG_UPDATE_CURRENT);
			 }
			 
			 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,ApplicationConstants.MAX_TIME, ApplicationConstants.MAX_DISTANCE, gpsLocationListener);
			 
			 locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,ApplicationConstants.MAX_TIME, ApplicationConstants.MAX_DISTANCE, passiveLocationListener);
		}
	}
	
	private boolean isLocationBroadcastRegistered()
	{
		Intent i = new Intent(context, LocationChangedReceiver.class);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE
				: PendingIntent.FLAG_NO_CREATE;
		return PendingIntent.getBroadcast(context, 0, i, flags) != null;
	}
	
	/**
	 * Gets the last known location.
	 *
	 * @return the last known location
	 */
	public Location getLastKnownLocation()
	{
		List<String> matchingProviders = locationManager.getAllProviders();
		
		// A lower getAccuracy() is a tighter radius, so the loop keeps the fix with the smallest
		// value among providers that have any last fix.
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = Long.MAX_VALUE;
		
		Location locationObj = null;
		for(String provider: matchingProviders)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if(location != null)
			{
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				
				if((time < Long.MAX_VALUE) && (accuracy < bestAccuracy))
				{
					bestAccuracy = accuracy;
					bestTime = time;
					
					locationObj = location;
				}
				else if((time > Long.MAX_VALUE) && (bestAccuracy == Float.MAX_VALUE) && (time < bestTime))
				{
					bestTime = time;
					
					locationObj = location;
				}
			}
		}
		
		// Fall back to the location saved in the shared preferences
		if( locationObj == null ){
			// Coordinates are stored as strings, so a non-numeric stored value makes
			// Double.valueOf throw NumberFormatException.
			SharedPreferences sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCE_FILE, Context.MODE_APPEND); 
	           
			double latitutde = Double.valueOf(sharedPreferences.getString(ApplicationConstants.LOCATION_PARAMETERS_LAT, "0") ); 
		    
			double longitutde = Double.valueOf(sharedPreferences.getString(ApplicationConstants.LOCATION_PARAMETERS_LON, "0") ); 
			
			String provider = sharedPreferences.getString(ApplicationConstants.LOCATION_PARAMETERS_PROVIDER, ""); 
			
			// A zero in either coordinate, or no stored provider, yields null. The rebuilt
			// Location carries no time and no accuracy.
			if( latitutde != 0 && longitutde != 0 && !"".equals(provider) ){
				
				locationObj = new Location(provider);
	        	
				locationObj.setLatitude(latitutde);
				
				locationObj.setLongitude(longitutde);
			}	
		}
		
		return locationObj;
			
	}
	
	/**
	 * Gets the location from each provider of the sequence.
	 */
	public void getLocation()
	{
		// Each call builds a new provider for every slot and replaces whatever an earlier call
		// cached there.
		for(int i=0; i<providersSequence.length; i++)
		{
			LocationProviders locationProvider = locationProviderFactory.getLocationProvider(providersSequence[i]);
			
			cachedLocationProviders[i] = locationProvider;
			
			locationProvider.setLocationTimeOut(locationTimeOut);
			
			locationProvider.setLocationListener(locationListener);
		}
	}
	
	/**
	 * Sets the location time out.
	 *
	 * @param time the new location time out
	 */
	public void setLocationTimeOut(long time)
	{
		locationTimeOut = time;
	}
	
	/**
	 * Removes the all location update listeners.
	 */
	public void removeAllLocationUpdateListeners()
	{
		// Requires getLocation() to have run first; until then every slot is null and this throws
		// NullPointerException.
		for(int i=0; i<providersSequence.length; i++)
		{
			cachedLocationProviders[i].removeLocationUpdateListener();
		}
	}
	
	/**
	 * Removes the location update listener.
	 *
	 * @param index the index
	 */
	public void removeLocationUpdateListener(int index)
	{
		// index follows providersSequence order and must be below its length.
		cachedLocationProviders[index].removeLocationUpdateListener();
	}
	
}
