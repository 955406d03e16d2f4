/*
 * Drives the service-order screens end to end under Robolectric. Each test logs in through
 * openList, which opens the main screen, fills the manual login and waits for a list of three
 * orders. The test then acts as the user: it taps rows, picks entries from each row's menu, and
 * builds by hand each screen the app asked to start. State is read from the app's content provider
 * (orders, queued network requests, form instances) and from the server state that TestHost reads
 * and replaces. Location, network, alarms and started services are driven through shadows. The
 * fields listController and forms carry state between helpers, so openList must precede back and
 * openFeedbackForm must precede returnFrom.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.syrelio.mpilot_sf.services.ServiceFormUploader;

import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.QuestionWidget;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network_contoller_services.TaskUpdateService;
import com.syrelio.smart_field.services.ServiceNetworkRequestsManager;
import com.syrelio.smart_field.services.ServiceRefreshTasks;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The service-order jobs of the configured mode (type 1, sub type 1), from the start: the device
 * login and the manual login of a task-mode customer lead to the service orders, then the screens
 * as the user reaches them. Needs the backend stand-in (stubs/server/start.sh; .ci/run starts it);
 * employee 201's orders 5201-5203 of stubs/server/seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderJobsTest {

    /**
     * The Robolectric application whose content resolver and system services every helper uses.
     */
    private Application app;
    /**
     * Created fresh in each setUp. Screens that bind ServiceRefreshTasks get this instance's
     * binder, and the first test also starts it so that its periodic refresh runs.
     */
    private ServiceController<ServiceRefreshTasks> refresher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the host hands the bound refresh service's binder to the screens that bind it
        refresher = Robolectric.buildService(ServiceRefreshTasks.class).create();
        // Registers the binder so that a bindService call for this component is answered with the
        // created service's binder; onBind is called directly because no real binding takes place.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRefreshTasks.class),
                refresher.get().onBind(null));
    }

    @Test
    public void theListShowsTheServersOrdersAndARefreshShowsWhatChangedThere() {
        ServiceOrderListActivity list = openList();
        // A row reads title, order number in parentheses and customer, and ends with the status
        // text.
        assertTrue(row(list, 5201), row(list, 5201).contains("Lift stuck between floors ( SO-5201 ) Riverside Towers"));
        assertTrue(row(list, 5201).endsWith("Pending"));
        assertTrue(row(list, 5203).endsWith("Technically completed"));
        // a row drawn again for an order without a date shows what a new row shows, not the last order's id
        ListView rows = list.findViewById(R.id.lg_sf_listview);
        ((Task) adapter(list).getItem(position(list, 5203))).setActivityDate(0);
        // Draws order 5201's row fresh, then hands that view back as the convertView for 5203,
        // whose date was just set to 0. The recycled row must read exactly as a freshly drawn 5203
        // row does.
        View recycled = adapter(list).getView(position(list, 5201), null, rows);
        assertEquals(row(list, 5203), texts(adapter(list).getView(position(list, 5203), recycled, rows)));

        // the back office puts order 5202 on parts pending; the running refresh service picks it up
        refresher.startCommand(0, 1);
        // Status 5 is set on the server, then main-looper work scheduled within ten minutes is let
        // run, giving the started refresh service its turn. The row then ends with Parts pending.
        dispatch(5202, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        TestHost.waitFor(() -> row(list, 5202).endsWith("Parts pending"));

        // and back; the refresh button shows it at once
        dispatch(5202, 0);
        list.findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        // Status 0 comes back as Pending; the tap on the refresh button fetches it without waiting
        // for the service.
        TestHost.waitFor(() -> row(list, 5202).endsWith("Pending") && !row(list, 5202).endsWith("Parts pending"));

        // offline, a refresh says so and keeps the list
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the refresh shows a message dialog instead of fetching.
        list.findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        // Waits for a dialog that holds the message view, since the dialog appears asynchronously.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_message_dialog_message) != null);
        assertEquals(app.getString(R.string.error_message_no_network_available), dialogMessage());
        // The three rows from before stay listed.
        assertEquals(3, adapter(list).getCount());
    }

    @Test
    public void theListOpensAgainWhenTheUserComesBackAfterARefresh() {
        ServiceOrderListActivity list = openList();
        View refresh = list.findViewById(R.id.lg_sf_img_btn_refresh);
        refresh.performClick();
        // The button becoming clickable again is taken as the end of the refresh.
        TestHost.waitFor(refresh::isClickable);
        // A full stop and restart, as when the user leaves the screen and comes back.
        listController.pause().stop().restart().start().resume();
        // as it restarts the screen the platform requeries the cursors the screen gave it to manage
        for (Cursor managed : shadowOf(list).getManagedCursors()) {
            // requery returns false for a cursor that is already closed, so each cursor handed to
            // the activity to manage must still be open.
            assertTrue("trying to requery an already closed cursor", managed.requery());
        }
        TestHost.waitFor(() -> row(list, 5201).endsWith("Pending"));
    }

    @Test
    public void detailsOfAnOrderFromItsMenu() {
        ServiceOrderListActivity list = openList();
        choose(list, 5201, "Details");
        Activity details = Robolectric.buildActivity(TaskDetailsActivity.class, next(list)).setup().get();
        // All visible texts of the screen joined by spaces, so each assertion matches a run of
        // adjacent fields.
        String texts = texts(details.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Lift stuck between floors (SO-5201)  Pending"));
        assertTrue(texts, texts.contains("Riverside Towers 9822030001 Riverside Towers, Koregaon Park"));
        assertTrue(texts, texts.contains("Car 2 stops between floors 6 and 7"));
        assertTrue(texts, texts.contains("Key with the security desk"));
    }

    @Test
    public void insideTheFenceACheckInIsTakenAndNoOtherOrderCanBeCheckedIn() {
        ServiceOrderListActivity list = openList();
        // This point lies about 24 m from the position the map test finds for order 5201 (18.5362,
        // 73.8939): about 22 m of latitude and 10 m of longitude.
        checkIn(list, 5201, 18.5364, 73.8940);

        assertTrue(row(list, 5201).endsWith("At customer site"));
        Cursor request = request("CIT");
        assertEquals("5201", request.getString(request.getColumnIndex("taskId")));
        assertEquals("found", request.getString(request.getColumnIndex("locationStatus")));
        // check_in_state 1 marks the queued CIT request as a check-in taken inside the fence.
        assertEquals(1, request.getInt(request.getColumnIndex("check_in_state")));
        // Stored status 9 is shown on the row as At customer site.
        assertEquals(9, status(5201));
        // While one order is checked in, the other orders' menus drop Check in.
        assertFalse(menu(list, 5202).contains("Check in"));
        assertTrue(menu(list, 5201).contains("Check out"));
    }

    @Test
    public void aCheckInToAnOrderTheBackOfficeGaveAnotherEngineerDropsTheOrderWhenSent() throws Exception {
        ServiceOrderListActivity list = openList();
        // The server gives the order to employee 101 before the check-in is sent, so the check-in
        // arrives for an order this employee no longer holds.
        assign(5201, 101);
        checkIn(list, 5201, 18.5364, 73.8940);
        TestHost.sendQueuedRequests();
        // Gives the order back to employee 201, as the other tests expect.
        assign(5201, 201);

        try (Cursor order = app.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, "id=?", new String[]{"5201"}, null)) {
            // Sending the check-in removed the order from the device's task table.
            assertEquals(0, order.getCount());
        }
    }

    @Test
    public void outsideTheFenceTheCheckInAsksAndNoRevertsIt() {
        ServiceOrderListActivity list = openList();
        // About 0.0118 degrees of latitude, roughly 1.3 km, north of the inside point, which
        // brings up the confirmation screen.
        checkIn(list, 5201, 18.5480, 73.8939);

        // Read from the application's started activities rather than the list's.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckInValidationActivity.class.getName(), asked.getComponent().getClassName());
        Activity validation = Robolectric.buildActivity(CheckInValidationActivity.class, asked).setup().get();
        assertEquals(app.getString(R.string.msg_service_order_check_in_location),
                ((TextView) validation.findViewById(R.id.lg_sf_message_dialog_message)).getText().toString());
        // The second button of the confirmation refuses the check-in.
        validation.findViewById(R.id.lg_sf_notification_dialog_button2).performClick();

        assertTrue(validation.isFinishing());
        // Refusing puts the stored status back to 0 and leaves no CIT request queued.
        assertEquals(0, status(5201));
        assertNull(request("CIT"));
        TestHost.waitFor(() -> row(list, 5201).endsWith("Pending"));
        assertTrue(menu(list, 5201).contains("Check in"));
    }

    @Test
    public void aCheckOutRefusesTheForbiddenCharactersThenQueuesTheStatusAndComment() {
        ServiceOrderListActivity list = openList();
        checkIn(list, 5201, 18.5364, 73.8940);
        Activity checkOut = checkOutScreen(list, 5201);
        assertTrue(((RadioButton) checkOut.findViewById(R.id.lg_sf_radio_task_completed)).isChecked());
        EditText comment = checkOut.findViewById(R.id.lg_sf_checkout_task_comment);
        // A semicolon is refused: the toast names it, and the screen stays open with nothing
        // queued.
        comment.setText("Gas refilled; tested");
        checkOut.findViewById(R.id.lg_sf_checkout_task_button).performClick();
        assertEquals("; and \\ are not allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(checkOut.isFinishing());
        assertNull(request("COT"));

        comment.setText("Gas refilled, tested");
        checkOut.findViewById(R.id.lg_sf_checkout_task_button).performClick();
        assertTrue(checkOut.isFinishing());
        // The check-out completes only once a location fix has been given.
        moveTo(18.5364, 73.8940);
        Cursor request = request("COT");
        // With the default Completed choice the queued status is 2, shown on the row as
        // Technically completed.
        assertEquals("2", request.getString(request.getColumnIndex("taskStatus")));
        assertEquals("Gas refilled, tested", request.getString(request.getColumnIndex("comments")));
        assertEquals("found", request.getString(request.getColumnIndex("locationStatus")));
        assertEquals(2, status(5201));
        // The row shows the new status only after the list resumes.
        back(list);
        TestHost.waitFor(() -> row(list, 5201).endsWith("Technically completed"));
        assertFalse(menu(list, 5201).contains("Check in"));
    }

    @Test
    public void theFeedbackFormCarriesTheOrdersValuesAndItsStatusFollowsTheSavedInstance() throws Exception {
        ServiceOrderListActivity list = openList();
        choose(list, 5201, "Check in");
        // while the check-in's place is still being checked the form is refused
        choose(list, 5201, "Feedback form");
        assertEquals(app.getString(R.string.msg_offsite_fsr_validating), ShadowToast.getTextOfLatestToast());
        moveTo(18.5364, 73.8940);
        // Waits until the row reflects the stored status after the check-in.
        shown(list, 5201);

        Activity entry = openFeedbackForm(list);
        nextQuestion(entry);
        assertEquals("Riverside Towers", ((QuestionWidget) TestHost.find(entry, QuestionWidget.class, null)).getAnswer().getDisplayText());
        nextQuestion(entry);
        ((RadioButton) TestHost.find(entry, RadioButton.class, "Poor")).setChecked(true);
        // Leaving by back keeps the instance unfinished: fsr_status becomes 2 and the menu still
        // offers the form.
        entry.onBackPressed();
        returnFrom(list, entry);
        assertEquals(2, fsrStatus(5201));
        assertTrue(menu(list, 5201).contains("Feedback form"));

        entry = openFeedbackForm(list);
        // Four more questions bring the second opening to the save button.
        for (int i = 0; i < 4; i++) {
            nextQuestion(entry);
        }
        ((Button) TestHost.find(entry, Button.class, "Save form and exit")).performClick();
        returnFrom(list, entry);
        // A finished instance sets fsr_status to 1, and the menu stops offering the form.
        assertEquals(1, fsrStatus(5201));
        assertFalse(menu(list, 5201).contains("Feedback form"));
        String xml = new String(Files.readAllBytes(new File(instancePath()).toPath()), "UTF-8");
        // The saved XML carries the order id, the customer prefilled from the order, and the
        // chosen rating in lower case.
        assertTrue(xml, xml.contains("<tid>5201</tid>") && xml.contains("<cust_name>Riverside Towers</cust_name><rating>poor</rating>"));
    }

    @Test
    public void theMapOfAnOrderLeadsToItsRouteAndTheStepsList() {
        ServiceOrderListActivity list = openList();
        choose(list, 5201, "Map and directions");
        MapPlotActivity plot = mapScreen(MapPlotActivity.class, next(list));
        // The order's marker is the first on the map, and its info window is already open.
        Marker order = plot.mMapPlot.getMarkers().get(0);
        assertEquals(new LatLng(18.5362, 73.8939), order.getPosition());
        assertEquals(order, plot.mMapPlot.getInfoWindowMarker());
        assertTrue(texts(plot.mMapPlot.getInfoWindow()).contains("(SO-5201)"));

        // Tapping the info window opens the route directions for the order.
        plot.mMapPlot.performInfoWindowClick(order);
        MapRouteDirectionActivity route = Robolectric.buildActivity(MapRouteDirectionActivity.class, next(plot)).setup().get();
        // The route is drawn from this device position.
        moveTo(18.5204, 73.8567);
        ListView steps = route.findViewById(R.id.lg_sf_lstRouteSteps);
        TestHost.waitFor(() -> steps.getAdapter() != null);
        route.findViewById(R.id.lg_sf_btnShowRouteDirectionList).performClick();
        assertEquals(View.VISIBLE, route.findViewById(R.id.lg_sf_linear_layout_route_list).getVisibility());
        String header = texts(steps.getAdapter().getView(0, null, steps));
        // Row 0 is a header with the order's address and the distance in km; step rows follow, and
        // the route adds one polyline to the map.
        assertTrue(header, header.contains("Riverside Towers, Koregaon Park, Pune 411001") && header.contains("km"));
        assertEquals(4, steps.getAdapter().getCount());
        assertTrue(texts(steps.getAdapter().getView(2, null, steps)).startsWith("Head north-east to Riverside Towers"));
        assertEquals(1, route.mMapPlot.getPolylines().size());
    }

    @Test
    public void allOrdersOnTheMapLeadToTheRouteOfTheOneTapped() {
        ServiceOrderListActivity list = openList();
        // RoboMenu lets the options menu be filled by onMenuOpened and an item be chosen by its
        // title.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(list);
        list.onMenuOpened(0, menu);
        list.onOptionsItemSelected(item(menu, "Show all on map"));
        ShowAllTaskOnMapActivity map = mapScreen(ShowAllTaskOnMapActivity.class, next(list));
        assertEquals(3, map.mMapPlot.getMarkers().size());

        // The markers follow the list order, so the list position of 5202 gives its marker.
        Marker tapped = map.mMapPlot.getMarkers().get(position(list, 5202));
        map.mMapPlot.performMarkerClick(tapped);
        assertTrue(texts(map.mMapPlot.getInfoWindow()).contains("Annual lift safety inspection"));
        map.mMapPlot.performInfoWindowClick(tapped);
        Intent route = next(map);
        assertEquals(MapRouteDirectionActivity.class.getName(), route.getComponent().getClassName());
        // The route screen receives the tapped order as the serialized task extra.
        assertEquals(5202, ((Task) route.getSerializableExtra("task")).getTaskId());
    }

    @Test
    public void theDirectionsLinkNamesAnOrderOfTheDevice() {
        openList();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("syrelio.wfm.viewdirections://route?com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID=so-5202"));
        // Resolves the link through the manifest's intent filters, as the platform would for a
        // link from another app.
        ActivityInfo target = app.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MapRouteDirectionActivity.class.getName(), target.name);
        MapRouteDirectionActivity route = Robolectric.buildActivity(MapRouteDirectionActivity.class,
                link.setClassName(app, target.name)).setup().get();
        // Lets the map and the order lookup finish on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The lower-case so-5202 still finds order 5202, whose marker is placed at its position.
        assertEquals(new LatLng(18.5158, 73.8790), route.mMapPlot.getMarkers().get(0).getPosition());

        // an order the device doesn't have
        link.setData(Uri.parse("syrelio.wfm.viewdirections://route?com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID=SO-9999"));
        // An order number the device does not hold ends in a toast.
        Robolectric.buildActivity(MapRouteDirectionActivity.class, link).setup();
        assertEquals(app.getString(R.string.msg_service_order_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callingTheCustomerHandsTheNumberToTheHost() {
        ServiceOrderListActivity list = openList();
        choose(list, 5201, "Call customer");
        Intent call = next(list);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call carries the customer's number as a tel URI.
        assertEquals("tel:9822030001", call.getDataString());
    }

    @Test
    public void thePushButtonSendsTheQueuedStatusesAndFormsExceptOffline() {
        ServiceOrderListActivity list = openList();
        ToggleButton indicator = list.findViewById(R.id.lg_sf_toggle_btn_form_submission);
        // Nothing is queued yet, so the indicator starts unchecked.
        assertFalse(indicator.isChecked());
        checkIn(list, 5201, 18.5364, 73.8940);
        Activity entry = openFeedbackForm(list);
        nextQuestion(entry);
        nextQuestion(entry);
        ((RadioButton) TestHost.find(entry, RadioButton.class, "Good")).setChecked(true);
        nextQuestion(entry);
        nextQuestion(entry);
        ((Button) TestHost.find(entry, Button.class, "Save form and exit")).performClick();
        returnFrom(list, entry);
        Activity checkOut = checkOutScreen(list, 5201);
        ((RadioButton) checkOut.findViewById(R.id.lg_sf_radio_task_pending)).setChecked(true);
        checkOut.findViewById(R.id.lg_sf_checkout_task_button).performClick();
        moveTo(18.5364, 73.8940);
        back(list);
        // After the check-in, the saved form and the check-out, the indicator shows that data
        // waits to be sent.
        assertTrue(indicator.isChecked());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, a tap shows the no-network message and sends nothing.
        indicator.performClick();
        assertEquals(app.getString(R.string.error_message_no_network_available), dialogMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        indicator.performClick();
        // The two status updates are the queued check-in and check-out; the one form is the saved
        // feedback instance.
        assertEquals("Service order data still to sync: 2 status updates, 1 forms.", ShadowToast.getTextOfLatestToast());
        // the host runs what the app started and scheduled
        Robolectric.buildService(ServiceFormUploader.class, lastStarted(ServiceFormUploader.class)).create().startCommand(0, 1);
        // The requests manager is reached through the alarm the app scheduled for it, and is run
        // with that alarm's saved intent.
        Robolectric.buildService(ServiceNetworkRequestsManager.class, shadowOf(TestHost.alarm(ServiceNetworkRequestsManager.class).operation).getSavedIntent())
                .create().startCommand(0, 1);
        // Once both services have sent everything, the indicator unchecks and no CIT or COT
        // request is left.
        TestHost.waitFor(() -> !indicator.isChecked());
        assertNull(request("CIT"));
        assertNull(request("COT"));
    }

    @Test
    public void theDiagnosticsScreenOpensBehindItsPasswordAndChecksTheDevice() {
        ServiceOrderListActivity list = openList();
        // A wrong password closes the dialog, shows a toast and starts nothing.
        Dialog ask = askForDiagnostics(list, "54321");
        assertFalse(ask.isShowing());
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        askForDiagnostics(list, "12345");
        // The right password starts the diagnostics screen.
        DiagnosticActivity diagnostics = Robolectric.buildActivity(DiagnosticActivity.class, next(list)).setup().get();
        ImageView tasks = diagnostics.findViewById(R.id.lg_sf_imgTaskList);
        // The task check finishes asynchronously, and its icon shows when it does.
        TestHost.waitFor(() -> tasks.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.attendance_marked, shadowOf(tasks.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.attendance_marked,
                shadowOf(((ImageView) diagnostics.findViewById(R.id.lg_sf_imgInternetStatus)).getDrawable()).getCreatedFromResId());
        // The route section is hidden on this task-mode device.
        assertEquals(View.GONE, diagnostics.findViewById(R.id.lg_sf_llRoute).getVisibility());
    }

    // ---- the host and the user

    private ActivityController<ServiceOrderListActivity> listController;

    /**
     * Starts the app on the device of employee 201, whose customer works in task mode with a
     * manual login; the login leads to the service orders.
     */
    private ServiceOrderListActivity openList() {
        // The device id decides which customer and employee the main screen finds.
        MainWithServiceActivity main = TestHost.openMainScreen("358240052222220");
        // Waits until the main screen has started its next screen, the manual login.
        TestHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity login = Robolectric.buildActivity(ActivityManualLogin.class, next(main)).setup().get();
        ((EditText) login.findViewById(R.id.lg_sf_edttxt_username)).setText("farid.khan");
        ((EditText) login.findViewById(R.id.lg_sf_edttxt_password)).setText("farid@201");
        login.findViewById(R.id.lg_sf_btn_login).performClick();
        // A successful login finishes the login screen and starts the service order list.
        TestHost.waitFor(login::isFinishing);
        // The controller is kept so that back and the restart test can drive the list's lifecycle.
        listController = Robolectric.buildActivity(ServiceOrderListActivity.class, next(login)).setup();
        ServiceOrderListActivity list = listController.get();
        // Ready once the adapter holds the three orders.
        TestHost.waitFor(() -> adapter(list) != null && adapter(list).getCount() == 3);
        return list;
    }

    /** Opens a map screen whose map is ready before the screen is first laid out, as on a device. */
    private static <T extends Activity> T mapScreen(Class<T> type, Intent intent) {
        // Only create runs first; idling then lets the asynchronous map callback make the map
        // ready before start, postCreate and resume.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        T activity = screen.start().postCreate(null).resume().visible().get();
        // Runs what resuming and showing the screen posted.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next screen the activity started, as the host delivers it (through a parcel). */
    private static Intent next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Writing and rereading the intent through a parcel hands extras such as the serialized
        // Task back as copies, as the platform delivers them, rather than as the sender's own
        // objects.
        started.writeToParcel(parcel, 0);
        // The read must start from the beginning of what was written.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static ListAdapter adapter(ServiceOrderListActivity list) {
        return ((ListView) list.findViewById(R.id.lg_sf_listview)).getAdapter();
    }

    private static int position(ServiceOrderListActivity list, long taskId) {
        // Linear search by task id; a missing order fails the test with its id.
        for (int i = 0; i < adapter(list).getCount(); i++) {
            if (((Task) adapter(list).getItem(i)).getTaskId() == taskId) {
                return i;
            }
        }
        throw new AssertionError("no order " + taskId);
    }

    /** The texts the order's row shows. */
    private static String row(ServiceOrderListActivity list, long taskId) {
        ListView view = list.findViewById(R.id.lg_sf_listview);
        // Draws the row fresh, with no convertView, so no earlier row leaks into it.
        return texts(adapter(list).getView(position(list, taskId), null, view));
    }

    private static String texts(View view) {
        // A hidden or gone view and all of its children add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            // Non-empty texts are joined in child order with single spaces; for example, TextViews
            // reading A, hidden B and C give A C.
            text = child.isEmpty() ? text : text.isEmpty() ? child : text + " " + child;
        }
        return text;
    }

    /** Taps the order and returns the titles of its menu, which stays open. */
    private static ArrayList<String> menu(ServiceOrderListActivity list, long taskId) {
        ((ListView) list.findViewById(R.id.lg_sf_listview)).performItemClick(null, position(list, taskId), 0);
        // The row's menu is the latest alert dialog, whose list items are MenuItems.
        ListAdapter items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((android.view.MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void choose(ServiceOrderListActivity list, long taskId, String item) {
        // Uses the first entry with that exact title; the assertion fails when the menu does not
        // offer it.
        int index = menu(list, taskId).indexOf(item);
        assertTrue(item + " is offered", index >= 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(index);
    }

    /** Checks in to the order while the device is at the given place. */
    private void checkIn(ServiceOrderListActivity list, long taskId, double latitude, double longitude) {
        choose(list, taskId, "Check in");
        // The fix is given after the menu choice, because the check-in waits for a location.
        moveTo(latitude, longitude);
        shown(list, taskId);
    }

    /** Waits until the list shows the order as stored. */
    private void shown(ServiceOrderListActivity list, long taskId) {
        // Compares the row's task status with the stored status column until they agree.
        TestHost.waitFor(() -> ((Task) adapter(list).getItem(position(list, taskId))).getTaskStatus() == status(taskId));
    }

    /** The device's providers are on and give this fix; the app's location wait runs out. */
    private void moveTo(double latitude, double longitude) {
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Both providers are turned on so that either one the app listens to is available.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15);
        // A current timestamp keeps the fix from being older than the moment it is given.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Advances the main looper by 31 seconds, past the app's location wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    private Activity checkOutScreen(ServiceOrderListActivity list, long taskId) {
        choose(list, taskId, "Check out");
        // The check-out screen is built from the intent the list started for it.
        return Robolectric.buildActivity(CheckOutFromTaskConfirmationActivity.class, next(list)).setup().get();
    }

    /** The user comes back to the list from a screen opened over it. */
    private void back(ServiceOrderListActivity list) {
        // Resuming the list makes it redraw its rows from stored data.
        listController.pause().resume();
    }

    /** Opens the feedback form from the order's menu, downloading it first when the app asks to. */
    private Activity openFeedbackForm(ServiceOrderListActivity list) {
        choose(list, 5201, "Feedback form");
        forms = shadowOf(list).getNextStartedActivity();
        // When the device lacks the form, the app first opens the download list. That screen runs
        // until it finishes, its result goes back to the list, and the list then starts the form
        // entry.
        if (forms.getComponent().getClassName().equals(FormDownloadList.class.getName())) {
            Activity download = Robolectric.buildActivity(FormDownloadList.class, forms).setup().get();
            TestHost.waitFor(download::isFinishing);
            returnFrom(list, download);
            forms = shadowOf(list).getNextStartedActivity();
        }
        // forms now holds the form entry's intent, which returnFrom passes back as the request.
        return Robolectric.buildActivity(FormEntryActivity.class, forms).setup().get();
    }

    private Intent forms;

    /** The host hands the finished screen's result to the list that opened it. */
    private void returnFrom(ServiceOrderListActivity list, Activity child) {
        // receiveResult finds the request by the intent the list started, so forms must be the
        // intent of this child.
        shadowOf(list).receiveResult(forms, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void nextQuestion(Activity entry) {
        ((Button) TestHost.find(entry, Button.class, "Next  >")).performClick();
    }

    /** A left swipe on the title bar, then the password typed into the dialog it opens. */
    private static Dialog askForDiagnostics(ServiceOrderListActivity list, String password) {
        View bar = list.getActionBars();
        long t = android.os.SystemClock.uptimeMillis();
        // Down at x 400, a move to 250 and up at 100 within 100 ms: a 300-pixel leftward swipe,
        // with y drifting from 20 to 24.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 22, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 24, 0));
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.lg_sf_input_dialog_textInput)).setText(password);
        // The first dialog button submits the typed password.
        ask.findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        // The dialog is returned so the caller can check whether it closed.
        return ask;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_message_dialog_message)).getText().toString();
    }

    /** The last start of that service the app asked the host for. */
    private Intent lastStarted(Class<?> service) {
        Intent last = null;
        // Drains every recorded service start and keeps the last match, returning null when none
        // matches. Later calls see none of the drained starts.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                last = started;
            }
        }
        return last;
    }

    private static android.view.MenuItem item(android.view.Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                return menu.getItem(i);
            }
        }
        // A missing title fails the test with that title.
        throw new AssertionError(title + " is not in the menu");
    }

    /** The back office sets an order of employee 201 to a status on the server (the app's task update request). */
    private void dispatch(long taskId, int status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employeeId", "201");
        params.put("taskId", String.valueOf(taskId));
        params.put("status", String.valueOf(status));
        // Sends the status change through the app's own task update request, with an empty Task,
        // for employee 201.
        new NetworkCommunicator(new TaskUpdateService(app, new Task(), "dispatch"), params, "dispatch",
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION).execute("https://tracking.example:8243/lg/taskUpdate");
    }

    /** The back office gives the order to an employee. */
    private static void assign(long taskId, int employeeId) throws Exception {
        JSONObject state = TestHost.serverState();
        JSONArray tasks = state.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getLong("id") == taskId) {
                // Every task with the matching id is given to the employee before the whole state
                // goes back to the server.
                tasks.getJSONObject(i).put("employeeId", employeeId);
            }
        }
        TestHost.backOffice(state);
    }

    private int status(long taskId) {
        return column(taskId, "status");
    }

    private int fsrStatus(long taskId) {
        return column(taskId, "fsr_status");
    }

    private int column(long taskId, String name) {
        Cursor c = app.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, "id=?",
                new String[]{String.valueOf(taskId)}, null);
        // Reads the first row, the order with that id.
        c.moveToFirst();
        return c.getInt(c.getColumnIndex(name));
    }

    private String instancePath() {
        Cursor c = app.getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        // The file path of the first instance row.
        return c.getString(c.getColumnIndex(InstanceColumns.INSTANCE_FILE_PATH));
    }

    /** The queued request of that type, or null. */
    private Cursor request(String type) {
        Cursor c = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null,
                "requestType=?", new String[]{type}, null);
        // The cursor is returned positioned on the first matching row so that callers can read its
        // columns directly; null when no such request is queued.
        return c.moveToFirst() ? c : null;
    }
}
