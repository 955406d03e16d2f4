package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Handler;
import android.os.PowerManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import java.util.HashMap;

/**
 * LocationFinder is the major base class which can be used by system classes for managing
 * the location within the application
 * LocationFinder is a class which can be used by any service\application to find the location of the device
 * The core functionality provided by LocationFinder is to use multiple features of the device in accurately getting the current geo location of the device.
 * The core design patterns used in the construction of this tool is the Factory and observer design pattern.<br>
 * Factory design pattern to define what are the different types of location providers that needs to be choosen and there underlying implementations.<br>
 * <b>GPS Location provider.</b> This provider is instantiated to use the GPS device and get the geo location from it on the device<br>
 * <b>Network location provider.</b> provides information based on the network cells and signal strength near by<br>
 * <b>Passive location provider</b> provides passive information regarding other geo location info requested by other apps<br>
 * <b>Cell ID location provider</b> provides information regarding the Cell Id of the network provider<br>
 * <b>Mock Location provider</b> provides mock information to the device.<br>
 * <p/>
 * The design pattern used in this case is <i>observer</i> mode where different observers will continuously listen to \ all the available listeners around them<br>
 * All the different types of location providers listen to the respective on device devices and return the information back to LocationFinder.<br>
 * LocationFinder, on receiving the location, will store them and repeat the fetch action after every configured delay.<br>
 * This wake up and listen periods are limited based on the delay set which can be defaulted or overridden on a per request basis.<br>
 */
public class LocationFinder {

    /**
     * handler to manage the multi threading
     */
    Handler scheduleHandler = new Handler();

    /**
     * power manager used to hold a wake lock while the service runs
     */
    private PowerManager powerManager;
    /**
     * The wake lock is created only in startService, so stopService must follow a startService
     * call.
     */
    private static final  String POWER_MANAGER_TAG = "POWER_MANAGER_TAG";
    private PowerManager.WakeLock wakeLock;

    private long delayForAnalysis;
    private long actualDelay;
    private Context context;
    private int[] providers;

    private LocationListener locationListener;
    /**
     * The locationAsServiceListener will provide the updated location information to the listening listener
     */
    LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String provider, int providerStatus) {
            // Keyed by provider name. A later report from the same provider overwrites the earlier
            // one, and a null report is stored as null.
            locationMap.put(provider, location);
        }
    };

    /**
     * Runnable which will will initiate the pulls to each of the enabled location
     * providers
     */
    Runnable acquiredLocationAnalysis = new Runnable() {
        @Override
        public void run() {
            Location bestLocation = null;
            Location temp = null;
            // Sentinels: no candidate yet, and an "infinitely bad" accuracy that any real fix
            // beats.
            Long newTime = Long.MAX_VALUE;
            Long oldTime = Long.MAX_VALUE;
            float accuracy = Float.MAX_VALUE;
            float oldAccuracy = Float.MAX_VALUE;

            for (LocationProviders locationProviders : cachedLocationProviders) {
                if (locationProviders == null) continue;
                temp = locationMap.get(locationProviders.getLocationProvider());
                if (temp != null) {
                    accuracy = temp.getAccuracy();
                    newTime = temp.getTime();

                    // Picks the smallest accuracy radius across providers. Ties keep the one
                    // earlier in cachedLocationProviders. For example, GPS at 12 m and network at
                    // 40 m give GPS.
                    if (newTime < Long.MAX_VALUE
                            && accuracy < oldAccuracy) {
                        bestLocation = temp;
                        oldTime = newTime;
                        oldAccuracy = accuracy;
                    } else {
                        if (newTime > Long.MAX_VALUE
                                && oldAccuracy == Float.MAX_VALUE
                                && newTime < oldTime) {
                            bestLocation = temp;
                            oldTime = newTime;
                        }
                    }
                }
            }
            // A time of 0 means the provider gave no timestamp, so the current device time is
            // used.
            if ((bestLocation != null) && bestLocation.getTime() == 0) {
                bestLocation.setTime(System.currentTimeMillis());
            }
            // Called every cycle, with null when no provider reported since the last cycle.
            locationListener.onLocationChanged(bestLocation);

            // Reposts itself, so it repeats every delayForAnalysis until stopService removes it.
            // Clearing the map means each cycle sees only fresh reports.
            scheduleHandler.postDelayed(this, delayForAnalysis);
            locationMap.clear();

        }
    };

    private LocationProviderFactory locationProviderFactory;
    private LocationProviders[] cachedLocationProviders;
    private HashMap<String, Location> locationMap;

    /**
     * Initializes the locationFinder which can be used in any system class\module for managing for the location
     *
     * @param delayInMs         delay in mill sec to lock between pulls
     * @param context           Context to access the system services
     * @param locationProviders the list of providers which can be used by the system to acquire the location
     * @param listener          listener which will be used
     */
    public LocationFinder(Context context, long delayInMs, int[] locationProviders, LocationListener listener) {
        this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.actualDelay = delayInMs;
        // 100 ms after the providers' own delay, so their reports posted at actualDelay are
        // normally in the map. For example, 30000 ms gives analysis every 30100 ms.
        this.delayForAnalysis = delayInMs + 100;
        this.context = context;
        this.providers = locationProviders;
        this.locationListener = listener;
        this.locationProviderFactory = new LocationProviderFactory(context);
        // An entry is null for any code the factory does not know.
        this.cachedLocationProviders = new LocationProviders[locationProviders.length];
        this.locationMap = new HashMap<String, Location>();
        //Initialize the different types of location providers which is to be enabled based on the parameters passed
        for (int i = 0; i < locationProviders.length; i++) {
            cachedLocationProviders[i] = locationProviderFactory.getLocationProvider(locationProviders[i]);
        }
        //initializes the analysis cycle for processing the locations presented by the listeners
        scheduleHandler.postDelayed(acquiredLocationAnalysis, delayForAnalysis);
    }

    /**
     * Starts the location provider fetches with the power service \ lock on
     */
    public void startService() {
        wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        wakeLock.acquire();
        scheduleHandler.removeCallbacks(acquiredLocationAnalysis);
        scheduleHandler.postDelayed(acquiredLocationAnalysis, delayForAnalysis);
        for (LocationProviders locationProviders : cachedLocationProviders) {
            if (locationProviders == null) continue;
            // -1.0 makes each provider report its first fix of any accuracy.
            locationProviders.accuracyAccepted = -1.0;
            locationProviders.setLocationServiceActions(locationAsServiceListener, actualDelay);
        }
    }

    /**
     * Stops this services and remove locks on it.
     */
    public void stopService() {
        wakeLock.release();
        for (LocationProviders locationProviders : cachedLocationProviders) {
            if (locationProviders == null) continue;
            locationProviders.removeLocationUpdateListener();
        }
        scheduleHandler.removeCallbacks(acquiredLocationAnalysis);
    }
}
