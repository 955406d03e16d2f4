/*
 * Answers one geofence question for one request and one listener.
 * checkForGeoFenceFromCurrentLocation either tests the request's default location at once or
 * builds a LocationFinder whose callback, locationAsServiceListener, tests the location it
 * receives. Both paths end in checkForGeoFenceFromLocation, which gets the event code from
 * GeoFenceCore.isPointInsideGeoFence and passes it with the location to the listener. A null or
 * zero-coordinate location is reported as LOCATION_NOT_RECEIVED with a null location.
 */
package com.syrelio.geofence.geofence;

import android.content.Context;
import android.location.Location;
import android.provider.Settings;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.geofence.constants.Constants;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.geofence.model.LocationFinder;
import com.syrelio.logging.AppLogging;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;

public class GeoFence {

    private final static String TAG = "GeoFence";
    private Context mContext;
    private GeoFenceListener mGeoFenceListener;
    private GeoFenceRequest mGeoFenceRequest;
    private LocationFinder locationFinder;




    /**
     *
     * pass the arguments at the time of class object initialization
     * @param geoFenceRequest -> geofence object
     * @param geoFenceListener -> listener to receiver geofence events
     * @param context -> context of application
     */
    public GeoFence(GeoFenceRequest geoFenceRequest,GeoFenceListener geoFenceListener,Context context){
        this.mGeoFenceRequest = geoFenceRequest;
        this.mGeoFenceListener = geoFenceListener;
        this.mContext = context;
    }

    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceReceived(int result, Location lastLocation) {
            if(mGeoFenceListener!=null)
                mGeoFenceListener.onGeoFenceReceived(result,lastLocation);
        }
    };

    private LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String type, int accuracy) {
            // A coordinate of exactly 0 counts as no fix, so a point with latitude 0 or longitude
            // 0 is reported as not received instead of being tested.
            if(location!=null && location.getLatitude()!=0
                    && location.getLongitude()!=0){
                AppLogging.getInstance().log(GeoFence.class, Level.INFO,">>>>>>>>>>>> Location found in geofence - " + location);
                AppLogging.getInstance().log(GeoFence.class, Level.INFO,"Location Received - " +location.toString());
                checkForGeoFenceFromLocation(location);
            }else{
                AppLogging.getInstance().log(GeoFence.class, Level.INFO,"Location is null- ");
                // The listener is optional; each notification checks it for null, so a GeoFence
                // built without one runs without reporting.
                if(mGeoFenceListener!=null)
                    mGeoFenceListener.onGeoFenceReceived(Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED,null);
            }
        }
    };


    public void checkForGeoFenceFromCurrentLocation(){
        // Same zero rule as the callback: a default location with either coordinate equal to 0 is
        // ignored and a fresh location is requested instead.
        if(mGeoFenceRequest.getDefaultLocation()!=null && mGeoFenceRequest.getDefaultLocation().getLatitude()!=0
                && mGeoFenceRequest.getDefaultLocation().getLongitude()!=0){
            checkForGeoFenceFromLocation(mGeoFenceRequest.getDefaultLocation());
        }else{
            requestForLocation();
        }
    }

    private void requestForLocation() {
        LocationProviderFactory locationProviderFactory = new LocationProviderFactory(mContext);
        // Asks the factory for providers 0 and 1, each with a true flag; in airplane mode only
        // provider 0 is used, with a single flag, keeping the two arrays the same length.
        LocationProviders []locationProviders = new LocationProviders[]{locationProviderFactory.getLocationProvider(0),
                locationProviderFactory.getLocationProvider(1)};
        boolean providerList[]={true,true};
        if(isAirplaneModeOn(mContext)){
            locationProviders = new LocationProviders[]{locationProviderFactory.getLocationProvider(0)};
            providerList = new boolean[]{true};
        }

        // The finder is kept in a field and given locationAsServiceListener as its callback, with
        // PREFERRED_LOCATION_TIME (one minute) passed on as its time value.
        locationFinder = new LocationFinder(
                locationProviders
                , locationAsServiceListener
                , Constants.GeoFenceConstants.PREFERRED_LOCATION_TIME
                , mContext
                , providerList);
    }

    private void checkForGeoFenceFromLocation(Location location) {
            if(location == null){
                if(mGeoFenceListener!=null){
                    mGeoFenceListener.onGeoFenceReceived(Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED,null);
                }
                return;
            }
        // The decision rests on this single location, with no sampling or accuracy filter.
        int isInsideGeoFenceEvent = GeoFenceCore.isPointInsideGeoFence(mGeoFenceRequest.getGeoFencePoint(),location);
        if(mGeoFenceListener!=null){
            mGeoFenceListener.onGeoFenceReceived(isInsideGeoFenceEvent,location);
        }
    }

    private boolean isLocationPreferredByTime(Location location) {
        if(location==null){
            return false;
        }
        Date currentDate = Calendar.getInstance().getTime();
        long timeDiff = currentDate.getTime() - location.getTime();

        if(timeDiff < Constants.GeoFenceConstants.PREFERRED_LOCATION_TIME){
            return true;
        }else{
            return false;
        }
    }

    public static boolean isAirplaneModeOn(Context context) {

        // A missing setting falls back to 0, which reads as airplane mode off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }
}
