/*
 * Covers two alarm-driven jobs that the login sets up. The first test taps the sync-logs button,
 * fires the LogsSyncService alarm, takes that service's start intent out of the started-services
 * queue and runs it. It then checks the logs table, the local zip folder, the newest zip the
 * server received and the follow-up alarm. The second test fires the daily clean-up alarm and
 * checks that the location log folder is removed and the alarm is booked again about a day ahead.
 * Both tests share the application and a shadow of its AlarmManager, set up before each test.
 */
package com.syrelio.smart_field.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.receivers.DeleteFilesForNewLogsReceiver;
import com.syrelio.smart_field.receivers.LogsSyncReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipInputStream;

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
    public void syncLogsUploadsTheLogThatTheAppWroteAndBooksTheNextRun() throws IOException {
        TestHost.login().findViewById(R.id.lg_sf_btn_sync_logs).performClick();
        // TestHost.alarm finds the scheduled alarm aimed at the given class; firing it only queues
        // the service start, so the test builds the service itself.
        alarms.fireAlarm(TestHost.alarm(LogsSyncService.class));
        Intent start;
        // Skips every other started service until it reaches the logs sync one.
        while (!LogsSyncService.class.getName().equals((start = shadowOf(app).getNextStartedService()).getComponent().getClassName())) {
        }
        Robolectric.buildService(LogsSyncService.class, start).create().startCommand(0, 1);
        // Polls the logs table until a row reaches sync_status 2; the next assertion then expects
        // no row left at 1.
        TestHost.waitFor(() -> count("sync_status=2") > 0);

        assertEquals(0, count("sync_status=1"));
        // No zip may remain in the app's log folder after the upload.
        assertEquals(0, new File(AppLogging.getLogPath()).listFiles((dir, name) -> name.endsWith(".zip")).length);
        File[] uploaded = TestHost.serverFile("logs").listFiles((folder, name) -> name.startsWith("101_zip_file_"));
        // Sorting by name and taking the last picks one upload among employee 101's files, which
        // share the 101_zip_file_ prefix.
        Arrays.sort(uploaded);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(uploaded[uploaded.length - 1]))) {
            assertEquals("Logs.log", zip.getNextEntry().getName());
            // The zip must hold Logs.log, and that log must include the line the service logged
            // when it started.
            assertTrue(new String(zip.readAllBytes(), "UTF-8").contains("Logs sync service starts in - 200"));
        }
        // After the upload a LogsSyncReceiver alarm must be booked for the next run.
        assertNotNull(TestHost.alarm(LogsSyncReceiver.class));
    }

    @Test
    public void theLoginArmsTheDailyCleanUpThatEmptiesTheLocationLogFolderAndBooksTheNextOne() throws IOException {
        TestHost.login();
        // Marks external storage as mounted so the folder under it can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStorageDirectory(), "team_pilot_location_guru");
        // A file in a nested folder makes the folder non-empty, so it disappears only if the
        // removal goes through subfolders.
        write(new File(folder, "day/location.log"));

        alarms.fireAlarm(TestHost.alarm(DeleteFilesForNewLogsReceiver.class));
        // The alarm's broadcast is delivered on the main looper; idling it runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(folder.exists());
        // The new trigger must lie more than a day minus one minute ahead: for a check at time t
        // it must be later than t + 86400000 - 60000 ms.
        assertTrue(TestHost.alarm(DeleteFilesForNewLogsReceiver.class).getTriggerAtMs() > System.currentTimeMillis() + AlarmManager.INTERVAL_DAY - 60000L);
    }

    private static void write(File file) throws IOException {
        // Creates day/ under the folder first, because FileWriter does not create parent
        // directories.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("a line of the log\n");
        }
    }

    private int count(String selection) {
        // A null projection returns every column; only the row count is used.
        Cursor cursor = app.getContentResolver().query(TaskContentProvider.LOGS_SYNC_URI, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
