/*
 * Attaches a one-shot location lookup to form filling. startFindingLocation creates a
 * LocationFinder over a GPS and a network provider. The shared listener keeps the first fix with
 * non-zero coordinates in mLocation and stops the lookup. addDataToFormInstance turns that fix, or
 * a recent last known location, into text for the form element named "loc", then stops the lookup.
 * All state is static, so a single lookup is shared across the app.
 */
package com.syrelio.mpilot_sf.Utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.model.LocationFinder;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.logic.FormController;

import java.util.HashMap;

import org.apache.log4j.Level;

public class ODKFormActionsUtility {

	private static final String TAG = "ODKFormActionUtility";

	public static void performFormSpecificAction(Context context, FormController formController, boolean isFormFinalized) {
		AppLogging.getInstance().log(ODKFormActionsUtility.class, Level.INFO, "Checking and starting form uploader service.");
		
		// Only a finalized form flags a submission and starts the uploader; otherwise nothing
		// happens beyond the log line.
		if (isFormFinalized) {
			MPilotApplication.setIsAnyFormSubmitted(context, true);
			General.startFormUploaderService(context);
		}
	}
	
	public static void addDataToFormInstance(Context context, FormController formController) {

		String locationDataToSetInLocationWidget = getLocationDataToSetInLocationWidget(context);
		
		AppLogging.getInstance().log(ODKFormActionsUtility.class, Level.INFO, "Location data to set in GeoPointWidget - " + locationDataToSetInLocationWidget);
		if(locationDataToSetInLocationWidget != null){
			Collect.getElementByNameAndSetData(context, formController, "loc" ,locationDataToSetInLocationWidget);
		}
		// Stops the lookup even when no location was set, so a lookup started for this form does
		// not keep running.
		stopLocationFinding(context);
	}
	
	/**
	 * 5 minutes is the oldest fix accepted for the form; the 90-second timeout is passed to
	 * LocationFinder.
	 */
	private static final long LOCATION_MAXIMUM_AGE = 300000L;
	private static final long LOCATION_TIME_OUT = 90000L;

	private static Context mContext;
	
	public static String getLocationDataToSetInLocationWidget(Context context) {
		Location location = mLocation;
		// A missing or over-5-minute-old fix falls back to the last known location, which must
		// itself be under 5 minutes old; otherwise the result is null.
		if (location == null || General.getTimeDifference(location.getTime(), System.currentTimeMillis()) > LOCATION_MAXIMUM_AGE) {
			location = LocationFinder.getLastKnownLocationByTime(context);
		}
		String result = null;
		if(location != null && General.getTimeDifference(location.getTime(), System.currentTimeMillis()) < LOCATION_MAXIMUM_AGE){
			// Produces text like "Latitude:12.5 Longitude:77.25 Accuracy:20.0 Time:<epoch millis>
			// Provider:gps".
			result =  "Latitude:"+location.getLatitude()+" Longitude:"+location.getLongitude()+" Accuracy:"+location.getAccuracy()+" Time:"+location.getTime()+" Provider:"+location.getProvider();
		}
		return result;
	}

	
	private static LocationFinder locationFinder;
	private static final double GPS_LOCATION_ACCURACY = 500;
	private static final double NETWORK_LOCATION_ACCURACY = 1000;
	private static Location mLocation = null;
	
	public static void startFindingLocation(Context context) {

		// provider type 0 is GPS, 1 is network
		LocationProviders[] locations = { new LocationProviderFactory(context).getLocationProvider(0),
				new LocationProviderFactory(context).getLocationProvider(1) };

		HashMap<Integer, Double> accuracyCriteria = new HashMap<Integer, Double>();
		// Keys are the provider ids 0 and 1 used for the providers above.
		accuracyCriteria.put(0, GPS_LOCATION_ACCURACY);
		accuracyCriteria.put(1, NETWORK_LOCATION_ACCURACY);

		mContext = context;
		// Clearing the stored fix keeps a fix from an earlier lookup from being used; the finder
		// is created only if none exists, so repeated calls do not stack lookups.
		mLocation = null;
		if(locationFinder == null){
			locationFinder = new LocationFinder(locations, locationAsServiceListener, LOCATION_TIME_OUT, context, accuracyCriteria);
			AppLogging.getInstance().log(ODKFormActionsUtility.class, Level.INFO, "Location finding started.");
		}
	}
	
	
	public static void stopLocationFinding(Context context){
		if(locationFinder != null){
			
			locationFinder.removeCurrentCallBack();
			// Nulling the finder lets the next startFindingLocation create a new one.
			locationFinder = null;
			AppLogging.getInstance().log(ODKFormActionsUtility.class, Level.INFO, "Location finding stopped.");
			Log.v(TAG, "Location finding stopped.");
		}
	}
	
	public static LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {

		@Override
		public void serviceLocationUpdate(Location location, String locationType, int providerId) {

			// A latitude or longitude of exactly zero is treated as no fix.
			if ((location == null) || (locationType == null) || (location.getLatitude() == 0) || (location.getLongitude() == 0)) {

				Log.i(TAG, "location is not found by all requesting  providers");
				AppLogging.getInstance().log(ODKFormActionsUtility.class, Level.INFO, "Location not found by all requested providers.");
			} else {			
				mLocation = location;
				// The first accepted fix ends the lookup, using the context saved by
				// startFindingLocation.
				stopLocationFinding(mContext);
				Log.v(TAG, "location found");
				AppLogging.getInstance().log(ODKFormActionsUtility.class, Level.INFO, "Location found by provider : " + location.getProvider());
			}
		}
	};
}
