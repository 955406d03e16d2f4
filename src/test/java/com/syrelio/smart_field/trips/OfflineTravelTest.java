/*
 * Takes the offline travel screen through one full entry and through its refusals. open taps the
 * home screen's offline travel button and builds OfflineTravelActivity from the intent that tap
 * started. pickDate and pickTime tap a field, set the latest dialog and confirm it, and choose
 * selects a spinner entry by its text. The first test enters yesterday's travel, saves it, checks
 * the history table and the detail view, deletes the entry and sends the queued requests to the
 * server. The second picks tomorrow and saves an empty form. travelRequests counts the queued
 * TravelRe rows to show what each action sent.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineLocation;
import com.syrelio.smart_field.ui.OfflineTravelActivity;
import com.syrelio.smart_field.ui.OfflineTravelHistory;
import com.syrelio.smart_field.ui.TravelLogDetailedView;
import com.syrelio.smart_field.ui.WelcomeActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A travel of yesterday entered afterwards from the day's activities and stays, then seen in the history and deleted. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTravelTest {

    /** Picks the day that many days from today. */
    private static void pickDate(OfflineTravelActivity screen, int days) {
        // Starts from today; days -1 gives yesterday, with Calendar rolling the month and year
        // over where needed.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        screen.findViewById(R.id.lg_sf_edttxtTravelDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the screen act on the confirmed date before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(OfflineTravelActivity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses the spinner entry whose text contains the given words. */
    /** Opens the offline travel entry from the home screen of the task-mode login, whose customer has travel on. */
    private static OfflineTravelActivity open() {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_offline_travel).performClick();
        // getNextStartedActivity takes the intent that the home screen queued when the button was
        // clicked.
        return Robolectric.buildActivity(OfflineTravelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Compares the words with the text each kind of item shows: a Task's site address title, an
     * OfflineLocation's address, or String.valueOf for any other item; a Task without a site gives
     * null and is skipped.
     */
    private static void choose(OfflineTravelActivity screen, int spinner, String words) {
        Spinner list = screen.findViewById(spinner);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            String text = item instanceof Task ? (((Task) item).getSite() == null ? null : ((Task) item).getSite().getAddress().getTitle())
                    : item instanceof OfflineLocation ? ((OfflineLocation) item).getAddress() : String.valueOf(item);
            if (text != null && text.contains(words)) {
                // Only the first matching entry is chosen, and the selection takes effect once the
                // looper idles.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the wanted words when no entry contains them.
        throw new AssertionError("no entry " + words);
    }

    private static int travelRequests() {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                null, "requestType=?", new String[] {"TravelRe"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aTravelOfYesterdayIsEnteredShownInTheHistoryAndDeleted() throws Exception {
        OfflineTravelActivity screen = open();

        pickDate(screen, -1);
        Spinner activities = screen.findViewById(R.id.lg_sf_spinnerActivitySite);
        // The activity list is filled after the date is picked, so the test waits until it holds
        // more than one entry.
        TestHost.waitFor(() -> activities.getCount() > 1);
        choose(screen, R.id.lg_sf_spinnerActivitySite, "Lakeview pump room");
        pickTime(screen, R.id.lg_sf_edttxtTravelStartTime, 9, 5);
        choose(screen, R.id.lg_sf_spinnerStartAddress, "Baner Road");
        pickTime(screen, R.id.lg_sf_edttxtTravelEndTime, 10, 45);
        choose(screen, R.id.lg_sf_spinnerEndAddress, "Lakeview Residency");
        // Matches the bike mode by the app's own string, so the test follows the string resource.
        choose(screen, R.id.lg_sf_spinnerTravelMode, screen.getString(R.string.txt_travel_mode_bike));
        ((EditText) screen.findViewById(R.id.lg_sf_edttxtDistanceTravelled)).setText("21");
        screen.findViewById(R.id.lg_sf_btnSave).performClick();
        // Saving queues exactly one travel request.
        assertEquals(1, travelRequests());

        OfflineTravelHistory history = Robolectric.buildActivity(OfflineTravelHistory.class).setup().get();
        TableLayout rows = history.findViewById(R.id.lg_sf_tableOfflineTravelHistory);
        // The history table holds two children, and the entry is at index 1.
        assertEquals(2, rows.getChildCount());
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.lg_sf_txtStartAddressTime)).getText().toString().contains("Baner Road"));
        rows.getChildAt(1).performClick();
        // The row click started the detail screen, and TripScreens.started returns that intent.
        TravelLogDetailedView detail = Robolectric.buildActivity(TravelLogDetailedView.class,
                TripScreens.started(TravelLogDetailedView.class)).setup().get();
        // The distance typed as 21 is shown back as the double 21.0.
        assertEquals("21.0", ((TextView) detail.findViewById(R.id.lg_sf_txtDistanceData)).getText().toString());

        rows.getChildAt(1).findViewById(R.id.lg_sf_btnDelete).performClick();
        // Confirms the deletion with the dialog's first button.
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        assertEquals("the deletion is sent too", 2, travelRequests());
        // With its only entry deleted, the history shows the no-rows text.
        assertEquals(android.view.View.VISIBLE, history.findViewById(R.id.txtNoRows).getVisibility());
        // Sends the queued rows so that the server state can be read; the last travel entry there
        // is the one checked.
        TestHost.sendQueuedRequests();
        JSONArray travel = TestHost.serverState().getJSONArray("travel");
        assertEquals("BIKE", travel.getJSONObject(travel.length() - 1).getString("mode"));
        assertEquals(2, travel.getJSONObject(travel.length() - 1).getInt("reMode"));
    }

    @Test
    public void aDayAheadAndAnEmptyEntryAreRefused() {
        OfflineTravelActivity screen = open();

        pickDate(screen, 1);
        // A future date is refused with a toast, and the date field stays empty.
        assertEquals(screen.getString(R.string.msg_please_select_valid_date), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) screen.findViewById(R.id.lg_sf_edttxtTravelDate)).getText().toString());
        // Saving with no fields filled shows the no-data message and queues no request.
        screen.findViewById(R.id.lg_sf_btnSave).performClick();
        assertEquals(screen.getString(R.string.msg_offline_travel_no_data), ShadowToast.getTextOfLatestToast());
        assertEquals(0, travelRequests());
    }
}
