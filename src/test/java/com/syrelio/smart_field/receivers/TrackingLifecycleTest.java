/*
 * Follows tracking from the watchdog alarm that starts TrackingService to the end-of-day alarm
 * that stops it and undoes the login. It then checks TrackingRules.continueTracking against
 * non-working days, trips, battery level and a disabled member. setUp selects time-based tracking
 * over the full day, so each test changes a few preferences to move the outcome. fire looks an
 * alarm up through TestHost by receiver class, fires it, and idles the main looper so the receiver
 * and anything it books run before the assertions.
 */
package com.syrelio.smart_field.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.services.TrackingService;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TrackingLifecycleTest {

    private Application app;
    private ShadowAlarmManager alarms;
    private DBSharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        preferences = new DBSharedPreferences(app);
        preferences.putInt("KEY_LOCATION_TRACKING_RULE", TrackingRules.RULE_LOCATION_TRACKING_BY_TIME);
        preferences.putString("CURRENT_START_TIME", "00:00:00");
        preferences.putString("CURRENT_END_TIME", "23:59:59");
    }

    @Test
    public void theWatchdogWakesTrackingInOfficeHoursAndTheEndAlarmStopsIt() {
        BasicUtils.saveMemberLogin(app, true);
        // The restart alarm is booked for now, so the watchdog alarm can be fired at once.
        BasicUtils.registerReStartServiceAlarm(app, System.currentTimeMillis());

        // The watchdog finds tracking down: wake-up now, next check in 2 minutes.
        fire(LocationFinderServiceReStarterReceiver.class);
        // After firing, the watchdog books itself again.
        assertNotNull(TestHost.alarm(LocationFinderServiceReStarterReceiver.class));
        // Firing the starter starts TrackingService and books the task-list update start alarm.
        fire(LocationFinderServiceStarter.class);
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(TestHost.alarm(TaskListUpdateStartReceiver.class));

        // The office day is over when the end alarm rings.
        BasicUtils.registerWeekDaysStartEndAlarm(app, true);
        // With the end time set to one second past midnight, now is past the end when the stopper
        // runs.
        preferences.putString("CURRENT_END_TIME", "00:00:01");
        fire(LocationFinderServiceStopper.class);

        // The stopper stops the service, marks the member logged out, cancels the watchdog and
        // task-list alarms, and broadcasts to TaskListUpdateStopReceiver.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("FALSE", preferences.getString("IS_ALREADY_LOGGED_IN", "TRUE"));
        assertNull(TestHost.alarm(LocationFinderServiceReStarterReceiver.class));
        assertNull(TestHost.alarm(TaskListUpdateStartReceiver.class));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> intent.getComponent() != null
                && TaskListUpdateStopReceiver.class.getName().equals(intent.getComponent().getClassName())));
    }

    @Test
    public void aNonWorkingDayStopsTimeTrackingButNotARunningTrip() {
        // Today's Calendar day of the week is added to the non-working list, so today counts as a
        // day off.
        preferences.putString("CURRENT_NON_WORKING_DAYS", "0," + Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        assertFalse(new TrackingRules(app).continueTracking());

        // Under the time-and-custom rule, a day off still stops tracking, a started trip keeps it
        // running, and an ended trip stops it again.
        preferences.putInt("KEY_LOCATION_TRACKING_RULE", TrackingRules.RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM);
        assertFalse(new TrackingRules(app).continueTracking());
        preferences.putBoolean("KEY_IS_TRIP_STARTED", true);
        assertTrue(new TrackingRules(app).continueTracking());
        preferences.putBoolean("KEY_IS_TRIP_ENDED", true);
        assertFalse(new TrackingRules(app).continueTracking());
        // None of these checks booked any alarm.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void lowBatteryOrADisabledMemberPausesTrackingAndBooksTheWakeUp() {
        // A reschedule time of 900000 ms, which is 15 minutes.
        preferences.putLong("KEY_LOW_BATTERY_TRACKING_RESCHEDULE_TIME", 900000L);
        preferences.putInt("BATTERY_STATE", 10);
        long now = System.currentTimeMillis();
        assertFalse(new TrackingRules(app).continueTracking());
        long wakeUp = TestHost.alarm(LocationFinderServiceStarter.class).getTriggerAtMs();
        // The wake-up is booked 15 minutes ahead, with a minute of slack for time spent in the
        // test.
        assertTrue(wakeUp >= now + 900000L && wakeUp < now + 960000L);
        // The watchdog is booked exactly 120000 ms, two minutes, after the wake-up.
        assertEquals(wakeUp + 120000L, TestHost.alarm(LocationFinderServiceReStarterReceiver.class).getTriggerAtMs());

        // Between the stop and the change level the fixes only come less often.
        preferences.putInt("BATTERY_STATE", 11);
        // At level 11, tracking continues and the low-battery interval applies; with 31 passed,
        // canSetLowBatteryTrackingInterval returns false.
        assertTrue(new TrackingRules(app).continueTracking());
        assertTrue(new TrackingRules(app).canSetLowBatteryTrackingInterval());
        assertFalse(new TrackingRules(app).canSetLowBatteryTrackingInterval(31));

        // An account check wins over the battery: an hour's wait.
        preferences.putInt("BATTERY_STATE", 5);
        preferences.putBoolean("MEMBER_ENABLED", false);
        assertFalse(new TrackingRules(app).continueTracking());
        // The wake-up is now at least 3600000 ms, an hour, ahead instead of 15 minutes.
        assertTrue(TestHost.alarm(LocationFinderServiceStarter.class).getTriggerAtMs() >= now + 3600000L);
    }

    private void fire(Class<?> receiver) {
        alarms.fireAlarm(TestHost.alarm(receiver));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
