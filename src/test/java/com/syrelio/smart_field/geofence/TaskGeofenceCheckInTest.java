/*
 * Checks auto check-in at a task site. Each test inserts a task open to auto check-in through
 * TaskContentProvider and announces location-mode changes with PROVIDERS_CHANGED broadcasts. In
 * high-accuracy mode the app sets the task's fence and a simulated network fix inside it triggers
 * the check-in. In battery-saving mode GeofenceService locates the device by its cell tower
 * instead. assertCheckedIn then reads back the queued check-in request, the task's new status and
 * the alarm that will send the request.
 */
package com.syrelio.smart_field.geofence;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.services.GeofenceService;
import com.syrelio.smart_field.services.ServiceNetworkRequestsManager;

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
public class TaskGeofenceCheckInTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app keeps one geofence component per process; each test has a new application.
        ReflectionHelpers.setStaticField(TaskGeofenceOperation.class, "geofenceComponent", null);
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        // The app acts only for a logged-in user with auto check-in turned on.
        preferences.putString("IS_ALREADY_LOGGED_IN", "TRUE");
        preferences.putBoolean("KEY_IS_AUTO_CHECK_IN", true);
        // Without these grants the app could not set fences or read locations.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void enteringTheTaskSiteChecksTheTaskIn() {
        // Location turned on (the host tells LocationProviderStatusReceivers): the fences of the auto
        // check-in tasks are set.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The task is added after the provider is on, and the broadcast that follows is what sets
        // its fence.
        addTask("18.5308", "73.8475");
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        // Location turned off drops the fences; turned on again, they are set again.
        locationMode(Settings.Secure.LOCATION_MODE_OFF, false);
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, true);
        while (shadowOf(app).getNextStartedService() != null) {
            // the geofence service and the alert of the dropped fences
        }

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.5309);
        // The fix lies 0.0001 degrees north and east of the task: about 11 m of latitude and about
        // 10.5 m of longitude at 18.5 degrees, so roughly 15 m from the site.
        fix.setLongitude(73.8476);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix reaches the app only once the main looper is idled.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The earlier drain leaves the alert service as the next started service.
        Intent alert = shadowOf(app).getNextStartedService();
        assertEquals(ReceiveTaskGeofenceAlertService.class.getName(), alert.getComponent().getClassName());
        // The alert is handled directly on the test thread.
        Robolectric.buildService(ReceiveTaskGeofenceAlertService.class, alert).create().get().onHandleIntent(alert);
        // The check-in runs on the main thread a moment later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The request records the fix's latitude, not the task's.
        assertCheckedIn(18.5309);
    }

    @Test
    public void withoutHighAccuracyTheGeofenceServiceLocatesByTheCellTowerAndChecksTheTaskIn() {
        // The task is at the cell tower that the server knows (stubs/server/seed.json).
        addTask("18.5600", "73.7900");
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(411, 23871);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        // Battery-saving mode is not high accuracy, so the app should not set fences.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);

        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        // In this mode the broadcast starts GeofenceService instead.
        assertEquals(GeofenceService.class.getName(), start.getComponent().getClassName());
        GeofenceService service = Robolectric.buildService(GeofenceService.class, start).create().startCommand(0, 1).get();
        // Advancing the main looper one second lets the service's posted work run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The service stops itself once the check-in is done.
        TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf());

        // The cell lies at the task, so the recorded latitude is 18.56.
        assertCheckedIn(18.56);
    }

    /** The user sets the location mode; the host tells the app. */
    private void locationMode(int mode, boolean on) {
        // The setting and the provider state are changed together, before the broadcast, so the
        // app reads a consistent state.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A task that the end of its trip opened to auto check-in. */
    private void addTask(String latitude, String longitude) {
        ContentValues task = new ContentValues();
        // Every test uses id 5002 with displayable id SO-5002, which assertCheckedIn looks for.
        task.put("id", 5002);
        task.put("displayable_task_id", "SO-5002");
        task.put("date", String.valueOf(System.currentTimeMillis()));
        task.put("status", 0);
        task.put("latitude", latitude);
        task.put("longitude", longitude);
        task.put("can_auto_check_in", 1);
        // The row is written directly, as though it had come from the server.
        app.getContentResolver().insert(TaskContentProvider.TASK_CONTENT_URI, task);
    }

    private void assertCheckedIn(double latitude) {
        // Only check-in requests are read, and the task is named by its displayable id.
        Cursor request = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                new String[]{"taskId", "locationStatus", "lat"}, "requestType='CIT'", null, null);
        assertTrue(request.moveToFirst());
        assertEquals("SO-5002", request.getString(0));
        assertEquals("found", request.getString(1));
        assertEquals(latitude, request.getDouble(2), 1e-6);
        request.close();
        Cursor task = app.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, new String[]{"status"}, "id=5002", null, null);
        assertTrue(task.moveToFirst());
        // The check-in moves the task from status 0 to 9.
        assertEquals(9, task.getInt(0));
        task.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next alarm must be for ServiceNetworkRequestsManager, which will send the queued
        // request.
        assertEquals(ServiceNetworkRequestsManager.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
