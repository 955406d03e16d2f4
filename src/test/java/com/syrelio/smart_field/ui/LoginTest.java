/*
 * Tests the device login in MainWithServiceActivity. A successful login stores the employee,
 * customer and flags from the reply. It also schedules daily start and stop alarms for location
 * tracking and starts a push-registration service request. The login button fetches the device
 * user's password and logs in a second time. An unknown device gets a dialog screen with the
 * server's message and stays logged out. minuteOfDay turns an alarm trigger time into minutes
 * after midnight in the default time zone.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The device login of MainWithServiceActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void aLoginStoresTheReplyArmsTheTrackingWindowAndAsksForPushRegistration() {
        // employee 101's customer has routes on and the call manager off
        TestHost.login();
        Application app = RuntimeEnvironment.getApplication();
        DBSharedPreferences preferences = new DBSharedPreferences(app);

        // Each value the login reply carried is read back from the stored preferences, with
        // defaults that would fail the assertions.
        assertEquals(101, preferences.getInt("LOGIN_EMP_ID", -1));
        assertEquals(7, preferences.getInt("CUSTOMER_ID", -1));
        assertEquals("BP1001", preferences.getString("KEY_BPID", ""));
        assertTrue(TeampPilotApplication.isRouteRequired);
        assertFalse(TeampPilotApplication.isCallManagerRequired);
        // tracking rule 3: the tracking service starts and stops daily at the office hours 09:00-18:00
        Map<String, ScheduledAlarm> alarms = new HashMap<>();
        // Keys each alarm by the short class name of the receiver it targets plus its repeat
        // interval, so the daily start and stop alarms can be picked out.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName() + "@" + alarm.interval, alarm);
        }
        ScheduledAlarm start = alarms.get(".receivers.LocationFinderServiceStarter@" + AlarmManager.INTERVAL_DAY);
        ScheduledAlarm stop = alarms.get(".receivers.LocationFinderServiceStopper@" + AlarmManager.INTERVAL_DAY);
        // 09:00 gives 9 * 60 = 540 minutes and 18:00 gives 1080.
        assertEquals(9 * 60, minuteOfDay(start.triggerAtTime));
        assertEquals(18 * 60, minuteOfDay(stop.triggerAtTime));
        boolean pushAsked = false;
        // Push registration is a started service intent with the REGISTER action that carries an
        // "app" parcelable extra. The |= keeps the flag once any intent matches.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            pushAsked |= "com.google.android.c2dm.intent.REGISTER".equals(service.getAction()) && service.getParcelableExtra("app") != null;
        }
        assertTrue(pushAsked);
    }

    @Test
    public void theLoginButtonFetchesTheDeviceUsersPasswordAndLogsInWithIt() {
        MainWithServiceActivity main = TestHost.openMainScreen(TestHost.KNOWN_DEVICE);
        main.findViewById(R.id.lg_sf_login).performClick();
        // each login that succeeds, the automatic one and the one with the password, asks for push registration
        Application app = RuntimeEnvironment.getApplication();
        // Both the automatic login and the login with the password must succeed, so the wait ends
        // at exactly two REGISTER intents.
        TestHost.waitFor(() -> shadowOf(app).getAllStartedServices().stream().filter(s -> "com.google.android.c2dm.intent.REGISTER".equals(s.getAction())).count() == 2);
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        assertEquals("asha.rao", preferences.getString("LOGIN_USER_NAME", ""));
        // The logged-in flag is stored as the text "TRUE", not as a boolean.
        assertEquals("TRUE", preferences.getString("IS_ALREADY_LOGGED_IN", "FALSE"));
    }

    /**
     * Reads hour and minute in the default time zone; a trigger at 18:00 gives 18 * 60 + 0 = 1080.
     */
    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    @Test
    public void aLoginRefusedForAnUnknownDeviceLogsOutWithTheServersMessage() {
        ShadowActivity activity = shadowOf(TestHost.openMainScreen("358240059999990"));
        // A refused login ends by starting a screen, so the test waits until one has been started.
        TestHost.waitFor(() -> activity.peekNextStartedActivity() != null);

        Intent next = activity.getNextStartedActivity();
        assertEquals(GeneralDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("INTENT_EXTRA_MESSAGE").contains("not registered"));
        // The flag keeps its "FALSE" text after the refusal.
        assertEquals("FALSE", new DBSharedPreferences(RuntimeEnvironment.getApplication()).getString("IS_ALREADY_LOGGED_IN", "FALSE"));
    }
}
