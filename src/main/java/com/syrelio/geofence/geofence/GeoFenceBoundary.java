/*
 * Decides whether the device is inside one or more geofences by averaging several location samples
 * in one shared instance. startCheckingGeoFence queues a listener and a request into two Vectors
 * paired by index, and only one sampling run is active at a time. A run posts a 90-second timeout,
 * starts a LocationFinder for provider 0 plus a repeatable network request, and the shared
 * callback keeps fixes more accurate than the first request's radius. After four kept fixes each
 * listener with a matching request gets an event from its averaged outside value; on timeout each
 * gets LOCATION_NOT_RECEIVED. Either ending unregisters the providers and clears all queued state.
 */
package com.syrelio.geofence.geofence;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.geofence.constants.Constants;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.geofence.model.LocationFinder;
import com.syrelio.geofence.utils.GeoUtil;
import com.syrelio.logging.AppLogging;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

public class GeoFenceBoundary {

    private final static String TAG = "GeoFenceBoundary";
    private Context mContext;
    private Vector<GeoFenceListener> mGeoFenceListeners;
    private Vector<GeoFenceRequest> mGeoFenceRequests;
    /**
     * The one shared instance keeps the Context from the first getInstance call; later calls
     * ignore their argument.
     */
    private static GeoFenceBoundary mGeoFenceBoundary;
    private LocationProviders []locationProviders;
    /**
     * Incremented by requestForLocation and reset to 0 when a run completes or times out.
     */
    private int locationRequestCount = 0;
    private boolean isCalculatingBoundaryCondition = false;
    /**
     * Accepted samples of the current run; created in startCheckingGeoFence, which must run before
     * any location callback because the callback adds to it without a null check.
     */
    private Vector<Location> mLocationSamples;
    private LocationFinder locationFinderNetwork;
    private LocationProviders []networkLocationProvider;
    /**
     * Network requests made in this run, capped at MAX_NETWORK_LOCATION_REQUEST_SAMPLING_COUNT and
     * reset in unRegisterLocationRequests.
     */
    private int networkLocationRequestCount=0;
    private LocationFinder locationFinder;
    private Handler schedulerHandler = new Handler();




    /**
     * Posted by requestForLocation to fire after 90 seconds unless unRegisterLocationRequests
     * removes it first; it ends the run without a decision, sends LOCATION_NOT_RECEIVED with a
     * null location to every waiting listener, and resets the queues so the next
     * startCheckingGeoFence begins a new run.
     */
    private Runnable mStopLocationFindingService = new Runnable() {
        @Override
        public void run() {
            unRegisterLocationRequests();
            if (mGeoFenceListeners != null) {
                for (GeoFenceListener listener : mGeoFenceListeners
                        ) {
                    listener.onGeoFenceReceived(Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED,null);
                }
            }

            locationRequestCount =0;
            isCalculatingBoundaryCondition = false;
            if (mGeoFenceRequests != null) {
                mGeoFenceRequests.clear();
            }
            if (mGeoFenceListeners != null) {
                mGeoFenceListeners.clear();
            }
            if (mLocationSamples != null) {
                mLocationSamples.clear();
            }
        }
    };


    /**
     * private constructor no allow outside to create more than one instance*
     * @param context
     */
    private GeoFenceBoundary(Context context){
        this.mContext = context;
    }

    /**
     * singleton pattern to have only one instance for all geofence class at time*
     * @param context
     * @return the shared instance
     */
    public static GeoFenceBoundary getInstance(Context context){
        if(mGeoFenceBoundary==null){
            mGeoFenceBoundary = new GeoFenceBoundary(context);
        }
        return mGeoFenceBoundary;
    }

    /**
     * add geofence listener one -by one
     * @param geoFenceListener
     */
    public void addGeoFenceListener(GeoFenceListener geoFenceListener){
        if(geoFenceListener==null){
            return;
        }
        if(mGeoFenceListeners==null){
            mGeoFenceListeners = new Vector<>();
        }
        mGeoFenceListeners.add(geoFenceListener);
    }

    /**
     * add geofence queue one -by one
     * @param geoFenceRequest
     */
    public void addGeoFenceRequest(GeoFenceRequest geoFenceRequest){
        if(geoFenceRequest==null){
            return;
        }
        if(mGeoFenceRequests==null){
            mGeoFenceRequests = new Vector<>();
        }
        mGeoFenceRequests.add(geoFenceRequest);
    }

    /**
     * Queues the listener and request and starts sampling locations if not already running.
     * @param geoFenceListener
     * @param geoFenceRequest
     */
    public void startCheckingGeoFence(GeoFenceListener geoFenceListener, GeoFenceRequest geoFenceRequest){
        addGeoFenceListener(geoFenceListener);
        addGeoFenceRequest(geoFenceRequest);
        if(mLocationSamples==null){
            mLocationSamples = new Vector<>();
        }
        // If a run is already going, the new pair is only queued and will be answered from that
        // run's samples, without new location requests.
        if(!isCalculatingBoundaryCondition){
            isCalculatingBoundaryCondition = true;
            if(locationRequestCount < Constants.GeoFenceConstants.MAX_GEOFENCE_SAMPLING_COUNT)
                requestForLocation();
        }
    }

    private int checkForGeoFenceOnLocationSamples(){
        // Called first so the pending timeout cannot fire after this decision and send a second,
        // LOCATION_NOT_RECEIVED, result; it also stops the providers.
        unRegisterLocationRequests();
        Location location;
        double avgAreaPercent;
        int event = Constants.GeoFenceEvents.OUTSIDE_GEOFENCE;
        // Listener i is answered using request i; the loop stops at the shorter Vector, so an
        // entry with no partner gets no callback and is then cleared.
        for (int i=0 ; mGeoFenceRequests!=null && mGeoFenceListeners!=null && i<mGeoFenceRequests.size() && i<mGeoFenceListeners.size() ; i++){
            GeoFenceListener listener = mGeoFenceListeners.elementAt(i);
            GeoFenceRequest geoFenceRequest = mGeoFenceRequests.elementAt(i);
            // Every request is scored against the same shared samples; only its own geofence point
            // differs.
            avgAreaPercent = getAverageAreaOutsideBoundaryPercentage(geoFenceRequest.getGeoFencePoint()
                    ,mLocationSamples);
            // A negative or NaN average fails this test and yields LOCATION_NOT_RECEIVED; -1 comes
            // from a null geofence point or sample Vector.
            if(avgAreaPercent>=0) {
                event = checkGeoFenceFromAveragePercentArea(avgAreaPercent);
            }else{
                event = Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED;
            }
            // Each listener receives the first accepted sample as the representative location, or
            // null if none was kept.
            if(mLocationSamples.size()>0)
                location = mLocationSamples.elementAt(0);
            else
                location = null;
            listener.onGeoFenceReceived(event,location);
        }
        // Reset only after all listeners are notified, so the next startCheckingGeoFence starts a
        // fresh run instead of just queuing.
        locationRequestCount =0;
        isCalculatingBoundaryCondition = false;
        if(mGeoFenceRequests!=null){
            mGeoFenceRequests.clear();
        }
        if(mGeoFenceListeners!=null){
            mGeoFenceListeners.clear();
        }
        if(mLocationSamples!=null){
            mLocationSamples.clear();
        }
        return -1;
    }



    private void unRegisterLocationRequests() {
        // Removing the timeout here keeps mStopLocationFindingService from firing after a run has
        // already finished.
        if(schedulerHandler!=null && mStopLocationFindingService!=null){
            schedulerHandler.removeCallbacks(mStopLocationFindingService);
        }

        if (locationProviders != null) {
            for (LocationProviders provider : locationProviders
                    ) {
                provider.removeLocationUpdateListener();
            }
        }

        networkLocationRequestCount = 0;
        if (networkLocationProvider != null) {
            for (LocationProviders provider : networkLocationProvider
                    ) {
                provider.removeLocationUpdateListener();
            }

            // Setting this to null also stops the callback from re-requesting network fixes, since
            // it does so only while this array is non-null.
            networkLocationProvider = null;
        }
    }

    private LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String type, int accuracy) {
            if(location!=null && location.getLatitude()!=0
                    && location.getLongitude()!=0){
                AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO,">>>>>>>>>>>> Location found in geofence Boundary - " + location);
                AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO,"Location Received - " +location.toString());
                // Only fixes strictly more accurate than the cutoff are kept; rejected fixes are
                // dropped, so the decision waits for four good ones or the timeout.
                if (checkForLocationFeasibleWithAccuracy(location) != null) {
                    mLocationSamples.add(location);
                }
                // With four kept samples the decision is made at once, and the return skips the
                // network re-request below.
                if (mLocationSamples.size() >= Constants.GeoFenceConstants.MAX_GEOFENCE_SAMPLING_COUNT) {
                    checkForGeoFenceOnLocationSamples();
                    return;
                }
            }else{
                AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO,"Location is null");
            }

            // Each network fix, kept or not, triggers another network request until the cap is
            // reached; fixes from other providers do not.
            if (location != null && location.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                if (networkLocationProvider != null) {
                    registerNetworkProviderForLocation();
                }
            }

        }
    };


    private void requestForLocation() {

        // The timeout is posted before anything else, so a run ends within 90 seconds even if no
        // provider answers.
        schedulerHandler.postDelayed(mStopLocationFindingService
                , Constants.GeoFenceConstants.REQUEST_FOR_LOCATION_TIMEOUT_IN_BOUNDARY_CONDITION);
        AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO,"Requesting for Location Received");
        locationRequestCount++;
        LocationProviderFactory locationProviderFactory = new LocationProviderFactory(mContext);
        // Only provider 0 goes to this finder; the network provider is requested separately
        // through registerNetworkProviderForLocation so that request can be repeated.
        locationProviders = new LocationProviders[]{locationProviderFactory.getLocationProvider(0)};
        boolean providerList[]={false};
        if(isAirplaneModeOn(mContext)){
            locationProviders = new LocationProviders[]{locationProviderFactory.getLocationProvider(0)};
            providerList = new boolean[]{false};
        }

        locationFinder = new LocationFinder(
                locationProviders
                , locationAsServiceListener
                , Constants.GeoFenceConstants.PREFERRED_LOCATION_TIME
                , mContext
                , providerList);

        registerNetworkProviderForLocation();
    }

    /**
     * Sums GeoUtil.getAreaOutsideFence over the samples, using the geofence point's accuracy as
     * the fence radius, and divides by the sample count. Example: per-sample values 0.2, 0.4, 0.6
     * and 0.8 give 2.0 / 4 = 0.5. An empty Vector gives 0.0 / 0, which is NaN in Java.
     */
    private double getAverageAreaOutsideBoundaryPercentage(Location geoFencePoint, Vector<Location> locationSamples) {
        if (geoFencePoint == null || locationSamples == null) {
            return -1;
        }
        double percentSum = 0,val;

        double geoFenceRadius = geoFencePoint.getAccuracy();
        double geoFenceLat = geoFencePoint.getLatitude();
        double geoFenceLong = geoFencePoint.getLongitude();
        for (Location location : locationSamples) {

            val = GeoUtil.getAreaOutsideFence(geoFenceLat, geoFenceLong, geoFenceRadius
                    , location.getLatitude(), location.getLongitude(), location.getAccuracy());
            AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO, "outside percentage - " + val);
            percentSum += val;

        }
        double avg = percentSum / locationSamples.size();
        AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO, "outside Average percentage - " + avg);
        return avg;
    }

    public static boolean isAirplaneModeOn(Context context) {

        // A missing setting falls back to 0, which reads as airplane mode off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    private boolean isLocationPreferredByTime(Location location) {
        if (location == null) {
            return false;
        }
        Date currentDate = Calendar.getInstance().getTime();
        long timeDiff = currentDate.getTime() - location.getTime();

        if (timeDiff < com.syrelio.geofence.constants.Constants.GeoFenceConstants.PREFERRED_LOCATION_TIME) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Requests a location from the network provider, at most
     * MAX_NETWORK_LOCATION_REQUEST_SAMPLING_COUNT times; skipped in airplane mode.
     */
    private void registerNetworkProviderForLocation() {
        AppLogging.getInstance().log(GeoFenceBoundary.class, Level.INFO,"Requesting for network Location Received");
        // The cap is checked and the count raised before the airplane-mode test, so in airplane
        // mode each call still uses up one of the four attempts without requesting anything.
        if (networkLocationRequestCount >= Constants.GeoFenceConstants.MAX_NETWORK_LOCATION_REQUEST_SAMPLING_COUNT) {
            return;
        }
        networkLocationRequestCount++;
        LocationProviderFactory locationProviderFactory = new LocationProviderFactory(mContext);
        // Created once per run and reused for the repeated requests; unRegisterLocationRequests
        // sets it back to null when the run ends.
        if(networkLocationProvider == null) {
            networkLocationProvider = new LocationProviders[]{locationProviderFactory.getLocationProvider(1)};
        }
        boolean providerList[]={true};

        if(isAirplaneModeOn(mContext)) {
            return;
        }

        locationFinderNetwork = new LocationFinder(
                networkLocationProvider
                , locationAsServiceListener
                , Constants.GeoFenceConstants.PREFERRED_LOCATION_TIME
                , mContext
                , providerList);
    }

    /**
     * The cutoff is the accuracy of the first queued request's geofence point, or 500 when there
     * is none. The test is strict, so with a cutoff of 200 a fix of accuracy 150 is kept while 200
     * or 250 is dropped. A null location returns null.
     */
    private Location checkForLocationFeasibleWithAccuracy(Location location) {
        double accuracy = Constants.GeoFenceConstants.GEOFENCE_DEFAULT_CERTAINTY_CIRCLE;
        if (mGeoFenceRequests != null && mGeoFenceRequests.size() > 0
                && mGeoFenceRequests.get(0).getGeoFencePoint() != null) {
            accuracy = mGeoFenceRequests.get(0).getGeoFencePoint().getAccuracy();
        }
        if (location != null && location.getAccuracy() < accuracy) {
            return location;
        }
        return null;
    }

    /**
     * Maps the averaged value to an event: for example 0.8 is above 0.75 and gives
     * OUTSIDE_GEOFENCE, while 0.25 or 0.1 gives INSIDE_GEOFENCE.
     */
    private int checkGeoFenceFromAveragePercentArea(double areaPercent) {
        if (areaPercent > Constants.GeoFenceConstants.OUTSIDE_BOUNDARY_AREA_PERCENT) {
            return Constants.GeoFenceEvents.OUTSIDE_GEOFENCE;
        } else if (areaPercent <= Constants.GeoFenceConstants.INSIDE_BOUNDARY_AREA_PERCENT) {
            return Constants.GeoFenceEvents.INSIDE_GEOFENCE;
        } else {
            return Constants.GeoFenceEvents.OUTSIDE_GEOFENCE;
        }

    }
}
