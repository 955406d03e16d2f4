/*
 * Resolves one location by requesting a fix from two sources at once and reporting the more
 * accurate one; the sources are the device, through LocationComponent, and a remote finder,
 * through GEOLocationFinder. getLocation stores the request settings, resets the result map and
 * starts both requests. Each source's listener passes its result to locationReceived, which waits
 * until both sources have reported, even with null, before choosing. When only the device produced
 * a fix, that fix is also submitted to the server through SetLocationToMiddleWareStub.
 * removeCallbacks and removeTimeOutCallback reach only the device component created by the latest
 * getLocation call.
 */
package com.syrelio.application_location_manager.fused_location_components.components;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.utils.GEOLocationFinder;
import com.syrelio.application_location_manager.utils.SetLocationToMiddleWareStub;
import com.syrelio.application_location_manager.utils.SubmitLocationRequest;
import com.syrelio.logging.AppLogging;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.log4j.Level;

public class LocationComponentNew {

    /**
     * Keys of the locations map; each source owns one slot, so the map never holds more than two
     * entries.
     */
    private static final String LOCATION_SOURCE_DEVICE = "LOCATION_SOURCE_DEVICE";
    private static final String LOCATION_SOURCE_MIDDLE_WARE = "LOCATION_SOURCE_MIDDLE_WARE";
    private String destSubscriberIdentitiy;
    private String type;
    private String geoAppId;
    private String geoAppKey;
    private float desiredAccuracy;
    private long locationTimeOut;
    private LocationListener locationListener;
    private Context context;
    /**
     * Latest fix per source, where a null value means that source timed out; it is replaced by a
     * new map on each getLocation call.
     */
    private HashMap<String, Location> locations;

    /**
     * Connection events from the device component cause no action here; device results reach this
     * class only through inDeviceLocationListener.
     */
    private PlayServiceConnectionListener playServiceConnectionListener =
            new PlayServiceConnectionListener() {
                @Override
                public void onConnected(Bundle connectionHint) {

                }

                @Override
                public void onConnectionSuspended(int cause) {

                }

                @Override
                public void onConnectionFailed(ConnectionResult result) {

                }
            };

    private LocationComponentListener inDeviceLocationListener =
            new LocationComponentListener() {
                @Override
                public void onTimeOut() {
                    // A timeout is recorded as a null fix so the device slot is still filled and
                    // the two-source wait can finish.
                    locationReceived(null, LOCATION_SOURCE_DEVICE);

                }

                @Override
                public void lastLocation(Location lastLocation) {
                    locationReceived(lastLocation, LOCATION_SOURCE_DEVICE);
                }

                @Override
                public void onLocationChanged(Location location) {
                    locationReceived(location, LOCATION_SOURCE_DEVICE);
                }
            };


    /**
     * Receives fixes from GEOLocationFinder and files them under the middleware key; status and
     * provider events are ignored.
     */
    private LocationListener unifiedLocationApiListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            locationReceived(location, LOCATION_SOURCE_MIDDLE_WARE);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };


    /**
     * The context and credentials are kept for later use by both GEOLocationFinder and
     * SetLocationToMiddleWareStub.
     */
    public LocationComponentNew(Context context, String APPID, String APPKEY) {
        this.context=context;
        this.geoAppId=APPID;
        this.geoAppKey=APPKEY;
    }



    public void getLocation(float desiredAccuracy, long locationTimeOut, String destSubscriberIdentitiy, String type, LocationListener locationListener)
    {
        this.desiredAccuracy=desiredAccuracy;
        this.locationTimeOut=locationTimeOut;
        this.locationListener=locationListener;
        this.destSubscriberIdentitiy=destSubscriberIdentitiy;
        this.type=type;
        // A fresh map drops the results of any earlier request, so the pair count in
        // locationReceived starts from zero.
        locations=new HashMap<>();
        requestFromUnifiedLocationApi();
        requestFromDeviceSources();
    }

    private void requestFromDeviceSources() {
        // Replaces any earlier component, so the remove methods act only on the component of the
        // latest request.
        locationComponent = new LocationComponent(context);
        locationComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
        locationComponent.setLocationComponentListener(inDeviceLocationListener);
        locationComponent.setTimeOut(locationTimeOut);
        locationComponent.setLocationAccuracy(desiredAccuracy);
        // Asks for one fix, using the timeout and accuracy that getLocation has just stored.
        locationComponent.setSingleLocationFix(true);
        locationComponent.getLocation();
    }


    private void requestFromUnifiedLocationApi()
    {
        // Accuracy is passed as text, so 20.0f becomes "20.0".
        GEOLocationFinder geoLocationFinder=new GEOLocationFinder(context,geoAppId,geoAppKey,String.valueOf(desiredAccuracy),destSubscriberIdentitiy,type);
        geoLocationFinder.setLocationTimeOut(locationTimeOut);
        geoLocationFinder.setLocationListener(unifiedLocationApiListener);

    }


    // Waits for both sources, then reports the more accurate of the available fixes
    private void locationReceived(Location location, String source) {
        // put overwrites a source's earlier value, so a second report from the same source does
        // not complete the pair; once both keys exist, every further report repeats the selection
        // and notifies the listener again.
        locations.put(source,location);
        if(locations.size()==2)
        {
            Location locationInDevice = locations.get(LOCATION_SOURCE_DEVICE);
            Location serverLocation = locations.get(LOCATION_SOURCE_MIDDLE_WARE);
            Location finalLocation;

            if (locationInDevice != null && serverLocation != null) {
                // Accuracy is a radius in meters, so the smaller value wins: device 25 and server
                // 10 selects the server fix, and a tie keeps the device fix.
                if (locationInDevice.getAccuracy() > serverLocation.getAccuracy())
                    finalLocation = serverLocation;
                else
                    finalLocation = locationInDevice;
            } else if (locationInDevice != null) {
                finalLocation = locationInDevice;
                // Only in this branch is the device fix sent to the server.
                setLocationOnServer(locationInDevice);

            } else if (serverLocation != null) {
                finalLocation = serverLocation;
            } else
                finalLocation = null;

            // The caller receives null when both sources reported no fix.
            if (locationListener != null) {
                locationListener.onLocationChanged(finalLocation);
            }
        }
    }




    private void setLocationOnServer(Location location) {
        // Formats the fix time with a numeric zone offset such as +0000 appended after the
        // seconds.
        String time = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ").format(
                new Timestamp(location.getTime()));

        AppLogging.getInstance().log(LocationComponentNew.class, Level.INFO,time);


        // Accuracy is truncated to whole meters, so 12.8 becomes "12".
        SubmitLocationRequest submitLocationRequest = new SubmitLocationRequest(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), "",
                String.valueOf((int) location.getAccuracy()), time, null, destSubscriberIdentitiy, type);


        // The submission result goes to setLocationToMiddleWareListener, whose callbacks take no
        // action.
        SetLocationToMiddleWareStub setLocationToMiddleWareStub = new SetLocationToMiddleWareStub(context, geoAppId, geoAppKey, submitLocationRequest, setLocationToMiddleWareListener, "submit_location_metadata");
        setLocationToMiddleWareStub.initialize();


    }

    /**
     * Null until the first getLocation call, which is why the methods below check for null.
     */
    LocationComponent locationComponent=null;

    public void removeCallbacks()
    {
        if(locationComponent!=null){
            locationComponent.removeCallbacks();
        }
    }

    public void removeTimeOutCallback()
    {
        if(locationComponent!=null){
            locationComponent.removeTimeOutCallback();
        }
    }

    private NetworkProcessListener setLocationToMiddleWareListener = new NetworkProcessListener() {
        @Override
        public void onPreExecute(Object tag) {
        }

        @Override
        public void onPostExecute(CommunicationResult communicationResult, Object tag) {


        }

        @Override
        public void onCancelled(Object tag) {
        }
    };


}
