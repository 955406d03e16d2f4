/*
 * Gathers one fix from each configured location provider and hands the most accurate one to a
 * single listener. The constructor counts the non-null providers, gives each its minimum accepted
 * accuracy and registers this object as their callback with the shared time-out. Each callback is
 * recorded once per provider name in a round, and a fix at 0,0 is stored as null. When the number
 * of answers equals the provider count, the round is analysed, the listener is called and the
 * round state is reset. A static helper separately returns the newest last known fix across all
 * system providers.
 */
package com.syrelio.mpilot_sf.model;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocalizedLocation;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

public class LocationFinder implements LocationAsServiceListener {

    private long locationTimeOut = -1;
    /**
     * Time of the GPS fix received in the current round, or -1 when GPS has not answered; reset
     * after each analysis.
     */
    private long correctGpsTime = -1;
    private LocationProviders[] currentLocationProviders;
    private LocationAsServiceListener locationAsServiceListener;
    /**
     * Fix per provider name for the current round; a null value means the provider answered with
     * no usable fix. Cleared after each analysis.
     */
    private HashMap<String, Location> locationMap = new HashMap<String, Location>();
    /**
     * Answers counted in the current round; compared with actualLocationProvidersCount to decide
     * when the round ends.
     */
    private int respondedProvider;
    /**
     * Number of non-null entries in the providers array, fixed at construction.
     */
    private int actualLocationProvidersCount;
    private Context context;
    private static final String TEST_LOCATION_TAG = "TEST_LOCATION_TAG";
    /**
     * Provider names that already answered this round; created lazily and set to null when the
     * round ends.
     */
    private Vector<String> respondedProviderVector;


    /**
     * @param locationProviders       all the location providers to be used for location estimation.
     * @param locationAsServiceListener callback listener. Only one listener is used for all location providers.
     * @param time                    time out passed to each provider for getting a location.
     * @param context                 context
     * @param minimumAccuracyMap      minimum accuracy per provider constant.
     */
    public LocationFinder(LocationProviders[] locationProviders, final LocationAsServiceListener locationAsServiceListener,
                          long time, Context context, HashMap<Integer, Double> minimumAccuracyMap) {

        currentLocationProviders = locationProviders;
        this.locationTimeOut = time;
        this.locationAsServiceListener = locationAsServiceListener;
        this.context = context;


        // Accuracy stays -1 for a provider when no map is given or the map has no entry for that
        // provider's constant, so a map with a value for just one constant leaves every other
        // provider at -1.
        double tempMinAccuracyAccepted = -1;
        if (currentLocationProviders != null && currentLocationProviders.length > 0) {
            for (LocationProviders currentLocationProvider : currentLocationProviders) {
                if (currentLocationProvider != null) {
                    // Null array slots are skipped here and in the analysis, so they never count
                    // towards the number of answers awaited.
                    actualLocationProvidersCount++;

                    if (minimumAccuracyMap != null) {
                        int provider = LocationProviderFactory.getLocationProviderConstant(currentLocationProvider);
                        tempMinAccuracyAccepted = minimumAccuracyMap.containsKey(provider)?minimumAccuracyMap.get(provider).doubleValue():-1;

                    } else {
                        tempMinAccuracyAccepted = -1.0;
                    }


                    currentLocationProvider.accuracyAccepted = tempMinAccuracyAccepted;
                    // Registers this object, not the outer listener, as the provider's callback,
                    // so every answer goes through the round counting below.
                    currentLocationProvider.setLocationServiceActions(this, time);
                    AppLogging.getInstance().log(LocationFinder.class, Level.INFO, "LocationProvider - " + currentLocationProvider.getClass() + ", timeOut - " + time);
                }
            }
        }
    }


    @Override
    public void serviceLocationUpdate(Location location, String currentLocationProvider, int broadcastType) {

        // The lock makes the duplicate check, the counting and the analysis one step when
        // providers answer from different threads; the outer listener is also called while it is
        // held.
        synchronized (this) {
            //Check if providers have already responded
            if (respondedProviderVector == null) {
                respondedProviderVector = new Vector<>();
            }
            // A second answer from a name already seen in this round returns at once, so it
            // neither overwrites the stored fix nor advances the count.
            boolean isAlreadyInQueue = false;
            for (String currentProvider : respondedProviderVector) {
                if (currentProvider.equals(currentLocationProvider)) {
                    isAlreadyInQueue = true;
                    break;
                }
            }
            if (isAlreadyInQueue) {
                return;
            }

            respondedProviderVector.add(currentLocationProvider);

            // The text is taken before the 0,0 check, so the log still shows a fix that is then
            // discarded.
            String tempLocation = null;
            if (location != null) {
                tempLocation = location.toString();
            }

            if (location != null) {
                if (currentLocationProvider.equals(LocationManager.GPS_PROVIDER)) {
                    // The GPS time is kept even when the fix is then discarded as 0,0, and it is
                    // cleared when the round ends.
                    correctGpsTime = location.getTime();
                }
                // A fix at 0,0 is treated as no location
                if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                    location = null;
                }
            }
            respondedProvider++;

            // The fix is found again in the analysis only if this name equals the
            // getLocationProvider() value of one of the providers.
            locationMap.put(currentLocationProvider, location);

            AppLogging.getInstance().log(LocationFinder.class, Level.INFO, "Responded provider count - " + respondedProvider);
            AppLogging.getInstance().log(LocationFinder.class, Level.INFO, "Location Provider - " + currentLocationProvider + "Location - " + tempLocation);

            // Example: with GPS and network providers, the first answer sets the count to 1 and
            // waits; the second sets it to 2, which triggers the analysis. Resetting the count and
            // the vector afterwards lets the next round start from zero.
            if (respondedProvider == actualLocationProvidersCount) {
                acquireLocationAnalysis();
                respondedProvider = 0;
                respondedProviderVector=null;
            }
        }
    }


    /**
     * Picks the fix with the smallest getAccuracy() value among this round's non-null entries, in
     * provider array order; the strict comparison means an equal accuracy keeps the earlier
     * provider. Example: GPS at 12 and network at 40 yields the GPS fix; GPS at 0,0 and network at
     * 40 yields the network fix.
     */
    @SuppressWarnings("DeadBranch")
    private void acquireLocationAnalysis() {
        Log.v(TEST_LOCATION_TAG, "acquiredLocationAnalysis ");

        Location bestLocationWithAccuracy = null;
        String bestProviderWithAccuracy = null;

        long bestTime = Long.MAX_VALUE;
        float bestAccuracy = Float.MAX_VALUE;

        for (LocationProviders currentLocationProvider : currentLocationProviders) {
            if (currentLocationProvider != null) {
                Location currentLocation = locationMap.get(currentLocationProvider.getLocationProvider());
                if (currentLocation != null) {

                    float accuracyR = currentLocation.getAccuracy();
                    long timeR = currentLocation.getTime();

                    if (timeR < Long.MAX_VALUE && accuracyR < bestAccuracy) {
                        bestAccuracy = accuracyR;
                        bestLocationWithAccuracy = currentLocation;
                        bestProviderWithAccuracy = currentLocationProvider.getLocationProvider();
                        bestTime = timeR;
                    } else if (timeR > Long.MAX_VALUE
                            && bestAccuracy == Float.MAX_VALUE
                            && timeR < bestTime) {
                        bestTime = timeR;
                        bestLocationWithAccuracy = currentLocation;
                        bestProviderWithAccuracy = currentLocationProvider.getLocationProvider();
                    }
                }
            }
        }

        Location resultLocation = bestLocationWithAccuracy;
        String resultProviderName = bestProviderWithAccuracy;

        // A fix without a time gets the current time; for a non-GPS fix this is then replaced
        // below when GPS answered in the round.
        if (resultLocation != null && resultLocation.getTime() == 0) {
            resultLocation.setTime(System.currentTimeMillis());
        }

        // Non-GPS results take the time reported by GPS, if any
        if (resultLocation != null) {
            // The check uses the fix's own provider string, not the name it was stored under.
            if (!resultLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                if (correctGpsTime != -1) {
                    resultLocation.setTime(correctGpsTime);
                }
            }
        }

        if (resultLocation != null) {

            LocalizedLocation localizedLocation = new LocalizedLocation(resultLocation.getProvider());
            localizedLocation.set(resultLocation);
            localizedLocation.setTime(new Date().getTime());
        }


        // A null result is still delivered, with a null provider name, when no provider gave a
        // usable fix; -1 is passed as the broadcast type.
        if (locationAsServiceListener != null) {

            if (resultLocation != null) {
                AppLogging.getInstance().log(LocationFinder.class, Level.INFO, "Best Result - " + resultLocation.toString());
            }
            AppLogging.getInstance().log(LocationFinder.class, Level.INFO, "Best Result Provider - " + resultProviderName);
            locationAsServiceListener.serviceLocationUpdate(resultLocation, resultProviderName, -1);
        }

        // Clearing here, together with the reset in serviceLocationUpdate, keeps one round's fixes
        // and GPS time out of the next.
        locationMap.clear();
        correctGpsTime = -1;
    }


    public void removeCurrentCallBack() {

        if (currentLocationProviders != null && currentLocationProviders.length > 0) {
            for (LocationProviders currentLocationProvider : currentLocationProviders) {
                if (currentLocationProvider != null) {
                    currentLocationProvider.removeLocationAsServiceListener();
                }
            }
        }
    }

    /**
     * Asks the system LocationManager for every provider's last known fix and returns the one with
     * the largest time, or null if none has one; on equal times the first provider listed wins.
     */
    public static Location getLastKnownLocationByTime(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location location = null;

        List<String> locationProviders = locationManager.getAllProviders();

        if (locationProviders != null) {
            long bestTime = Long.MIN_VALUE;
            for (String provider : locationProviders) {
                Location tempLocation = locationManager.getLastKnownLocation(provider);
                if (tempLocation != null) {
                    long time = tempLocation.getTime();
                    if (time > bestTime) {
                        location = tempLocation;
                        bestTime = time;
                    }
                }

            }
        }

        return location;
    }


}
