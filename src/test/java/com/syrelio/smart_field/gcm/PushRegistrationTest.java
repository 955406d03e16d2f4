package com.syrelio.smart_field.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.c2dm.C2DMHostService;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Push registration after the login, against the push host stand-in (C2DMHostService) and the
 * backend stand-in; the services the app starts are run here as the host runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLoginRegistersAndTheHostsIdReachesTheBackend() throws Exception {
        TestHost.login();
        Robolectric.buildService(C2DMHostService.class, next(C2DMHostService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = next(GCMRegisterIntentService.class);
        Robolectric.buildService(GCMRegisterIntentService.class, registration).create().get().onHandleIntent(registration);
        ServiceController<GCMPushRegistrationService> push =
                Robolectric.buildService(GCMPushRegistrationService.class, next(GCMPushRegistrationService.class)).create();
        TestHost.waitFor(() -> shadowOf(push.get()).isStoppedBySelf());

        String dir = System.getenv("STUB_SERVER_STATE_DIR");
        String state = new String(Files.readAllBytes(new File(dir != null ? dir : "stubs/server/state", "state.json").toPath()), "UTF-8");
        assertTrue("the backend holds the key", state.contains(registration.getStringExtra("registration_id")));
    }

    @Test
    public void withoutNetworkTheRegistrationAndTheKeysUploadAreRetriedByAlarm() {
        TestHost.login();
        Intent register = next(C2DMHostService.class);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // the host answers SERVICE_NOT_AVAILABLE: a new REGISTER 20 s on
        Robolectric.buildService(C2DMHostService.class, register).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent registration = next(GCMRegisterIntentService.class);
        Robolectric.buildService(GCMRegisterIntentService.class, registration).create().get().onHandleIntent(registration);
        ShadowAlarmManager.ScheduledAlarm retry = alarm(alarms, "gcm.RETRY");
        assertEquals(SystemClock.elapsedRealtime() + 20000, retry.triggerAtTime);
        alarms.fireAlarm(retry);
        shadowOf(Looper.getMainLooper()).idle();
        Intent retrying = next(GCMRegisterIntentService.class);
        Robolectric.buildService(GCMRegisterIntentService.class, retrying).create().get().onHandleIntent(retrying);
        assertEquals(app.getString(com.syrelio.smart_field.R.string.gcm_product_id), next(C2DMHostService.class).getStringExtra("sender"));

        // the key can't reach the backend: the upload starts again 2 min on
        ContentValues key = new ContentValues();
        key.put(GCMTable.COLUMN_USER_GCM_KEY, "key-1");
        app.getContentResolver().insert(TaskContentProvider.GCM_CONTENT_URI, key);
        ServiceController<GCMPushRegistrationService> push = Robolectric.buildService(GCMPushRegistrationService.class).create();
        TestHost.waitFor(() -> shadowOf(push.get()).isStoppedBySelf());
        ShadowAlarmManager.ScheduledAlarm restart = alarm(alarms, GCMPushRestartBroadcastReceiver.class.getSimpleName());
        assertEquals(System.currentTimeMillis() + 120000, restart.triggerAtTime, 10000);
        alarms.fireAlarm(restart);
        shadowOf(Looper.getMainLooper()).idle();
        next(GCMPushRegistrationService.class);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String actionOrClass) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().toString().contains(actionOrClass)) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + actionOrClass);
    }

    private Intent next(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }
}
