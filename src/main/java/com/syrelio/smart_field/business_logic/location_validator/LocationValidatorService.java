package com.syrelio.smart_field.business_logic.location_validator;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.utils.DateTimeUtility;
import com.syrelio.geofence.utils.GeoUtil;

import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Service for validation of last known location. It compares the location with stored locations and checks
 * whether the location is valid or invalid.
 *
 * @see #LocationValidatorService(Context, LocalizedLocation, LocationValidationListener, boolean)
 * @see #startValidation()
 */
public class LocationValidatorService
{
    public static final double ACCURACY_THRESHOLD = 500.0;
    /**
     * The allowed distance grows with elapsed time. For example, 5 minutes apart allows 2000 * 5 =
     * 10,000 meters.
     */
    public static final double DISTANCE_THRESHOLD_PER_MINUTE = 2000.0;
    /**
     * 30 minutes in milliseconds, which is 1,800,000.
     */
    public static final long LOCATION_TIME_DIFFERENCE_THRESHOLD = 30 * 60 * 1000L;

    public static final int LOCATION_VALID = 1;
    public static final int LOCATION_INVALID = 2;
    public static final int LOCATION_VALIDATION_INDETERMINED = 3;

    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    private LocalizedLocation localizedLocation;
    private LocationValidationListener locationValidationListener;

    private LocalLocationDatabaseOperation localLocationDatabase;

    private LocationProviderFactory locationProviderFactory;
    private LocationProviders locationProvider;

    private boolean canRequestGPSLocation;

    /**
     * Passed to the provider as a timeout of 60 seconds.
     */
    private long LOCATION_TIME_OUT = 60 * 1000;

    public static int LOCATION_COUNT_TO_COMPARE = 5;
    /**
     * This is static, so it is shared by every instance. validateLocation overwrites it on each
     * run, and the initial 5 / 2 = 2 is only a starting value.
     */
    public static int VALID_LOCATION_THRESHOLD = LOCATION_COUNT_TO_COMPARE / 2;

    public static final long INVALID_LOCATION_TIME_THRESHOLD = 30 * 60 * 1000L;
    /**
     * Radius of 5000 used by isLocationInvalid.
     */
    public static final long INVALID_LOCATION_DISTANCE_THRESHOLD = 5 * 1000;

    /**
     * Initialize the validation service with the given context, last known location, location
     * validation listener and boolean value to can fetch location from GPS
     *
     * @param context                instance of Context.
     * @param localizedLocation      last known location.
     * @param locationValidationListener validation callback.
     * @param canRequestGPSLocation  boolean value to can fetch location from GPS.
     */
    public LocationValidatorService(Context context, LocalizedLocation localizedLocation,
                                    LocationValidationListener locationValidationListener, boolean canRequestGPSLocation)
    {
        this.context = context;
        this.localizedLocation = localizedLocation;
        this.locationValidationListener = locationValidationListener;
        this.canRequestGPSLocation = canRequestGPSLocation;

        localLocationDatabase = LocalLocationDatabaseOperation.getInstance();
    }

    /**
     * Starts the validation, check the time difference between last known location and latest previous known
     * location, if it is greater than 30 min, then the validity state will be undetermined, and if allowed the
     * service requests the current location from gps provider.
     * <p/>
     * If its lesser than 30 mins, the service checks the current location valid by comparing previous valid
     * locations with current location.
     */
    public synchronized void startValidation()
    {
        // With a null location, no callback is ever made.
        if (localizedLocation != null)
        {
            long currentLastKnownLocationTime = localizedLocation.getTime();

            LocalizedLocation previousKnownLocation = localLocationDatabase.getLastLocation(context);

            // -1 marks that nothing is stored. abs makes the result the same whichever location is
            // newer.
            long difference = previousKnownLocation != null ?
                    Math.abs(currentLastKnownLocationTime - previousKnownLocation.getTime()) : -1;

            // Only a stored location within 30 minutes lets the history decide. Otherwise the
            // result is indeterminate.
            if (difference != -1 && difference <= LOCATION_TIME_DIFFERENCE_THRESHOLD)
            {
                int validated = validateLocation(localizedLocation);

                if (validated == LOCATION_VALID)
                {
                    if (locationValidationListener != null)
                    {
                        locationValidationListener.locationValidity(validated, localizedLocation);
                    }
                } else
                {
                    // Both invalid and indeterminate trigger a GPS request when allowed. The
                    // current result is passed along as the fallback state.
                    if (canRequestGPSLocation)
                    {
                        requestGPSLocation(validated);
                    } else
                    {
                        if (locationValidationListener != null)
                        {
                            locationValidationListener.locationValidity(validated, localizedLocation);
                        }
                    }
                }
            } else
            {
                if (canRequestGPSLocation)
                    requestGPSLocation(LOCATION_VALIDATION_INDETERMINED);
                else
                {
                    if (locationValidationListener != null)
                        locationValidationListener.locationValidity(LOCATION_VALIDATION_INDETERMINED, localizedLocation);
                }
            }
        }
    }

    /**
     * Request the current location from gps provider.
     *
     * @param actualValidation previous validation state.
     * @see LocationValidatorService.GPSLocationListener
     * @see GPSLocationListener#onLocationChanged(Location)
     */
    private void requestGPSLocation(int actualValidation)
    {
        // A new provider is built for each request. The field keeps only the latest one, so
        // removeGPSLocationCallback detaches only that one.
        locationProviderFactory = new LocationProviderFactory(context);
        locationProvider = locationProviderFactory.getLocationProvider(0);

        locationProvider.setLocationTimeOut(LOCATION_TIME_OUT);

        locationProvider.setLocationListener(new GPSLocationListener(actualValidation));
    }

    /**
     * call back for checking location is valid or invalid from a gps provider.
     */
    private class GPSLocationListener implements LocationListener
    {
        private int locationValidation;

        public GPSLocationListener(int locationValidation)
        {
            this.locationValidation = locationValidation;
        }

        @Override
        public void onLocationChanged(Location location)
        {
            appLogging.log(LocationValidatorService.class, Level.INFO,
                    "GPS Location Listener : Location - " + location);

            // A fix is validated and reported through updateLocation together with the original
            // location. The callback is not removed on this path.
            if (location != null)
            {
                LocalizedLocation validateLocation = new LocalizedLocation(location.getProvider());
                validateLocation.set(location);

                int validation = validateLocation(validateLocation);

                if (locationValidationListener != null)
                {
                    locationValidationListener.updateLocation(validation, validateLocation,
                            localizedLocation);
                }
            } else
            {
                // A null fix reports the stored fallback state through locationValidity, then
                // detaches the callback.
                returnPreviousValidationState();
                removeGPSLocationCallback();
            }
        }

        /**
         * Return last know state, if location or provider data is in-valid.
         */
        private void returnPreviousValidationState()
        {
            // Shown callers only pass 1, 2 or 3. -1 is still mapped to indeterminate.
            if (locationValidation == -1)
                locationValidation = LOCATION_VALIDATION_INDETERMINED;

            if (locationValidationListener != null)
            {
                locationValidationListener.locationValidity(locationValidation, localizedLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
            appLogging.log(LocationValidatorService.class, Level.INFO,
                    "GPS Location Listener onStatusChanged : Provider - " + provider + " :: status - "+status);
        }

        @Override
        public void onProviderEnabled(String provider)
        {
            appLogging.log(LocationValidatorService.class, Level.INFO,
                    "GPS Location Listener onProviderEnabled : Provider - " + provider);
        }

        @Override
        public void onProviderDisabled(String provider)
        {
            appLogging.log(LocationValidatorService.class, Level.INFO,
                    "GPS Location Listener onProviderDisabled : Provider - " + provider);

            // A disabled provider ends the request the same way a null fix does.
            returnPreviousValidationState();
            removeGPSLocationCallback();
        }
    }

    /**
     * Remove gps location call back.
     */
    private void removeGPSLocationCallback()
    {
        if (locationProvider != null)
        {
            locationProvider.removeLocationUpdateListener();
        }
    }

    /**
     * Compares {@link #LOCATION_COUNT_TO_COMPARE} the last known valid locations with the current given
     * location to check that validity of current location.
     *
     * @param currentLocation current validating location.
     * @return {@link #LOCATION_VALID} if the current location is valid, {@link #LOCATION_VALIDATION_INDETERMINED}
     * if there is not enough data to compare, {@link #LOCATION_INVALID} otherwise.
     * @see #isValidLocation(LocalizedLocation, LocalizedLocation)
     */
    private int validateLocation(LocalizedLocation currentLocation)
    {
        // Uses the same monitor as startValidation, which already holds it when calling here. Java
        // locks are reentrant, so this does not block.
        synchronized (this)
        {
            if (currentLocation == null)
                return LOCATION_VALIDATION_INDETERMINED;

            // A location close to repeated recent invalid records is rejected before any history
            // comparison.
            if (isLocationInvalid(currentLocation))
                return LOCATION_INVALID;

            // Fetches up to 5 stored locations. Index 0 gets the stricter check below.
            Vector<LocalizedLocation> lastKnownLocation = localLocationDatabase.getLatestLocations(context, LOCATION_COUNT_TO_COMPARE, true);
            if (lastKnownLocation == null)
            {
                return LOCATION_VALIDATION_INDETERMINED;
            }

            appLogging.log(LocationValidatorService.class, Level.INFO, "Localized Location size - " + lastKnownLocation.size());

            // Cuts the list at the first gap of more than 30 minutes between neighbours, so only
            // one unbroken run is compared. For example, gaps of 5, 10 and 40 minutes keep the
            // first 3 records.
            for (int i = 0; i < lastKnownLocation.size() - 1; i++)
            {
                long location1Time = lastKnownLocation.get(i).getTime();
                long location2Time = lastKnownLocation.get(i + 1).getTime();

                long diff = Math.abs(location1Time - location2Time);
                if (diff > LOCATION_TIME_DIFFERENCE_THRESHOLD)
                {
                    // Drop every location after the time gap
                    for (int j = i + 1; j < lastKnownLocation.size(); )
                    {
                        lastKnownLocation.remove(j);
                    }

                    break;
                }
            }

            appLogging.log(LocationValidatorService.class, Level.INFO, "Localized Location size after time check - "+lastKnownLocation.size());

            // With fewer than two records left, there is too little history to decide.
            if (lastKnownLocation.size() < 2)
                return LOCATION_VALIDATION_INDETERMINED;

            // The integer division happens before Math.round, so the result is size / 2 rounded
            // down. Size 5 gives 2, size 4 gives 2, and sizes 3 and 2 give 1.
            VALID_LOCATION_THRESHOLD = Math.round(lastKnownLocation.size() / 2);

            int validLocationCount = 0;

            for (int i = 0; i < lastKnownLocation.size(); i++)
            {
                LocalizedLocation record2 = lastKnownLocation.get(i);
                boolean validLocation = isValidLocation(currentLocation, record2);
                // If the first record disagrees and is more accurate than 500, the location is
                // invalid at once. A less accurate first record just counts as a failed vote.
                if (i == 0)
                {
                    if (!validLocation && record2.getAccuracy() < ACCURACY_THRESHOLD)
                        return LOCATION_INVALID;
                }

                if (validLocation)
                {
                    validLocationCount++;
                }
            }

            appLogging.log(LocationValidatorService.class, Level.INFO, "No. of valid locations - "+validLocationCount);

            // The count must be strictly greater than the threshold. With 5 records, 3 must agree;
            // with 2 records, both must agree.
            if (validLocationCount > VALID_LOCATION_THRESHOLD)
                return LOCATION_VALID;
            else
                return LOCATION_INVALID;
        }
    }

    /**
     * Fetch the latest invalid location records of the last 30 min, and count how many of them from the
     * same day lie within {@value INVALID_LOCATION_DISTANCE_THRESHOLD} meters of the given location.
     *
     * @param localizedLocation location to check.
     * @return true if more than one such record is found.
     */
    private boolean isLocationInvalid(LocalizedLocation localizedLocation)
    {
        // Asks for up to 5 invalid records within the last 30 minutes.
        Vector<LocalizedLocation> latestInvalidLocations = localLocationDatabase.getLatestInvalidLocations(context,
                LOCATION_COUNT_TO_COMPARE, LOCATION_TIME_DIFFERENCE_THRESHOLD);

        if (latestInvalidLocations == null)
            return false;

        appLogging.log(LocationValidatorService.class, Level.INFO,
                "Localized Location size for invalid check - " + latestInvalidLocations.size());

        int validLocationCount = 0;

        for (LocalizedLocation record : latestInvalidLocations)
        {
            long locationTime = record.getTime();
            // Only records from today count. Today is taken from the system clock, not from the
            // checked location's time.
            boolean sameDayLocation = DateTimeUtility.isDateSame(new Date(locationTime), new Date(System.currentTimeMillis()));
            if (sameDayLocation)
            {
                double distance = GeoUtil.getDistanceBetweenLatLonPair(localizedLocation.getLatitude(),
                        localizedLocation.getLongitude(), record.getLatitude(), record.getLongitude());

                if (distance < INVALID_LOCATION_DISTANCE_THRESHOLD)
                {
                    validLocationCount++;
                }
            }
        }

        appLogging.log(LocationValidatorService.class, Level.INFO,
                "No. of valid locations for invalidity check - " + validLocationCount);

        // Two or more nearby invalid records mark the location invalid. A single one is tolerated.
        if (validLocationCount > 1)
            return true;
        return false;
    }

    /**
     * Compares location1 with location2.
     * <p/>
     * The distance between the two locations must not exceed {@value DISTANCE_THRESHOLD_PER_MINUTE} meters
     * per minute of time difference between them.
     *
     * @param location1 location 1
     * @param location2 location 2
     * @return true if the distance is within the allowed range, false otherwise or if a location is null.
     */
    private boolean isValidLocation(LocalizedLocation location1, LocalizedLocation location2)
    {
        synchronized (this)
        {
            // A null location counts as a failed vote in validateLocation.
            if (location1 == null || location2 == null)
                return false;

            boolean validLocation = false;

            double distanceBetweenLatLonPair = GeoUtil.getDistanceBetweenLatLonPair(location1.getLatitude(),
                    location1.getLongitude(), location2.getLatitude(), location2.getLongitude());


            long timeDiff = Math.abs(location1.getTime() - location2.getTime());
            // For example, 90 seconds apart allows 2000 * 1.5 = 3,000 meters. Equal timestamps
            // allow 0, so only identical coordinates pass.
            double distancePerMinute = DISTANCE_THRESHOLD_PER_MINUTE * ((double) timeDiff / 60000.0);

            if (distanceBetweenLatLonPair <= distancePerMinute)
                validLocation = true;

            return validLocation;
        }

    }
}
