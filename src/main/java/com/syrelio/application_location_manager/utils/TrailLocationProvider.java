/*
 * Replays a fixed, hard-coded trail of locations instead of reading a real location source. A
 * static block builds eight Location objects, each tagged with the GPS or network provider name,
 * and stores them with two null gaps in a shared ten-slot Vector. Each call to setLocationListener
 * schedules one delayed delivery on the Handler, and getLocationSequentially hands out the next
 * slot, wrapping back to the start. The position in the sequence is kept per instance, while the
 * trail itself is shared by every instance.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.Date;
import java.util.Vector;

public class TrailLocationProvider extends LocationProviders {
    Context context;
    private String provider;
    /**
     * Holds ten entries in replay order: location1, location2, null, location3 to location5, null,
     * location6 to location8. The nulls are delivered as they are, so a listener receives null on
     * the third and seventh delivery of each cycle.
     */
    private static Vector locationArray = new Vector();

    /**
     * Index of the next entry to hand out; it belongs to this instance, so two providers each
     * replay the trail from the start on their own.
     */
    private int locationArrayIndex = 0;
    public static final long TIME_OUT = 10 * 1000;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction needs a thread with a Looper, and the delayed callbacks run on that thread.
     */
    Handler schedulerHandler = new Handler();
    static{
        Location location1 = new Location(LocationManager.GPS_PROVIDER);
        location1.setLatitude(21.132727);
        location1.setLongitude(79.061637);
        location1.setAccuracy(10);
        // Timestamps are taken once, at class load, and spaced one second apart (now, now+1000, up
        // to now+7000 ms), so they do not move forward as the trail repeats.
        location1.setTime(new Date().getTime());

        Location location2 = new Location(LocationManager.NETWORK_PROVIDER);
        location2.setLatitude(21.144495);
        location2.setLongitude(79.061294);
        location2.setAccuracy(12);
        location2.setTime(new Date().getTime()+1000);

        Location location3 = new Location(LocationManager.GPS_PROVIDER);
        location3.setLatitude(21.146737);
        location3.setLongitude(79.063954);
        location3.setAccuracy(13);
        location3.setTime(new Date().getTime()+2000);

        Location location4 = new Location(LocationManager.NETWORK_PROVIDER);
        location4.setLatitude(21.146176);
        location4.setLongitude(79.068160);
        location4.setAccuracy(14);
        location4.setTime(new Date().getTime()+3000);

        Location location5 = new Location(LocationManager.GPS_PROVIDER);
        location5.setLatitude(21.145616);
        location5.setLongitude(79.073482);
        location5.setAccuracy(15);
        location5.setTime(new Date().getTime()+4000);

        Location location6 = new Location(LocationManager.NETWORK_PROVIDER);
        location6.setLatitude(21.141133);
        location6.setLongitude(79.073396);
        location6.setAccuracy(16);
        location6.setTime(new Date().getTime()+5000);

        Location location7 = new Location(LocationManager.GPS_PROVIDER);
        location7.setLatitude(21.138891);
        location7.setLongitude(79.071250);
        location7.setAccuracy(17);
        location7.setTime(new Date().getTime()+6000);

        Location location8 = new Location(LocationManager.GPS_PROVIDER);
        location8.setLatitude(21.135449);
        location8.setLongitude(79.068761);
        location8.setAccuracy(18);
        location8.setTime(new Date().getTime()+7000);


        locationArray.add(location1);locationArray.add(location2);locationArray.add(null);locationArray.add(location3);

        locationArray.add(location4);
        locationArray.add(location5);
        locationArray.add(null);
        locationArray.add(location6);
        locationArray.add(location7);
        locationArray.add(location8);



    }
    public TrailLocationProvider(Context context) {
        this.context = context;
        this.provider = "trail";
    }

    @Override
    public String getLocationProvider() {
        return null;
    }

    @Override
    public void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long timeTimeInteraval) {

    }

    @Override
    public void setLocationListener(final LocationListener locationListener){
        // Only one location is delivered per call, TIME_OUT (10 000 ms) later; a caller wanting a
        // stream must call this again after each delivery.
        schedulerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationListener.onLocationChanged(getLocationSequentially());
            }
        }, TIME_OUT);
    }

    private Location getLocationSequentially(){
        // Wrap-around: after index 9 returns location8 the index becomes 10, equal to the size, so
        // the next call resets it to 0 and returns location1.
        if(locationArrayIndex >= locationArray.size()){
            locationArrayIndex = 0;
        }
        Location location = (Location)locationArray.get(locationArrayIndex);
        locationArrayIndex = locationArrayIndex + 1;
        return location;
    }

    @Override
    public void removeLocationUpdateListener() {

    }

    @Override
    public void removeLocationAsServiceListener() {

    }

    @Override
    public Location getLastKnownLocation() {
        return null;
    }

    @Override
    public void setLocationTimeOut(long timeTimeInterval) {

    }
}
