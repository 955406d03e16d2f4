/*
 * Drives push registration and push messages end to end through C2DMHostService and the backend.
 * Robolectric only records the services the app starts, so each test takes the recorded intent and
 * builds and runs the service itself, in the order the app would. The started helper drains the
 * whole started-service queue on every call, dropping intents of other classes, so the order of
 * calls matters. Alarms the app schedules are found by the text of their saved intent and fired by
 * hand. Results are read from the backend state, started activities, the vibrator, notifications
 * and the database.
 */
package com.syrelio.smart_field.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.google.android.c2dm.C2DMHostService;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.app_rules.PushMessageRules;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DataBaseConstants;
import com.syrelio.smart_field.services.BulkLocationSyncService;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.ui.ActivityTaskAlert;
import com.syrelio.smart_field.ui.SplashActivity;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Push registration and push messages against the push host stand-in (C2DMHostService) and the
 * backend stand-in; the services the app starts are run here as the host runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit builds a new instance for each test, so this is always the application of the running
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLoginRegistersAndTheHostsIdReachesTheBackend() throws Exception {
        TestHost.login();
        // The first host intent that login queued is the REGISTER; running it makes the host
        // broadcast a registration, and idling the main looper delivers it, which starts
        // GCMRegisterIntentService.
        Robolectric.buildService(C2DMHostService.class, started(C2DMHostService.class).get(0)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = started(GCMRegisterIntentService.class).get(0);
        // onHandleIntent is called directly so the registration is handled on the test thread
        // before the next started-service read.
        Robolectric.buildService(GCMRegisterIntentService.class, registration).create().get().onHandleIntent(registration);
        ServiceController<GCMPushRegistrationService> push =
                Robolectric.buildService(GCMPushRegistrationService.class, started(GCMPushRegistrationService.class).get(0)).create();
        // The upload service stops itself when it is done, so the test polls for that before
        // reading the backend.
        TestHost.waitFor(() -> shadowOf(push.get()).isStoppedBySelf());

        String state = TestHost.serverState().toString();
        // The backend state must contain the registration id the host handed out.
        assertTrue("the backend holds the key", state.contains(registration.getStringExtra("registration_id")));
    }

    @Test
    public void withoutNetworkTheRegistrationAndTheKeysUploadAreRetriedByAlarm() {
        TestHost.login();
        Intent register = started(C2DMHostService.class).get(0);
        // A null active network makes the app see no connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // the host answers SERVICE_NOT_AVAILABLE: a new REGISTER 20 s on
        Robolectric.buildService(C2DMHostService.class, register).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = started(GCMRegisterIntentService.class).get(0);
        Robolectric.buildService(GCMRegisterIntentService.class, registration).create().get().onHandleIntent(registration);
        ShadowAlarmManager.ScheduledAlarm retry = alarm(alarms, "gcm.RETRY");
        // Exact equality holds because the Robolectric clock does not move between scheduling and
        // this check.
        assertEquals(SystemClock.elapsedRealtime() + 20000, retry.triggerAtTime);
        // Firing the retry alarm and idling delivers it, which starts GCMRegisterIntentService
        // again.
        alarms.fireAlarm(retry);
        shadowOf(Looper.getMainLooper()).idle();
        Intent retrying = started(GCMRegisterIntentService.class).get(0);
        Robolectric.buildService(GCMRegisterIntentService.class, retrying).create().get().onHandleIntent(retrying);
        // The retry sends a new REGISTER to the host carrying the app's sender id.
        assertEquals(app.getString(R.string.gcm_product_id), started(C2DMHostService.class).get(0).getStringExtra("sender"));

        // the key can't reach the backend: the upload starts again 2 min on
        ContentValues key = new ContentValues();
        key.put(GCMTable.COLUMN_USER_GCM_KEY, "key-1");
        // A stored key gives GCMPushRegistrationService something to upload.
        app.getContentResolver().insert(TaskContentProvider.GCM_CONTENT_URI, key);
        ServiceController<GCMPushRegistrationService> push = Robolectric.buildService(GCMPushRegistrationService.class).create();
        TestHost.waitFor(() -> shadowOf(push.get()).isStoppedBySelf());
        ShadowAlarmManager.ScheduledAlarm restart = alarm(alarms, GCMPushRestartBroadcastReceiver.class.getSimpleName());
        // The restart alarm is set against currentTimeMillis, and time passes during the polling,
        // hence the 10 s tolerance instead of exact equality.
        assertEquals(System.currentTimeMillis() + 120000, restart.triggerAtTime, 10000);
        alarms.fireAlarm(restart);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the restart alarm starts the upload service exactly once.
        assertEquals(1, started(GCMPushRegistrationService.class).size());
    }

    @Test
    public void aNewTaskPushRefreshesTheTasksAndAlertsTheUser() {
        // An alertType of "0" with a count of 2 is a new-task push.
        receive(Map.of("app", "WFM", "alertType", "0", "count", "2"));

        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityTaskAlert.class.getName(), alert.getComponent().getClassName());
        // The default of -1 makes the check fail if the extra is missing.
        assertEquals(2, alert.getIntExtra(app.getString(R.string.intent_extra_task_count), -1));
        assertEquals(0, alert.getIntExtra(app.getString(R.string.intent_extra_alert_type), -1));
        // The alert vibrates for 400 ms.
        assertEquals(400, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The task refresh runs asynchronously, so the test polls; a null cursor counts as -1 and
        // keeps the poll going.
        TestHost.waitFor(() -> count(TaskContentProvider.TASK_CONTENT_URI) > 0);
    }

    @Test
    public void anUpdatePushShowsTheUpdatedOrdersIdentifier() {
        receive(Map.of("app", "WFM", "alertType", "1", "count", "1", "identifire", "SO-5001"));

        ActivityTaskAlert alert = Robolectric.buildActivity(ActivityTaskAlert.class, shadowOf(app).getNextStartedActivity()).setup().get();
        String shown = ((android.widget.TextView) alert.findViewById(R.id.lg_sf_message_dialog_message)).getText().toString();
        // The message begins with the order's identifier in single quotes followed by a space.
        assertTrue(shown, shown.startsWith("'SO-5001' "));
    }

    @Test
    public void theReceiverTakesOnlyThisAppsTypeAndASyncPushStartsTheRequestSync() {
        // A push for another app type starts no handling service and schedules no request sync.
        deliver(Map.of("app", "DT", "alertType", "0", "count", "1"));
        assertTrue(started(GCMReceiveIntentService.class).isEmpty());
        assertFalse(requestSyncScheduled());

        // An alertType of "5" from this app schedules the alarm for ServiceNetworkRequestsManager.
        deliver(Map.of("app", "WFM", "alertType", "5"));
        assertTrue(requestSyncScheduled());
    }

    @Test
    public void onlyTheDisplayableRuleLetsAPushAlert() {
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        // With no rule stored, every push is silent.
        assertTrue("silent without a rule", new PushMessageRules(app).isPushSilent(0));
        for (int rule = 1; rule <= 3; rule++) {
            preferences.putInt("KEY_PUSH_RULE", rule);
            // Rules 1 to 3: each is silent except RULE_PUSH_DISPLAYABLE.
            assertEquals("rule " + rule, rule != PushMessageRules.RULE_PUSH_DISPLAYABLE, new PushMessageRules(app).isPushSilent(0));
        }
    }

    @Test
    public void aClearDataPushWipesTheAppAndOpensTheSplashToClearData() {
        // A stored employee id gives the wipe a logged-in state to clear.
        new DBSharedPreferences(app).putInt("LOGIN_EMP_ID", 101);
        deliver(Map.of("app", "WFM", "alertType", "2"));
        List<Intent> wipes = started(GCMClearDataIntentService.class);
        assertEquals(1, wipes.size());
        Robolectric.buildService(GCMClearDataIntentService.class, wipes.get(0)).create().startCommand(0, 1);

        // The wipe deletes the database file itself, not only its rows.
        assertFalse(app.getDatabasePath(DataBaseConstants.DATABASE_NAME).exists());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("CLEAR_DATA", false));
    }

    @Test
    public void aLoginRefusedWithAutoUninstallAllowedStartsTheWipe() {
        new DBSharedPreferences(app).putBoolean("KEY_IS_AUTO_UNINSTALL_ALLOWED", true);
        TestHost.openMainScreen("358240059999990");
        TestHost.waitFor(() -> shadowOf(app).getAllStartedServices().stream().anyMatch(intent -> intent.getComponent() != null
                && GCMClearDataIntentService.class.getName().equals(intent.getComponent().getClassName())));
        // The default of true means the extra must be present and false for the check to pass.
        assertFalse(started(GCMClearDataIntentService.class).get(0).getBooleanExtra("imeiUpdated", true));
    }

    @Test
    public void anImeiChangeWipesTheAppNotifiesAndEndsWithTheSplashForVerification() {
        // employee 103's number changed on the server after this device was registered (stubs/server/seed.json)
        TestHost.login("358240056666660");
        // The bulk upload of this tracked fix is the server call that, for this device number,
        // leads to the wipe.
        TestHost.trackedFix(app, 18.5591, 73.7866, System.currentTimeMillis());
        Robolectric.buildService(BulkLocationSyncService.class).create().startCommand(0, 1);
        List<Intent> wipes = new ArrayList<Intent>();
        // Each poll drains the started-service queue, so the wipe intents are kept across polls
        // instead of being lost.
        TestHost.waitFor(() -> {
            wipes.addAll(started(GCMClearDataIntentService.class));
            return !wipes.isEmpty();
        });
        // The default of false means the extra must be present and true.
        assertTrue(wipes.get(0).getBooleanExtra("imeiUpdated", false));
        // This security manager allows every permission but turns System.exit into a
        // SecurityException, so the wipe's exit ends in the catch below instead of stopping the
        // test JVM.
        SecurityManager host = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(host);
        try {
            Robolectric.buildService(GCMClearDataIntentService.class, wipes.get(0)).create().startCommand(0, 1);
            // Reaching this line means the service returned without calling exit.
            fail("the process goes on");
        } catch (SecurityException ended) {
            // The message shows the wipe exits with status 0.
            assertEquals("exit 0", ended.getMessage());
        } finally {
            // The manager is always removed, so later tests run without it.
            System.setSecurityManager(null);
        }

        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("imeiUpdated", false));
        // After the exit the user is left with one notification about the change.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);
    }

    /**
     * Returns the first scheduled alarm whose saved intent text contains the action or the class
     * name, since Intent.toString shows both; if none matches, the test fails.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String actionOrClass) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().toString().contains(actionOrClass)) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + actionOrClass);
    }

    /**
     * The same scan as alarm, but it returns false instead of failing when no
     * ServiceNetworkRequestsManager alarm exists.
     */
    private boolean requestSyncScheduled() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().toString().contains("ServiceNetworkRequestsManager")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drains every recorded started service until null and keeps only those of the given class;
     * the rest are consumed, so a later call sees only services started after this one.
     */
    private List<Intent> started(Class<?> service) {
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    private int count(android.net.Uri uri) {
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor gives -1, so callers can tell a failed query from an empty table.
            return cursor == null ? -1 : cursor.getCount();
        }
    }

    /** Employee 101 of customer 7 (stubs/server/seed.json), pushes displayable, gets the message and the app handles it. */
    private void receive(Map<String, String> data) {
        // These keys make the message arrive as it would for a logged-in employee with pushes
        // shown.
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
        preferences.putInt("KEY_PUSH_RULE", 2);
        deliver(data);
        Intent message = started(GCMReceiveIntentService.class).get(0);
        // The receive service is run directly on the test thread so its effects are there when the
        // test goes on.
        Robolectric.buildService(GCMReceiveIntentService.class, message).create().get().onHandleIntent(message);
    }

    /** Registers with the host as the app does and has the host deliver a message to that id. */
    private void deliver(Map<String, String> data) {
        // The REGISTER intent carries an app PendingIntent and the app's sender id, as the app's
        // own registration does.
        Intent register = new Intent("com.google.android.c2dm.intent.REGISTER")
                .putExtra("app", PendingIntent.getBroadcast(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .putExtra("sender", app.getString(R.string.gcm_product_id));
        Robolectric.buildService(C2DMHostService.class, register).create().startCommand(0, 1);
        // The host's answer is the last broadcast sent, and it carries the registration id.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // deliver returns true only when the host accepted the message for that id.
        assertTrue(C2DMHostService.deliver(app, broadcasts.get(broadcasts.size() - 1).getStringExtra("registration_id"), data));
        // Idling delivers the message broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
