/*
 * Gathers one location fix from each of several location providers and hands a single result to a
 * listener. The constructor registers this object with every non-null provider, so it must run
 * before any update can arrive. Each provider's first callback is recorded and that provider is
 * detached. With analysis off, the first usable fix is forwarded at once. With analysis on, fixes
 * are stored until every provider has answered, and then the best one is chosen and forwarded. The
 * response counter, the responder list and the fix map are shared round state, changed only inside
 * the synchronized callback.
 */
package com.syrelio.smart_field.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Finds current location.
 * Gets the location updates from all providers.
 * Finds the most accurate location.
 * Calls back the listener with the location.
 * Useful when needing the current location.
 */
public class OldLocationFinder implements LocationAsServiceListener
{
    public static final String INTENT_EXTRA_LOCATION = "INTENT_EXTRA_LOCATION";

    /**
     * tag used to show log message to LogCat
     */
    private static final String TEST_LOCATION_TAG = "TEST_LOCATION_TAG";


    /**
     * Global Object for {@link AppLogging}.
     */
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * locationListener
     */
    private LocationAsServiceListener locationAsServiceListener;
    /**
     * Used for timeout
     */
    private long locationTimeOut = -1;

    private long requestTime ;

    /**
     * Number of providers counted in the current round. A round ends when it equals
     * actualLocationProvidersCount, and it is then reset to 0.
     */
    private int respondedProvider = 0;

    /**
     * Names of the providers already heard from in this round. It is null between rounds and
     * created on the first callback.
     */
    private Vector<String> respondedProviderVector = null;

    /**
     * When false, the first non-null, non-zero fix is forwarded at once. When true, a best fix is
     * chosen after all providers respond.
     */
    private boolean analyseLocations;

    private long correctGpsTime = -1;

    private Context context;

    /**
     * Keyed by the provider name passed to the callback, and may hold null values.
     * acquireLocationAnalysis reads it by lp.getLocationProvider(), so the two names must match
     * for a fix to be considered.
     */
    private HashMap<String, Location> locationMap = new HashMap<String, Location>();

    private HashMap<Integer, Long> lastKnownLocationAge;

    private HashMap<Integer, Double> accuracyAccepted;

    private LocationComponent locationComponent;

    /**
     * Variable to hold the currently available
     * location providers in the device.
     */
    private LocationProviders[] currentLocationProviders;

    /**
     * Counts only non-null entries of the providers array, so null slots do not block the end of a
     * round.
     */
    private int actualLocationProvidersCount;

    /**
     * Location Finder Constructor
     * provide all params needed to make the Location Update
     *
     * @param currentProviders
     * @param locationAsServiceListener
     * @param timeOut
     */
    public OldLocationFinder(LocationProviders[] currentProviders, LocationAsServiceListener locationAsServiceListener
            ,long timeOut, Context context, HashMap<Integer,Double> accuracyAcceptedHashMap
            , HashMap<Integer, Long> lastKnownLocationAgeMap, boolean analyseLocations)
    {
        this.currentLocationProviders = currentProviders;
        this.locationTimeOut = timeOut;
        this.locationAsServiceListener = locationAsServiceListener;
        this.analyseLocations = analyseLocations;
        this.context = context;

        // For each provider, the accuracy and age thresholds are looked up by its provider
        // constant. Each defaults to -1 when its map is null or lacks that key. For example, an
        // accuracy map of {k: 50.0} gives 50.0 to the provider whose constant is k and -1 to the
        // others.
        if (currentProviders != null && currentProviders.length > 0)
            for (LocationProviders lp : currentProviders)
            {
                if (lp != null)
                {
                    actualLocationProvidersCount++;
                    long lastKnownLocationAgeInMinutes = -1l;
                    lp.defaultTimeoutRequired = false;
                    double accuracyAcceptedDouble = -1d;

                    if (accuracyAcceptedHashMap != null)
                    {
                        int locationProviderConst = LocationProviderFactory.getLocationProviderConstant(lp);
                        if(accuracyAcceptedHashMap.containsKey(locationProviderConst))
                        {
                            accuracyAcceptedDouble = accuracyAcceptedHashMap.get(locationProviderConst);
                        }
                    }

                    if (lastKnownLocationAgeMap != null)
                    {
                        int locationProviderConst = LocationProviderFactory.getLocationProviderConstant(lp);
                        if (lastKnownLocationAgeMap.containsKey(locationProviderConst))
                        {
                            lastKnownLocationAgeInMinutes = lastKnownLocationAgeMap.get(locationProviderConst);
                        }
                    }

                    lp.accuracyAccepted = accuracyAcceptedDouble;
                    lp.lastKnownLocationAge = lastKnownLocationAgeInMinutes;
                    // Registration comes last, so the thresholds are already set on the provider
                    // when it is given this finder and the timeout.
                    lp.setLocationServiceActions(this, this.locationTimeOut);
                }
            }
    }

    @Override
    public void serviceLocationUpdate(Location locationParam, String providerName, int locationProviderConst)
    {
        // Providers may call back concurrently. Locking keeps the counter, the name list and the
        // map consistent with each other.
        synchronized (this)
        {
            if(respondedProviderVector == null)
                respondedProviderVector = new Vector<String>();

            // ignore repeated updates from a provider that already responded
            for(String provider : respondedProviderVector)
            {
                if(provider.equals(providerName))
                    return;
            }

            // Detaching the provider by its constant right after recording its name stops it from
            // feeding this finder again in the same round.
            respondedProviderVector.add(providerName);

            removeCallback(locationProviderConst);

            Location location = locationParam;

            String locationString = null;
            if(location != null)
                locationString = location.toString();

            // a 0,0 fix is treated as no location
            if(location != null && (location.getLatitude() == 0d) && (location.getLongitude() == 0d))
                location = null;

            AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO, "location found by provider - " + providerName + " - " + locationString);
            AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO, "Is location analysis required - " + analyseLocations);
            AppLogging.getInstance().log(OldLocationFinder.class, Level.INFO, "Location Listener - " + locationAsServiceListener);

            // Without analysis, the first usable fix goes straight to the listener and the round
            // state is reset. This response is then neither counted nor stored.
            if (!analyseLocations && location != null)
            {
                if (locationAsServiceListener != null)
                    locationAsServiceListener.serviceLocationUpdate(location,providerName,-1);
                respondedProvider = 0;
                respondedProviderVector = null;
                locationMap.clear();
                return;
            }

            respondedProvider++;
            Log.v(TEST_LOCATION_TAG, "responded provider count -  " + respondedProvider);

            Log.v(TEST_LOCATION_TAG, "location found by provider - " + providerName + " - " + locationString);
            // A null value is stored too, so a provider that found nothing still counts toward
            // completion without being picked.
            locationMap.put(providerName,location);
            Log.v(TEST_LOCATION_TAG, "locationAsServiceListener");
            // For example, with three non-null providers, the third distinct name raises the count
            // to 3 and triggers the analysis. acquireLocationAnalysis clears the map itself, so
            // only the counter and the list are reset here.
            if (respondedProvider == actualLocationProvidersCount)
            {
                acquireLocationAnalysis();
                respondedProvider = 0;
                respondedProviderVector = null;
            }
        }
    }

    /**
     * Walks the providers in array order. The first stored fix whose own provider is GPS wins
     * outright. Otherwise the fix with the smallest getAccuracy() is kept. The reported provider
     * is the fix's getProvider(), not the key it was stored under.
     */
    private void acquireLocationAnalysis()
    {
        Log.v(TEST_LOCATION_TAG, "acquiredLocationAnalysis ");
        long high = Long.MAX_VALUE;
        float acc = Float.MAX_VALUE;
        Location location = null;
        String provider = null;

        for (LocationProviders lp : this.currentLocationProviders)
        {
            if (lp != null)
            {
                Location temp = locationMap.get(lp.getLocationProvider());
                if (temp != null)
                {
                    String tempProvider = temp.getProvider();
                    // a GPS fix is taken right away
                    if ((tempProvider != null) && tempProvider.trim().equals(LocationManager.GPS_PROVIDER))
                    {
                        location = temp;
                        provider = tempProvider;
                        break;
                    }

                    // otherwise keep the most accurate fix
                    float tempAcc = temp.getAccuracy();
                    long age = temp.getTime();
                    // The strict less-than means that on equal accuracy the earlier provider in
                    // array order stays chosen. For example, fixes with accuracy 30 then 20 end
                    // with the 20 one, and 25 then 25 keeps the first.
                    if (age < Long.MAX_VALUE && tempAcc < acc)
                    {
                        provider = temp.getProvider();
                        location = temp;
                        acc = tempAcc;
                        high = age;
                    }
                    else if ((age > Long.MAX_VALUE) && acc == Float.MAX_VALUE && age < high)
                    {
                        provider = temp.getProvider();
                        location = temp;
                        high = age;
                    }
                }
            }
        }

        // After removeCurrentCallBack the listener is null, so the chosen fix is dropped. The map
        // is still cleared below so the next round starts empty.
        if(locationAsServiceListener != null)
        {
            locationAsServiceListener.serviceLocationUpdate(location, provider,-1);
        }

        locationMap.clear();
    }

    /**
     * Removes the listener and detaches this finder
     * from all the current location providers.
     */
    public void removeCurrentCallBack()
    {
        appLogging.log(OldLocationFinder.class, Level.INFO, "Removing current callback");
        // Clearing the listener before detaching the providers means a round that completes
        // meanwhile finds no listener to call.
        locationAsServiceListener = null;
        if (currentLocationProviders != null && currentLocationProviders.length > 0)
            for (LocationProviders lp : this.currentLocationProviders)
            {
                if (lp != null)
                    lp.removeLocationAsServiceListener();
            }
    }

    /**
     * Detaches every non-null provider whose constant equals the given id. The callback uses this
     * to stop a provider after its first response.
     */
    public void removeCallback(int locationProviderId)
    {
        appLogging.log(OldLocationFinder.class, Level.INFO, "Removing Callback for provider - " + locationProviderId);
        if (currentLocationProviders != null && currentLocationProviders.length > 0)
            for (LocationProviders lp : this.currentLocationProviders)
            {
                if (lp != null )
                {
                    if(locationProviderId == LocationProviderFactory.getLocationProviderConstant(lp))
                    {
                        lp.removeLocationAsServiceListener();
                        appLogging.log(OldLocationFinder.class, Level.INFO, "Callback removed for provider - " + locationProviderId);
                    }

                }
            }
    }
}
