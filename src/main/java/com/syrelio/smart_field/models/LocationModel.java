/*
 * Shares one location request among many callers through a lazily created singleton.
 * startFindingLocation queues the caller's listener and, only when no request is running, builds a
 * LocationFinder over providers 0 and 1 (only 0 in airplane mode) with a GPS last-known age limit.
 * The model is itself the finder's listener: serviceLocationUpdate clears the running flag and
 * listener list, forwards the fix or null to every queued listener, then stops the finder.
 * getInstance switches to the shorter timeout for some application type and subtype combinations.
 */
package com.syrelio.smart_field.models;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.General;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Shared location request model; a new instance is created after each completed request.
 */
public class LocationModel implements LocationAsServiceListener{
    private final static String TAG = "LocationModel";
    public final static String LOCATION_FOUND = "found";
    public final static String LOCATION_NOT_FOUND = "notFound";
    public static final String GETTING_LOCATION = "getting";
    private static final double GPS_LOCATION_ACCURACY = 500;
    private static final double NETWORK_LOCATION_ACCURACY = 500;
    /**
     * Times are in milliseconds: 60000 by default, 15000 for the shorter case, and last known
     * fixes may be up to 300000 ms old.
     */
    private static final long DEFAULT_LOCATION_TIME_OUT = 1 * 60 * 1000;
    private static final long RELIANCE_LOCATION_TIME_OUT = 15 * 1000;
    private static final long GPS_LAST_LOCATION_AGE = 5 * 60 * 1000;
    private static final long NETWORK_LAST_LOCATION_AGE = 2 * 60 * 1000;
    private static LocationModel locationModel;

    private LocationFinder locationFinder;
    private Vector<LocationAsServiceListener> locationAsServiceListeners;
    private Context mContext;

    private HashMap<Integer, Double> accuracyAcceptedAllProviders = new HashMap<Integer, Double>();
    /**
     * Static and never reset: once getInstance picks the shorter timeout, it stays for every later
     * model in the process.
     */
    private static long LOCATION_TIME_OUT = DEFAULT_LOCATION_TIME_OUT;
    /**
     * Static, so the running state survives the singleton being dropped between requests.
     */
    private static boolean isGettingLocation;

    private LocationModel(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the model on first use, or again after serviceLocationUpdate dropped the previous
     * one; the context from the creating call is kept. The timeout check runs on every call.
     */
    public static LocationModel getInstance(Context context){
        if(locationModel == null){
            locationModel = new LocationModel(context);
        }
        if(TeampPilotApplication.getApplicationType() == 1 &&
                ((TeampPilotApplication.getApplicationSubType() == 1) ||
                        (TeampPilotApplication.getApplicationSubType() == 2))){
            LOCATION_TIME_OUT = RELIANCE_LOCATION_TIME_OUT;
        }
        return locationModel;
    }

    public static boolean isGettingLocation(){
        return isGettingLocation;
    }

    /*
     * Registers the given listener and starts a location request unless one is already running.
     * All registered listeners are notified with the location found, or with null if none was found.
     */

    public void startFindingLocation(LocationAsServiceListener locationAsServiceListener) {
        // The list is recreated after each completed request, because serviceLocationUpdate sets
        // it to null.
        if (locationAsServiceListeners == null) {
            locationAsServiceListeners = new Vector<LocationAsServiceListener>();
        }
        if (locationAsServiceListener != null) {
            locationAsServiceListeners.add(locationAsServiceListener);
        }
        // A caller arriving while a request runs is only queued and receives the same result as
        // the first caller.
        if (!isGettingLocation) {
            AppLogging.getInstance().log(LocationModel.class, Level.INFO, "Actually starting location finding process.");
            Log.v(TAG, "Actually starting location finding process.");
            isGettingLocation = true;

            //Set all accuracyAccepted values
            if (accuracyAcceptedAllProviders != null) {
                // Key 0 gets the check-in radius threshold from the app preferences.
                accuracyAcceptedAllProviders.put(0, (double) AppPreferences.getCheckInLocationRadiusThreshold(mContext));
            }
            //Set age of last location for every provider that can be considered.
            HashMap<Integer, Long> lastKnownAges = new HashMap<Integer, Long>();
            lastKnownAges.put(0, GPS_LAST_LOCATION_AGE);

            LocationProviderFactory locationProviderFactory = new LocationProviderFactory(mContext);
            LocationProviders[] allLocationProviders = new LocationProviders[]{locationProviderFactory.getLocationProvider(0), locationProviderFactory.getLocationProvider(1)};

            // In airplane mode only provider 0 is offered to the finder.
            if (General.isAirplaneModeOn(mContext)) {
                allLocationProviders = new LocationProviders[]{locationProviderFactory.getLocationProvider(0)};
            }

            // The model is its own listener, and null is passed for the accuracy map, so
            // LocationFinder sets no location accuracy on its component.
            locationFinder = new LocationFinder(allLocationProviders, this, LOCATION_TIME_OUT, mContext, null, lastKnownAges, true);
            locationFinder.performLocationRequest();
        }
    }

    @Override
    public void serviceLocationUpdate(Location locationFound, String providerName, int responseStatus) {
        AppLogging.getInstance().log(LocationModel.class, Level.INFO, "Callback received for location - " + locationFound);
        // The running flag and listener list are cleared before any listener is called, so a
        // listener may start a new request from its callback, and that request is queued on a
        // fresh list.
        isGettingLocation = false;
        LocationFinder finishedFinder = locationFinder;
        Vector<LocationAsServiceListener> notifiedListeners = locationAsServiceListeners;
        locationAsServiceListeners = null;
        // A latitude or longitude of exactly 0.0 counts as no fix, so listeners then receive null
        // along with the provider name and status.
        if (locationFound == null || locationFound.getLatitude() == 0.0 || locationFound.getLongitude() == 0.0) {
            AppLogging.getInstance().log(LocationModel.class, Level.INFO, ">>>>>>>>>>>> Location not found adding network request parameters to database without location");

            if (notifiedListeners != null) {
                AppLogging.getInstance().log(LocationModel.class, Level.INFO, "LocationAsServiceListeners size - " + notifiedListeners.size());

                for (LocationAsServiceListener locationAsServiceListener : notifiedListeners) {
                    AppLogging.getInstance().log(LocationModel.class, Level.INFO, "LocationAsServiceListener - " + locationAsServiceListener);

                    if (locationAsServiceListener != null) {
                        locationAsServiceListener.serviceLocationUpdate(null, providerName, responseStatus);
                    }
                }
            }
        } else {
            AppLogging.getInstance().log(LocationModel.class, Level.INFO, ">>>>>>>>>>>> Location found for check in - " + locationFound);

            double latitude = locationFound.getLatitude();
            double longitudeDouble = locationFound.getLongitude();
            double accuracy = locationFound.getAccuracy();
            String providerFound = locationFound.getProvider();

            if (notifiedListeners != null) {
                AppLogging.getInstance().log(LocationModel.class, Level.INFO, "LocationAsServiceListeners size - " + notifiedListeners.size());

                for (LocationAsServiceListener locationAsServiceListener : notifiedListeners) {
                    AppLogging.getInstance().log(LocationModel.class, Level.INFO, "LocationAsServiceListener - " + locationAsServiceListener);

                    if (locationAsServiceListener != null) {
                        locationAsServiceListener.serviceLocationUpdate(locationFound, providerName, responseStatus);
                    }
                }
            }
        }
        // Stops the finished finder and drops its listeners; the singleton is dropped, so the next
        // request starts from a fresh model, unless a listener already started a new request.
        if (notifiedListeners != null) {
            // finishedFinder was captured before the callbacks ran, so a finder created by a
            // listener's new request is not stopped here.
            finishedFinder.removeCurrentCallBack();
            notifiedListeners.removeAllElements();
            if (locationAsServiceListeners == null) {
                locationModel = null;
            }
        }
    }
}
