/*
 * Drives the attendance flow under Robolectric. openOffices reaches the office list from the home
 * screen, waits for both offices and only then gives a location fix. markAttendance taps the first
 * row and runs the MarkAttendanceService that the tap started. Each test then checks three places:
 * the attendance row in TaskContentProvider, the application's attendance flags, and, once queued
 * requests are sent, the server state.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.receivers.RemarkAttendanceReceiver;
import com.syrelio.smart_field.services.MarkAttendanceService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Needs the backend stand-in: offices 11 and 12 of customer 9, whose threshold is 150 m. */
@RunWith(RobolectricTestRunner.class)
public class OfficeListActivityTest {

    @Test
    public void marksAttendanceAtTheOfficeTheUserIsAtUntilTheNightlyReset() throws Exception {
        // These coordinates lie near enough to office 11 for the first row to be flagged as the
        // office the user is at.
        ListView offices = openOffices(18.5591, 73.7866);
        assertTrue(((Office) offices.getAdapter().getItem(0)).isCurrentlyPresent());
        assertEquals("Northwind office", ((Office) offices.getAdapter().getItem(0)).getOfficeName());

        markAttendance(offices);
        // Status 1 is the stored, marked attendance. The server sees it only after
        // sendQueuedRequests posts the queued request.
        assertEquals(1, attendanceStatus());
        assertTrue(TeampPilotApplication.isOfficeAttended());
        TestHost.sendQueuedRequests();
        JSONObject marked = TestHost.serverState().getJSONArray("attendance").getJSONObject(0);
        assertEquals("11", marked.getString("officeId"));

        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires only those scheduled alarms whose saved intent names RemarkAttendanceReceiver. The
        // null component check skips alarms that hold implicit intents.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && fired.getComponent().getClassName().equals(RemarkAttendanceReceiver.class.getName())) {
                alarm.operation.send();
            }
        }
        // The receiver runs asynchronously, so the test waits until no attendance row is left
        // (status -1); by then the application flag is cleared too.
        TestHost.waitFor(() -> attendanceStatus() == -1);
        assertFalse(TeampPilotApplication.isOfficeAttended());
    }

    @Test
    public void anOfficeFartherThanTheThresholdIsNotMarkedAsTheOneTheUserIsAt() {
        // A point farther than the threshold from the first office. The row is not flagged, and
        // tapping it still stores an attendance, but with status 0.
        ListView offices = openOffices(18.5300, 73.8500);
        assertFalse(((Office) offices.getAdapter().getItem(0)).isCurrentlyPresent());

        markAttendance(offices);
        assertEquals(0, attendanceStatus());
    }

    @Test
    public void anOfficeWithoutALatitudeEndsTheMarking() throws Exception {
        ListView offices = openOffices(18.5300, 73.8500);
        JSONObject state = TestHost.serverState();
        // Blanks the latitude of the server's second office. The refresh below is awaited until
        // the device's first row shows that blank latitude.
        state.getJSONArray("offices").getJSONObject(1).put("latitude", "");
        TestHost.backOffice(state);
        offices.getRootView().findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        TestHost.waitFor(() -> ((Office) offices.getAdapter().getItem(0)).getOfficeAddress().getLatitude().isEmpty());
        // The server's copy is restored only after the device holds its own, so the blank latitude
        // stays on the device alone.
        state = TestHost.serverState(); // the other tests on this server have it again
        state.getJSONArray("offices").getJSONObject(1).put("latitude", "18.5089");
        TestHost.backOffice(state);
        // A fresh fix before marking, as openOffices gives.
        TestHost.fix(18.5300, 73.8500);

        markAttendance(offices);
        // Marking ends without storing an attendance and without leaving the in-process flag set.
        assertFalse(TeampPilotApplication.isAttendanceMarkingInProcess);
        assertEquals(-1, attendanceStatus());
    }

    /**
     * The fix is given only once the adapter holds both offices.
     */
    private static ListView openOffices(double latitude, double longitude) {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_attendance).performClick();
        OfficeListActivity screen = Robolectric.buildActivity(OfficeListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView offices = (ListView) screen.findViewById(R.id.lg_sf_listview);
        TestHost.waitFor(() -> offices.getAdapter() != null && offices.getAdapter().getCount() == 2);
        TestHost.fix(latitude, longitude);
        return offices;
    }

    /** Taps the first office and runs the service the screen starts. */
    private static void markAttendance(ListView offices) {
        shadowOf(offices).performItemClick(0);
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        do {
            // Drains started services until it reaches MarkAttendanceService, skipping any others
            // started before it. The tap must have started that service.
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(MarkAttendanceService.class.getName()));
        // Robolectric only records a service start, so the service is built and its start command
        // run here.
        Robolectric.buildService(MarkAttendanceService.class, started).create().startCommand(0, 1);
    }

    /** The stored attendance's status, -1 when none is stored. */
    private static int attendanceStatus() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(TaskContentProvider.ATTENDANCE_CONTENT_URI, null, null, null, null);
        // Only the first row is read.
        int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("status")) : -1;
        cursor.close();
        return status;
    }
}
