/*
 * Produces demo locations in place of real fixes, each picked at random from a JSON array stored
 * under "demo_locations" in the default SharedPreferences. The one-shot path and the service path
 * each post a single delivery TIME_OUT ms later on the Handler. Neither repeats, the service delay
 * is not used, and the timeout and removal methods do nothing.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MockLocationFinder extends LocationProviders {

    public static final String TAG = "MockLocationFinder";
    /**
     * Reported by getLocationProvider whatever provider the chosen demo entry carries.
     */
    private static final String MOCK_PROVIDER = "gps";
    public static final long TIME_OUT = 10 * 1000;
    private Context mContext;
    /**
     * Bound to the Looper of the constructing thread, so deliveries run on that thread.
     */
    Handler schedulerHandler = new Handler();
    private SharedPreferences sharedPreferences;

    private AppLogging appLogging = AppLogging.getInstance();

    public MockLocationFinder(Context appContext) {
        this.mContext = appContext;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public Location getLastKnownLocation() {
        return getRandomDemoLocation();
    }

    @Override
    public void setLocationListener(final LocationListener locationListener) {
        // Delivers once after 10000 ms; a null from getRandomDemoLocation is passed to the
        // listener unchecked.
        schedulerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationListener.onLocationChanged(getRandomDemoLocation());

            }
        }, TIME_OUT);

    }

    @Override
    public void setLocationTimeOut(long locationTimeOut) {

    }

    @Override
    public String getLocationProvider() {
        return MOCK_PROVIDER;
    }

    @Override
    public void removeLocationUpdateListener() {

    }

    @Override
    public void setLocationServiceActions(final LocationAsServiceListener locationAsServiceListener, long delay) {
        // Sends one location 10000 ms later and skips it when no demo location could be built; the
        // provider name is also converted to its numeric code by getProvider.
        schedulerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Location location = getRandomDemoLocation();
                if (location == null)
                    return;
                locationAsServiceListener.serviceLocationUpdate(location, location.getProvider(), getProvider(location.getProvider()));
            }
        }, TIME_OUT);
    }

    @Override
    public void removeLocationAsServiceListener() {

    }

    /**
     * Maps provider names to codes: gps 0, network 1, passive 2, cellid 3, anything else -1;
     * locations from getRandomDemoLocation only carry the first four names.
     */
    private int getProvider(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER))
            return 0;

        if (provider.equals(LocationManager.NETWORK_PROVIDER))
            return 1;

        if (provider.equals(LocationManager.PASSIVE_PROVIDER))
            return 2;

        if (provider.equals("cellid"))
            return 3;

        return -1;
    }

    /**
     * Entries look like {"provider":"GPS","lat":"12.9","lon":"77.5","accuracy":"20"}; the provider
     * is trimmed and matched case-insensitively, so this gives provider "gps" with accuracy 20.0.
     * Any exception is logged and whatever was built so far is returned: null for a missing
     * preference, an empty array (nextInt(0) throws) or an unknown provider, and a partly set
     * Location if a later field fails.
     */
    private Location getRandomDemoLocation() {
        Location location = null;
        try {
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString("demo_locations", ""));
            JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(new Random().nextInt(jsonArray.length()));
            if (jsonObject.getString("provider").trim().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                location = new Location(LocationManager.GPS_PROVIDER);
            } else if (jsonObject.getString("provider").trim().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                location = new Location(LocationManager.NETWORK_PROVIDER);
            } else if (jsonObject.getString("provider").trim().equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
                location = new Location(LocationManager.PASSIVE_PROVIDER);
            } else if (jsonObject.getString("provider").trim().equalsIgnoreCase("cellid")) {
                location = new Location("cellid");
            }

            location.setLatitude(Double.parseDouble(jsonObject.getString("lat")));
            location.setLongitude(Double.parseDouble(jsonObject.getString("lon")));
            // The time is the moment of the pick, not a stored value.
            location.setTime(Calendar.getInstance().getTime().getTime());
            location.setAccuracy(Float.parseFloat(jsonObject.getString("accuracy")));
        } catch (Exception ex) {
            appLogging.log(MockLocationFinder.class, ex);
        }
        return location;
    }
}
