/*
 * Tests BasicUtils against Robolectric's shadows: OTP verification expiry, the office-hours check
 * for tracking, and how the request-sync service is booked through AlarmManager. The alarm tests
 * use the shadow alarm manager taken in setUp, fire alarms by hand and read started services from
 * the application shadow, which hands out each started intent once. The first two tests register
 * TaskContentProvider before touching DBSharedPreferences.
 */
package com.syrelio.smart_field.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BasicUtilsTest {

    private static final String REQUEST_SYNC_SERVICE = "com.syrelio.smart_field.services.ServiceNetworkRequestsManager";

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void expiredOtpVerificationMakesVerificationNeeded() {
        Robolectric.setupContentProvider(TaskContentProvider.class,
                ApplicationConstants.AUTHORITY + TaskContentProvider.class.getName());
        DBSharedPreferences preferences = new DBSharedPreferences(app);

        // With nothing stored yet, verification is needed.
        assertTrue(BasicUtils.isVerificationNeeded(app));

        // The validity SplashActivity stores: 24 hours.
        preferences.putLong("KEY_NUMBER_VERIFY_INTERVAl", 86400000L);
        // The interval is stored before setAlarmDateForExpireOTP is called, because each call
        // works from the interval stored at that moment, as the second half of the test shows.
        BasicUtils.setVerified(app, true);
        BasicUtils.setAlarmDateForExpireOTP(app);
        assertFalse(BasicUtils.isVerificationNeeded(app));

        // A verification whose validity has run out.
        preferences.putLong("KEY_NUMBER_VERIFY_INTERVAl", -1L);
        BasicUtils.setAlarmDateForExpireOTP(app);
        // The verified flag stays true, yet the expiry that has already passed makes verification
        // needed again.
        assertTrue(BasicUtils.isVerified(app));
        assertTrue(BasicUtils.isVerificationNeeded(app));
    }

    @Test
    public void trackingByTimeContinuesOnlyInsideTheOfficeHours() {
        Robolectric.setupContentProvider(TaskContentProvider.class,
                ApplicationConstants.AUTHORITY + TaskContentProvider.class.getName());
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putInt("KEY_LOCATION_TRACKING_RULE", 1);

        preferences.putString("CURRENT_START_TIME", "00:00:00");
        preferences.putString("CURRENT_END_TIME", "23:59:59");
        assertTrue(BasicUtils.canContinueTracking(app));

        // Ending at 00:00:01 leaves a window of one second after midnight, so at any later time of
        // day tracking must stop.
        preferences.putString("CURRENT_END_TIME", "00:00:01");
        assertFalse(BasicUtils.canContinueTracking(app));
    }

    @Test
    public void requestSyncStarterStartsTheServiceOnceAndNotWhileItRuns() {
        BasicUtils.checkAndStartRequestSyncService(app, 200);
        BasicUtils.checkAndStartRequestSyncService(app, 200);
        // The second call adds no alarm: only one start is booked however often it is asked for.
        assertEquals(1, alarms.getScheduledAlarms().size());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(REQUEST_SYNC_SERVICE, started.getComponent().getClassName());
        // Null here shows the fired alarm started the service exactly once.
        assertNull(shadowOf(app).getNextStartedService());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app.getPackageName(), REQUEST_SYNC_SERVICE);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // With the service listed as running by the ActivityManager shadow, the starter books
        // nothing.
        BasicUtils.checkAndStartRequestSyncService(app, 200);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bulkRequestSyncEventReachesItsReceiverWhichBooksTheSyncService() {
        long now = System.currentTimeMillis();
        // 600000 ms is 10 minutes ahead of now.
        BasicUtils.setBulkRequestSyncEvent(app, now + 600000L);
        ShadowAlarmManager.ScheduledAlarm event = alarms.peekNextScheduledAlarm();

        // BulkRequestSyncReceiver cancels the event and books the sync service 10 minutes on.
        alarms.fireAlarm(event);
        shadowOf(Looper.getMainLooper()).idle();

        // One alarm is left: the event was cancelled and the service start booked in its place.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm start = alarms.peekNextScheduledAlarm();
        assertEquals(REQUEST_SYNC_SERVICE, shadowOf(start.operation).getSavedIntent().getComponent().getClassName());
        // The receiver runs after now was read, so its own now + 600000 can only fall at or past
        // the test's value, which is why this checks >= rather than equality.
        assertTrue(start.getTriggerAtMs() >= now + 600000L);
    }
}
