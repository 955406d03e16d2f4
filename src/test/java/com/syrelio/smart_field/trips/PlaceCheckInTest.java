/*
 * Drives the trip screen under Robolectric through a check-in at place 9101, its feedback form and
 * its check-out, then checks the place's stored status, the start-trip flag, the toast and what
 * the test server received. Screens the trip activity starts are picked up with
 * TripScreens.started and built by hand from that same intent. Their results are handed back with
 * receiveResult, so the trip screen reacts as if the user had returned to it. Each test logs in
 * first, and the @After hook clears the form values that Collect holds through static setters.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.syrelio.mpilot_sf.services.ServiceFormUploader;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.ui.CheckInValidationActivity;
import com.syrelio.smart_field.ui.CheckOutFromPlaceConfirmationActivity;
import com.syrelio.smart_field.ui.TripActivity;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Check-in, feedback form and check-out of a trip's places from their menu on the trip screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCheckInTest {

    /**
     * The Robolectric application, used here only to count the queued network requests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The process's form values end with it (the feedback form's are set for sub type 2 only). */
    @After
    public void endOfTheProcess() {
        // Both values are set through static calls, so clearing them after every test keeps one
        // test's form values out of the next form opened in the same JVM.
        Collect.setAutomatedHiddenValuesCollection(null);
        Collect.setAutomatedReadOnlyValuesCollection(null);
    }

    /**
     * Picks check-out from the first place's menu and builds the confirmation screen from the
     * intent the trip screen started. It chooses pending or completed, types the comment and
     * submits. It returns the screen still built, so a caller can check whether it finished; it
     * asserts nothing about the outcome.
     */
    private static CheckOutFromPlaceConfirmationActivity checkOutScreen(TripActivity trips, String comment, boolean pending) {
        TripScreens.choose(trips, 0, R.string.check_out);
        CheckOutFromPlaceConfirmationActivity checkOut = Robolectric.buildActivity(CheckOutFromPlaceConfirmationActivity.class,
                TripScreens.started(CheckOutFromPlaceConfirmationActivity.class)).setup().get();
        // Checked before any radio button is touched, so it tests the screen's initial choice.
        assertTrue("completed is offered first", ((RadioButton) checkOut.findViewById(R.id.lg_sf_rdo_btn_place_completed)).isChecked());
        ((RadioButton) checkOut.findViewById(pending ? R.id.lg_sf_rdo_btn_place_pending : R.id.lg_sf_rdo_btn_place_completed)).setChecked(true);
        ((EditText) checkOut.findViewById(R.id.lg_sf_edt_txt_checkout_place_comment)).setText(comment);
        // Submitting runs the comment check: with "2 cartons; 1 returned" the second test gets a
        // toast and the screen stays open.
        checkOut.findViewById(R.id.lg_sf_btn_checkout_place).performClick();
        return checkOut;
    }

    /**
     * The place is asserted at status 10 right after the menu choice, while no fix has arrived.
     * The fix at the start point then lets the check-in complete, and callers find status 4. The
     * third test sends the fix at the end point instead.
     */
    private static TripActivity checkedInAtTheStartPoint() {
        TestHost.login();
        TripActivity trips = TripScreens.openTrips();
        TripScreens.choose(trips, 0, R.string.check_in);
        assertEquals("checking in", 10, TripScreens.place("status", 9101));
        TripScreens.at(TripScreens.START);
        return trips;
    }

    @Test
    public void theStartPointIsCheckedInGivenFeedbackAndCheckedOutAsPending() {
        TripActivity trips = checkedInAtTheStartPoint();
        assertEquals(4, TripScreens.place("status", 9101));
        assertTrue("the trip has started", PreferenceUtils.getStartTripStatus());

        // the form list is fetched first, then the form opens and comes back complete
        TripScreens.choose(trips, 0, R.string.feedback_form);
        // The same intent builds the download screen and later routes its result back, because
        // receiveResult matches the result to the request by that intent.
        Intent forms = TripScreens.started(FormDownloadList.class);
        FormDownloadList download = Robolectric.buildActivity(FormDownloadList.class, forms).setup().get();
        // The form list is fetched off the main thread, so the test waits until the screen
        // finishes itself and its result code and intent are set.
        TestHost.waitFor(download::isFinishing);
        shadowOf(trips).receiveResult(forms, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        Intent form = TripScreens.started(FormEntryActivity.class);
        FormEntryActivity entry = Robolectric.buildActivity(FormEntryActivity.class, form).setup().get();
        // Pages forward until a "Yes" radio button is visible, at most five times, so a form
        // without that question cannot loop forever.
        for (int page = 0; TestHost.find(entry, RadioButton.class, "Yes") == null && page < 5; page++) {
            TestHost.find(entry, Button.class, "Next  >").performClick();
        }
        ((RadioButton) TestHost.find(entry, RadioButton.class, "Yes")).setChecked(true);
        // The saved instance XML is kept so its instanceID can be read out below.
        String feedback = TestHost.saveForm(entry);
        shadowOf(trips).receiveResult(form, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertEquals(1, TripScreens.place("fsr_Status", 9101));
        // the form's ids reach the server with it
        Robolectric.buildService(ServiceFormUploader.class).create().startCommand(0, 1);
        // 12 is the length of "<instanceID>", so the substring is what lies between the tags; for
        // "<instanceID>uuid:a1</instanceID>" it gives "uuid:a1".
        String id = feedback.substring(feedback.indexOf("<instanceID>") + 12, feedback.indexOf("</instanceID>"));
        TestHost.waitFor(() -> submitted(id) != null);
        // The trip, route and place ids must appear in this order inside the sent XML; on failure
        // the whole XML is the message.
        assertTrue(submitted(id), submitted(id).contains("<tid>9001</tid><rid>302</rid><pid>9101</pid>"));

        // pending, so the point keeps its fence for the other tests on this server
        checkOutScreen(trips, "1 carton left, shop closed", true);
        // Status 6 is already stored locally before any fix or sync.
        assertEquals(6, TripScreens.place("status", 9101));
        TripScreens.at(TripScreens.START);
        // Queued requests go out only after the fix, so the server is read only after this line.
        TestHost.sendQueuedRequests();

        assertEquals("the server has the point pending", "6", TripScreens.serverPoint(9101, "status"));
        assertNotNull(TripScreens.serverPoint(9101, "checkOutTime"));
    }

    /** The form instance the server received under the id, null while none. */
    private static String submitted(String instanceId) {
        // Before any upload there may be no "submissions" array; the loop guard then returns null,
        // so waitFor keeps polling.
        JSONArray submissions = TestHost.serverState().optJSONArray("submissions");
        for (int i = 0; submissions != null && i < submissions.length(); i++) {
            if (instanceId.equals(submissions.optJSONObject(i).optString("instanceID"))) {
                return submissions.optJSONObject(i).optString("xml");
            }
        }
        return null;
    }

    @Test
    public void aCheckOutCommentWithASemicolonIsRefusedAndThePlaceStaysCheckedIn() {
        TripActivity trips = checkedInAtTheStartPoint();

        // Completed is chosen here, so the refusal comes from the semicolon alone.
        CheckOutFromPlaceConfirmationActivity checkOut = checkOutScreen(trips, "2 cartons; 1 returned", false);

        assertEquals("; and \\ are not allowed", ShadowToast.getTextOfLatestToast());
        // The screen stays open so the comment can be edited.
        assertFalse(checkOut.isFinishing());
        // Still the checked-in status 4, so the refused check-out changed nothing.
        assertEquals(4, TripScreens.place("status", 9101));
    }

    @Test
    public void aCheckInAwayFromThePlaceAsksFirstAndIsUndoneOnNo() {
        TestHost.login();
        TripActivity trips = TripScreens.openTrips();
        // Recorded before the check-in, because the No answer must restore whatever status the
        // place had.
        int before = TripScreens.place("status", 9101);
        TripScreens.choose(trips, 0, R.string.check_in);
        // A fix at the end point is away from place 9101, so the app asks before checking in.
        TripScreens.at(TripScreens.END);

        CheckInValidationActivity ask = Robolectric.buildActivity(CheckInValidationActivity.class,
                TripScreens.started(CheckInValidationActivity.class)).setup().get();
        // While the question is open, the place is held at status 10.
        assertEquals(10, TripScreens.place("status", 9101));
        ask.findViewById(R.id.lg_sf_notification_dialog_button2).performClick();
        assertEquals(before, TripScreens.place("status", 9101));
        // An undone check-in leaves nothing queued for the server.
        assertEquals(0, new NetworkRequestTableOperations().getPendingRequestsCount(app));
    }
}
