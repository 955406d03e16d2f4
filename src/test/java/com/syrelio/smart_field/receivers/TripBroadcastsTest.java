/*
 * Checks the trip wiring in the manifest and in TripService. Each trip action resolves to exactly
 * one receiver. TripService holds a wake lock while it handles a command and releases it when
 * destroyed. TripEventsManager's auto-end alarm carries an intent that EndTripReceiver receives.
 * assertReceivedBy asks the application shadow which registered receivers match an intent and
 * requires exactly one, of the given class.
 */
package com.syrelio.smart_field.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.managers.TripEventsManager;
import com.syrelio.smart_field.services.TripService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class TripBroadcastsTest {

    @Test
    public void tripIntentsReachTheirReceiversAndTheServiceAndTheAutoEndAlarmReachesEndTripReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        // Other apps announce trips with these actions.
        assertReceivedBy(app, new Intent("com.syrelio.wfm.action.STARTTRIP"), StartTripReceiver.class);
        assertReceivedBy(app, new Intent("com.syrelio.wfm.action.ENDTRIP"), EndTripReceiver.class);

        // TripService handles the action under a wake lock and stops after each command.
        ServiceController<TripService> service = Robolectric.buildService(TripService.class,
                new Intent("com.syrelio.wfm.action.ENDTRIP")).create().startCommand(0, 1);
        // Robolectric does not destroy a service on stopSelf, so the lock stays held until
        // service.destroy() runs onDestroy.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // An auto-end time one hour ahead.
        long end = System.currentTimeMillis() + 3600000L;
        new TripEventsManager(app).autoEndAlarm(end);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(end, alarm.getTriggerAtMs());
        // The alarm fires at exactly that time, and the time is also kept in preferences.
        assertEquals(end, new DBSharedPreferences(app).getLong("KEY_AUTO_END_ALARM_TIME", -1L));
        // The saved intent of the alarm's PendingIntent is what would be broadcast when the alarm
        // fires.
        Intent ending = shadowOf(alarm.operation).getSavedIntent();
        // From API 26 an implicit broadcast reaches a manifest receiver only when it names the package.
        assertEquals(app.getPackageName(), ending.getPackage());
        assertReceivedBy(app, ending, EndTripReceiver.class);
    }

    private static void assertReceivedBy(Application app, Intent intent, Class<? extends BroadcastReceiver> receiver) {
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
        // Exactly one receiver is required, so no other receiver also claims the action.
        assertEquals(1, receivers.size());
        assertEquals(receiver, receivers.get(0).getClass());
    }
}
