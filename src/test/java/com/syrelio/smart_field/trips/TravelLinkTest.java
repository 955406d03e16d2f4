/*
 * Opens the start-travel and end-travel screens with VIEW intents whose links carry employee, work
 * order and timestamp parameters. The calling package is set before the screens are created. Trip
 * events are counted by type through the task content provider; the tests use 1 after a start and
 * 2 after an end. The events location service is run by hand and the queued requests are sent, and
 * the tests then check the server's tripEvents and tasks. The last test covers links that must
 * record nothing and reads the error shown from the dialog screen's intent.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.services.EventsLocationService;
import com.syrelio.smart_field.ui.EndTravelActivity;
import com.syrelio.smart_field.ui.GeneralDialogActivity;
import com.syrelio.smart_field.ui.StartTravelActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Travel started and ended by another app's link: the allow-listed caller, the trip events and their requests. */
@RunWith(RobolectricTestRunner.class)
public class TravelLinkTest {

    /**
     * The caller package that the third test shows is accepted; a link from "com.example.other" is
     * refused.
     */
    private static final String CALLER = "com.syrelio.jiotrack";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Another app opens the link for a result, so the app sees who calls. */
    private static <T extends Activity> T open(Class<T> screen, String caller, String link) {
        // The calling package is set on the shadow before setup, because onCreate, which runs
        // inside setup, reads it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        shadowOf(controller.get()).setCallingPackage(caller);
        return controller.setup().get();
    }

    private static String link(String scheme, String employee, String workOrder) {
        return scheme + "://travel?com.syrelio.jiotrack.EXTRA_EC=" + employee + "&com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID="
                + workOrder + "&com.syrelio.jiotrack.EXTRA_TIMESTAMP=" + "20240601%2009:30:00";
    }

    /**
     * Counts the rows whose event_type equals type; try-with-resources closes the cursor even if
     * getCount throws.
     */
    private int tripEvents(int type) {
        try (Cursor c = app.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, "event_type=?",
                new String[] {String.valueOf(type)}, null)) {
            return c.getCount();
        }
    }

    /** The host runs the events location service the app started: it locates the queued events, then they are sent. */
    private static void locateAndSend() {
        // Rebuilds the service from the intent the app used to start it and runs one start
        // command.
        Intent start = TripScreens.startedService(EventsLocationService.class);
        Robolectric.buildService(EventsLocationService.class, start).create().startCommand(0, 1);
        // The fix arrives after the service has started, so the queued events get a location
        // before the requests are sent.
        TripScreens.at(TripScreens.START);
        TestHost.sendQueuedRequests();
    }

    @Test
    public void aTravelStartedAndEndedByTheCallerAppIsRecordedAndSent() throws Exception {
        TestHost.login();

        StartTravelActivity start = open(StartTravelActivity.class, CALLER, link("syrelio.jiotrack.starttravel", "BP1001", "SO-5002"));
        // The screen finishes itself once the start is recorded.
        assertTrue(start.isFinishing());
        assertEquals(1, tripEvents(1));
        locateAndSend();
        // a link without a timestamp: the app sends -1 and the server takes the request's own time
        EndTravelActivity end = open(EndTravelActivity.class, CALLER,
                link("syrelio.jiotrack.endtravel", "BP1001", "SO-5002").replaceAll("&com.syrelio.jiotrack.EXTRA_TIMESTAMP=.*", ""));
        assertTrue(end.isFinishing());
        assertEquals(1, tripEvents(2));
        locateAndSend();

        JSONArray events = TestHost.serverState().getJSONArray("tripEvents");
        // Each locateAndSend adds one event, so the second-to-last entry is this start and the
        // last is this end.
        assertEquals("SO-5002", events.getJSONObject(events.length() - 2).getString("taskId"));
        assertTrue(events.getJSONObject(events.length() - 2).has("tst"));
        // The end time is positive even though the link carried no timestamp.
        assertTrue(events.getJSONObject(events.length() - 1).getLong("tet") > 0);
    }

    @Test
    public void aTaskRefreshThatDropsTheWorkOrderKeepsItsTravelOfToday() throws Exception {
        TestHost.login();
        open(StartTravelActivity.class, CALLER, link("syrelio.jiotrack.starttravel", "BP1001", "SO-5002"));
        TestHost.settle();
        // the back office gives the order to employee 102; the travel ended today refreshes the tasks without it
        JSONObject state = TestHost.serverState();
        // The second task is reassigned on the server before the end link refreshes the tasks.
        state.getJSONArray("tasks").getJSONObject(1).put("employeeId", 102);
        TestHost.backOffice(state);
        // The quoted '%20' is copied literally, so the output has the link's own shape, e.g.
        // "20240601%2009:30:00" for that moment.
        String today = new SimpleDateFormat("yyyyMMdd'%20'HH:mm:ss").format(new Date());
        open(EndTravelActivity.class, CALLER, link("syrelio.jiotrack.endtravel", "BP1001", "SO-5002").replace("20240601%2009:30:00", today));
        // The refresh removes the start event of the dropped order; the test waits for that before
        // going on.
        TestHost.waitFor(() -> tripEvents(1) == 0);
        state = TestHost.serverState();
        // Employee 101 is restored on the server, so the shared server state is as other tests
        // expect.
        state.getJSONArray("tasks").getJSONObject(1).put("employeeId", 101);
        TestHost.backOffice(state);

        // The end event of today's travel is kept although its order was dropped.
        assertEquals(1, tripEvents(2));
    }

    private String message() {
        // The text of the dialog screen the app started last.
        return TripScreens.started(GeneralDialogActivity.class).getStringExtra("INTENT_EXTRA_MESSAGE");
    }

    @Test
    public void linksBeforeTheLoginWithoutAWorkOrderOrFromAnotherAppStartNothing() {
        // Not logged in yet, so the not-configured message names the app.
        open(StartTravelActivity.class, CALLER, link("syrelio.jiotrack.starttravel", "BP1001", "SO-5001"));
        assertEquals(app.getString(R.string.msg_app_is_not_configured, app.getString(R.string.app_name)), message());

        TestHost.login();
        // The literal text "null" as the work order is treated as no work order.
        open(StartTravelActivity.class, CALLER, link("syrelio.jiotrack.starttravel", "BP1001", "null"));
        assertEquals(app.getString(R.string.msg_some_problem_occurred_while_starting_a_travel), message());
        // A refused caller's screen still finishes, with the same error as a missing work order.
        assertTrue(open(StartTravelActivity.class, "com.example.other", link("syrelio.jiotrack.starttravel", "BP1001", "SO-5001")).isFinishing());
        assertEquals(app.getString(R.string.msg_some_problem_occurred_while_starting_a_travel), message());
        // None of the three links recorded a start event.
        assertEquals(0, tripEvents(1));
    }
}
