/*
 * Shows the locally stored tasks that are not completed, and lets the user open a task's details,
 * see it on a map, update its status or check in to it. onCreate asks TaskRefreshService to fetch
 * tasks, with this activity as its listener. onPostExecute and onCancelled then rebuild the list
 * through populateTaskListView, which reads TaskContentProvider and fills TaskAdapter. A tap on a
 * row stores selectedTask and shows a context menu whose items depend on the check-in state and on
 * office hours; every chosen action works on selectedTask, and the map action may first run
 * GeoCodeTask to find and store coordinates. While the activity is resumed, a Handler polls the
 * pending network request table every five seconds and shows or hides the loader item in the
 * action bar.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CheckInManager;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.LoaderActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

/**
 * Acts as its own listener for views, list rows, the icon context menu, quick actions and network
 * results. Each callback therefore tells its sources apart by view tag, view id, menu item id or
 * metadata string.
 */
public class TaskListActivity extends GDActivity implements NetworkProcessListener, View.OnClickListener, AdapterView.OnItemClickListener,
        IconContextMenu.IconContextItemSelectedListener, QuickActionWidget.OnQuickActionClickListener {
    private static final String TAG = "TaskListActivity";

    /**
     * Item ids of the two action bar items; ACTION_BAR_ITEM_PROGRESS_BAR also tags the loader's
     * view so onClick can recognise a tap on it.
     */
    private static final int ACTION_BAR_ITEM_LIST = 1001;
    private static final int ACTION_BAR_ITEM_PROGRESS_BAR = 1002;

    private TaskAdapter taskAdapter;
    private ViewGroup viewNoTasks;
    private ListView listTask;
    private Button btnRefreshTasks;
    private TextView textMessage;

    private Vector<Task> taskVector;
    private ProgressDialog loadingDialog;
    /**
     * The running geocode job, kept so the loading dialog's cancel listener can cancel it.
     */
    private GeoCodeTask geoCodeTask;
    /**
     * Task from the last row tapped; every context menu action and the geocode result work on it,
     * so it must be set before those run.
     */
    private Task selectedTask;

    /**
     * Item ids of the task context menu, read back in onIconContextItemSelected.
     */
    private static final int CONTEXT_MENU_CHECK_IN = 0;
    private static final int CONTEXT_MENU_VIEW_ON_MAP = 1;
    private static final int CONTEXT_MENU_DETAILS = 2;
    private static final int CONTEXT_MENU_UPDATE_STATUS = 3;

    private QuickActionWidget mQuickActionBar;

    /**
     * Tags on the quick action views, read back in onQuickActionClicked.
     */
    private static final int QUICK_ACTION_REFRESH = 2001;
    private static final int QUICK_ACTION_CHECK_IN = 2002;

    private Dialog taskDetailsDialog;
    private Dialog errorDialog;
    private Dialog checkInDetailsDialog;

    /**
     * Text box of the current place check-in dialog; set when that dialog is created and read when
     * its continue button is pressed.
     */
    private EditText checkInComment;
    /**
     * Banner shown while the user is checked in at a place rather than at a task; rebuilt on every
     * list refresh and null when not shown.
     */
    private ViewGroup checkedInDetailsLayout = null;
    private ViewGroup checkedInDetailsLayoutContainer;
    /**
     * Empty list header that hosts the banner when tasks exist; created only once, since each
     * addHeaderView call adds another header.
     */
    private LinearLayout listHeaderView = null;
    /**
     * Loader item created in setHeader; the background monitor switches its spinner on and off.
     */
    private LoaderActionBarItem loaderActionBarItem;

    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * Handler and self-reposting Runnable of the background monitor; both are null while the
     * activity is paused.
     */
    private Handler bgProcessMonitor;
    private Runnable recurringEvent;
    /**
     * Poll period in milliseconds, so pending requests are checked every five seconds.
     */
    private static final long BACKGROUND_PROCESS_CHECK_SCHEDULE = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.layout_task_list);
        getActionBars().setType(ActionBar.Type.Empty);
        // setHeader adds the loader item while the bar is still empty, so the loader sits at index
        // 0 and the list item added next sits at index 1, as getItem(1) here and getItem(0) in
        // setHeader assume.
        setHeader(getString(R.string.my_tasks), 0);

        getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
        getActionBars().getItem(1).setDrawable(R.drawable.quickactionmenu_icon);

        viewNoTasks = (ViewGroup) findViewById(R.id.lg_sf_view_no_tasks);
        btnRefreshTasks = (Button) findViewById(R.id.lg_sf_btn_refresh_task_list);

        btnRefreshTasks.setOnClickListener(this);

        textMessage = (TextView) findViewById(R.id.lg_sf_no_task_message);
        textMessage.setTypeface(TeampPilotApplication.getTypeFace(this));

        listTask = (ListView) findViewById(R.id.lg_sf_task_list);

        // The -1 resource id goes only to ArrayAdapter; the overridden getView inflates its own
        // row layout and never uses it.
        taskAdapter = new TaskAdapter(this, this, -1);

        // Starts the fetch; its outcome comes back through onPostExecute or onCancelled.
        getTasks();

        // populateTaskListView clears this container on every call, so it must be found before
        // that method first runs.
        checkedInDetailsLayoutContainer = (ViewGroup) findViewById(R.id.lg_sf_layout_checked_in_place_details_container);
    }

    /**
     * Prepares the quick action bar with the refresh action and, when the user
     * is not checked in, the check-in action.
     */
    private void prepareQuickActionBar() {
        // Clears and drops any bar from an earlier tap before a fresh one is built.
        if (mQuickActionBar != null) {
            mQuickActionBar.clearAllQuickActions();
            mQuickActionBar = null;
        }
        mQuickActionBar = new QuickActionBar(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View views = inflater.inflate(R.layout.layout_quick_menu_cell, null);
        ((ImageView) views.findViewById(R.id.lg_sf_menuImage)).setImageResource(R.drawable.refresh_icon);
        TextView refresh = ((TextView) views.findViewById(R.id.lg_sf_menuText));
        refresh.setText(R.string.refresh);
        refresh.setSingleLine(true);
        // onQuickActionClicked reads this Integer tag to tell the actions apart.
        views.setTag(QUICK_ACTION_REFRESH);
        mQuickActionBar.addQuickAction(new QuickAction(views));

        if (!TaskPreferences.isCheckedIn(this)) {
            views = inflater.inflate(R.layout.layout_quick_menu_cell, null);
            ((ImageView) views.findViewById(R.id.lg_sf_menuImage)).setImageResource(R.drawable.option_check_in);
            TextView checkIn = ((TextView) views.findViewById(R.id.lg_sf_menuText));
            checkIn.setText(R.string.check_in);
            checkIn.setSingleLine(true);
            views.setTag(QUICK_ACTION_CHECK_IN);
            mQuickActionBar.addQuickAction(new QuickAction(views));
        }
        mQuickActionBar.setOnQuickActionClickListener(this);
    }

    private void showQuickAction(View view) {
        mQuickActionBar.show(view);
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        // Only the list item is handled here; other items go to GDActivity.
        switch (item.getItemId()) {
            case ACTION_BAR_ITEM_LIST:
                prepareQuickActionBar();
                showQuickAction(item.getItemView());
                return true;
        }
        return super.onHandleActionBarItemClick(item, position);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list on each resume so rows changed while another screen was in front are
        // shown.
        populateTaskListView();
        // Started here and stopped in onPause, so polling runs only while the activity is resumed.
        startBgProcessMonitor();
        BasicUtils.checkAndStartRequestSyncService(this, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the queued poll so the Handler stops running the monitor while the activity is
        // paused.
        stopBgProcessMonitor();
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by tag first: an Integer tag marks the loader view and a Task tag
        // marks a row's check-out button. Views without a plain tag, including those carrying only
        // keyed tags, fall through to the id switch.
        if (view.getTag() != null) {
            if (view.getTag() instanceof Integer) {
                if ((Integer) view.getTag() == ACTION_BAR_ITEM_PROGRESS_BAR) {
                    Toast.makeText(TaskListActivity.this, getString(R.string.your_request_is_processing), Toast.LENGTH_SHORT).show();
                }
            } else if (view.getTag() instanceof Task) {
                // The Task tag is set in TaskAdapter.getView only on the row of a status-9 task.
                switch (view.getId()) {
                    case R.id.lg_sf_btn_check_out_list_cell:
                        Task taskCell = (Task) view.getTag();
                        Intent intent = new Intent(this, CheckOutFromTaskConfirmationActivity.class);
                        intent.putExtra(getString(R.string.intent_selected_task_to_check_out), taskCell);
                        startActivity(intent);
                        break;
                }
            }
        } else {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.lg_sf_btn_refresh_task_list:
                    refreshTasks();
                    break;
                case R.id.lg_sf_btn_check_out_list_cell:
                    Task task = (Task) view.getTag();
                    Intent intent = new Intent(this, CheckOutFromTaskConfirmationActivity.class);
                    intent.putExtra(getString(R.string.intent_selected_task_to_check_out), task);
                    startActivity(intent);
                    break;
                case R.id.lg_sf_btn_continue:
                    // An empty or whitespace-only comment keeps the dialog open and shows a
                    // centred toast; the break leaves the switch before any check-in starts.
                    if (TextUtils.isEmpty(checkInComment.getText().toString().trim())) {
                        Toast toast = Toast.makeText(TaskListActivity.this, getString(R.string.your_comments_are_mandatory), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    }
                    if (checkInDetailsDialog != null) {
                        checkInDetailsDialog.dismiss();
                    }
                    // Sends the text as typed; the trim above serves only the emptiness check.
                    String comments = checkInComment.getText().toString();
                    // This CheckInManager takes a comment, for checking in at a place;
                    // performTaskCheckIn uses the task id form instead.
                    CheckInManager checkInManager = new CheckInManager(this, comments);
                    checkInManager.startCheckInProcess();
                    // Rebuilds the list right after the check-in is started.
                    populateTaskListView();
                    break;
                case R.id.lg_sf_btn_check_out:
                    Intent checkOutIntent = new Intent(this, CheckingOutFromPlaceActivity.class);
                    startActivity(checkOutIntent);
                    break;
                // The status indicator carries only keyed tags set in TaskAdapter, so its clicks
                // arrive here and are ignored.
                case R.id.lg_sf_task_state_layout:
                    break;
                case R.id.lg_sf_bg_process_indicator:
                    Toast.makeText(this, "Your request is processing.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the list's own adapter, which wraps taskAdapter once the header view is added, so
        // the position counts the header row. That row yields a null item, which showContextMenu
        // ignores.
        selectedTask = (Task) listTask.getAdapter().getItem(position);
        showContextMenu();
    }

    private void showContextMenu() {
        if (selectedTask != null) {
            Menu iconContextMenuAdapter = getTaskListItemMenu(selectedTask);
            if (iconContextMenuAdapter == null) {
                return;
            }
            IconContextMenu iconContextMenu = new IconContextMenu(this, iconContextMenuAdapter);
            iconContextMenu.setTitle(selectedTask.getTitle());
            iconContextMenu.setOnIconContextItemSelectedListener(this);
            iconContextMenu.show();
        }
    }

    /**
     * Builds the row menu from three facts: whether TaskPreferences says the user is checked in,
     * whether this task has status 9, and, when the user is not checked in, whether the current
     * time counts as office hours. Check-in is offered only when the user is not checked in and
     * the time is inside office hours. Status update is left out only for the checked-in task
     * itself. The method always returns a menu.
     */
    private Menu getTaskListItemMenu(Task selectedTask) {
        Menu menu = new MenuBuilder(this);

        if (TaskPreferences.isCheckedIn(this)) {
            // Status 9: the task is currently checked in
            if (selectedTask.getTaskStatus() == 9) {
                menu.add(Menu.NONE, CONTEXT_MENU_DETAILS, Menu.NONE, getString(R.string.details)).setIcon(R.drawable.details);
                menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
            } else {
                menu.add(Menu.NONE, CONTEXT_MENU_DETAILS, Menu.NONE, getString(R.string.details)).setIcon(R.drawable.details);
                menu.add(Menu.NONE, CONTEXT_MENU_UPDATE_STATUS, Menu.NONE, getString(R.string.update_status)).setIcon(R.drawable.update_status);
                menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
            }
        } else {
            // Outside office hours, or when the hour bounds are not stored, the check-in item is
            // left out.
            if (!isCurrentTimeInOfficeHours()) {
                menu.add(Menu.NONE, CONTEXT_MENU_DETAILS, Menu.NONE, getString(R.string.details)).setIcon(R.drawable.details);
                menu.add(Menu.NONE, CONTEXT_MENU_UPDATE_STATUS, Menu.NONE, getString(R.string.update_status)).setIcon(R.drawable.update_status);
                menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
            } else {
                menu.add(Menu.NONE, CONTEXT_MENU_CHECK_IN, Menu.NONE, getString(R.string.check_in)).setIcon(R.drawable.option_check_in);
                menu.add(Menu.NONE, CONTEXT_MENU_DETAILS, Menu.NONE, getString(R.string.details)).setIcon(R.drawable.details);
                menu.add(Menu.NONE, CONTEXT_MENU_UPDATE_STATUS, Menu.NONE, getString(R.string.update_status)).setIcon(R.drawable.update_status);
                menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
            }
        }
        return menu;
    }

    /**
     * Both fetch methods use the same service and differ only in the progress message and in the
     * metadata string, which onPostExecute matches on.
     */
    private void refreshTasks() {
        new TaskRefreshService(this, getString(R.string.metadata_refresh_task), getString(R.string.refreshing_task_list), this, true)
                .initialize();
    }

    private void getTasks() {
        new TaskRefreshService(this, getString(R.string.metadata_get_task), getString(R.string.updating_task_list), this, true).initialize();
    }

    @Override
    public void onCancelled(Object output) {
        // The cancel payload is a map; an exact match on the no-internet text picks the dialog,
        // and any other message is shown as a long toast.
        String errorMessage = (String) ((HashMap) output).get("CANCELLED_MESSAGE");
        if (errorMessage.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
            showNoNetworkAvailableDialog();
        } else {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        // The list is rebuilt from local storage either way, so stored tasks stay visible after a
        // failed fetch.
        populateTaskListView();
    }

    @Override
    public void onPreExecute(Object input) {
    }

    @Override
    public void onPostExecute(CommunicationResult result, Object input) {
        // Results of other requests are ignored; only the two task fetches are handled.
        if (input.equals(getString(R.string.metadata_get_task)) || input.equals(getString(R.string.metadata_refresh_task))) {
            // Closes any open task details dialog before the list changes under it.
            if (taskDetailsDialog != null) {
                taskDetailsDialog.dismiss();
            }
            // Stays -1 when there is no result, so a null result takes the list-rebuilding branch
            // below.
            int errorMessage = -1;
            if (result != null) {
                errorMessage = result.getErrorCode();
            }
            // A null result or code 404 rebuilds the list; any other result shows its error
            // message. Example: code 500 with 3 stored rows gives a toast, while with 0 stored
            // rows the no-tasks view shows the message instead.
            if (result != null && errorMessage != 404) {
                // getTaskCount counts every stored row, completed ones included.
                if (getTaskCount() > 0) {
                    Toast.makeText(getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    textMessage.setText(result.getErrorMessage());
                    viewNoTasks.setVisibility(View.VISIBLE);
                }
            } else {
                populateTaskListView();
                // Counts rows whose status is not 2, the same rows the list shows.
                if (getActiveTaskCount() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_task_assigned), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each call builds a new dialog and overwrites errorDialog; the button dismisses whichever
     * dialog the field holds at that moment.
     */
    public void showNoNetworkAvailableDialog() {
        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
        // A transparent window background lets the layout draw its own frame.
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView alertTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        alertTitle.setText(getString(R.string.app_name));
        TextView textTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
        textTitle.setText(getString(R.string.error_message_no_network_available));
        Button continueButton = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
            }
        });
        errorDialog.show();
    }

    /**
     * A null task does nothing.
     */
    private void startUpdateTaskStatusActivity(Task task) {
        if (task != null) {
            Intent intent = new Intent(this, TaskUpdateActivity.class);
            intent.putExtra(getString(R.string.intent_selected_task_to_update), task);
            startActivity(intent);
        }
    }

    private void displayTaskDetails() {
        taskDetailsDialog = createTaskDetailsDialog();
        taskDetailsDialog.show();
    }

    /**
     * The map screen gets the task plus an Address that carries the coordinates and, in its
     * locality, the address text.
     */
    private void startMapActivity(Task task, Address address) {
        Intent intent = new Intent(this, GMapsActivity.class);
        intent.putExtra(getString(R.string.intent_selected_task_for_map), task);
        intent.putExtra(getString(R.string.intent_selected_task_geocoded_address_for_map), address);
        startActivity(intent);
    }

    /**
     * Runs GeoCodeTask on the task's address text; the result is handled in
     * GeoCodeTask.onPostExecute.
     */
    private void geocodeTask(Task task) {
        if (task != null) {
            geoCodeTask = new GeoCodeTask();
            String[] geocodeString = new String[1];
            geocodeString[0] = task.getAddress();
            geoCodeTask.execute(geocodeString);
        } else {
            Toast.makeText(this, getString(R.string.task_not_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills a full-screen details dialog from selectedTask, which must be non-null. A blank title,
     * address, client name or description gets fixed placeholder text, and a blank comment shows
     * empty. A priority outside 0 to 2 keeps the layout's text.
     */
    private Dialog createTaskDetailsDialog() {
        Dialog taskDetailsDialog = new Dialog(this);
        taskDetailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        taskDetailsDialog.setContentView(R.layout.layout_task_details);
        taskDetailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        String taskName = selectedTask.getTitle();
        if (taskName == null || taskName.trim().equals("")) {
            taskName = "Title not available";
        }
        ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_task_name_detail)).setText(taskName);

        String taskAddress = selectedTask.getAddress();
        if (taskAddress == null || taskAddress.trim().equals("")) {
            taskAddress = "Address not available";
        }
        ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_task_address_detail)).setText(taskAddress);

        if (selectedTask.getTaskStatus() == 2) {
            ((ImageView) taskDetailsDialog.findViewById(R.id.lg_sf_img_task_status_detail)).setImageDrawable(getResources().getDrawable(
                    R.drawable.task_completed));
        } else if (selectedTask.getTaskStatus() == 1) {
            ((ImageView) taskDetailsDialog.findViewById(R.id.lg_sf_img_task_status_detail)).setImageDrawable(getResources().getDrawable(
                    R.drawable.task_active));
        } else {
            ((ImageView) taskDetailsDialog.findViewById(R.id.lg_sf_img_task_status_detail)).setImageDrawable(getResources().getDrawable(
                    R.drawable.task_pending));
        }
        // Checked last so status 9 overrides the pending image chosen above.
        if (selectedTask.getTaskStatus() == 9) {
            ((ImageView) taskDetailsDialog.findViewById(R.id.lg_sf_img_task_status_detail)).setImageDrawable(getResources().getDrawable(
                    R.drawable.task_checked_in));
        }

        Date timeStamp = null;
        try {
            // A date of 0 or less counts as missing and shows the placeholder.
            if (selectedTask.getDate() > 0) {
                timeStamp = new Date(selectedTask.getDate());
            }
        } catch (Exception e) {
            appLogging.log(TaskListActivity.class, Level.ERROR, e.getMessage());
            appLogging.log(TaskListActivity.class, e);
        }
        if (timeStamp == null) {
            ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_task_time_detail)).setText("Time not available");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeStamp);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int mon = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so a March date reads 2 here and 3 after this step.
            mon = mon + 1;
            String month = General.getMonthName(mon, true);
            String time = "Assigned on- " + day + " " + month + " " + year;
            ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_task_time_detail)).setText(time);
        }

        TextView taskPriority = ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_txt_task_priority));
        switch (selectedTask.getTaskPriority()) {
            case 0:
                taskPriority.setText(R.string.high);
                break;
            case 1:
                taskPriority.setText(R.string.medium);
                break;
            case 2:
                taskPriority.setText(R.string.low);
                break;
        }

        String customerName = selectedTask.getClientName();
        if (customerName == null || customerName.trim().equals("")) {
            customerName = "Client Name not available";
        }
        ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_txt_customer_name)).setText(customerName);

        String description = selectedTask.getDescription();
        if (description == null || description.trim().equals("")) {
            description = "Description not available";
        }
        ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_txt_description)).setText(description);

        String comments = selectedTask.getComment();
        if (comments == null || comments.trim().equals("")) {
            comments = "";
        }
        ((TextView) taskDetailsDialog.findViewById(R.id.lg_sf_txt_comment_details)).setText(comments);

        LayoutParams lp = new LayoutParams();
        lp.copyFrom(taskDetailsDialog.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.MATCH_PARENT;
        taskDetailsDialog.getWindow().setAttributes(lp);

        return taskDetailsDialog;
    }

    /**
     * Builds the place check-in dialog and points checkInComment at its text box; the continue
     * button routes to onClick, which reads that field.
     */
    private Dialog createCheckInDetailDialog() {
        Dialog checkInDetailDialog = new Dialog(this);
        checkInDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkInDetailDialog.setContentView(R.layout.layout_checking_at_any_place_details);
        checkInDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        checkInComment = (EditText) checkInDetailDialog.findViewById(R.id.lg_sf_checkin_comment);
        ((Button) checkInDetailDialog.findViewById(R.id.lg_sf_btn_continue)).setOnClickListener(this);
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(checkInDetailDialog.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        checkInDetailDialog.getWindow().setAttributes(lp);
        return checkInDetailDialog;
    }

    @Override
    public void onIconContextItemSelected(MenuItem item, Object info) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_DETAILS:
                displayTaskDetails();
                break;

            case CONTEXT_MENU_VIEW_ON_MAP:
                // Stored coordinates are used only when both are non-zero, otherwise the address
                // is geocoded; a task lying exactly on latitude or longitude 0 is therefore always
                // geocoded.
                if (selectedTask != null && selectedTask.getLatitude() != 0 && selectedTask.getLongitude() != 0) {
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(selectedTask.getLatitude());
                    address.setLongitude(selectedTask.getLongitude());
                    // The locality carries the address text to the map screen.
                    address.setLocality(selectedTask.getAddress());
                    startMapActivity(selectedTask, address);
                } else {
                    geocodeTask(selectedTask);
                }
                break;
            case CONTEXT_MENU_UPDATE_STATUS:
                startUpdateTaskStatusActivity(selectedTask);
                break;
            case CONTEXT_MENU_CHECK_IN:
                performTaskCheckIn(selectedTask);
                break;
        }
    }

    /**
     * Starts a check-in for the task by its id, then rebuilds the list; a null task does nothing.
     */
    private void performTaskCheckIn(final Task selectedTask) {
        if (selectedTask != null) {
            CheckInManager checkInService = new CheckInManager(this, selectedTask.getTaskId());
            checkInService.startCheckInProcess();
            populateTaskListView();
        }
    }

    @Override
    public void onQuickActionClicked(QuickActionWidget widget, View view, int item) {
        // The tag is the Integer set on each view in prepareQuickActionBar.
        switch ((Integer) view.getTag()) {
            case QUICK_ACTION_REFRESH:
                refreshTasks();
                break;
            case QUICK_ACTION_CHECK_IN:
                // A new dialog is made each time, which also points checkInComment at its new text
                // box.
                checkInDetailsDialog = createCheckInDetailDialog();
                checkInDetailsDialog.show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the list from the task table: rows whose status is not 2, sorted by priority so 0
     * comes first, with the first status-9 task swapped to the top. It also sets the task count in
     * the title and shows the place banner when the user is checked in but no task has status 9.
     */
    private void populateTaskListView() {
        listTask.setVisibility(View.VISIBLE);
        // The header is added once, before any setAdapter call in this class, as ListView on older
        // Android versions requires.
        if (listHeaderView == null) {
            listHeaderView = new LinearLayout(this);
            listTask.addHeaderView(listHeaderView);
        }
        setHeader(getString(R.string.my_tasks), 0);
        // Both banner hosts are emptied and the banner is dropped, so a stale banner never stays
        // and the new one is added at most once.
        checkedInDetailsLayoutContainer.removeAllViews();
        checkedInDetailsLayout = null;
        listHeaderView.removeAllViews();
        // The user is checked in, yet no task row has status 9, so the check-in is at a place; the
        // banner shows its stored comment and a check-out button.
        if (TaskPreferences.isCheckedIn(this) && getCheckedInTaskId() == -1) {
            LayoutInflater viewInflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            checkedInDetailsLayout = (ViewGroup) viewInflator.inflate(R.layout.layout_current_check_in_place, null);
            TextView checkInComment = (TextView) checkedInDetailsLayout.findViewById(R.id.lg_sf_checked_in_comment);
            checkInComment.setText(TaskPreferences.getCheckInPlaceComments(TaskListActivity.this));
            Button checkOut = (Button) checkedInDetailsLayout.findViewById(R.id.lg_sf_btn_check_out);
            checkOut.setOnClickListener(this);
        }
        Cursor cursor = null;
        try {
            // Every task that is not completed (status 2)
            String[] selectionArgs = {String.valueOf(2)};
            cursor = getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, "status!=?", selectionArgs,
                    "priority ASC");
            // With no rows, the banner goes into the container outside the list and the no-tasks
            // view stays hidden; without a banner, the no-tasks message replaces the list.
            if (cursor == null || cursor.getCount() <= 0) {
                setHeader(getString(R.string.my_tasks), 0);
                if (checkedInDetailsLayout != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lp.setMargins(5, 5, 5, 5);
                    checkedInDetailsLayoutContainer.addView(checkedInDetailsLayout, lp);
                    viewNoTasks.setVisibility(View.GONE);
                } else {
                    textMessage.setText(getString(R.string.msg_no_task));
                    viewNoTasks.setVisibility(View.VISIBLE);
                    listTask.setVisibility(View.GONE);
                }
                // The adapter is emptied so no old rows remain.
                if (taskAdapter != null) {
                    taskAdapter.clear();
                    taskAdapter.notifyDataSetChanged();
                    listTask.setAdapter(taskAdapter);
                }
            } else {
                setHeader(getString(R.string.my_tasks), cursor.getCount());
                // With rows, the banner goes into the list header so it scrolls with the tasks.
                if (checkedInDetailsLayout != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    listHeaderView.addView(checkedInDetailsLayout, lp);
                }
                Vector<Task> taskVector = new Vector<Task>();
                if (cursor.moveToFirst()) {
                    do {
                        Task task = new Task();
                        task.setTaskId(cursor.getInt(cursor.getColumnIndex("id")));
                        task.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        task.setTaskStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        task.setTaskPriority(cursor.getInt(cursor.getColumnIndex("priority")));
                        task.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                        task.setClientContactNo(cursor.getString(cursor.getColumnIndex("client_contact_no")));
                        task.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        task.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                        task.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        task.setNote(cursor.getString(cursor.getColumnIndex("note")));
                        task.setComment(cursor.getString(cursor.getColumnIndex("comment")));
                        task.setActivityDate(cursor.getLong(cursor.getColumnIndex("activity_date")));
                        task.setDisplayableTaskId(cursor.getString(cursor.getColumnIndex("displayable_task_id")));
                        task.setDisplaySequence(cursor.getInt(cursor.getColumnIndex("display_sequence")));
                        // Coordinates are read as text and parsed; a null column leaves that
                        // coordinate unset on the task.
                        String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                        if (latitude != null) {
                            task.setLatitude(Double.parseDouble(latitude));

                        }
                        String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                        if (longitude != null) {
                            task.setLongitude(Double.parseDouble(longitude));
                        }
                        taskVector.add(task);
                        // getSiteForTask also clears taskAdapter, so the adapter is refilled only
                        // after this loop ends.
                        task.setSite(getSiteForTask(task.getTaskId()));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Runs after all rows are read, since it swaps within the whole vector.
                setCheckedInTaskAtFirst(taskVector);
                taskAdapter.clear();
                for (Task task : taskVector) {
                    taskAdapter.add(task);
                }
                listTask.setAdapter(taskAdapter);
                listTask.setOnItemClickListener(this);
                listTask.setVisibility(View.VISIBLE);
                viewNoTasks.setVisibility(View.GONE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Tells the list to redraw in both branches.
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the task's first site by ascending site_id, or null when it has none.
     */
    private Place getSiteForTask(long taskId) {
        Cursor cursor = null;
        String[] selectionArgs = {String.valueOf(taskId)};
        try {

            cursor = getContentResolver().query(TaskContentProvider.SITE_CONTENT_URI, null, "task_id==?",
                    selectionArgs, "site_id ASC");
            if (cursor != null && cursor.getCount() > 0) {
                List<Place> sites = new Vector<Place>();
                if (cursor.moveToFirst()) {
                    do {
                        Place place = new Place();
                        place.setPlaceID(cursor.getInt(cursor.getColumnIndex("site_id")));
                        place.setRouteId(String.valueOf(cursor.getInt(cursor.getColumnIndex("task_id"))));
                        place.setPlaceSecondName(String.valueOf(cursor.getInt(cursor.getColumnIndex("site_second_name"))));
                        com.syrelio.smart_field.models.Address address = new com.syrelio.smart_field.models.Address();
                        address.setTitle(cursor.getString(cursor.getColumnIndex("name")));
                        address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        address.setLatitude(cursor.getString(cursor.getColumnIndex("lat")));
                        address.setLongitude(cursor.getString(cursor.getColumnIndex("lon")));
                        place.setAddress(address);
                        sites.add(place);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                taskAdapter.clear();
                if (sites.size() > 0) {
                    return sites.get(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Swaps the first task with status 9 into index 0. Example: [A, B, C] with C at status 9
     * becomes [C, B, A], so A leaves its priority place. With no status-9 task, or an empty
     * vector, the order is unchanged and firstElement is never called.
     */
    public void setCheckedInTaskAtFirst(Vector<Task> allTasks) {
        if (allTasks == null) {
            return;
        }
        Task checkedInTask = null;
        int checkedInIndex = 0;
        for (int index = 0; index < allTasks.size(); index++) {
            Task taskToCheck = allTasks.elementAt(index);
            if (taskToCheck.getTaskStatus() == 9) {
                checkedInTask = taskToCheck;
                checkedInIndex = index;
                break;
            }
        }
        if (checkedInTask != null) {
            Task firstTask = allTasks.firstElement();
            allTasks.set(0, checkedInTask);
            allTasks.set(checkedInIndex, firstTask);
        }
    }

    /**
     * Counts every stored task row, completed ones included; gives 0 when the query returns no
     * cursor.
     */
    private int getTaskCount() {
        int taskCount = 0;
        Cursor cursor = getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            taskCount = cursor.getCount();
            cursor.close();
        }

        return taskCount;
    }

    /**
     * Counts rows whose status is not 2, matching what the list shows.
     */
    private int getActiveTaskCount() {
        int taskCount = 0;
        String[] selectionArgs = {String.valueOf(2)};
        Cursor cursor = getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, "status!=?", selectionArgs, null);
        if (cursor != null) {
            taskCount = cursor.getCount();
            cursor.close();
        }

        return taskCount;
    }

    /**
     * Both stored bounds must be positive, or the result is false. Example with today's end at
     * 18:00 and tomorrow's start at 08:00: 12:00 today gives true since now is at or before the
     * end, 20:00 gives false, and 09:00 tomorrow gives true since now is at or after the start.
     */
    private boolean isCurrentTimeInOfficeHours() {
        DBSharedPreferences sharedPref = new DBSharedPreferences(this);
        long tomorrowsStartTime = sharedPref.getLong("APPLICATION_TOMORROWS_START_TIME", 0);
        long todaysEndTime = sharedPref.getLong("APPLICATION_TODAYS_END_TIME", 0);

        if (tomorrowsStartTime > 0 && todaysEndTime > 0) {
            long now = System.currentTimeMillis();
            if (now >= tomorrowsStartTime || now <= todaysEndTime) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the id of the last status-9 row the cursor yields, or -1 when there is none; callers
     * here only compare it with -1.
     */
    private long getCheckedInTaskId() {
        long checkedInTaskId = -1;
        String[] projection = {"id"};
        String[] selectionArgs = {String.valueOf(9)};
        Cursor cursor = getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, projection, "status=?", selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    checkedInTaskId = cursor.getInt(cursor.getColumnIndex("id"));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null)
            cursor.close();
        return checkedInTaskId;
    }

    /**
     * Sets the loader from one immediate check, then schedules the repeating check; the Runnable
     * in setRecurringAlarm repeats the same steps.
     */
    private void startBgProcessMonitor() {
        if (areRequestsPending()) {
            appLogging.log(TaskListActivity.class, Level.INFO, "Some requests are pending.");
            if (loaderActionBarItem != null) {
                loaderActionBarItem.setLoading(true);
                View view = loaderActionBarItem.getItemView();
                if (view != null) {
                    // The Integer tag lets onClick answer a tap on the spinner with a toast.
                    view.setTag(new Integer(ACTION_BAR_ITEM_PROGRESS_BAR));
                    view.setOnClickListener(this);
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            appLogging.log(TaskListActivity.class, Level.INFO, "No pending requests.");
            if (loaderActionBarItem != null) {
                loaderActionBarItem.setLoading(false);
                View view = loaderActionBarItem.getItemView();
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        setRecurringAlarm();
    }

    /**
     * Removes the queued run and drops both objects, so the next start makes a new Handler and
     * Runnable.
     */
    private void stopBgProcessMonitor() {
        if (bgProcessMonitor != null) {
            if (recurringEvent != null) {
                bgProcessMonitor.removeCallbacks(recurringEvent);
                recurringEvent = null;
                bgProcessMonitor = null;
            }
        }
    }

    /**
     * Each run ends by calling this method again, so the check repeats every 5000 ms until
     * stopBgProcessMonitor removes the queued run. The Runnable is made once and reused, and the
     * Handler is bound to the thread that first calls this, which is the one running onResume.
     */
    private void setRecurringAlarm() {
        if (recurringEvent == null) {
            recurringEvent = new Runnable() {
                @Override
                public void run() {
                    if (areRequestsPending()) {
                        appLogging.log(TaskListActivity.class, Level.INFO, "Some requests are pending.");
                        if (loaderActionBarItem != null) {
                            loaderActionBarItem.setLoading(true);
                            View view = loaderActionBarItem.getItemView();
                            if (view != null) {
                                view.setTag(new Integer(ACTION_BAR_ITEM_PROGRESS_BAR));
                                view.setOnClickListener(TaskListActivity.this);
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        appLogging.log(TaskListActivity.class, Level.INFO, "No pending requests.");
                        if (loaderActionBarItem != null) {
                            loaderActionBarItem.setLoading(false);
                            View view = loaderActionBarItem.getItemView();
                            if (view != null) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                    setRecurringAlarm();
                }
            };
        }
        if (bgProcessMonitor == null) {
            bgProcessMonitor = new Handler();
        }
        bgProcessMonitor.postDelayed(recurringEvent, BACKGROUND_PROCESS_CHECK_SCHEDULE);
    }

    /**
     * Any row in the network request table counts as pending.
     */
    private boolean areRequestsPending() {
        boolean requestsPending = false;
        Cursor cursorRequests = getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null, null);
        if (cursorRequests != null) {
            if (cursorRequests.getCount() > 0) {
                requestsPending = true;
            }
            cursorRequests.close();
        }
        return requestsPending;
    }

    /**
     * A count of 1 uses the singular word, and every other count, 0 included, uses the plural. The
     * loader item is added only on the first call and is read back at index 0, which holds because
     * onCreate calls this before adding any other item.
     */
    private void setHeader(String title, int count) {
        title = count == 1 ? title + " (" + count + " " + getString(R.string.task) + ")" : title + " (" + count + " " + getString(R.string.tasks) + ")";
        setTitle(title);
        getActionBars().getmTitleView().setTypeface(TeampPilotApplication.getTypeFace(this));
        getActionBars().getmTitleView().setTextAppearance(this, R.style.txt_screen_header_style);
        if (loaderActionBarItem == null) {
            getActionBars().addItem(getActionBars().newActionBarItem(LoaderActionBarItem.class), ACTION_BAR_ITEM_PROGRESS_BAR);
            loaderActionBarItem = (LoaderActionBarItem) getActionBars().getItem(0);
        }
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(TaskListActivity.this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Copies the geocoded coordinates to selectedTask and to its stored row by id, then rebuilds
     * the list, so the next map request for this task uses the stored coordinates.
     */
    private void updateTaskLocation(Address address) {
        if (selectedTask != null && address != null) {
            selectedTask.setLatitude(address.getLatitude());
            selectedTask.setLongitude(address.getLongitude());
            ContentValues values = new ContentValues();
            values.put("latitude", selectedTask.getLatitude());
            values.put("longitude", selectedTask.getLongitude());
            String[] selectionArgs = {String.valueOf(selectedTask.getTaskId())};
            getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values, "id=?", selectionArgs);
            populateTaskListView();
        }
    }

    /**
     * Back cancels the dialog, which also cancels geoCodeTask with interrupt; a touch outside the
     * dialog does not.
     */
    private void startLoadingAnimation(String message) {
        loadingDialog = new ProgressDialog(TaskListActivity.this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                geoCodeTask.cancel(true);
                loadingDialog.dismiss();
            }
        });
        loadingDialog.show();
    }

    /**
     * Geocodes one address text off the main thread. Results go into the fields rather than the
     * return value, and onPostExecute reads them after doInBackground ends.
     */
    class GeoCodeTask extends AsyncTask<String, Void, String> {
        Address taskAddress = null;
        String addressTxt = null;

        @Override
        protected String doInBackground(String... params) {
            if (null != params) {
                Geocoder geocoder = new Geocoder(TaskListActivity.this);
                addressTxt = params[0];
                if (null != addressTxt && addressTxt.length() > 0) {
                    List<Address> addresses = null;
                    try {
                        if (General.isNetworkAvailable(TaskListActivity.this)) {
                            // At most one match is asked for.
                            addresses = geocoder.getFromLocationName(addressTxt, 1);
                        } else {
                            showNoNetworkAvailableDialog();
                        }
                    } catch (IOException ioException) {
                        appLogging.log(TaskListActivity.class, Level.ERROR, ioException.getMessage());
                        appLogging.log(TaskListActivity.class, ioException);
                    } catch (Exception illegalArgumentException) {
                        appLogging.log(TaskListActivity.class, Level.ERROR, illegalArgumentException.getMessage());
                        appLogging.log(TaskListActivity.class, illegalArgumentException);

                    }
                    // Only the first match is kept; no match, a failed lookup or no network leaves
                    // taskAddress null.
                    if (addresses != null && addresses.size() > 0) {
                        taskAddress = addresses.get(0);
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Shows the cancellable loading dialog before the lookup starts.
            startLoadingAnimation(getString(R.string.getting_task_location));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            appLogging.log(TaskListActivity.class, Level.INFO, "Task address - " + taskAddress);
            // An address with both coordinates non-zero is stored and opened on the map; otherwise
            // the user is told the location is unavailable, or gets the no-network dialog when
            // offline.
            if (taskAddress != null) {
                if (taskAddress.getLatitude() != 0 && taskAddress.getLongitude() != 0) {
                    // The typed address text replaces the geocoder's locality before the address
                    // is used.
                    taskAddress.setLocality(addressTxt);
                    updateTaskLocation(taskAddress);
                    startMapActivity(selectedTask, taskAddress);
                } else {
                    showToast(getString(R.string.task_location_not_available));
                }

            } else {
                if (General.isNetworkAvailable(TaskListActivity.this)) {
                    showToast(getString(R.string.task_location_not_available));
                } else {
                    showNoNetworkAvailableDialog();
                }
            }
        }
    }

    /**
     * Being static, it reaches the activity only through the context and click listener passed in.
     */
    private static final class TaskAdapter extends ArrayAdapter<Task> {
        private LayoutInflater mInflater;
        private Context context;
        private View.OnClickListener clickListener;
        private AppLogging appLogging = AppLogging.getInstance();

        public TaskAdapter(Context context, View.OnClickListener clickListener, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
        }

        /**
         * Caches a row's views under a keyed tag, leaving the row's plain tag unset.
         */
        static class ViewHolder {
            public TextView taskName;
            public TextView taskAddress;
            public TextView taskTime;
            public ImageView taskStatusImage;
            public ImageView taskPriority;
            public TextView btnCheckOut;
            public ViewGroup statusIndicatorLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder = null;
            Task task = this.getItem(position);
            Date timeStamp = null;
            // Inflates and caches views only for a new row; a recycled row already carries its
            // holder.
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.layout_task_list_cell, null);
                holder = new ViewHolder();
                holder.taskName = (TextView) rowView.findViewById(R.id.lg_sf_task_name_list);
                holder.taskAddress = (TextView) rowView.findViewById(R.id.lg_sf_task_address_list);
                holder.taskTime = (TextView) rowView.findViewById(R.id.lg_sf_task_time_list);
                holder.taskStatusImage = (ImageView) rowView.findViewById(R.id.lg_sf_img_task_status_list);
                holder.taskPriority = (ImageView) rowView.findViewById(R.id.lg_sf_img_task_priority_list);
                holder.btnCheckOut = (TextView) rowView.findViewById(R.id.lg_sf_btn_check_out_list_cell);
                holder.statusIndicatorLayout = (ViewGroup) rowView.findViewById(R.id.lg_sf_task_state_layout);
                rowView.setTag(R.integer.key_list_adapter_holder_id, holder);
            } else {
                holder = (ViewHolder) rowView.getTag(R.integer.key_list_adapter_holder_id);
            }
            String statusDescription = null;
            Drawable statusImage;
            // Status 2 shows completed, 1 shows active, and anything else shows pending; status 9
            // is handled after this and overrides it.
            if (task.getTaskStatus() == 2) {
                statusImage = context.getResources().getDrawable(R.drawable.task_completed);
                holder.taskStatusImage.setImageDrawable(statusImage);
                statusDescription = "Completed Task";
            } else if (task.getTaskStatus() == 1) {
                statusImage = context.getResources().getDrawable(R.drawable.task_active);
                holder.taskStatusImage.setImageDrawable(statusImage);
                statusDescription = "Active Task";
            } else {
                statusImage = context.getResources().getDrawable(R.drawable.task_pending);
                holder.taskStatusImage.setImageDrawable(statusImage);
                statusDescription = "Pending Task";
            }
            if (task.getTaskStatus() == 9) {
                statusImage = context.getResources().getDrawable(R.drawable.task_checked_in_big);
                // Drawing a status-9 row also stores the checked-in flag, so later menus treat the
                // user as checked in.
                if (!TaskPreferences.isCheckedIn(context)) {
                    TaskPreferences.setCheckedInStatus(context, true);
                }
                // The background is set in both branches because a recycled row may come from the
                // other kind.
                rowView.setBackgroundResource(R.drawable.shape_check_in_detail_view);
                holder.taskStatusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.task_checked_in));
                holder.btnCheckOut.setVisibility(View.VISIBLE);
                // The Task tag lets the activity's onClick open the check-out screen for this
                // task.
                holder.btnCheckOut.setTag(task);
                if (clickListener != null) {
                    holder.btnCheckOut.setOnClickListener(clickListener);
                }
                // This last call decides the image shown, the large checked-in one.
                holder.taskStatusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.task_checked_in_big));
                statusDescription = "Checked in Task";
            } else {
                holder.btnCheckOut.setVisibility(View.GONE);
                rowView.setBackgroundResource(R.drawable.shape_list_cell);
            }
            // Keyed tags keep the plain tag null, so the activity's onClick reaches its id switch
            // for this view.
            holder.statusIndicatorLayout.setTag(R.integer.key_help_dialog_image, statusImage);
            holder.statusIndicatorLayout.setTag(R.integer.key_help_dialog_text, statusDescription);
            holder.statusIndicatorLayout.setOnClickListener(clickListener);
            if (task.getTitle() == null || task.getTitle().trim().equals("")) {
                holder.taskName.setText("Title not available");
            } else {
                holder.taskName.setText(task.getTitle());
            }
            if (task.getAddress() == null || task.getAddress().trim().equals("")) {
                holder.taskAddress.setText("Address not available");
            } else {
                holder.taskAddress.setText(task.getAddress());
            }
            try {
                if (task.getDate() > 0) {
                    timeStamp = new Date(task.getDate());
                }
            } catch (Exception e) {
                appLogging.log(TaskAdapter.class, Level.ERROR, e.getMessage());
                appLogging.log(TaskAdapter.class, e);
            }
            if (timeStamp == null) {
                holder.taskTime.setText("Time not available");
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(timeStamp);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                month = month + 1;
                // getMonthName gets the one-based month, as in the details dialog.
                String dayOfTheWeek = General.getMonthName(month, true);
                String timeText = "Assigned on- " + day + " " + dayOfTheWeek + " " + year;
                holder.taskTime.setText(timeText);
            }
            // Priority 0, 1 and 2 map to icons; other values show none, as a new row does.
            switch (task.getTaskPriority()) {
                case 0:
                    holder.taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.high_priority));
                    break;
                case 1:
                    holder.taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.medium_priority));
                    break;
                case 2:
                    holder.taskPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.low_priority));
                    break;
                default:
                    holder.taskPriority.setImageDrawable(null);
                    break;
            }
            return rowView;
        }
    }
}
