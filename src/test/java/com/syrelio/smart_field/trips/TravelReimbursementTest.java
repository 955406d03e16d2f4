/*
 * Opens the travel screen for a task and taps travel modes by their label, sending a fix at DEPOT
 * after each tap and after ending the travel. It checks the active travel status in the database,
 * the rows of the mode log table, the end-travel button, the pending requests and the server's
 * travel array. Modes form a chain: the first tap starts a travel, a later tap switches the mode,
 * and ending or deleting closes it.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatusDatabaseOperation;
import com.syrelio.smart_field.ui.TravelReimbursementActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Travel modes on the way to a task: started, switched and ended, and the travel requests sent. */
@RunWith(RobolectricTestRunner.class)
public class TravelReimbursementTest {

    /**
     * Latitude and longitude of every fix sent here; the first test expects the sent endLat to
     * equal DEPOT[0].
     */
    private static final double[] DEPOT = {18.5089, 73.9260};
    private final Application app = RuntimeEnvironment.getApplication();

    /** The travel screen for task 5001, as the task list opens it. */
    private TravelReimbursementActivity travelTo(long taskId) {
        TestHost.login();
        // The task id goes in as an extra under the key taken from the string resource.
        Intent intent = new Intent(app, TravelReimbursementActivity.class).putExtra(app.getString(R.string.intent_extra_activity_id), taskId);
        return Robolectric.buildActivity(TravelReimbursementActivity.class, intent).setup().get();
    }

    private static void tapMode(TravelReimbursementActivity screen, int name) {
        // Compares each mode's label with the string resource; the first match is clicked and then
        // gets a fix. If nothing matches, an AssertionError names the mode so the test fails
        // clearly.
        ViewGroup modes = screen.findViewById(R.id.lg_sf_modeContainer);
        for (int i = 0; i < modes.getChildCount(); i++) {
            View mode = modes.getChildAt(i);
            if (screen.getString(name).equals(((TextView) mode.findViewById(R.id.lg_sf_modeText)).getText().toString())) {
                mode.findViewById(R.id.lg_sf_travelModeButton).performClick();
                TripScreens.at(DEPOT);
                return;
            }
        }
        throw new AssertionError("no mode " + screen.getString(name));
    }

    private static int loggedModes(TravelReimbursementActivity screen) {
        TableLayout log = screen.findViewById(R.id.lg_sf_modeLogTable);
        // The table's first row is not counted, and an empty table gives 0, not -1; e.g. 3 rows
        // give 2 modes.
        return Math.max(0, log.getChildCount() - 1);
    }

    @Test
    public void aBikeThenACabRideToATaskIsLoggedAndSent() throws Exception {
        TravelReimbursementActivity screen = travelTo(5001);
        // Before any mode is tapped there is no travel to end.
        assertEquals(View.GONE, screen.findViewById(R.id.lg_sf_btEndTravel).getVisibility());

        tapMode(screen, R.string.txt_travel_mode_bike);
        // After the first tap, the active travel status is 1.
        assertEquals(1, new TravelStatusDatabaseOperation().getActiveTravelStatus(app).getStatus());
        tapMode(screen, R.string.txt_travel_mode_cab);
        // Switching from bike to cab keeps both rows in the log.
        assertEquals(2, loggedModes(screen));
        screen.findViewById(R.id.lg_sf_btEndTravel).performClick();
        TripScreens.at(DEPOT);
        assertNull("the travel has ended", new TravelStatusDatabaseOperation().getActiveTravelStatus(app));

        TestHost.sendQueuedRequests();
        JSONArray travel = TestHost.serverState().getJSONArray("travel");
        // The last travel entry on the server is the cab ride, and its end point is the fix sent
        // after ending.
        JSONObject last = travel.getJSONObject(travel.length() - 1);
        assertEquals("CAB", last.getString("mode"));
        assertEquals(DEPOT[0], last.getDouble("endLat"), 1e-6);
    }

    @Test
    public void aModeTappedByMistakeIsDeletedOnlyAfterConfirmation() {
        TravelReimbursementActivity screen = travelTo(5002);
        tapMode(screen, R.string.txt_travel_mode_bus);
        View delete = screen.findViewById(R.id.lg_sf_deleteButton);

        delete.performClick();
        // The second button declines, so the row stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_notification_dialog_button2).performClick();
        assertEquals(1, loggedModes(screen));
        delete.performClick();
        // The first button confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_notification_dialog_button1).performClick();

        assertEquals(0, loggedModes(screen));
        // With no mode left, the end-travel button is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.lg_sf_btEndTravel).getVisibility());
        assertEquals("a ride still running is dropped without a request", 0,
                new NetworkRequestTableOperations().getPendingRequestsCount(app));
    }
}
