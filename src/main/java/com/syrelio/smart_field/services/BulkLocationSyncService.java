package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.LocalLocation;
import com.syrelio.smart_field.content_providers.LocationDB;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.BulkLocationStoreService;
import com.syrelio.smart_field.stubs.location_stub.LocationRequestStub;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Sends the stored locations that are not yet synced (sync_status 1) to the server through
 * BulkLocationStoreService, which marks the ones the server acknowledged as synced (3). Batches
 * follow each other while the server keeps taking them; then the service stops, booking its next
 * run when rows are left or the request failed.
 */
public class BulkLocationSyncService extends Service implements NetworkProcessListener {

    private static final String BULK_LOCATION_METADATA = "BULKSTORE_METADATA";

    /**
     * 600,000 ms (10 minutes) until the next run.
     */
    public static final long SERVICE_RESCHEDULE_TIME = 10 * 60 * 1000L;

    /**
     * 300,000 ms. Stops the service if no network callback arrives within this time.
     */
    public static final long SERVICE_STOP_DELAY = 5 * 60 * 1000L;

    private AppLogging appLogging = AppLogging.getInstance();
    private Handler handler;
    /**
     * Unsynced rows before the batch in flight was sent.
     */
    private int pendingLocationsCount;
    private boolean reschedule = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not logged in: stops without booking another run.
        if (!PreferenceUtils.isAlreadyLoggedIn()) {
            stopService(false);
            return START_STICKY;
        }
        if (PreferenceUtils.isTokenRefreshing()) {
            stopService(true);
            return START_STICKY;
        }
        scheduleHandler();
        syncLocations();
        return START_STICKY;
    }

    /**
     * Sends the newest unsynced rows (BulkLocationStoreService takes the first 10 of them), or
     * stops when there are none.
     */
    private void syncLocations() {
        Cursor cursor = LocationDB.getInstance().selectTop50Locations(getContentResolver());
        Vector<LocalizedLocation> localizedLocations = LocalLocationDatabaseOperation.getInstance().populateLocalizedLocations(cursor);
        if (localizedLocations == null || localizedLocations.isEmpty()) {
            appLogging.log(BulkLocationSyncService.class, Level.INFO, "No location to sync");
            stopService(false);
            return;
        }
        pendingLocationsCount = getPendingLocationsCount();

        DBSharedPreferences preferences = new DBSharedPreferences(this);
        LocationRequestStub locationRequestStub = new LocationRequestStub();
        locationRequestStub.imei = preferences.getString("IMEI_NO", "");
        locationRequestStub.customerId = String.valueOf(preferences.getInt("CUSTOMER_ID", -1));
        locationRequestStub.empId = String.valueOf(preferences.getInt("LOGIN_EMP_ID", -1));
        locationRequestStub.userId = preferences.getString("userId", "");
        locationRequestStub.bpid = preferences.getString("KEY_BPID", "");
        locationRequestStub.localizedLocations = localizedLocations;

        new BulkLocationStoreService(this, locationRequestStub, BULK_LOCATION_METADATA, null, this).initialize();
    }

    private int getPendingLocationsCount() {
        int count = 0;
        Cursor cursor = getContentResolver().query(LocalLocation.LocalLocations.CONTENT_URI, null,
                "sync_status=?", new String[]{String.valueOf(LocalLocation.LOCATION_NOT_SYNCED)}, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    @Override
    public void onPreExecute(Object metaData) {
        appLogging.log(BulkLocationSyncService.class, Level.INFO, "Sending locations - " + metaData);
    }

    /**
     * The next batch goes out only when this one left fewer unsynced rows, so a server that keeps
     * refusing them does not get the same rows again until the next run, which is booked while
     * rows remain.
     */
    @Override
    public void onPostExecute(CommunicationResult result, Object metaData) {
        int remaining = getPendingLocationsCount();
        appLogging.log(BulkLocationSyncService.class, Level.INFO, "Unsynced locations - " + remaining + " of " + pendingLocationsCount);
        if (remaining > 0 && remaining < pendingLocationsCount) {
            syncLocations();
        } else {
            stopService(remaining > 0);
        }
    }

    @Override
    public void onCancelled(Object metaData) {
        appLogging.log(BulkLocationSyncService.class, Level.INFO, "Location sync cancelled - " + metaData);
        stopService(true);
    }

    private void scheduleHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(stopServiceRunnable, SERVICE_STOP_DELAY);
    }

    private Runnable stopServiceRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(BulkLocationSyncService.class, Level.INFO, "Handler runnable called");
            stopService(true);
        }
    };

    /**
     * The next run is booked in onDestroy through the bulk location event, whose receiver starts
     * this service again.
     */
    private void stopService(boolean reschedule) {
        this.reschedule = reschedule;
        removeCallback();
        stopSelf();
    }

    private void removeCallback() {
        if (handler != null) {
            handler.removeCallbacks(stopServiceRunnable);
        }
        handler = null;
    }

    @Override
    public void onDestroy() {
        appLogging.log(BulkLocationSyncService.class, Level.INFO, "Destroying BulkLocationSyncService");
        removeCallback();
        if (reschedule) {
            BasicUtils.setBulkLocationSyncEvent(this, System.currentTimeMillis() + SERVICE_RESCHEDULE_TIME);
        }
        super.onDestroy();
    }
}
