package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.QuestionWidget;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network_contoller_services.TaskUpdateService;
import com.syrelio.smart_field.services.ServiceRefreshTasks;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The service-order jobs of the configured mode (type 1, sub type 1), from the start: the login,
 * the home screen's service orders, then the screens as the user reaches them. Needs the backend
 * stand-in (stubs/server/start.sh; .ci/run starts it); tasks 5001-5003 of stubs/server/seed.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderJobsTest {

    private Application app;
    private ServiceController<ServiceRefreshTasks> refresher;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the host hands the bound refresh service's binder to the screens that bind it
        refresher = Robolectric.buildService(ServiceRefreshTasks.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRefreshTasks.class),
                refresher.get().onBind(null));
    }

    @Test
    public void theListShowsTheServersOrdersAndARefreshShowsWhatChangedThere() {
        ServiceOrderListActivity list = openList();
        assertTrue(row(list, 5001), row(list, 5001).contains("Chiller not cooling ( SO-5001 ) Orchid Business Park"));
        assertTrue(row(list, 5001).endsWith("Pending"));
        assertTrue(row(list, 5003).endsWith("Technically completed"));

        // the back office puts order 5002 on parts pending; the running refresh service picks it up
        refresher.startCommand(0, 1);
        dispatch(5002, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        TestHost.waitFor(() -> row(list, 5002).endsWith("Parts pending"));

        // and back; the refresh button shows it at once
        dispatch(5002, 0);
        list.findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        TestHost.waitFor(() -> row(list, 5002).endsWith("Pending") && !row(list, 5002).endsWith("Parts pending"));
    }

    @Test
    public void detailsOfAnOrderFromItsMenu() {
        ServiceOrderListActivity list = openList();
        choose(list, 5001, "Details");
        Activity details = Robolectric.buildActivity(TaskDetailsActivity.class, next(list)).setup().get();
        String texts = texts(details.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Chiller not cooling (SO-5001)  Pending"));
        assertTrue(texts, texts.contains("Orchid Business Park 9822012345 Orchid Business Park, Kalyani Nagar"));
        assertTrue(texts, texts.contains("Tower B chiller trips on high pressure"));
        assertTrue(texts, texts.contains("Ask for the facility manager at gate 2"));
    }

    @Test
    public void insideTheFenceACheckInIsTakenAndNoOtherOrderCanBeCheckedIn() {
        ServiceOrderListActivity list = openList();
        checkIn(list, 5001, 18.5486, 73.9026);

        assertTrue(row(list, 5001).endsWith("At customer site"));
        Cursor request = request("CIT");
        assertEquals("5001", request.getString(request.getColumnIndex("taskId")));
        assertEquals("found", request.getString(request.getColumnIndex("locationStatus")));
        assertEquals(1, request.getInt(request.getColumnIndex("check_in_state")));
        assertEquals(9, status(5001));
        assertFalse(menu(list, 5002).contains("Check in"));
        assertTrue(menu(list, 5001).contains("Check out"));
    }

    @Test
    public void outsideTheFenceTheCheckInAsksAndNoRevertsIt() {
        ServiceOrderListActivity list = openList();
        checkIn(list, 5001, 18.5600, 73.9025);

        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckInValidationActivity.class.getName(), asked.getComponent().getClassName());
        Activity validation = Robolectric.buildActivity(CheckInValidationActivity.class, asked).setup().get();
        assertEquals(app.getString(R.string.msg_service_order_check_in_location),
                ((TextView) validation.findViewById(R.id.lg_sf_message_dialog_message)).getText().toString());
        validation.findViewById(R.id.lg_sf_notification_dialog_button2).performClick();

        assertTrue(validation.isFinishing());
        assertEquals(0, status(5001));
        assertNull(request("CIT"));
        TestHost.waitFor(() -> row(list, 5001).endsWith("Pending"));
        assertTrue(menu(list, 5001).contains("Check in"));
    }

    @Test
    public void aCheckOutRefusesTheForbiddenCharactersThenQueuesTheStatusAndComment() {
        ServiceOrderListActivity list = openList();
        checkIn(list, 5001, 18.5486, 73.9026);
        Activity checkOut = checkOutScreen(list, 5001);
        assertTrue(((RadioButton) checkOut.findViewById(R.id.lg_sf_radio_task_completed)).isChecked());
        EditText comment = checkOut.findViewById(R.id.lg_sf_checkout_task_comment);
        comment.setText("Gas refilled; tested");
        checkOut.findViewById(R.id.lg_sf_checkout_task_button).performClick();
        assertEquals("; and \\ are not allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(checkOut.isFinishing());
        assertNull(request("COT"));

        comment.setText("Gas refilled, tested");
        checkOut.findViewById(R.id.lg_sf_checkout_task_button).performClick();
        assertTrue(checkOut.isFinishing());
        moveTo(18.5486, 73.9026);
        Cursor request = request("COT");
        assertEquals("2", request.getString(request.getColumnIndex("taskStatus")));
        assertEquals("Gas refilled, tested", request.getString(request.getColumnIndex("comments")));
        assertEquals("found", request.getString(request.getColumnIndex("locationStatus")));
        assertEquals(2, status(5001));
        back(list);
        TestHost.waitFor(() -> row(list, 5001).endsWith("Technically completed"));
        assertFalse(menu(list, 5001).contains("Check in"));
    }

    @Test
    public void theFeedbackFormCarriesTheOrdersValuesAndItsStatusFollowsTheSavedInstance() throws Exception {
        ServiceOrderListActivity list = openList();
        choose(list, 5001, "Check in");
        // while the check-in's place is still being checked the form is refused
        choose(list, 5001, "Feedback form");
        assertEquals(app.getString(R.string.msg_offsite_fsr_validating), ShadowToast.getTextOfLatestToast());
        moveTo(18.5486, 73.9026);
        shown(list, 5001);

        Activity entry = openFeedbackForm(list);
        nextQuestion(entry);
        assertEquals("Orchid Business Park", ((QuestionWidget) find(entry, QuestionWidget.class, null)).getAnswer().getDisplayText());
        nextQuestion(entry);
        ((RadioButton) find(entry, RadioButton.class, "Poor")).setChecked(true);
        entry.onBackPressed();
        returnFrom(list, entry);
        assertEquals(2, fsrStatus(5001));
        assertTrue(menu(list, 5001).contains("Feedback form"));

        entry = openFeedbackForm(list);
        for (int i = 0; i < 4; i++) {
            nextQuestion(entry);
        }
        ((Button) find(entry, Button.class, "Save form and exit")).performClick();
        returnFrom(list, entry);
        assertEquals(1, fsrStatus(5001));
        assertFalse(menu(list, 5001).contains("Feedback form"));
        String xml = new String(Files.readAllBytes(new File(instancePath()).toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<tid>5001</tid>") && xml.contains("<cust_name>Orchid Business Park</cust_name><rating>poor</rating>"));
    }

    // ---- the host and the user

    private org.robolectric.android.controller.ActivityController<ServiceOrderListActivity> listController;

    /** Logs in and opens the service orders from the home screen. */
    private ServiceOrderListActivity openList() {
        MainWithServiceActivity main = TestHost.login();
        Activity home = Robolectric.buildActivity(WelcomeActivity.class, next(main)).setup().get();
        home.findViewById(R.id.lg_sf_btn_home_tasks).performClick();
        listController = Robolectric.buildActivity(ServiceOrderListActivity.class, next(home)).setup();
        ServiceOrderListActivity list = listController.get();
        TestHost.waitFor(() -> adapter(list) != null && adapter(list).getCount() == 3);
        return list;
    }

    /** The next screen the activity started, as the host delivers it (through a parcel). */
    private static Intent next(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private static ListAdapter adapter(ServiceOrderListActivity list) {
        return ((ListView) list.findViewById(R.id.lg_sf_listview)).getAdapter();
    }

    private static int position(ServiceOrderListActivity list, long taskId) {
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
        return texts(adapter(list).getView(position(list, taskId), null, view));
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            text = child.isEmpty() ? text : text.isEmpty() ? child : text + " " + child;
        }
        return text;
    }

    /** Taps the order and returns the titles of its menu, which stays open. */
    private static ArrayList<String> menu(ServiceOrderListActivity list, long taskId) {
        ((ListView) list.findViewById(R.id.lg_sf_listview)).performItemClick(null, position(list, taskId), 0);
        ListAdapter items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter();
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(((android.view.MenuItem) items.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    private static void choose(ServiceOrderListActivity list, long taskId, String item) {
        int index = menu(list, taskId).indexOf(item);
        assertTrue(item + " is offered", index >= 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(index);
    }

    /** Checks in to the order while the device is at the given place. */
    private void checkIn(ServiceOrderListActivity list, long taskId, double latitude, double longitude) {
        choose(list, taskId, "Check in");
        moveTo(latitude, longitude);
        shown(list, taskId);
    }

    /** Waits until the list shows the order as stored. */
    private void shown(ServiceOrderListActivity list, long taskId) {
        TestHost.waitFor(() -> ((Task) adapter(list).getItem(position(list, taskId))).getTaskStatus() == status(taskId));
    }

    /** The device's providers are on and give this fix; the app's location wait runs out. */
    private void moveTo(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
    }

    private Activity checkOutScreen(ServiceOrderListActivity list, long taskId) {
        choose(list, taskId, "Check out");
        return Robolectric.buildActivity(CheckOutFromTaskConfirmationActivity.class, next(list)).setup().get();
    }

    /** The user comes back to the list from a screen opened over it. */
    private void back(ServiceOrderListActivity list) {
        listController.pause().resume();
    }

    /** Opens the feedback form from the order's menu, downloading it first when the app asks to. */
    private Activity openFeedbackForm(ServiceOrderListActivity list) {
        choose(list, 5001, "Feedback form");
        forms = shadowOf(list).getNextStartedActivity();
        if (forms.getComponent().getClassName().equals(FormDownloadList.class.getName())) {
            Activity download = Robolectric.buildActivity(FormDownloadList.class, forms).setup().get();
            TestHost.waitFor(download::isFinishing);
            returnFrom(list, download);
            forms = shadowOf(list).getNextStartedActivity();
        }
        return Robolectric.buildActivity(FormEntryActivity.class, forms).setup().get();
    }

    private Intent forms;

    /** The host hands the finished screen's result to the list that opened it. */
    private void returnFrom(ServiceOrderListActivity list, Activity child) {
        shadowOf(list).receiveResult(forms, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void nextQuestion(Activity entry) {
        ((Button) find(entry, Button.class, "Next  >")).performClick();
    }

    /** The first view of the type (with the text, if given) on the screen. */
    private static View find(Activity activity, Class<?> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The back office sets an order's status on the server. */
    private void dispatch(long taskId, int status) {
        Task task = new Task();
        task.setTaskId(taskId);
        task.setTaskStatus(status);
        new TaskUpdateService(app, task, "dispatch").initialize();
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
        c.moveToFirst();
        return c.getInt(c.getColumnIndex(name));
    }

    private String instancePath() {
        Cursor c = app.getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        return c.getString(c.getColumnIndex(InstanceColumns.INSTANCE_FILE_PATH));
    }

    /** The queued request of that type, or null. */
    private Cursor request(String type) {
        Cursor c = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null,
                "requestType=?", new String[]{type}, null);
        return c.moveToFirst() ? c : null;
    }
}
