/*
 * Wraps the Android GPS provider behind the LocationProviders base type in two modes. One-shot
 * mode starts in setLocationListener: singleUpdateListener passes the first fix to the caller's
 * listener and then tears down, and a handler-posted runnable injects a 0,0 fix if no fix arrives
 * within TIME_OUT. Service mode starts in setLocationServiceActions: it feeds fixes to
 * locationForService and keeps the latest RMC time from an NMEA listener. When the window ends,
 * mUpdateTimeTask reports the most accurate buffered fix or a recent last known one. Both modes
 * share schedulerHandler, locationManager and removeLocationUpdateListener.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

public class GPSLastLocationFinder extends LocationProviders {
    public static final String TAG = "GPSLastLocationFinder";
    public AppLogging appLogging = AppLogging.getInstance();
    protected LocationManager locationManager;
    protected LocationAsServiceListener locationAsServiceListener;
    private String provider;
    protected Criteria criteria;
    protected Context context;
    protected LocationListener locationListener;
    private Vector<Location> locationVector;
    /**
     * Milliseconds the one-shot request waits before stopLocationUpdateProcess fires; the value is
     * read when the runnable is posted, so changing it only affects later requests.
     */
    private long TIME_OUT = 10l * 1000l; // 10 secs
    /**
     * Minimum time in milliseconds between updates for the one-shot request only; service mode
     * asks for updates with zero interval and zero distance.
     */
    private long UPDATE_INTERVAL = 60l * 1000l; // 1 min
    /**
     * -1 means no RMC time has been parsed yet in this window. Fix times are only rewritten once
     * this holds a real value.
     */
    private long nmeaTime = -1;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so every delayed
     * runnable here runs on that thread, and cancelling works only through this same instance.
     */
    Handler schedulerHandler = new Handler() {
    };

    /**
     * Fixes the provider to GPS and builds a fine-accuracy Criteria.
     */
    public GPSLastLocationFinder(Context context) {

        super();
        this.context = context;
        this.locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        this.provider = LocationManager.GPS_PROVIDER;
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

    }

    /**
     * Returns the platform's cached GPS fix, which may be null or arbitrarily old; the age check
     * is applied in mUpdateTimeTask, not here.
     */
    @Override
    public Location getLastKnownLocation() {

        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * Runnable to automatically stop location update TIME_OUT milliseconds after start;
     */
    Runnable stopLocationUpdateProcess = new Runnable() {
        @Override
        public void run() {
            if (singleUpdateListener != null) {
                // A provider-less fix at 0,0 is the timeout signal; it goes through the normal
                // onLocationChanged path, so the caller receives it and all registrations are
                // removed.
                Location mLocation = new Location((String) null);
                mLocation.setLongitude(0.0);
                mLocation.setLatitude(0.0);
                singleUpdateListener.onLocationChanged(mLocation);
            }
        }
    };

    @Override
    public void setLocationListener(LocationListener listener) {
        locationListener = listener;
        if (provider != null) {
            // Registers singleUpdateListener with a 1 meter minimum distance; the caller's
            // listener is stored first because the first fix is forwarded to it.
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL,
                    (float) 1.0, singleUpdateListener);

            // Stop listening after TIME_OUT
            schedulerHandler.postDelayed(stopLocationUpdateProcess, TIME_OUT);
        }
    }

    @Override
    public void setLocationTimeOut(long timeToWait) {
        // Takes milliseconds and has no effect on a timeout that is already posted.
        TIME_OUT = timeToWait;
    }

    @Override
    public void removeLocationUpdateListener() {

        // Undoes the registrations of both modes in one call, so ending a one-shot request also
        // ends a running service window, and the reverse.
        locationManager.removeUpdates(singleUpdateListener);

        // Cancelling the pending timeout keeps a real fix from being followed by the synthetic 0,0
        // fix.
        schedulerHandler.removeCallbacks(stopLocationUpdateProcess);

        // Cancelling mUpdateTimeTask matters when the window ends early on an accepted fix;
        // otherwise the task would later send a second report.
        schedulerHandler.removeCallbacks(mUpdateTimeTask);

        locationManager.removeUpdates(locationForService);

        locationManager.removeNmeaListener(nmeaListener);
    }

    LocationListener singleUpdateListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In SingleUpdateListener onLocationChanged - "
                            + String.valueOf(location));

            // With device time configured, the fix timestamp is replaced by the wall clock before
            // forwarding; a null location skips the rewrite but is still forwarded.
            if (ApplicationConstants.CONSIDER_DEVICE_TIME) {
                if (location != null) {
                    location.setTime(System.currentTimeMillis());

                    appLogging
                            .log(GPSLastLocationFinder.class,
                                    Level.INFO,
                                    "In SingleUpdateListener onLocationChanged after time update - "
                                            + String.valueOf(location));
                }

            }
            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
            // Tearing down after the first callback makes this listener single-shot; it happens
            // even when no caller listener is set.
            removeLocationUpdateListener();

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In SingleUpdateListener onStatusChanged Provider - "
                            + provider + " Status - " + status);
            // Status and provider callbacks are only relayed and do not end the request.
            if (locationListener != null) {
                locationListener.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In SingleUpdateListener onProviderEnabled Provider - "
                            + provider);
            if (locationListener != null) {
                locationListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In SingleUpdateListener onProviderDisabled Provider - "
                            + provider);
            if (locationListener != null) {
                locationListener.onProviderDisabled(provider);
            }
        }
    };

    /**
     * Runnable that stops location updates after the service delay and reports
     * the most accurate collected location, or a recent enough last known one.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            // Removes the GPS listener, the NMEA listener and any pending timeout first, so no
            // further fixes arrive after the window has been judged.
            removeLocationUpdateListener();

            Location mLocation = null;
            // Picks the buffered fix with the smallest accuracy radius, for example radii of 25, 8
            // and 40 meters pick the 8 meter fix; with the strict comparison, ties keep the
            // earlier fix.
            if ((locationVector != null && locationVector.size() > 0)) {
                for (Location location : locationVector) {
                    if (location != null) {
                        if (mLocation == null
                                || (location.getAccuracy() < mLocation
                                .getAccuracy())) {

                            mLocation = location;
                        }
                    }
                }

            }
            // The last known fix is used only when lastKnownLocationAge is not -1; with -1, an
            // empty window reports null.
            if (mLocation == null && lastKnownLocationAge != -1) {
                mLocation = getLastKnownLocation();

                appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                        "Considering LastKnownLocation - "
                                + String.valueOf(mLocation));

                if (mLocation != null) {

                    if (General.getTimeDifference(mLocation.getTime(),
                            System.currentTimeMillis()) > lastKnownLocationAge) {
                        // older than configurable min ago.
                        mLocation = null;
                    }
                }
            }
            // Reports once per run, possibly with null, tagged with the GPS provider name and
            // status 0.
            locationAsServiceListener.serviceLocationUpdate(mLocation,
                    provider, 0);

        }
    };

    /**
     * Service-mode listener whose handling depends on accuracyAccepted from the base type. With
     * -1, every fix is reported at once; with any other value, only fixes whose accuracy radius is
     * at or below it are reported, and the rest are buffered for mUpdateTimeTask.
     */
    LocationListener locationForService = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In locationForService onLocationChanged - "
                            + String.valueOf(location));

            if (accuracyAccepted == -1) {
                // Timestamps are rewritten only after an RMC time has been parsed, and until then
                // the fix keeps the provider's own time; with CONSIDER_DEVICE_TIME the wall clock
                // is used, otherwise the last parsed NMEA time.
                if (location != null && nmeaTime != -1) {
                    if (ApplicationConstants.CONSIDER_DEVICE_TIME) {
                        location.setTime(System.currentTimeMillis());

                        appLogging
                                .log(GPSLastLocationFinder.class,
                                        Level.INFO,
                                        "In locationForService onLocationChanged after time udpdate - "
                                                + String.valueOf(location));

                    } else { // considering nmea time
                        location.setTime(nmeaTime);
                    }
                }
                // With defaultTimeoutRequired set, the first reported fix ends the window and
                // cancels mUpdateTimeTask; without it, listening continues until mUpdateTimeTask
                // runs or a removal call is made.
                if (defaultTimeoutRequired) {
                    removeLocationUpdateListener();
                }
                locationAsServiceListener.serviceLocationUpdate(location,
                        provider, 0);
            } else {
                // With accuracyAccepted at 20, a 15 meter fix is reported at once and the buffer
                // is dropped, while a 35 meter fix is only buffered.
                if (location != null
                        && location.getAccuracy() <= accuracyAccepted) {
                    if (nmeaTime != -1) {
                        if (ApplicationConstants.CONSIDER_DEVICE_TIME) {
                            location.setTime(System.currentTimeMillis());

                            appLogging
                                    .log(GPSLastLocationFinder.class,
                                            Level.INFO,
                                            "In locationForService onLocationChanged after time udpdate - "
                                                    + String.valueOf(location));

                        } else { // considering nmea time
                            location.setTime(nmeaTime);
                        }
                    }
                    if (defaultTimeoutRequired) {
                        removeLocationUpdateListener();
                    }
                    // Dropping the buffer keeps a later mUpdateTimeTask run in the same window
                    // from choosing among fixes that have already been superseded.
                    if (locationVector != null) {
                        locationVector.removeAllElements();
                        locationVector = null;
                    }
                    locationAsServiceListener.serviceLocationUpdate(location,
                            provider, 0);
                } else if (location != null && location.getLatitude() != 0.0
                        && location.getLongitude() != 0.0) {
                    // Only fixes with both coordinates non-zero are buffered, so 0,0 placeholders
                    // never compete in mUpdateTimeTask; the vector is created lazily and set to
                    // null at the start of each window.
                    if (locationVector == null) {
                        locationVector = new Vector<Location>();
                    }
                    locationVector.add(location);

                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In locationForService onStatusChanged Provider - "
                            + provider + " Status - " + status);

        }

        @Override
        public void onProviderEnabled(String provider) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In locationForService onProviderEnabled Provider - "
                            + provider);

        }

        @Override
        public void onProviderDisabled(String provider) {
            appLogging.log(GPSLastLocationFinder.class, Level.INFO,
                    "In locationForService onProviderDisabled Provider - "
                            + provider);
            // need to stop all location operations if false.
            if (defaultTimeoutRequired) {
                // When GPS is switched off during a default-timeout window, the window ends at
                // once with a null report instead of waiting for mUpdateTimeTask.
                removeLocationUpdateListener();
                locationAsServiceListener.serviceLocationUpdate(null, provider,
                        0);
            }

        }

    };

    /**
     * This NmeaListener extracts current time in milli secs from received NMEA
     * sentences.
     */
    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {

        // Only GPS-talker RMC sentences are parsed; RMC sentences from other talkers are ignored.
        final String NMEA_RMC = "$GPRMC";

        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            if (nmea != null) {
                if (nmea.startsWith(NMEA_RMC)) {
                    // RMC fields are comma separated: field 1 is the UTC time as hhmmss with an
                    // optional fraction, and field 9 is the date as ddmmyy; both are empty until
                    // the receiver has a fix, and the length check skips that case.
                    String[] tokens = nmea.split(",");
                    String time = tokens[1];
                    String date = tokens[9];
                    if (time.length() > 0 && date.length() > 0) {
                        DateFormat dateFormat = new SimpleDateFormat(
                                "HHmmss.S ddMMyy Z");
                        // Appending +0000 makes the parse read the fields as UTC, so the result in
                        // epoch milliseconds does not depend on the device time zone.
                        String dateTime = time + " " + date + " +0000";

                        // A sentence that fails to parse leaves nmeaTime at its previous value.
                        try {
                            Date jDate = dateFormat.parse(dateTime);
                            // Each parsed RMC sentence replaces the time, so every fix gets the
                            // latest one. The listener stays attached until the window ends.
                            nmeaTime = jDate.getTime();
                        } catch (ParseException pe) {
                        }
                    }
                }
            }
        }
    };

    /**
     * To listen to location from around
     */
    @Override
    public void setLocationServiceActions(
            LocationAsServiceListener asServiceListener, long delay) {
        // Each call starts a fresh window: the buffer and the parsed NMEA time are reset, so
        // nothing from an earlier window carries over.
        this.locationAsServiceListener = asServiceListener;
        locationVector = null;
        nmeaTime = -1;

        if (provider != null) {
            // Zero interval and zero distance request every fix the provider produces, because the
            // window is bounded by delay rather than by update spacing.
            locationManager.requestLocationUpdates(provider, 0, 0.0f,
                    locationForService);

            locationManager.addNmeaListener(nmeaListener);
            // delay is in milliseconds and is the length of the window before mUpdateTimeTask
            // reports.
            schedulerHandler.postDelayed(mUpdateTimeTask, delay);
        }
    }

    @Override
    public void removeLocationAsServiceListener() {

        // Removes the service listener, any posted mUpdateTimeTask and the NMEA listener.
        locationManager.removeUpdates(locationForService);
        schedulerHandler.removeCallbacks(mUpdateTimeTask);
        locationManager.removeNmeaListener(nmeaListener);
    }

    @Override
    public String getLocationProvider() {

        // Always the GPS provider name; LocationFinder uses it as the key when storing and reading
        // back this provider's reported fix.
        return this.provider;
    }

}
