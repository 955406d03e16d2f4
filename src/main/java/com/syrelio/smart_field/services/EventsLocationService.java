/*
 * Runs as a started background service that attaches a location to queued network requests. Each
 * start command takes a partial wake lock. It then posts a runnable that asks the shared
 * LocationModel for a fix, but only when the request table reports pending location requests;
 * otherwise the service stops at once. The listener callback writes the fix into every request row
 * still marked "getting", falling back to the last stored location. It then kicks the request sync
 * service and stops the service. Stopping leads to onDestroy, which cancels the pending runnable
 * and releases the wake lock.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.managers.DialogManager;
import com.syrelio.smart_field.models.LocationModel;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;

public class EventsLocationService extends Service {

    private static final String POWER_MANAGER_TAG = "EVENTS_POWER_MANAGER_TAG";
    /**
     * Delay in milliseconds given to Handler.postDelayed, so the location request runs 10 ms after
     * init instead of inside onStartCommand itself.
     */
    private static long LOCATION_SYNC_DELAY = 10;

    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * The Handler is created while the service object is built on the main thread, so it binds to
     * the main looper and the runnable runs there. The same runnable instance is kept so
     * removeCallbacks can cancel it later.
     */
    private Handler locationHandler = new Handler();
    private Runnable locationRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(EventsLocationService.class, Level.INFO, "Location runnable called");
            performLocationRequest();
        }
    };

    private PowerManager powerManager = null;
    /**
     * Created once and reused across repeated start commands; it is held from onStartCommand until
     * onDestroy releases it.
     */
    private PowerManager.WakeLock powerManagerLock = null;

    public EventsLocationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(EventsLocationService.class, Level.INFO, "Events location service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(EventsLocationService.class, Level.INFO, "Events location service onStartCommand");
        acquireWakeLock();
        init();
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // calls onStartCommand again, which re-checks the pending request count.
        return Service.START_STICKY;
    }

    private void acquireWakeLock() {
        appLogging.log(EventsLocationService.class, Level.INFO, "Acquiring wake lock");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManagerLock == null) {
            powerManagerLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        }
        // Android wake locks are reference counted by default, so a second acquire while held
        // would need a second release; this check keeps one hold, matching the single release in
        // onDestroy.
        if (!powerManagerLock.isHeld()) {
            powerManagerLock.acquire();
        }
    }

    private void releaseWakeLock() {
        appLogging.log(EventsLocationService.class, Level.INFO, "Releasing wake lock");
        // Any exception from release is logged rather than thrown, so onDestroy can still run to
        // the end.
        try {
            if (powerManagerLock != null && powerManagerLock.isHeld()) {
                powerManagerLock.release();
            }
        } catch (Exception exception) {
            appLogging.log(EventsLocationService.class, Level.ERROR, exception.getMessage());
        }
    }

    private void init() {
        appLogging.log(EventsLocationService.class, Level.INFO, "Events location service init");
        NetworkRequestTableOperations networkRequestTableOperations = new NetworkRequestTableOperations ();
        int pendingRequestsCount = networkRequestTableOperations.getLocationPendingRequestsCount(this);
        appLogging.log(EventsLocationService.class, Level.INFO, "No. of location pending requests - " + pendingRequestsCount);
        // With zero pending requests nothing would use a location, so the service stops and
        // onDestroy releases the wake lock taken moments before.
        if (pendingRequestsCount > 0) {
            locationHandler.postDelayed(locationRunnable, LOCATION_SYNC_DELAY);
        } else {
            stopSelf();
        }
    }

    private void performLocationRequest() {
        checkAndShowProviderDialog();
        appLogging.log(EventsLocationService.class, Level.INFO, "Performing location request");
        LocationModel locationModel = LocationModel.getInstance(this);
        // The result arrives asynchronously through locationAsServiceListener, and that callback
        // is what stops the service after a request.
        locationModel.startFindingLocation(locationAsServiceListener);
    }

    private void checkAndShowProviderDialog() {
        // check if location settings are OFF
        DialogManager dialogManager = new DialogManager(this);
        dialogManager.checkAndDisplayDialog(5);
    }

    private LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String locationError, int errorType) {
            appLogging.log(EventsLocationService.class, Level.INFO, "Location callback received - " + location);
            // A missing fix falls back to the last locally stored location; if that is also null,
            // updateNetworkRequestTable marks the rows as not found.
            if (location == null) {
                location = LocalLocationDatabaseOperation.getInstance().
                        getLastLocation(EventsLocationService.this);
                appLogging.log(EventsLocationService.class, Level.INFO, "Tracking location considered - " + location);
            }
            updateNetworkRequestTable(location);
            BasicUtils.checkAndStartRequestSyncService(EventsLocationService.this, 200L);
            stopSelf();
        }
    };

    private void removeLocationHandler() {
        appLogging.log(EventsLocationService.class, Level.INFO, "Removing location handler");
        if (locationHandler != null) {
            locationHandler.removeCallbacks(locationRunnable);
        }
    }

    /**
     * Updates every network request row whose locationStatus is "getting", so all waiting requests
     * receive the same result. A location stores coordinates, accuracy, provider, time and
     * "found"; null stores only check_in_state and "notFound", leaving the coordinate columns
     * untouched.
     */
    private void updateNetworkRequestTable(Location newLocation) {
        ContentValues values = new ContentValues();
        if (newLocation != null) {
            values.put("lat", newLocation.getLatitude());
            values.put("lon", newLocation.getLongitude());
            values.put("locationStatus", "found");
            values.put("accuracy", newLocation.getAccuracy());
            values.put("provider", newLocation.getProvider());
            // A fix time of 0 or less is replaced with the current time in epoch milliseconds, so
            // a found row always gets a positive locTime.
            if (newLocation.getTime() > 0) {
                values.put("locTime", newLocation.getTime());
            } else {
                Date date = Calendar.getInstance().getTime();
                values.put("locTime", date.getTime());
            }
            values.put("check_in_state", 4);
        } else {
            values.put("check_in_state", 3);
            values.put("locationStatus", "notFound");
        }
        String where = "locationStatus=?";
        String[] whereValues = {"getting"};
        int updatedRows = getContentResolver().update(
                TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                values,
                where,
                whereValues);
        appLogging.log(EventsLocationService.class, Level.INFO, "No. of rows updated in network table with location status - " + updatedRows);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            appLogging.log(EventsLocationService.class, Level.INFO, "Destroying events location service");
            // Cancelling the runnable first keeps a queued request from starting a location lookup
            // after the service is destroyed.
            removeLocationHandler();
            releaseWakeLock();
            super.onDestroy();
        } catch (IllegalStateException e) {
            appLogging.log(EventsLocationService.class, Level.INFO, "IllegalStateException occurred");
            appLogging.log(EventsLocationService.class, e);
        }
    }

    @Override
    public void onLowMemory() {
        appLogging.log(EventsLocationService.class, Level.INFO, "Low Memory.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(EventsLocationService.class, Level.INFO, "Trim Memory - level - " + level);
        super.onTrimMemory(level);
    }
}
