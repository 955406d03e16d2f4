/*
 * Drives the widget provider through an update broadcast and checks what it leaves behind: the
 * widget flag and ids in DBSharedPreferences, and a repeating keep-alive alarm aimed at
 * ServiceUpCheckReceiver. Firing that alarm must then start TrackingService, so the preferences
 * are seeded first to put the current time inside office hours.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.receivers.ServiceUpCheckReceiver;
import com.syrelio.smart_field.services.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TeamPilotAppWidgetProviderTest {

    @Test
    public void aWidgetUpdateKeepsTheIdsAndItsKeepAliveAlarmRestartsTracking() {
        Application app = RuntimeEnvironment.getApplication();
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        // Tracking by time with hours from 00:00:00 to 23:59:59 keeps any run time of the test
        // inside them, so the later keep-alive check starts tracking.
        preferences.putInt("KEY_LOCATION_TRACKING_RULE", TrackingRules.RULE_LOCATION_TRACKING_BY_TIME);
        preferences.putString("CURRENT_START_TIME", "00:00:00");
        preferences.putString("CURRENT_END_TIME", "23:59:59");

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, TeamPilotAppWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{31, 32}));
        // Broadcasts are delivered on the main looper, and idling it runs the provider before the
        // asserts read its results.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(preferences.getBoolean("APP_WIDGET_ADDED", false));
        assertEquals(2, preferences.getInt("APP_WIDGET_IDS_SIZE", 0));
        // Key "APP_WIDGET_IDS 1" holding 32 shows the ids are stored by zero-based position, here
        // 31 at 0 and 32 at 1.
        assertEquals(32, preferences.getInt("APP_WIDGET_IDS 1", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm keepAlive = alarms.peekNextScheduledAlarm();
        // 30000 ms means the keep-alive repeats every 30 seconds.
        assertEquals(30000L, keepAlive.interval);
        assertEquals(ServiceUpCheckReceiver.class.getName(), shadowOf(keepAlive.operation).getSavedIntent().getComponent().getClassName());

        // Inside office hours the check starts tracking through LocationFinderServiceStarter.
        alarms.fireAlarm(keepAlive);
        // Idle again so the receiver reached through the fired alarm runs before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
