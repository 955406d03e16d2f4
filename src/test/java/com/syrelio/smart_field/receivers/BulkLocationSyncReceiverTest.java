/*
 * Checks that stored location fixes are uploaded in bulk, both through the hourly login check and
 * through the retry booked after a failed run. login writes a logged-in employee into
 * DBSharedPreferences and captures the alarm shadow that fire and the assertions share. fire
 * triggers an alarm and drains the main looper so the receiver it targets runs. Each test then
 * runs BulkLocationSyncService by hand through a ServiceController, waits until it stops itself,
 * and reads each fix's sync status back through location.
 */
package com.syrelio.smart_field.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.services.BulkLocationSyncService;
import com.syrelio.smart_field.utils.BasicUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class BulkLocationSyncReceiverTest {

    /**
     * The shadow of the application's AlarmManager, set by login, so every test must call login
     * first.
     */
    private ShadowAlarmManager alarms;

    @Test
    public void theHourlyCheckSendsTheStoredFixes() {
        Application app = login();
        long now = System.currentTimeMillis();
        // Two fixes a minute apart; trackedFix returns the row id that location later looks up.
        int first = TestHost.trackedFix(app, 18.5590, 73.7868, now - 60000);
        int second = TestHost.trackedFix(app, 18.5591, 73.7868, now);

        BasicUtils.setEveryHourLoginChecker(app);
        // The first scheduled alarm is the hourly checker booked on the line above.
        fire(alarms.peekNextScheduledAlarm());
        // EveryHourLoginChecker books the sync service at once.
        fire(alarms.peekNextScheduledAlarm());
        // The service intent queued by the sync alarm is replayed into a real service instance,
        // and startCommand(0, 1) delivers it with start id 1.
        ServiceController<BulkLocationSyncService> service = Robolectric.buildService(BulkLocationSyncService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The upload runs off the main thread, so the test polls until the service calls stopSelf.
        TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        // Both fixes end at sync status 3 after the upload, whereas the failed run below leaves
        // status 1.
        assertEquals(3, location(app, first).getSyncStatus());
        assertEquals(3, location(app, second).getSyncStatus());
        // Nothing left: no next run.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getScheduledAlarms().get(0).interval);
        // With the interval check above, a single scheduled alarm shows that only the hourly
        // checker remains and the service booked no follow-up run.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void anUnsentBatchIsRetriedThroughTheBulkLocationEventTenMinutesOn() {
        Application app = login();
        int fix = TestHost.trackedFix(app, 18.5590, 73.7868, System.currentTimeMillis());
        // Clearing the active network makes the service's run fail without reaching the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ServiceController<BulkLocationSyncService> service = Robolectric.buildService(BulkLocationSyncService.class)
                .create().startCommand(0, 1);
        TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        assertEquals(1, location(app, fix).getSyncStatus());
        ShadowAlarmManager.ScheduledAlarm event = alarms.peekNextScheduledAlarm();
        // The retry is booked first as an alarm for BulkLocationSyncReceiver, not for the service
        // itself.
        assertEquals(BulkLocationSyncReceiver.class.getName(), shadowOf(event.operation).getSavedIntent().getComponent().getClassName());
        fire(event);
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(BulkLocationSyncService.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // The receiver books the service SERVICE_RESCHEDULE_TIME ahead; the lower bound allows a
        // minute of slack for time spent in the test.
        assertTrue(next.getTriggerAtMs() >= System.currentTimeMillis() + BulkLocationSyncService.SERVICE_RESCHEDULE_TIME - 60000L);
    }

    private Application login() {
        Application app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putString("IS_ALREADY_LOGGED_IN", "TRUE");
        // employee 101 of customer 7 in stubs/server/seed.json
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
        return app;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LocalizedLocation location(Application app, int id) {
        // Only the 10 latest rows are searched, which is enough for the one or two fixes each test
        // stores; an id not found fails the test.
        for (LocalizedLocation location : LocalLocationDatabaseOperation.getInstance().getLatestLocations(app, 10, false)) {
            if (location.getPrimaryId() == id) {
                return location;
            }
        }
        throw new AssertionError("no location " + id);
    }
}
