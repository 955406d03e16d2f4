/*
 * Follows the task and route refresh services from their start alarms to their stop receivers. The
 * test books both start alarms for now and fires them. It builds each started service through
 * start, which also binds to the service and registers a Messenger client whose replies go into
 * the shared received list. It then advances the main looper ten minutes of virtual time and waits
 * for replies and for rows in the task and route tables. It ends by sending both stop broadcasts
 * and expecting the two services to stop, the task service first.
 */
package com.syrelio.smart_field.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.receivers.RouteListUpdateStopReceiver;
import com.syrelio.smart_field.receivers.TaskListUpdateStopReceiver;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRefreshTest {

    /**
     * Collects the what code of each message that a service sends to a registered client; the
     * main-looper handler in start appends to it.
     */
    private final List<Integer> received = new ArrayList<>();

    @Test
    public void theRefreshAlarmsStartServicesThatReloadTasksAndTripsUntilTheStopReceiversEndThem() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        // employee 101 of customer 7 in stubs/server/seed.json
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
        preferences.putString("userId", "asha.rao");

        long now = System.currentTimeMillis();
        BasicUtils.taskUpdateServiceSetup(app, now);
        BasicUtils.routeUpdateServiceSetup(app, now);
        // Fired twice at index 0: the first fire takes its alarm off the list, so index 0 then
        // holds the other alarm.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // No alarm may remain once both have fired.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // start reads the next queued intent on each call and picks the class from it, so the two
        // calls take both services whatever order they were queued in.
        Service tasks = start(app, ServiceRefreshTasks.MSG_REGISTER_CLIENT);
        Service routes = start(app, ServiceRefreshRoutes.MSG_REGISTER_CLIENT);

        // The first refresh comes one interval after the start: 5 minutes for trips, 10 for tasks.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        // Ten minutes cover two trip intervals and one task interval, and the wait expects at
        // least three replies.
        TestHost.waitFor(() -> received.size() >= 3);
        assertTrue(count(app, TaskContentProvider.TASK_CONTENT_URI) > 0);
        assertTrue(count(app, TaskContentProvider.ROUTE_CONTENT_URI) > 0);

        app.sendBroadcast(new Intent(app, TaskListUpdateStopReceiver.class));
        app.sendBroadcast(new Intent(app, RouteListUpdateStopReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped services are read in queue order, so the task service must stop before the route
        // service.
        assertEquals(ServiceRefreshTasks.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(ServiceRefreshRoutes.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Builds the service the receiver started, as the host would, and registers a client with it. */
    private Service start(Application app, int register) throws RemoteException {
        Intent intent = shadowOf(app).getNextStartedService();
        // Any intent that is not for ServiceRefreshTasks is built as ServiceRefreshRoutes.
        Class<? extends Service> type = intent.getComponent().getClassName().equals(ServiceRefreshTasks.class.getName())
                ? ServiceRefreshTasks.class : ServiceRefreshRoutes.class;
        // get returns the service instance after create and onStartCommand have run.
        Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        Message message = Message.obtain(null, register);
        // Replies are handled on the main looper, so received grows only while that looper runs.
        message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), reply -> received.add(reply.what)));
        // Wraps the binder from onBind in a Messenger, so the registration message reaches the
        // service with the reply address set.
        new Messenger(service.onBind(intent)).send(message);
        return service;
    }

    private static int count(Application app, Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
