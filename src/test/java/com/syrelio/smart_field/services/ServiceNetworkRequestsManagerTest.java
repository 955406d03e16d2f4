/*
 * Exercises ServiceNetworkRequestsManager, which works through the queue of request rows in the
 * task content provider, and EventsLocationService, which fills in missing fixes. Each test queues
 * rows with the queue helper and starts the service either through the alarm that BasicUtils books
 * or directly. It polls pendingIds until the expected rows are gone, then checks the status
 * broadcast and the next alarm. setUp stores employee 101, customer 7 and BP ID BP1001; one test
 * replaces the employee. pendingIds returns rows in _id order, so the insertion order is the order
 * the assertions expect.
 */
package com.syrelio.smart_field.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.LocationModel;
import com.syrelio.smart_field.receivers.BulkRequestSyncReceiver;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceNetworkRequestsManagerTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        // employee 101 of customer 7 in stubs/server/seed.json
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
    }

    @Test
    public void theStartAlarmSendsTheQueueAndClearsTheRowsTheServerAnswered() {
        // A check-in row whose fix is already found, and a task row carrying a task id that the
        // server does not know.
        long checkIn = queue("CIL", "found", null);
        long unknownTask = queue("TA", "independent_request", "999999");

        // Books the start alarm; the test fires it at once instead of waiting for its time.
        BasicUtils.checkAndStartRequestSyncService(app, 200);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing the alarm only queues the start intent; the service is then built from that
        // intent.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ServiceNetworkRequestsManager.class, start).create().startCommand(0, 1);
        // An empty queue means each row has had its answer.
        TestHost.waitFor(() -> pendingIds().isEmpty());

        // 200 for the check-in, 404 for the unknown task: both rows go; the error books a retry.
        assertFalse(pendingIds().contains(checkIn) || pendingIds().contains(unknownTask));
        Intent status = lastStatusBroadcast();
        // The default of true makes the check fail if the extra is missing, so the last status
        // must carry false.
        assertFalse(status.getBooleanExtra(ServiceNetworkRequestsManager.INTENT_EXTRA_REQUEST_SYNC_STATUS, true));
        // After the error the next alarm must target BulkRequestSyncReceiver, which books the
        // retry.
        assertEquals(BulkRequestSyncReceiver.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRowWithoutATaskThatTheServerRefusesWith403IsDropped() {
        // an employee the stand-in does not know: it answers 403, which drops the row
        new DBSharedPreferences(app).putInt("LOGIN_EMP_ID", 999);
        long checkIn = queue("CIL", "found", null);

        // Started directly without an intent; only the removal of the row is checked.
        Robolectric.buildService(ServiceNetworkRequestsManager.class).create().startCommand(0, 1);
        TestHost.waitFor(() -> !pendingIds().contains(checkIn));
    }

    @Test
    public void aRowWaitingForItsFixHoldsBackLaterDependentRowsButNotIndependentOnes() {
        // The four rows in _id order: a check-in that can be sent, a check-out still getting its
        // fix, a later check-in behind it, and an independent task request.
        long sent = queue("CIL", "found", null);
        long waiting = queue("COL", "getting", null);
        long held = queue("CIL", "found", null);
        long independent = queue("TA", "independent_request", "999999");
        // Waiting longer than REQUEST_UPDATE_TIME_OUT: the fix is asked for again.
        ContentValues old = new ContentValues();
        // 600000 ms backdates the waiting row by ten minutes.
        old.put("requestTime", String.valueOf(System.currentTimeMillis() - 600000L));
        app.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, old, "_id=?",
                new String[]{String.valueOf(waiting)});

        Robolectric.buildService(ServiceNetworkRequestsManager.class).create().startCommand(0, 1);
        // Two rows must remain: the waiting one and the one held behind it.
        TestHost.waitFor(() -> pendingIds().size() == 2);

        // The list follows _id ASC, so the waiting row must come before the held one.
        assertEquals(List.of(waiting, held), pendingIds());
        assertFalse(pendingIds().contains(sent) || pendingIds().contains(independent));
        // The stale row makes the manager start EventsLocationService to get a new fix.
        assertEquals(EventsLocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The default of false makes the check fail if the extra is missing.
        assertTrue(lastStatusBroadcast().getBooleanExtra(ServiceNetworkRequestsManager.INTENT_EXTRA_REQUEST_SYNC_STATUS, false));
        // Some alarm must be booked for another pass over the queue.
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void eventsLocationServiceFillsTheRowsWaitingForAFixAndStartsTheSync() {
        long waiting = queue("COL", "getting", null);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The location permissions are granted before the service starts, so it can request
        // updates from LocationManager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // A fix another test left in progress would hold the per-process location model.
        ReflectionHelpers.setStaticField(LocationModel.class, "isGettingLocation", false);
        // Both static fields are set by reflection, so these strings must match the field names in
        // LocationModel exactly.
        ReflectionHelpers.setStaticField(LocationModel.class, "locationModel", null);
        Robolectric.buildService(EventsLocationService.class).create().startCommand(0, 1);
        // Runs one second of virtual time on the main looper before the fix is delivered.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5074);
        fix.setLongitude(73.8077);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Advances twenty seconds of virtual time, so the fix window of the location model can end
        // and the row can be written.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        Cursor cursor = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                new String[]{"locationStatus", "lat"}, "_id=?", new String[]{String.valueOf(waiting)}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("found", cursor.getString(0));
        // The row's lat must now hold the simulated 18.5074 instead of the queued 18.5590.
        assertEquals(18.5074, cursor.getDouble(1), 1e-6);
        cursor.close();
        // With the fix filled in, the next alarm must start ServiceNetworkRequestsManager.
        assertEquals(ServiceNetworkRequestsManager.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    private long queue(String type, String locationStatus, String taskId) {
        // Every row gets the same battery, position and times; only type, location status and task
        // id vary between calls.
        ContentValues values = new ContentValues();
        values.put("requestType", type);
        values.put("requestTime", String.valueOf(System.currentTimeMillis()));
        values.put("locationStatus", locationStatus);
        values.put("battery_status", "80");
        values.put("lat", "18.5590");
        values.put("lon", "73.7868");
        values.put("locTime", String.valueOf(System.currentTimeMillis()));
        // A null taskId is stored as SQL NULL, as the check-in and check-out rows use it.
        values.put("taskId", taskId);
        // The insert returns the new row's URI, and its last path segment is the new _id.
        return Long.parseLong(app.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values)
                .getLastPathSegment());
    }

    private List<Long> pendingIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                new String[]{"_id"}, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }

    private Intent lastStatusBroadcast() {
        Intent last = null;
        // Scans every broadcast sent so far and keeps the last one with the status action, so
        // earlier passes are ignored.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ServiceNetworkRequestsManager.REQUEST_SYNC_STATUS_BROADCAST.equals(intent.getAction())) {
                last = intent;
            }
        }
        // Fails the test if the service sent no status broadcast.
        assertNotNull(last);
        return last;
    }
}
