package com.syrelio.smart_field.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.receivers.DeleteFilesForNewLogsReceiver;
import com.syrelio.smart_field.receivers.LogsSyncReceiver;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class LogsSyncServiceTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theLogsEventZipsTheLogsUploadsThemAndBooksTheNextRun() throws IOException {
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putString("IS_ALREADY_LOGGED_IN", "TRUE");
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
        preferences.putLong("KEY_LOGS_SYNC_INTERVAL", 1000L);
        write(new File(AppLogging.getLogPath(), "sync_" + System.nanoTime() + ".log"));

        BasicUtils.setLogsSyncEvent(app, System.currentTimeMillis());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // LogsSyncReceiver books the service after the stored interval.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LogsSyncService.class, start).create().startCommand(0, 1);
        TestHost.waitFor(() -> count("sync_status=2") > 0);

        assertEquals(0, count("sync_status=1"));
        assertEquals(0, new File(AppLogging.getLogPath()).listFiles((dir, name) -> name.endsWith(".zip")).length);
        assertEquals(LogsSyncReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theDailyCleanUpEmptiesTheLocationLogFolderAndBooksTheNextOne() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "team_pilot_location_guru");
        write(new File(folder, "day/location.log"));

        BasicUtils.setFileDeleteAlarm(app);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(folder.exists());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(DeleteFilesForNewLogsReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000L);
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("a line of the log\n");
        }
    }

    private int count(String selection) {
        Cursor cursor = app.getContentResolver().query(TaskContentProvider.LOGS_SYNC_URI, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
