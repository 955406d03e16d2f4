/*
 * Exercises the task screens against the app's content provider and its network-request queue.
 * Tests log in through TestHost. loginAsSmartField also writes status and action tables for
 * activity types 2 and 3 through the app's own database task, then loads the activity-form
 * collection. Screens are opened from the intents that earlier screens start, list rows are driven
 * through choose, and location fixes plus looper idling let held status changes settle. Each test
 * then checks stored task columns with column and the queued requests with requests, in the order
 * they were queued.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.ActivityFormMappingDatabaseOperation;
import com.syrelio.smart_field.database.DatabaseOperationActivityFormMappingTask;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatus;
import com.syrelio.smart_field.models.taskmodel.TaskStatusAction;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.receivers.AutoCheckoutEventReceiver;
import com.syrelio.smart_field.services.ServiceRefreshTasks;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.utils.DateTimeUtility;

import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The task screens reached from push alerts, from the call receiver and from the team task list.
 * Application type 2 works on employee 102's activities of stubs/server/seed.json (new 5101 and
 * 5102, rejected 5103, accepted 5104 at ATM Wakad Road); the team task list on employee 101's tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreensTest {

    /** Employee 102's device. */
    private static final String SMART_FIELD_DEVICE = "358240054444140";

    /**
     * The status table of activity types 2 and 3 as the app stores it: each status, then the
     * statuses it leads to.
     */
    private static final String[] STATUS_TABLE = {"1 New: 3 4", "4 Rejected: 3", "3 Accepted: 12 5 6",
            "12 Going to: 5 6", "5 Reached: 6", "6 Checked in: 101 11 13", "14 Offsite FSR requested: 101 11",
            "11 Pending: 12 5 6", "101 Fill FSR", "13 Completed"};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host binds the task screens to the app's refresh service. */
    private static void bindRefreshService() {
        // Registers, for the refresh service's component, the binder returned by a real service
        // instance's onBind, so the screens' bindService call reaches that instance.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ServiceRefreshTasks.class),
                Robolectric.buildService(ServiceRefreshTasks.class).create().get().onBind(null));
    }

    /** Logs employee 102 in as application type 2 and stores the status and action tables. */
    private static void loginAsSmartField() {
        TeampPilotApplication.setApplicationType(TeampPilotApplication.APPLICATION_TYPE_SMART_FIELD);
        TeampPilotApplication.setApplicationSubType(0);
        // The application type and sub type are set before the login so that the login runs as
        // type 2.
        TestHost.login(SMART_FIELD_DEVICE);
        bindRefreshService();
        Vector<ActivityFormMappingModel> activities = new Vector<>();
        for (int type = 2; type <= 3; type++) {
            ArrayList<TaskStatus> statuses = new ArrayList<>();
            for (String row : STATUS_TABLE) {
                // split(":")[0] drops the list of next statuses, and the limit of 2 keeps
                // multi-word names whole. For example, "14 Offsite FSR requested: 101 11" gives id
                // 14 and the name "Offsite FSR requested".
                String[] status = row.split(":")[0].split(" ", 2);
                TaskStatus taskStatus = new TaskStatus();
                taskStatus.setSystemActivityId(type);
                taskStatus.setActivityStatusId(Integer.parseInt(status[0]));
                taskStatus.setActivityStatusName(status[1]);
                ArrayList<TaskStatusAction> actions = new ArrayList<>();
                // Rows without a colon, such as "101 Fill FSR", get an empty action list. "3
                // Accepted: 12 5 6" gives three actions, from status 3 to 12, 5 and 6.
                for (String next : row.contains(":") ? row.split(": ")[1].split(" ") : new String[0]) {
                    TaskStatusAction action = new TaskStatusAction();
                    // The action carries the activity type as its system activity status id and is
                    // keyed to the status it leaves.
                    action.setSystemActivityStatusId(type);
                    action.setKeyActivityStatusId(taskStatus.getActivityStatusId());
                    action.setActivityStatusId(Integer.parseInt(next));
                    action.setActivityStatusAction(true);
                    actions.add(action);
                }
                taskStatus.setActivityStatusActions(actions);
                statuses.add(taskStatus);
            }
            ActivityFormMappingModel activity = new ActivityFormMappingModel();
            activity.setSystemActivityId(type);
            activity.setSystemActivityName(String.valueOf(type));
            activity.setActivityName(type == 2 ? "Breakdown" : "Site visit");
            // Both types map to the same form, whose name the barcode test later finds in the form
            // intent.
            activity.setFormId("lg_Feedback_Form");
            activity.setFormName("Feedback Form");
            activity.setTaskStatuses(statuses);
            activities.add(activity);
        }
        // A one-element array lets the callback lambda set a flag that the wait can read. The
        // collection is initialized only after the tables are stored.
        boolean[] stored = {false};
        new DatabaseOperationActivityFormMappingTask(app(), activities, (tag, result) -> stored[0] = true, "tables").execute();
        TestHost.waitFor(() -> stored[0]);
        ActivityFormMappingDatabaseOperation.initializeActivityFormCollection(app());
    }

    /** Shows the push alert of the given type and count. */
    private static ActivityTaskAlert alert(int type, int count) {
        // The alert reads its type and count from these extras. Type 0 with count 2 shows the
        // two-new-tasks message, and type 1 leads to the activity list.
        Intent push = new Intent(app(), ActivityTaskAlert.class)
                .putExtra(app().getString(R.string.intent_extra_alert_type), type)
                .putExtra(app().getString(R.string.intent_extra_task_count), count);
        return Robolectric.buildActivity(ActivityTaskAlert.class, push).setup().get();
    }

    /** Presses the alert's button and returns the screen it asks for. */
    private static Intent pressView(ActivityTaskAlert alert) {
        alert.findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        // The alert starts its screen for a result, so the intent comes from the for-result queue.
        return shadowOf(alert).getNextStartedActivityForResult().intent;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once if the intent leads to a different screen than the caller expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The section headers and site names of the new-task list. */
    private static String rowTexts(ListView rows) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = row(rows, i);
            // Header rows are bare TextViews and task rows carry a site-name view. The text
            // therefore lists headers and site names in list order.
            texts.add(text(row instanceof TextView ? row : row.findViewById(R.id.lg_sf_siteName)));
        }
        return texts.toString();
    }

    private static View row(ListView rows, int position) {
        // Each row is built fresh with no view to reuse, so every call shows the adapter's current
        // data.
        return rows.getAdapter().getView(position, null, rows);
    }

    /** Taps the list row and chooses the menu item with the given title. */
    private static void choose(ListView rows, int position, String title) {
        // Tapping a row opens an alert dialog of actions for it. The item whose title matches is
        // clicked, and an AssertionError naming the title is thrown when none matches.
        rows.performItemClick(null, position, 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(items.getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /** The host's GPS gives a fix at the point; the location model decides when its window ends. */
    private static void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling 61 seconds runs every main-looper task due within that span, so a status waiting
        // on a fix has settled before the caller asserts.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    }

    private static int column(long taskId, String column) {
        try (Cursor task = app().getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, "id=?",
                new String[]{String.valueOf(taskId)}, null)) {
            // Returns -1 when no task has the id, so a missing task fails an equality check
            // instead of throwing.
            return task.moveToFirst() ? task.getInt(task.getColumnIndex(column)) : -1;
        }
    }

    /** The queued network requests: type, task, status, location state and comments. */
    private static String requests() {
        StringBuilder rows = new StringBuilder();
        // Sorting by _id yields the rows in the order they were queued.
        try (Cursor request = app().getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null, "_id")) {
            while (request.moveToNext()) {
                for (String column : new String[]{"requestType", "taskId", "taskStatus", "locationStatus", "comments"}) {
                    String value = request.getString(request.getColumnIndex(column));
                    // Each non-empty value is followed by a space, and null or empty values add
                    // nothing. The row's last space then becomes ';', so ACTUPDATE, 5101, 3,
                    // notFound with no comment reads "ACTUPDATE 5101 3 notFound;".
                    rows.append(value == null || value.isEmpty() ? "" : value + " ");
                }
                rows.setCharAt(rows.length() - 1, ';');
            }
        }
        return rows.toString();
    }

    // ---- 1. New and rejected tasks

    @Test
    public void aNewTaskAlertOpensTheNewTaskListWhereNewAndRejectedTasksAreAcceptedOrRejected() {
        loginAsSmartField();
        // the push service refreshes the tasks as it shows its alert
        boolean[] refreshed = {false};
        // The listener's post-execute sets the flag, so the wait covers the whole refresh before
        // the alert is shown.
        new TaskRefreshService(app(), "push", "", new NetworkProcessListener() {
            @Override public void onPreExecute(Object tag) { }
            @Override public void onPostExecute(CommunicationResult result, Object tag) { refreshed[0] = true; }
            @Override public void onCancelled(Object tag) { }
        }, false).initialize();
        TestHost.waitFor(() -> refreshed[0]);
        ActivityTaskAlert alert = alert(0, 2);
        assertEquals("You have 2 new tasks.", text(alert.findViewById(R.id.lg_sf_message_dialog_message)));
        ActivityNewTaskList list = open(ActivityNewTaskList.class, pressView(alert));
        ListView rows = list.findViewById(R.id.lg_sf_tasksList);
        TestHost.waitFor(() -> rows.getAdapter() != null);

        // Section headers carry their counts: two new tasks, then one rejected.
        assertEquals("[2 New tasks, ATM Pashan Link Road, ATM MG Road, 1 Task rejected, ATM EON IT Park]", rowTexts(rows));
        // the quick-action menu refreshes the list, with a notice while the server answers
        View noTasks = list.findViewById(R.id.lg_sf_noTaskMsg);
        // Forcing the notice visible lets the wait below detect the redraw that hides it.
        noTasks.setVisibility(View.VISIBLE); // hidden again when the list is drawn anew
        // The first action-bar item opens a popup whose first child is the refresh action, and
        // that starts a refreshing dialog.
        list.getActionBars().getItem(0).getItemView().performClick();
        ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Dialog refreshing = ShadowDialog.getLatestDialog();
        assertTrue(refreshing.isShowing());
        TestHost.waitFor(() -> noTasks.getVisibility() == View.GONE);
        // The refreshing dialog is closed by the time the list is redrawn.
        assertFalse(refreshing.isShowing());
        assertEquals("[2 New tasks, ATM Pashan Link Road, ATM MG Road, 1 Task rejected, ATM EON IT Park]", rowTexts(rows));
        // a rejected task can still be accepted, not rejected again
        assertEquals(View.VISIBLE, row(rows, 4).findViewById(R.id.lg_sf_btnAccept).getVisibility());
        assertEquals(View.GONE, row(rows, 4).findViewById(R.id.lg_sf_btnReject).getVisibility());
        // Row 1 is task 5101. Accepting it drops it, so the same index then holds 5102, which is
        // rejected and moves under the rejected header.
        row(rows, 1).findViewById(R.id.lg_sf_btnAccept).performClick();
        row(rows, 1).findViewById(R.id.lg_sf_btnReject).performClick();
        assertEquals("[2 Tasks rejected, ATM EON IT Park, ATM MG Road]", rowTexts(rows));
        // Row 1 is now task 5103, which was already rejected. Accepting it leaves only 5102.
        row(rows, 1).findViewById(R.id.lg_sf_btnAccept).performClick();

        assertEquals("[1 Task rejected, ATM MG Road]", rowTexts(rows));
        // None of these requests has a fix yet. The comment queued with 5103 is one the test never
        // typed, so it comes from the task's stored data.
        assertEquals("ACTUPDATE 5101 3 notFound;ACTUPDATE 5102 4 notFound;"
                + "ACTUPDATE 5103 3 notFound Rejected: no ladder on site;", requests());
        // The stored statuses follow the table: 3 Accepted for 5101 and 5103, 4 Rejected for 5102.
        assertEquals(3, column(5101, "status"));
        assertEquals(4, column(5102, "status"));
        assertEquals(3, column(5103, "status"));
        // The list returns RESULT_OK with both the accepted and the rejected flag set, since this
        // session did both.
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(result.getBooleanExtra(app().getString(R.string.intent_extra_is_task_accepted), false));
        assertTrue(result.getBooleanExtra(app().getString(R.string.intent_extra_is_task_rejected), false));
    }

    @Test
    public void theNewTaskListClosesWithANoticeWhenNothingIsNewOrRejected() {
        TeampPilotApplication.setApplicationType(TeampPilotApplication.APPLICATION_TYPE_SMART_FIELD);
        bindRefreshService();
        // No one is logged in for this test, and the list finishes itself with a toast once it
        // finds nothing to show.
        ActivityNewTaskList list = open(ActivityNewTaskList.class, new Intent(app(), ActivityNewTaskList.class));
        TestHost.waitFor(list::isFinishing);
        assertEquals("No new tasks assigned to you yet.", ShadowToast.getTextOfLatestToast());
    }

    // ---- 2. Activity status workflow

    /** Opens the activity list, which refreshes the activities on its first opening. */
    private static ListView activityList(ActivityTaskList list) {
        ListView rows = list.findViewById(R.id.lg_sf_task_list);
        // The single row is the accepted task 5104. The wait checks both that the adapter exists
        // and its count, since the adapter is set only after the refresh.
        TestHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        return rows;
    }

    @Test
    public void anUpdateAlertOpensTheActivityListWhereAnActivityIsWorkedFromGoingToToCompleted() {
        loginAsSmartField();
        ActivityTaskList list = open(ActivityTaskList.class, pressView(alert(1, 1)));
        ListView rows = activityList(list);
        // The new-task count is filled in once the refresh is done. At that point the alert
        // announcing the two new tasks has also been started.
        TestHost.waitFor(() -> "2 New tasks".equals(text(list.findViewById(R.id.lg_sf_newTaskCount))));
        // the refreshing notice is gone, and the new tasks are announced
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent announced = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityTaskAlert.class.getName(), announced.getComponent().getClassName());
        assertEquals(2, announced.getIntExtra(app().getString(R.string.intent_extra_task_count), -1));

        // Going to starts the travel screen for the same activity id, 5104.
        choose(rows, 0, "Going to");
        Intent travel = shadowOf(list).getNextStartedActivity();
        assertEquals(TravelReimbursementActivity.class.getName(), travel.getComponent().getClassName());
        assertEquals(5104L, travel.getLongExtra(app().getString(R.string.intent_extra_activity_id), -1));
        // Reached and Checked in follow, each allowed by the table from the status before it.
        choose(rows, 0, "Reached");
        choose(rows, 0, "Checked in");
        // the check-in is held until the fix shows the user at the site, and the form waits for it
        assertEquals(117, column(5104, "status"));
        // While the check-in is held, Fill FSR answers only with a toast.
        choose(rows, 0, "Fill FSR");
        assertEquals("Your offsite FSR request is being checked.", ShadowToast.getTextOfLatestToast());
        // A fix at the ATM's coordinates releases the held check-in as status 6, Checked in.
        fixAt(18.6051, 73.7581);
        assertEquals(6, column(5104, "status"));

        checkOut(list, rows, R.id.lg_sf_radio_task_completed, "Dispenser cleared");

        assertEquals(13, column(5104, "status"));
        // Going to is queued before any fix in this test, hence notFound. The later steps carry
        // found, and the completed step carries the check-out comment.
        assertEquals("ACTUPDATE 5104 12 notFound;ACTUPDATE 5104 5 found;ACTUPDATE 5104 6 found;"
                + "ACTUPDATE 5104 13 found Dispenser cleared;", requests());
    }

    /**
     * Checks the activity out as completed or pending, after first pressing Update without a
     * status; the status waits for a fix (none comes, so the last one is taken).
     */
    private static void checkOut(ActivityTaskList list, ListView rows, int statusButton, String comment) {
        choose(rows, 0, "Check out");
        ShadowActivity.IntentForResult checkOut = shadowOf(list).getNextStartedActivityForResult();
        // The check-out screen is built from the intent the list started for a result.
        ActivityTaskUpdate update = open(ActivityTaskUpdate.class, checkOut.intent);
        // Update with no status chosen shows a toast and leaves the screen open.
        update.findViewById(R.id.lg_sf_btn_update_status).performClick();
        assertEquals("Select a status.", ShadowToast.getTextOfLatestToast());
        assertFalse(update.isFinishing());
        ((RadioButton) update.findViewById(statusButton)).setChecked(true);
        ((TextView) update.findViewById(R.id.lg_sf_txt_comment)).setText(comment);
        update.findViewById(R.id.lg_sf_btn_update_status).performClick();
        // The update screen's own result code and data are passed back to the list.
        shadowOf(list).receiveResult(checkOut.intent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        // Idling 61 seconds lets the status's wait for a fix run out, so the stored status is
        // final when the caller checks it.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    }

    @Test
    public void aCheckInAwayFromTheSiteOffersAnOffsiteFormRequestWhenOffsiteFormsAreOn() {
        loginAsSmartField();
        // The flag is static on the application class, so it is set before the list opens.
        TeampPilotApplication.isOffsiteFSRRequired = true;
        ActivityTaskList list = open(ActivityTaskList.class, new Intent(app(), ActivityTaskList.class));
        ListView rows = activityList(list);
        choose(rows, 0, "Checked in");
        // A fix well away from the ATM makes the held check-in fail the location rule.
        fixAt(18.6230, 73.7580); // 2 km north of the ATM

        // The confirmation is started through the application context, so it is taken from the
        // application's queue rather than the list's.
        TaskStatusConfirmationActivity offsite = open(TaskStatusConfirmationActivity.class, shadowOf(app()).getNextStartedActivity());
        assertTrue(text(offsite.findViewById(R.id.lg_sf_message_dialog_message)).startsWith("You are not at ATM Wakad Road"));
        offsite.findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        // the held check-in is dropped and an offsite form request queued in its place
        assertEquals(14, column(5104, "status"));
        assertEquals("ACTUPDATE 5104 14 notFound;", requests());
        // The list redraws on its own after the status change, so the test waits until the
        // adapter's task shows status 14 before acting on it.
        TestHost.waitFor(() -> ((Task) rows.getAdapter().getItem(0)).getTaskStatus() == 14);
        choose(rows, 0, "Fill FSR");
        // With status 14, Fill FSR is blocked by a different toast than the one shown during a
        // held check-in.
        assertEquals("Your status request is pending.", ShadowToast.getTextOfLatestToast());

        // meanwhile it is left pending, to be taken up again
        checkOut(list, rows, R.id.lg_sf_radio_task_pending, "Back after the form is approved");
        // Pending is 11, and from 11 the table allows 12, 5 and 6, so Reached is offered and
        // stores 5.
        assertEquals(11, column(5104, "status"));
        choose(rows, 0, "Reached");
        assertEquals(5, column(5104, "status"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
    }

    @Test
    public void withBarcodeScanningTheFormOpensOnlyAfterTheSitesBarcodeIsScanned() {
        loginAsSmartField();
        // The offsite flag stays off here. With barcodes on, the check-in is stored at once.
        TeampPilotApplication.isBarcodeScanningRequired = true;
        ActivityTaskList list = open(ActivityTaskList.class, new Intent(app(), ActivityTaskList.class));
        ListView rows = activityList(list);
        choose(rows, 0, "Checked in");
        // without the location rule the check-in stands at once
        assertEquals(6, column(5104, "status"));
        fixAt(18.6051, 73.7581);

        choose(rows, 0, "Fill FSR");
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        // A scan naming another ATM is refused with a toast and stored as scan status 2.
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ID: PUN-ATM-712, MG Road"));
        assertEquals("Wrong barcode data.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, column(5104, "barcode_scan_status"));

        choose(rows, 0, "Fill FSR");
        scan = shadowOf(list).getNextStartedActivityForResult();
        // The code naming Wakad Road matches task 5104's site. Scan status 1 is stored, and the
        // form download screen is started with the mapped form name.
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ID: PUN-ATM-714, Wakad Road"));
        assertEquals(1, column(5104, "barcode_scan_status"));
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FormDownloadList.class.getName(), form.getComponent().getClassName());
        assertEquals("Feedback Form", form.getStringExtra(app().getString(R.string.form_to_open)));
    }

    // ---- 3. Team task list

    /** Logs employee 101 in with a sub type that has neither service orders nor trips. */
    private static TaskListActivity teamTaskList(Intent intent) {
        TeampPilotApplication.setApplicationSubType(0);
        TestHost.login();
        // A null intent opens the list from a new-task alert, which also tests that path.
        // Otherwise the given intent is used.
        TaskListActivity list = open(TaskListActivity.class, intent != null ? intent : pressView(alert(0, 2)));
        ListView rows = list.findViewById(R.id.lg_sf_task_list);
        // the check-in card's header row, then the two open tasks
        TestHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // The title counts only the two tasks, not the header row.
        assertEquals("My tasks (2 Tasks)", list.getTitle().toString());
        return list;
    }

    /** Checks in at a free location from the list's quick actions, with a comment. */
    private static void checkInWithAComment(TaskListActivity list) {
        // Action-bar item 1 opens the quick actions, and its second child is Check in.
        list.getActionBars().getItem(1).getItemView().performClick();
        ViewGroup quickActions = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("Check in", text(quickActions.getChildAt(1).findViewById(R.id.lg_sf_menuText)));
        quickActions.getChildAt(1).performClick();
        Dialog checkIn = ShadowDialog.getLatestDialog();
        // Continuing without a comment keeps the dialog open with a toast.
        checkIn.findViewById(R.id.lg_sf_btn_continue).performClick();
        assertEquals("Your comments are required.", ShadowToast.getTextOfLatestToast());
        assertTrue(checkIn.isShowing());
        ((TextView) checkIn.findViewById(R.id.lg_sf_checkin_comment)).setText("At the Orchid gate, waiting for access");
        checkIn.findViewById(R.id.lg_sf_btn_continue).performClick();
        // After the fix the check-in request reads found, with the typed comment.
        fixAt(18.5486, 73.9027);
        assertEquals("CIL found At the Orchid gate, waiting for access;", requests());
    }

    @Test
    public void aTaskAlertOpensTheTeamTaskListWhereTheUserChecksInWithACommentAndChecksOut() {
        TaskListActivity list = teamTaskList(null);
        checkInWithAComment(list);
        ListView rows = list.findViewById(R.id.lg_sf_task_list);
        // The comment shows in the checked-in card and is carried over into the check-out screen.
        assertEquals("At the Orchid gate, waiting for access", text(rows.findViewById(R.id.lg_sf_checked_in_comment)));
        rows.findViewById(R.id.lg_sf_btn_check_out).performClick();
        CheckingOutFromPlaceActivity checkOut = open(CheckingOutFromPlaceActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("At the Orchid gate, waiting for access", text(checkOut.findViewById(R.id.lg_sf_checkin_place_comment)));
        ((TextView) checkOut.findViewById(R.id.lg_sf_checkout_place_comment)).setText("Let in at 11");
        // Check-out finishes the screen, clears the checked-in state and queues COL after the
        // check-in, with its own comment.
        checkOut.findViewById(R.id.lg_sf_checkout_place_btn).performClick();

        assertTrue(checkOut.isFinishing());
        assertFalse(TaskPreferences.isCheckedIn(app()));
        assertEquals("CIL found At the Orchid gate, waiting for access;COL found Let in at 11;", requests());
    }

    @Test
    public void aUserStillCheckedInAtTheOfficeEndTimeIsCheckedOut() throws Exception {
        checkInWithAComment(teamTaskList(null));
        // the login armed the check-out for the office end time that it stored
        ShadowAlarmManager.ScheduledAlarm dayEnd = TestHost.alarm(AutoCheckoutEventReceiver.class);
        assertEquals("18:00", DateTimeUtility.getDateTimeInFormat(dayEnd.getTriggerAtMs(), "HH:mm"));
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(dayEnd);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(TaskPreferences.isCheckedIn(app()));
        // The automatic check-out queues COL with notFound and no comment.
        assertEquals("CIL found At the Orchid gate, waiting for access;COL notFound;", requests());
        // Sending the queue removes check-in 101 from the server's state.
        TestHost.sendQueuedRequests();
        assertFalse(TestHost.serverState().getJSONObject("checkIns").has("101"));
    }

    @Test
    public void aTaskOfTheTeamListIsShownOnTheMapAndMarkedCompleted() {
        TaskListActivity list = teamTaskList(new Intent(app(), TaskListActivity.class));
        ListView rows = list.findViewById(R.id.lg_sf_task_list);
        // a row drawn again for a task of no known priority keeps no icon of the earlier task
        ((Task) rows.getAdapter().getItem(2)).setTaskPriority(3);
        // Drawing position 2 into the view built for position 1 checks that the recycled row's
        // icon does not survive.
        View recycled = rows.getAdapter().getView(2, row(rows, 1), rows);
        assertNull(((ImageView) recycled.findViewById(R.id.lg_sf_img_task_priority_list)).getDrawable());
        choose(rows, 1, "View on map");
        GMapsActivity map = open(GMapsActivity.class, shadowOf(list).getNextStartedActivity());
        GoogleMap[] shown = {null};
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> shown[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chiller not cooling", text(map.findViewById(R.id.lg_sf_gmap_activity_header).findViewById(R.id.lg_sf_header_text)));
        // The marker sits at the task's latitude, and the camera centres on its longitude, both
        // compared to within 1e-9.
        assertEquals(18.5484, shown[0].getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(73.9025, shown[0].getCameraPosition().target.longitude, 1e-9);

        choose(rows, 1, "Update status");
        TaskUpdateActivity update = open(TaskUpdateActivity.class, shadowOf(list).getNextStartedActivity());
        // The update screen opens with Pending already checked.
        assertTrue(((RadioButton) update.findViewById(R.id.lg_sf_radio_task_pending)).isChecked());
        ((RadioButton) update.findViewById(R.id.lg_sf_radio_task_completed)).setChecked(true);
        ((TextView) update.findViewById(R.id.lg_sf_txt_comment)).setText("Refilled, 7 C at outlet");
        update.findViewById(R.id.lg_sf_btn_update_status).performClick();

        assertTrue(update.isFinishing());
        assertEquals(2, column(5001, "status"));
        // The comment is form-encoded in the request: the comma becomes %2C and each space a plus
        // sign, so "Refilled, 7 C at outlet" reads "Refilled%2C+7+C+at+outlet". The stored status
        // for 5001 becomes 2.
        assertEquals("UT 5001 2 found Refilled%2C+7+C+at+outlet;", requests());
    }

    @Test
    public void theTeamTaskListOpensAgainWhenTheUserComesBackAfterItsRefresh() {
        TeampPilotApplication.setApplicationSubType(0);
        TestHost.login();
        ActivityController<TaskListActivity> screen = Robolectric.buildActivity(TaskListActivity.class,
                new Intent(app(), TaskListActivity.class)).setup();
        // the list's own refresh is done and has counted the stored tasks
        TestHost.settle();
        // Pausing through stop and then restarting to resume drives the screen the way the
        // platform does when the user comes back.
        screen.pause().stop().restart().start().resume();
        // as it restarts the screen the platform requeries the cursors the screen gave it to manage
        for (Cursor managed : shadowOf(screen.get()).getManagedCursors()) {
            // A managed cursor closed during the list's refresh would make requery return false
            // and fail here.
            assertTrue("trying to requery an already closed cursor", managed.requery());
        }
        // After the restart the title still counts the two stored tasks.
        assertEquals("My tasks (2 Tasks)", screen.get().getTitle().toString());
    }

    // ---- 4. Breakdown-call follow-up

    /** The phone's states during an incoming call from the number, answered or not. */
    private static void call(String number, boolean answered) {
        // An answered call passes through off-hook before idle, while an unanswered one goes
        // straight from ringing to idle.
        String[] states = answered
                ? new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}
                : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE};
        for (String state : states) {
            app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            // Idling 200 ms after each broadcast lets the receiver handle one state before the
            // next arrives.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void anAnsweredBreakdownCallAsksWhetherItWasAttendedAndOpensTheNewTaskList() {
        loginAsSmartField();
        call("+915550000003", true);
        CallReceiverActivity question = open(CallReceiverActivity.class, shadowOf(app()).getNextStartedActivity());
        // it refreshes the tasks while it asks
        TestHost.waitFor(() -> column(5101, "status") == 1);
        question.findViewById(R.id.lg_sf_btn_dialog_yes).performClick();

        assertTrue(question.isFinishing());
        // Answering Yes closes the question and starts the new-task list, which shows the same
        // rows as when opened from the push alert.
        ActivityNewTaskList list = open(ActivityNewTaskList.class, shadowOf(app()).getNextStartedActivity());
        ListView rows = list.findViewById(R.id.lg_sf_tasksList);
        TestHost.waitFor(() -> rows.getAdapter() != null);
        assertEquals("[2 New tasks, ATM Pashan Link Road, ATM MG Road, 1 Task rejected, ATM EON IT Park]", rowTexts(rows));
    }

    @Test
    public void aCallNotAnsweredOrFromAnotherNumberAsksNothing() {
        TestHost.login();
        // The empty loop drains every screen the login started, so only a start caused by the
        // calls could be found afterwards.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // the screens of the login
        }
        call("5550000001", false);
        call("9822012345", true);
        // Neither call starts a screen: one was not answered, and the other came from a different
        // number.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
