/*
 * Sends system broadcasts to the app under Robolectric and checks the alarms, services,
 * preferences and dialogs each one leads to. The broadcasts are boot, shutdown, connectivity,
 * battery, airplane mode, location providers and package replaced. It also checks the rate limit
 * on DialogManager's offline dialog. setUp logs an employee in with time-based tracking over the
 * whole day, so the time window never blocks tracking. send broadcasts and idles the main looper
 * so manifest receivers finish before the assertions. openDialog and startedService take intents
 * from the queues of started activities and services in order.
 */
package com.syrelio.smart_field.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.managers.DialogManager;
import com.syrelio.smart_field.services.BulkLocationSyncService;
import com.syrelio.smart_field.services.DeviceBootService;
import com.syrelio.smart_field.services.LogsSyncService;
import com.syrelio.smart_field.services.ServiceNetworkRequestsManager;
import com.syrelio.smart_field.services.TrackingService;
import com.syrelio.smart_field.settings.PreferenceSettings;
import com.syrelio.smart_field.ui.GeneralDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {

    private Application app;
    private DBSharedPreferences preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = new DBSharedPreferences(app);
        // employee 101 of customer 7 in stubs/server/seed.json, logged in, tracked all day
        preferences.putString("IS_ALREADY_LOGGED_IN", "TRUE");
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
        preferences.putInt("KEY_LOCATION_TRACKING_RULE", TrackingRules.RULE_LOCATION_TRACKING_BY_TIME);
        preferences.putString("CURRENT_START_TIME", "00:00:00");
        preferences.putString("CURRENT_END_TIME", "23:59:59");
    }

    @Test
    public void aRebootRearmsTrackingAndTheSyncsAndAShutdownTellsTheServer() {
        // A restart time an hour in the past, which the boot path is expected to bring forward to
        // now.
        preferences.putLong("KEY_SERVICE_RESTART_TIME", System.currentTimeMillis() - 3600000L);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver only starts DeviceBootService; the test builds that service from the
        // started intent and runs one command, which books the alarms checked below.
        Robolectric.buildService(DeviceBootService.class, startedService(DeviceBootService.class)).create().startCommand(0, 1);

        // A restart time already past is moved to now.
        assertTrue(TestHost.alarm(LocationFinderServiceStarter.class).getTriggerAtMs() <= System.currentTimeMillis() + 100);
        assertNotNull(TestHost.alarm(LocationFinderServiceReStarterReceiver.class));
        assertNotNull(TestHost.alarm(LocationFinderServiceStopper.class));
        // The login checker is booked as an hourly repeating alarm.
        assertEquals(AlarmManager.INTERVAL_HOUR, TestHost.alarm(EveryHourLoginChecker.class).interval);
        assertNotNull(TestHost.alarm(LogsSyncService.class));
        assertNotNull(TestHost.alarm(BulkLocationSyncService.class));
        assertNotNull(TestHost.alarm(ServiceNetworkRequestsManager.class));

        send(new Intent(Intent.ACTION_SHUTDOWN));
        // Shutdown logs the member out and raises IS_DEVICE_SHUTDOWN before any reply; the flag is
        // cleared again once the server answers.
        assertEquals("FALSE", preferences.getString("IS_ALREADY_LOGGED_IN", "TRUE"));
        assertTrue(preferences.getBoolean("IS_DEVICE_SHUTDOWN", false));
        // The server took the power-off hit.
        TestHost.waitFor(() -> !preferences.getBoolean("IS_DEVICE_SHUTDOWN", true));
    }

    @Test
    public void connectivityBooksTheSyncsAndALowBatteryStopsTracking() {
        // The flag is set first so the connectivity receiver has a pending offline hit to clear.
        preferences.putBoolean("IS_OFFLINE_HIT_REQUIRED", true);
        send(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        assertFalse(preferences.getBoolean("IS_OFFLINE_HIT_REQUIRED", true));
        // The bulk sync is booked more than 500 seconds ahead, not run at once.
        assertTrue(TestHost.alarm(BulkLocationSyncService.class).getTriggerAtMs() > System.currentTimeMillis() + 500000L);
        assertNotNull(TestHost.alarm(ServiceNetworkRequestsManager.class));

        // A created tracking service gives the battery receiver a running service to stop.
        ServiceController<TrackingService> tracking = Robolectric.buildService(TrackingService.class).create();
        // Level 9 of a scale of 100 while discharging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 9)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        send(battery);
        // The level is stored exactly as it was sent.
        assertEquals(9, preferences.getInt("BATTERY_STATE", -1));
        assertEquals(BatteryManager.BATTERY_STATUS_DISCHARGING, preferences.getInt("KEY_BATTERY_CHARGING_STATUS", -1));
        // At this level while discharging, the receiver stops TrackingService.
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tracking.destroy();
    }

    @Test
    public void airplaneModeAndLocationOffShowTheGeneralDialogAndAnUpdateFlagsATaskRefresh() {
        send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        // openDialog also checks that the custom action resolves to GeneralDialogActivity before
        // it builds that activity.
        Activity dialog = openDialog("com.syrelio.dialog.airplanemodeon");
        assertEquals(app.getString(R.string.msg_dialog_airplane_mode_on, app.getString(R.string.app_name)),
                ((TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message)).getText().toString());
        // The first button opens the airplane-mode settings and closes the dialog.
        dialog.findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(dialog.isFinishing());

        // Battery-saving location mode uses network location only, which leaves GPS off and leads
        // to the location-sources-off dialog.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        send(new Intent("android.location.PROVIDERS_CHANGED"));
        openDialog("com.syrelio.dialog.locationsourcesoff");

        // The package is named on the intent so the manifest receiver gets it.
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        assertTrue(preferences.getBoolean(PreferenceSettings.KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED, false));
    }

    @Test
    public void theOfflineDialogShowsAtMostOnceInHalfAnHour() {
        DialogManager dialogManager = new DialogManager(app);
        // The first call shows the dialog and the second, within the window, is refused, so
        // exactly one intent is queued.
        assertTrue(dialogManager.checkAndDisplayDialog(DialogManager.OFFLINE_ALERT_DIALOG));
        assertFalse(dialogManager.checkAndDisplayDialog(DialogManager.OFFLINE_ALERT_DIALOG));
        assertEquals("com.syrelio.dialog.offline", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Backdating the last display by DEFAULT_DIALOG_DISPLAY_TIME plus 1 ms puts it just
        // outside the window, so the dialog shows again.
        preferences.putLong("KEY_LAST_TIME_OFFLINE_DIALOG_DISPLAYED", System.currentTimeMillis() - DialogManager.DEFAULT_DIALOG_DISPLAY_TIME - 1);
        assertTrue(dialogManager.checkAndDisplayDialog(DialogManager.OFFLINE_ALERT_DIALOG));
    }

    private Activity openDialog(String action) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // resolveActivity checks that the manifest maps this custom action to
        // GeneralDialogActivity.
        assertEquals(GeneralDialogActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(GeneralDialogActivity.class, intent).setup().get();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent startedService(Class<?> service) {
        // Takes started services off the queue in order and drops the others until the wanted one
        // is found, so a dropped intent is gone for any later call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
