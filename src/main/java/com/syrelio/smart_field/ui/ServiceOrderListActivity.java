/*
 * Shows the worker's tasks, or service orders, in a list loaded from the task content provider,
 * and opens an icon context menu on tap for check-in, check-out, feedback form, map, details and
 * calling the customer. The list is rebuilt through initialiseTaskList, whose asynchronous result
 * arrives in onDatabaseOperationCompleted. That reload runs on every resume, after each network
 * pull handled by taskNetworkProcessListener, on the update broadcast, and when the bound refresh
 * service sends message 3. onCreate registers three broadcast receivers that onDestroy
 * unregisters, while onResume binds the refresh service and onPause unbinds it. A toggle button
 * mirrors the pending form and request counts, and startSyncing uploads them when the network is
 * up.
 */
package com.syrelio.smart_field.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.TaskListAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.CheckInManager;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.services.ServiceRefreshTasks;
import com.syrelio.smart_field.settings.FormSubmissionPreferences;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.FormDataCongfiguration;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

/**
 * The activity is its own listener for list taps, context-menu picks, button clicks and database
 * callbacks, so all of those callbacks read and write the same fields, above all selectedTask and
 * taskVector.
 */
public class ServiceOrderListActivity extends GDActivity implements AdapterView.OnItemClickListener,
		IconContextMenu.IconContextItemSelectedListener, View.OnClickListener, TaskDatabaseOperationListener {
	// App Logging Object
	AppLogging appLogging = AppLogging.getInstance();

	private static final String TAG = "ServiceOrderListActivity";

	/**
	 * View references are filled in onCreate after setActionBarContentView. Every later method
	 * assumes onCreate has already run, so these are non-null by the time any callback uses them.
	 */
	private ViewGroup layoutNoTasks;
	private TextView txtNoTasks;
	private ViewGroup layoutHeader;
	private TextView txtHeader;
	private ListView listTasks;
	private ImageButton imgBtnRefreshTasks;
	private Button btnRefreshTasks;
    private ToggleButton toggleBtnFormSyncStatus;

	/**
	 * Holds the latest task list delivered by onDatabaseOperationCompleted. The options menu and
	 * show-all-on-map read it, and it stays null until the first database load finishes.
	 */
	private Vector<Task> taskVector;
	private TaskListAdapter taskListAdapter;

	/**
	 * These tags tell callbacks which request finished. FETCH marks the local database load, while
	 * REFRESH and GET are both network pulls that taskNetworkProcessListener handles in the same
	 * way.
	 */
	private static final String METADATA_FETCH_TASKS = "METADATA_FETCH_TASKS";
	private static final String METADATA_REFRESH_TASKS = "METADATA_REFRESH_TASKS";
	private static final String METADATA_GET_TASKS = "METADATA_GET_TASKS";
	/**
	 * This static monitor is shared by every instance of the activity and makes
	 * onDatabaseOperationCompleted handle one result at a time.
	 */
	private static final Object lock = new Object();

	/**
	 * Item ids for the per-task icon context menu, matched in onIconContextItemSelected; they only
	 * need to differ from each other within that menu.
	 */
	private static final int CONTEXT_MENU_CHECK_IN = 0;
	private static final int CONTEXT_MENU_VIEW_ON_MAP = 1;
	private static final int CONTEXT_MENU_FEEDBACK_FORM = 2;
	private static final int CONTEXT_MENU_CHECK_OUT = 3;
	private static final int CONTEXT_MENU_DETAILS = 4;
	private static final int CONTEXT_MENU_CALL_CUSTOMER = 5;

	/**
	 * Holds the task from the last list tap. The context menu actions, openForm and
	 * onActivityResult all act on it, so it must still refer to that task when a form result comes
	 * back.
	 */
	private Task selectedTask;
	private IconContextMenu iconContextMenu;
	private Dialog taskDetailsDialog;
	private Dialog errorDialog;
	private UpdateInTaskModelBR updateInTaskModelBR;
	private BaseCommunicationModel baseCommunicationModel;
	private IntentFilter intentFilterFormStatus;
	private IntentFilter intentFilterServiceOrderStatus;
	
	private FormSubmissionStatusBroadcastReceiver formSubmissionStatusBroadcastReceiver;
    private ServiceOrderStatusBroadcastReceiver serviceOrderStatusBroadcastReceiver;
    /**
     * These counts are refreshed only by computePendingData. startSyncing and the toggle button's
     * toast use whatever values the last updateStatusIcon call left here.
     */
    private int noOfPendingForms;
    private int noOfPendingRequests;

	// Dates around today with their display labels
	private ArrayList<String> selective_dates_string = new ArrayList<String>();
	/**
	 * Kept index-aligned with selective_dates_string: index 0 is today labelled All, 1 to 3 are
	 * the three previous days, 4 is today labelled Today, and 5 to 7 are the next three days, so
	 * both lists hold eight entries.
	 */
	private Vector<Date> selective_dates = new Vector<Date>();
	
	/**
	 * Network Process listener for pull.
	 */
	private NetworkProcessListener taskNetworkProcessListener = new NetworkProcessListener() {

		@Override
		public void onPreExecute(Object metaData) {
			// NO NEED TO PERFORM ANY TASK
		}

		// Runs when a network pull ends. It re-enables the refresh button, closes any open details
		// dialog and clears the refresh-required flag, then either reports the error or reloads
		// the list from the database.
		@Override
		public void onPostExecute(final CommunicationResult result, final Object metaData) {
			imgBtnRefreshTasks.setClickable(true);

			if (taskDetailsDialog != null) {
				taskDetailsDialog.dismiss();
			}

			// Only the two network-pull tags are handled here; for any other metadata the method
			// just re-enables the button and closes the dialog.
			if (metaData.equals(METADATA_GET_TASKS) || metaData.equals(METADATA_REFRESH_TASKS)) {

				TaskPreferences.setIsTaskRefreshRequired(ServiceOrderListActivity.this, false);

				// This default applies when result is null. It is never read in that case, because
				// the test below also requires a non-null result.
				int errorCode = -1;

				if (result != null) {
					errorCode = result.getErrorCode();
				}

				// A non-null result counts as an error unless its code is 404, while a null result
				// or code 404 takes the success branch and reloads. When tasks are already stored,
				// the error only toasts and the old list stays visible; when none are stored, the
				// message replaces the empty-list text.
				if (result != null && errorCode != 404) {
					if (getServiceOrderCount() > 0) {
						Toast.makeText(getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
					} else {
						listTasks.setVisibility(View.GONE);
						txtNoTasks.setText(result.getErrorMessage());
						txtNoTasks.setVisibility(View.VISIBLE);
					}
				} else {
					initialiseTaskList();
					// After the reload, zero tasks outside status 2 triggers a nothing-assigned
					// toast, worded for service orders when the sub type is 1.
					if (getActiveServiceOrdersCount() == 0) {
						if (TeampPilotApplication.getApplicationSubType() == 1) {
							Toast.makeText(getApplicationContext(), getString(R.string.no_service_order_assigned),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.no_task_assigned),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}

		// Called when the pull is cancelled. result is cast to a HashMap whose CANCELLED_MESSAGE
		// entry holds the reason text.
		@Override
		public void onCancelled(Object result) {
			imgBtnRefreshTasks.setClickable(true);

			HashMap<String, Object> map = (HashMap<String, Object>) result;
			String cancelledMessage = (String) map.get("CANCELLED_MESSAGE");

			// The text is compared with the exact no-internet wording to choose the dialog over a
			// toast, so any change to that wording where it is produced also changes which one
			// appears.
			if (cancelledMessage
					.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
				showNoNetworkAvailableDialog();
			} else {
				Toast.makeText(getApplicationContext(), cancelledMessage, Toast.LENGTH_LONG).show();
			}

			// The list is reloaded from the database even on cancel, so tasks already stored still
			// show.
			initialiseTaskList();
		}
	};

	/**
	 * Sets the screen title with the task count.
	 */
	private void setHeader(String title, int taskCount) {
		// The singular word is used only for exactly one task. For example, a title of My Tasks
		// with a count of 3 gives My Tasks (3 followed by the plural string resource).
		if (taskCount == 1) {
			title = title + " (" + taskCount + " " + getString(R.string.task) + ")";
		} else {
			title = title + " (" + taskCount + " " + getString(R.string.tasks) + ")";
		}

		setTitle(title);

		// The typeface and text style are applied to the action bar's title view after setTitle
		// has set the text.
		getActionBars().getmTitleView().setTypeface(TeampPilotApplication.getTypeFace(ServiceOrderListActivity.this));
		getActionBars().getmTitleView().setTextAppearance(this, R.style.txt_screen_header_style);
	}

	/**
	 * Loads the tasks from the database; the result arrives in onDatabaseOperationCompleted.
	 */
	private void initialiseTaskList() {
		TaskDatabaseOperation dbOperation = new TaskDatabaseOperation();
		// A new operation is created on each call, with this activity as both the context and the
		// listener. METADATA_FETCH_TASKS is the tag that onDatabaseOperationCompleted compares.
		dbOperation.getServiceOrdersWithDisplayCriteria(this, this, METADATA_FETCH_TASKS, null, null, null);
	}
	
	/**
	 * User-triggered pull. The refresh button is disabled here and re-enabled only in
	 * onPostExecute or onCancelled, so repeated taps cannot start a second pull while one is
	 * running.
	 */
	private void refreshTasks() {
		imgBtnRefreshTasks.setClickable(false);
		String message = getString(R.string.refreshing_task_list);

		if (TeampPilotApplication.getApplicationSubType() == 1) {
			message = getString(R.string.refreshing_service_orders_list);
		}

		// The model is kept in a field so that onDestroy can cancel its loading animation.
		baseCommunicationModel = new TaskRefreshService(this, METADATA_REFRESH_TASKS, message,
				taskNetworkProcessListener, true);
		baseCommunicationModel.initialize();
	}

	/**
	 * Same pull as refreshTasks, but tagged METADATA_GET_TASKS and leaving the button clickable.
	 * onCreate calls it only when the stored refresh-required flag is set.
	 */
	private void getTasks() {
		String message = getString(R.string.getting_tasks);

		if (TeampPilotApplication.getApplicationSubType() == 1) {
			message = getString(R.string.getting_service_orders_list);
		}

		baseCommunicationModel = new TaskRefreshService(ServiceOrderListActivity.this, METADATA_GET_TASKS, message,
				taskNetworkProcessListener, true);
		baseCommunicationModel.initialize();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sub type 1 shows the app name beside an image. Otherwise the title carries the task
		// count, which starts at 0 until the first load arrives.
		if (TeampPilotApplication.getApplicationSubType() == 1) {
			getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
			getActionBars().setTitle(getString(R.string.app_name));
		} else {
			getActionBars().setType(ActionBar.Type.Empty);
			setHeader(getString(R.string.my_tasks), 0);
		}

		// A left swipe on the action bar opens the diagnostic dialog; the other three directions
		// do nothing.
		getActionBars().setOnTouchListener(new General.OnSwipeTouchListener() {
			@Override
			public void onSwipeLeft() {
				General.showDiagnosticDialog(ServiceOrderListActivity.this);
			}

			@Override
			public void onSwipeRight() {
			}

			@Override
			public void onSwipeTop() {
			}

			@Override
			public void onSwipeBottom() {
			}
		});
		// The content view must be set before the findViewById calls below, since they search this
		// layout.
		setActionBarContentView(R.layout.layout_service_orders);
		txtNoTasks = (TextView) findViewById(R.id.lg_sf_txt_no_items_in_list);
		txtNoTasks.setTypeface(TeampPilotApplication.getTypeFace(this));
		layoutHeader = (ViewGroup) findViewById(R.id.layout_header);
		txtHeader = (TextView) findViewById(R.id.lg_sf_txt_header);
		listTasks = (ListView) findViewById(R.id.lg_sf_listview);
		listTasks.setOnItemClickListener(this);
		imgBtnRefreshTasks = (ImageButton) findViewById(R.id.lg_sf_img_btn_refresh);
        toggleBtnFormSyncStatus = (ToggleButton) findViewById(R.id.lg_sf_toggle_btn_form_submission);

		// Build the dates from three days before to three days after today
		Calendar calendar = Calendar.getInstance();
		Date today = new Date();
		calendar.setTime(today);
		selective_dates.add(today);
		selective_dates_string.add("All");
		// Each pass resets the calendar to today before adding the offset, so offsets do not
		// accumulate and give exactly today minus 3, minus 2 and minus 1.
		for (int dayOffset = -3; dayOffset < 0; dayOffset++) {
			calendar.setTime(today);
			calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
			Date date = calendar.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
			selective_dates.add(date);
			selective_dates_string.add(dateFormat.format(date));
		}
		selective_dates.add(today);
		selective_dates_string.add("Today");
		for (int dayOffset = 1; dayOffset <= 3; dayOffset++) {
			calendar.setTime(today);
			calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
			Date date = calendar.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
			selective_dates.add(date);
			selective_dates_string.add(dateFormat.format(date));
		}

		imgBtnRefreshTasks.setOnClickListener(this);
		toggleBtnFormSyncStatus.setOnClickListener(this);
		
		// An empty adapter is created up front so that populateTaskListView can clear it even
		// before any tasks arrive.
		taskListAdapter = new TaskListAdapter(this, 0);
		if (TaskPreferences.getIsTaskRefreshRequired(this)) {
			getTasks();
		}

		// Receivers registered here stay registered until onDestroy unregisters them, so they also
		// fire while the activity is paused.
		updateInTaskModelBR = new UpdateInTaskModelBR();
		IntentFilter intentFilter = new IntentFilter(getString(R.string.intent_filter_update_in_task_model));
		registerReceiver(updateInTaskModelBR, intentFilter);
		
		// These action strings must match the senders' broadcasts exactly, or the receivers never
		// fire.
		intentFilterFormStatus = new IntentFilter("FORM_SUBMISSION_STATUS_BROADCAST");
		formSubmissionStatusBroadcastReceiver = new FormSubmissionStatusBroadcastReceiver();
		registerReceiver(formSubmissionStatusBroadcastReceiver, intentFilterFormStatus);
		
		intentFilterServiceOrderStatus = new IntentFilter("REQUEST_SYNC_STATUS_BROADCAST");
        serviceOrderStatusBroadcastReceiver = new ServiceOrderStatusBroadcastReceiver();
        registerReceiver(serviceOrderStatusBroadcastReceiver, intentFilterServiceOrderStatus);
	}

	/**
	 * Shows the given tasks in the list, or the empty message if there are none.
	 */
	private void populateTaskListView(Vector<Task> taskVector) {
		// Null and empty are treated alike: the list hides, the no-tasks text shows, and the
		// adapter is emptied so stale rows do not remain.
		if (taskVector == null || taskVector.size() == 0) {
			listTasks.setVisibility(View.GONE);
			txtNoTasks.setVisibility(View.VISIBLE);
			if (taskListAdapter != null) {
				taskListAdapter.clear();
				taskListAdapter.notifyDataSetChanged();
			}
		} else {
			txtNoTasks.setVisibility(View.GONE);
			listTasks.setVisibility(View.VISIBLE);

			if (taskListAdapter == null) {
				taskListAdapter = new TaskListAdapter(this, 0);
			}

			// Clearing before re-adding stops rows from being duplicated when the same tasks are
			// loaded again.
			taskListAdapter.clear();

			for (Task task : taskVector) {
				taskListAdapter.add(task);
			}

			if (taskListAdapter != null) {
				// The adapter is attached on every non-empty load; the empty branch never attaches
				// it.
				listTasks.setAdapter(taskListAdapter);
			}
		}
	}

	/**
	 * Checks whether the task's activity date is today.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean isTodaysServiceOrder(Task task) {
		// Compares day strings in the default time zone. For example, 23:50 and 00:10 the next day
		// count as different days even though they are only 20 minutes apart.
		boolean isTodaysServiceOrder = false;
		if (task != null) {
			long activityDate = task.getActivityDate();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
			long currentTimestamp = System.currentTimeMillis();

			String formattedActivityDate = dateFormat.format(activityDate);
			String formattedCurrentDate = dateFormat.format(currentTimestamp);

			if (formattedActivityDate.equals(formattedCurrentDate)) {
				isTodaysServiceOrder = true;
			}
		}

		return isTodaysServiceOrder;
	}

	/**
	 * Display an alert dialog for No Network Available.
	 */
	public void showNoNetworkAvailableDialog() {
		// Each call builds a new dialog and overwrites errorDialog, so the OK button dismisses
		// whichever dialog was created last.
		errorDialog = new Dialog(ServiceOrderListActivity.this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		final TextView lblTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		lblTitle.setText(getString(R.string.app_name));

		final TextView lblContent = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
		lblContent.setText(getString(R.string.error_message_no_network_available));

		Button btnOk = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}

			}
		});
		errorDialog.show();
	}

	/**
	 * Counts the tasks that are not completed.
	 */
	private int getActiveServiceOrdersCount() {
		// Counts rows whose status is not 2, the status the details dialog labels Completed. A
		// null cursor counts as 0.
		String whereClause = "status!=?";
		String[] whereArgs = { String.valueOf(2) };
		@SuppressWarnings("deprecation")
		Cursor cursor = getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, whereClause, whereArgs, null);

		int recordCount = 0;
		if (cursor != null) {
			recordCount = cursor.getCount();
			cursor.close();
		}

		return recordCount;
	}

	/**
	 * Counts all tasks.
	 */
	private int getServiceOrderCount() {
		// Counts every row. onPostExecute uses it to decide whether an error replaces the empty
		// list or only shows a toast.
		@SuppressWarnings("deprecation")
		Cursor cursor = getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, null, null, null, null);

		int recordCount = 0;
		if (cursor != null) {
			recordCount = cursor.getCount();
			cursor.close();
		}

		return recordCount;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 * android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the list's adapter by position. showContextMenu then builds a menu
		// that depends on the current check-in state.
		selectedTask = (Task) listTasks.getAdapter().getItem(position);
		showContextMenu();
	}

	/**
	 * The checked-in task is queried afresh on each tap, so the menu reflects the database at that
	 * moment. A blank title falls back to fixed text.
	 */
	private void showContextMenu() {
		if (selectedTask != null) {
			Menu iconContextMenuItems = getTaskListItemMenu(selectedTask);

			if (iconContextMenuItems != null) {
				iconContextMenu = new IconContextMenu(ServiceOrderListActivity.this, iconContextMenuItems);

				String title = selectedTask.getTitle();
				if (title != null && !title.trim().equals("")) {
					iconContextMenu.setTitle(title);
				} else {
					iconContextMenu.setTitle("Title not available");
				}

				iconContextMenu.setOnIconContextItemSelectedListener(ServiceOrderListActivity.this);
				iconContextMenu.show();
			}
		}
	}

	/**
	 * Builds the context menu items for the given task.
	 */
	private Menu getTaskListItemMenu(Task task) {
		// With no checked-in task, check-in is offered for any task not in status 2. If this task
		// is the checked-in one, check-out is offered, plus the feedback form unless its fsr
		// status is 1. Map and details are always added, and call only when there is a non-blank
		// number. So while another task is checked in, tapping a different task shows only map,
		// details and possibly call.
		Menu menu = new MenuBuilder(this);
		Task checkedInTask = getCheckedInTask();

		if (checkedInTask == null && task.getTaskStatus() != 2) {
			menu.add(0, CONTEXT_MENU_CHECK_IN, 0, getString(R.string.check_in)).setIcon(R.drawable.checkin_icon);
		} else if (checkedInTask != null && checkedInTask.getTaskId() == task.getTaskId()) {
			if (checkedInTask.getFsrStatus() != 1) {
				menu.add(0, CONTEXT_MENU_FEEDBACK_FORM, 0, getString(R.string.feedback_form))
						.setIcon(R.drawable.fsr_icon);
			}
			menu.add(0, CONTEXT_MENU_CHECK_OUT, 0, getString(R.string.check_out)).setIcon(R.drawable.checkout);
		}

		menu.add(0, CONTEXT_MENU_VIEW_ON_MAP, 0, getString(R.string.map_and_directions)).setIcon(
				R.drawable.view_on_map);

		menu.add(0, CONTEXT_MENU_DETAILS, 0, getString(R.string.details)).setIcon(R.drawable.details);

		String contactNo = task.getClientContactNo();
		if (contactNo != null && !contactNo.trim().equals("")) {
			menu.add(0, CONTEXT_MENU_CALL_CUSTOMER, 0, getString(R.string.call_costumer)).setIcon(
					R.drawable.call_costumer);
		}

		return menu;
	}

	/**
	 * Returns the earliest task that is checked in (on site or off site), or null.
	 */
	@SuppressWarnings("deprecation")
	private Task getCheckedInTask() {
		// Statuses 9 and 10 are the ones the details dialog labels Checked In. Sorting by
		// activity_date ascending makes the earliest task win if several are checked in.
		Task checkedInTask = null;
		String whereClause = "status=? OR status=?";
		String[] whereArgs = { String.valueOf(9), String.valueOf(10) };
		String orderBy = "activity_date ASC";
		TaskDatabaseOperation taskDatabaseOperation = new TaskDatabaseOperation();
		Vector<Task> checkInTasks = taskDatabaseOperation.getTasksSynchronousFromCriteria(this, whereClause, whereArgs,
				orderBy);

		if (checkInTasks != null && checkInTasks.size() > 0) {
			checkedInTask = checkInTasks.get(0);
		}

		return checkedInTask;
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * yuku.iconcontextmenu.IconContextMenu.IconContextItemSelectedListener#onIconContextItemSelected(android.view
	 * .MenuItem, java.lang.Object)
	 */
	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		// Every branch acts on selectedTask from the last onItemClick.
		switch (item.getItemId()) {
		case CONTEXT_MENU_CHECK_IN:
			performTaskCheckIn(selectedTask);
			break;

		case CONTEXT_MENU_CHECK_OUT:
			startCheckOutTaskStatusActivity(selectedTask);
			break;

		case CONTEXT_MENU_FEEDBACK_FORM:
			// A task in status 10 gets a validation message instead of the feedback form.
			if (selectedTask.getTaskStatus() == 10) {
				showToast(getString(R.string.msg_offsite_fsr_validating));
			} else {
				openForm("Feedback Form");
			}
			break;

		case CONTEXT_MENU_VIEW_ON_MAP:
			startMapActivity(selectedTask);
			break;

		case CONTEXT_MENU_DETAILS:
			displayTaskDetails(selectedTask);
			break;

		case CONTEXT_MENU_CALL_CUSTOMER:
			// The number is trimmed and stripped of everything except digits and plus signs before
			// the tel: URI is built. For example, (022) 555-01 becomes tel:02255501. ACTION_CALL
			// places the call directly and needs the CALL_PHONE permission.
			String numberToCall = selectedTask.getClientContactNo().trim();
			if (numberToCall != null && !numberToCall.trim().equals("")) {
				numberToCall = "tel:" + numberToCall.replaceAll("[^0-9+]", "").trim();
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse(numberToCall));
				startActivity(callIntent);
			}
			break;
		}
	}

	/**
	 * The task travels as an intent extra, which Java accepts only if Task is Serializable or
	 * Parcelable.
	 */
	private void displayTaskDetails(Task selectedTask) {
		Intent intent = new Intent(this, TaskDetailsActivity.class);
		intent.putExtra("TaskObject", selectedTask);
		startActivity(intent);
	}

	/**
	 * Builds a full screen dialog with the details of the task,
	 * updating the status string and color from here.
	 */
	@SuppressLint("SimpleDateFormat")
	private Dialog createTaskDetailsDialog(Task task) {
		// Builds the dialog without showing it. Blank fields hide their label or icon instead of
		// leaving an empty row.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_service_orders_details);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView txtHeader = (TextView) dialog.findViewById(R.id.lg_sf_task_detail_header);

		if (TeampPilotApplication.getApplicationSubType() == 1) {
			txtHeader.setText(getString(R.string.service_order_details));
		}

		TextView txtTitle = (TextView) dialog.findViewById(R.id.lg_sf_txt_title);
		ImageView priorityImg = (ImageView) dialog.findViewById(R.id.lg_sf_img_priority);
		ImageView custImg = (ImageView) dialog.findViewById(R.id.lg_sf_img_customer);
		TextView txtCustomerName = (TextView) dialog.findViewById(R.id.lg_sf_txt_customer_name);
		ImageView contactImg = (ImageView) dialog.findViewById(R.id.lg_sf_img_contact_no);
		TextView txtContactNo = (TextView) dialog.findViewById(R.id.lg_sf_txt_customer_contact_no);
		TextView txtAddress = (TextView) dialog.findViewById(R.id.lg_sf_txt_address);
		TextView txtTimestamp = (TextView) dialog.findViewById(R.id.lg_sf_txt_expected_timestamp);
		TextView txtStatus = (TextView) dialog.findViewById(R.id.lg_sf_txt_status);
		TextView txtLabelDescription = (TextView) dialog.findViewById(R.id.lg_sf_txt_lbl_description);
		TextView txtdescription = (TextView) dialog.findViewById(R.id.lg_sf_txt_description);
		TextView txtLabelComment = (TextView) dialog.findViewById(R.id.lg_sf_txt_lbl_comment);
		TextView txtComment = (TextView) dialog.findViewById(R.id.lg_sf_txt_comment);
		TextView txtLabelNote = (TextView) dialog.findViewById(R.id.lg_sf_txt_lbl_note);
		TextView txtNote = (TextView) dialog.findViewById(R.id.lg_sf_txt_note);

		int taskPriority = task.getTaskPriority();
		// Priority 0 shows the high icon, 1 the medium icon and 2 the low icon; any other value
		// hides the icon.
		switch (taskPriority) {
		case 0:
			priorityImg.setImageDrawable(getResources().getDrawable(R.drawable.high_priority));
			break;

		case 1:
			priorityImg.setImageDrawable(getResources().getDrawable(R.drawable.medium_priority));
			break;

		case 2:
			priorityImg.setImageDrawable(getResources().getDrawable(R.drawable.low_priority));
			break;

		default:
			priorityImg.setVisibility(View.GONE);
			break;
		}

		String title = task.getTitle();
		if (title != null && !title.trim().equals("")) {
			txtTitle.setText(title);
		} else {
			txtTitle.setText("Title not available");
		}

		String customerName = task.getClientName();
		if (customerName != null && !customerName.trim().equals("")) {
			txtCustomerName.setText(customerName);
		} else {
			custImg.setVisibility(View.GONE);
			txtCustomerName.setVisibility(View.GONE);
		}

		String contactNo = task.getClientContactNo();
		if (contactNo != null && !contactNo.trim().equals("")) {
			txtContactNo.setText(contactNo);
		} else {
			contactImg.setVisibility(View.GONE);
			txtContactNo.setVisibility(View.GONE);
		}

		String address = task.getAddress();
		if (address != null && !address.trim().equals("")) {
			txtAddress.setText(task.getAddress());
		} else {
			txtAddress.setText("Address not available");
		}

		Date activityDate = null;
		try {
			// An activity date of zero or below is treated as missing, giving the not-available
			// text.
			if (task.getActivityDate() > 0) activityDate = new Date(task.getActivityDate());
		} catch (Exception ex) {
			appLogging.log(ServiceOrderListActivity.class, Level.ERROR, ex.getMessage());
			appLogging.log(ServiceOrderListActivity.class, ex);
		}

		String todaysDate = null;
		if (activityDate == null) {
			txtTimestamp.setText("Expected Date not available");
		} else {
			// Today's year, month and day are read before setTime moves the same calendar to the
			// activity date, so the order of these reads matters.
			Calendar cal1 = Calendar.getInstance();
			int year1 = cal1.get(Calendar.YEAR);
			int month1 = cal1.get(Calendar.MONTH);
			int day1 = cal1.get(Calendar.DAY_OF_MONTH);
			cal1.setTime(new Date(activityDate.getTime()));
			int year2 = cal1.get(Calendar.YEAR);
			int month2 = cal1.get(Calendar.MONTH);
			int day2 = cal1.get(Calendar.DAY_OF_MONTH);

			if (year1 == year2 && month1 == month2 && day1 == day2) {
				todaysDate = "Today";
			} else {
				todaysDate = new SimpleDateFormat("d MMM, yyyy").format(activityDate);
			}

			// For example, an activity at 14:05 today gives " Today at 2:05 PM". On any other day,
			// the first part uses the d MMM, yyyy pattern instead.
			todaysDate = " " + todaysDate + " at " + new SimpleDateFormat("h:mm a").format(activityDate);

			txtTimestamp.setText(todaysDate);
		}

		int status = task.getTaskStatus();
		String statusStr = "";
		appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Task Status - " + status);
		appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Task Latitude - " + task.getLatitude());
		appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Task Longitude - " + task.getLongitude());
		// Status 2 shows Completed, 1 New, 9 or 10 Checked In, and anything else Pending, each
		// with its own colour resource.
		if (status == 2) {
			txtStatus.setTextColor(getResources().getColor(R.color.task_completed));
			statusStr = "Completed";
		} else if (status == 1) {
			txtStatus.setTextColor(getResources().getColor(R.color.task_new));
			statusStr = "New";
		} else if (status == 10 || status == 9) {
			txtStatus.setTextColor(getResources().getColor(R.color.task_checked_in));
			statusStr = "Checked In";
		} else {
			txtStatus.setTextColor(getResources().getColor(R.color.task_pending));
			statusStr = "Pending";
		}

		txtStatus.setText(" " + statusStr);

		String description = task.getDescription();
		if (description != null && !description.trim().equals("")) {
			txtdescription.setText(" " + description);
		} else {
			txtLabelDescription.setVisibility(View.GONE);
			txtdescription.setVisibility(View.GONE);
		}

		String comment = task.getComment();
		if (comment != null && !comment.trim().equals("")) {
			txtComment.setText(" " + comment);
		} else {
			txtLabelComment.setVisibility(View.GONE);
			txtComment.setVisibility(View.GONE);
		}

		String note = task.getNote();
		if (note != null && !note.trim().equals("")) {
			txtNote.setText(" " + note);
		} else {
			txtLabelNote.setVisibility(View.GONE);
			txtNote.setVisibility(View.GONE);
		}

		// The current window attributes are copied before both sizes are set to match parent, so
		// the dialog fills the screen while keeping its other settings.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	/**
	 * Only hands the task on; the check-out itself happens in
	 * CheckOutFromTaskConfirmationActivity.
	 */
	private void startCheckOutTaskStatusActivity(Task task) {
		if (task != null) {
			Intent intent = new Intent(this, CheckOutFromTaskConfirmationActivity.class);
			intent.putExtra(getString(R.string.intent_selected_task_to_check_out), task);
			startActivity(intent);
		}
	}

	/**
	 * Opens the map for the task if it has a location.
	 */
	private void startMapActivity(Task task) {
		// A latitude or longitude of exactly 0 counts as no location and gives the
		// location-not-available toast. Otherwise the task is sent to MapPlotActivity, and a
		// missing activity or any other start failure shows a toast instead of crashing.
		if (task != null) {
			if (task.getLatitude() != 0d && task.getLongitude() != 0d) {
				String latitude = null;
				String longitude = null;
				task.getSite();
				if (task != null) {
					latitude = "" + task.getLatitude();
					longitude = "" + task.getLongitude();
					String title = task.getTitle();
				}

				if (latitude != null && latitude.trim().length() > 0 && longitude != null
						&& longitude.trim().length() > 0) {
					Double lat = Double.parseDouble(latitude);
					Double lng = Double.parseDouble(longitude);

					try {
						Intent locationIntent = new Intent(this, MapPlotActivity.class);
						locationIntent.putExtra("task", task);
						startActivity(locationIntent);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(this, getString(R.string.maps_not_available), Toast.LENGTH_SHORT).show();
						appLogging.log(ServiceOrderListActivity.class, ex);
					} catch (Exception ex) {
						Toast.makeText(this, getString(R.string.maps_cannot_be_displayed), Toast.LENGTH_SHORT).show();
						appLogging.log(ServiceOrderListActivity.class, ex);
					}
				} else {
					showToastLocationNotAvailable();
				}
			} else {
				showToastLocationNotAvailable();
			}
		}
	}

	/**
	 * The message is worded for service orders when the sub type is 1, and for tasks otherwise.
	 */
	private void showToastLocationNotAvailable() {
		if (TeampPilotApplication.getApplicationSubType() == 1) {
			Toast.makeText(this, getString(R.string.msg_no_lat_lng_service_order_found), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.msg_no_lat_lng_task_found), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Check-in is handed entirely to a CheckInManager built for this activity and the task; a null
	 * task does nothing.
	 */
	private void performTaskCheckIn(Task task) {
		if (task != null) {
			CheckInManager checkInManager = new CheckInManager(this, task);
			checkInManager.startCheckInProcess();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled, and both branches expect a non-null data intent.
		if (resultCode == RESULT_OK) {
			// The form-list download returns the name of the form to open, which is then opened
			// for selectedTask.
			if (requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list)) {
				String formToOpen = data.getStringExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open));

				appLogging.log(ServiceOrderListActivity.class, Level.INFO, "In onActivityResult FormToOpen- "
						+ formToOpen);
				openForm(formToOpen);
			} else if (requestCode == getResources().getInteger(R.integer.activity_fill_fsr_odk_form)) {
				int formSaveStatus = data.getIntExtra(getString(R.string.intent_extra_form_entry_key), -1);
				// Save status 1001 logs a complete save and stores fsr_status 1, and 1002 logs an
				// incomplete save and stores 2. Both update the in-memory selectedTask and its row
				// by id; any other value changes nothing. fsr_status 1 is what hides the
				// feedback-form entry in the task menu.
				if (formSaveStatus == 1001) {
					appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Form Saved Completely");

					ContentValues values = new ContentValues();
					values.put("fsr_status", 1);

					selectedTask.setFsrStatus(1);

					getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values,
							"id=?", new String[] { String.valueOf(selectedTask.getTaskId()) });
				} else if (formSaveStatus == 1002) {
					appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Form Saved InCompletely");
					ContentValues values = new ContentValues();
					values.put("fsr_status", 2);

					selectedTask.setFsrStatus(2);

					getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values,
							"id=?", new String[] { String.valueOf(selectedTask.getTaskId()) });
				}
			}
		}
	}

	/**
	 * Sets the forms to download and opens the given form for the selected task.
	 */
	private void openForm(String formName) {
		// If the mapping collection returns no form ids, a one-entry list holding lg_Feedback_Form
		// is used. The download list is set and the display data prepared before FormService opens
		// the form under the selected task's id.
		Vector<String> formDownloadList = ActivityFormMappingCollection.getInstance().getAllFormIds();
		if (formDownloadList == null) {
			appLogging.log(ServiceOrderListActivity.class, Level.INFO, "FormDownloadList is null.");
			formDownloadList = new Vector<String>();
			formDownloadList.add("lg_Feedback_Form");
		}

		FormService.setFormsToDownload(formDownloadList);
		createDataToDisplayOnForm(formName);
		FormService formService = new FormService(this);
		formService.openForm(formName, String.valueOf(selectedTask.getTaskId()));
	}

	/**
	 * Only the name Feedback Form gets prefilled data; any other name opens without it.
	 */
	private void createDataToDisplayOnForm(String formName) {
		if (formName != null && !formName.trim().equals("")) {
			if (formName.equals("Feedback Form")) {
				FormDataCongfiguration.createFeedbackFormData(this, selectedTask);
			}
		}
	}

	@Override
	protected void onResume() {
		// Order matters here: updateStatusIcon computes the pending counts that startSyncing
		// reads. startSyncing gets false, so a missing network stays silent on resume.
		super.onResume();
		updateStatusIcon();
		startSyncing(false);
		initialiseTaskList();
		// The refresh service is bound so it can send message 3 to IncomingHandler, which reloads
		// the list.
		Intent intent = new Intent(this, ServiceRefreshTasks.class);
	    // The service is bound on every resume and unbound in onPause whenever bindService succeeded.
	    mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Shows whether forms or requests are still pending sync.
	 */
	private void updateStatusIcon() {
        // Checked means something is pending. For example, 0 forms and 2 requests checks the
        // button, while 0 and 0 unchecks it.
        computePendingData();

        if (noOfPendingForms > 0 || noOfPendingRequests > 0) {
        	appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Displaying pending status image.");
        	toggleBtnFormSyncStatus.setChecked(true);
        } else {
        	appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Displaying complete status image.");
        	toggleBtnFormSyncStatus.setChecked(false);
        }
        
        toggleBtnFormSyncStatus.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Starts uploading pending forms and requests when the network is available.
	 */
	private void startSyncing(boolean showErrorMessage) {
        // Only a count above zero starts its upload service. With no network, the dialog appears
        // only when requested and only if something is pending.
        if (General.isNetworkAvailable(this)) {
            if (noOfPendingForms > 0) {
                com.syrelio.mpilot_sf.Utils.General.startFormUploaderService(this);
            }
            if (noOfPendingRequests > 0) {
                BasicUtils.checkAndStartRequestSyncService(this, 200);
            }
        } else {
            if ((noOfPendingForms > 0 || noOfPendingRequests > 0) && showErrorMessage) {
                showNoNetworkAvailableDialog();
            }
        }
	}
	
	/**
	 * Both counts are read fresh on each call, one from the network request table and one from
	 * Collect.
	 */
	private void computePendingData() {
        NetworkRequestTableOperations tableOperations = new NetworkRequestTableOperations();
        noOfPendingRequests = tableOperations.getPendingRequestsCount(this);
        noOfPendingForms = Collect.getNoOfPendingForms(this);
    }
	
	@Override
    protected void onPause() {
        // The context menu is dismissed when the activity pauses. The service is unbound only if
        // the bind in onResume succeeded and no disconnect has cleared the flag since.
        if (iconContextMenu != null) {
            iconContextMenu.dismiss();
        }
        if(mBound) {
        	unbindService(mConnection);
            mBound = false;
        }
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		// The null checks skip receivers that were never created. Each receiver registered in
		// onCreate is unregistered here so the activity is not kept alive by them.
		if (updateInTaskModelBR != null) {
			unregisterReceiver(updateInTaskModelBR);
		}
		if (formSubmissionStatusBroadcastReceiver != null) {
			unregisterReceiver(formSubmissionStatusBroadcastReceiver);
		}
		if (serviceOrderStatusBroadcastReceiver != null) {
			unregisterReceiver(serviceOrderStatusBroadcastReceiver);
		}
		
		// Stops the loading animation of the last pull as the activity is destroyed.
		if (baseCommunicationModel != null) {
			baseCommunicationModel.cancelLoadingAnimation();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Closes the context menu before the superclass handles the configuration change.
		if (iconContextMenu != null) {
			iconContextMenu.dismiss();
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lg_sf_img_btn_refresh:
			refreshTasks();
			break;
			
		case R.id.lg_sf_toggle_btn_form_submission:
            // Counts are recomputed first so the toast reports current numbers. For example, 3
            // requests and 1 form give the pending message built from three string parts, after
            // which startSyncing(true) may show the no-network dialog.
            updateStatusIcon();
            if (noOfPendingForms <= 0 && noOfPendingRequests <= 0) {
                showToast(getString(R.string.msg_status_and_forms_synced, getString(R.string.service_order_small_case)));
            } else {
                showToast(getString(R.string.msg_status_and_forms_pending_1, getString(R.string.service_order))
                        + getString(R.string.msg_status_and_forms_pending_2, noOfPendingRequests)
                        + getString(R.string.msg_status_and_forms_pending_3, noOfPendingForms));
            }
            startSyncing(true);
            break;
		}
	}

	/**
	 * Receiver to update Task List.
	 */
	public class UpdateInTaskModelBR extends BroadcastReceiver {

		/**
		 * Any broadcast with the update action reloads the whole list; the intent's contents are
		 * ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			initialiseTaskList();
		}

	}

	@Override
	public void onDatabaseOperationCompleted(Object data, Object metaData) {
		// Results are handled under the static lock, so overlapping deliveries update taskVector
		// and the adapter one at a time.
		synchronized (lock) {
			// Here data carries the tag and metaData carries the task vector. A null vector is
			// allowed and gives the empty view and a count of 0.
			if (data.equals(ServiceOrderListActivity.METADATA_FETCH_TASKS)) {
				if (taskVector == null) {
					taskVector = new Vector<Task>();
				}

				taskVector = (Vector<Task>) metaData;
				populateTaskListView(taskVector);
				// The count is shown in the title only outside sub type 1.
				if (TeampPilotApplication.getApplicationSubType() != 1) {
					setHeader(getString(R.string.my_tasks), taskVector == null ? 0 : taskVector.size());
				}
			}
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the show-all, about and sync-logs items before inflating the menu resource into the
        // same menu. It then installs a layout factory that gives legacy icon menu item views a
        // black background and white text.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.task_details_activity_menu, getTaskListItemMenu(menu));
        
        getLayoutInflater().setFactory(
                new LayoutInflater.Factory() {
                    @Override
                    public View onCreateView(String name, Context context, AttributeSet attributes) {
                        try {                    
                            if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                                try {
                                    final View view = getLayoutInflater().createView(name, null, attributes);
                                    // Style the options menu item once it is laid out
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            view.setBackgroundColor(Color.BLACK);
                                            TextView tv = ((TextView) view);
                                            tv.setTextColor(Color.WHITE);
                                        }
                                    });
                                    return view;
                                } catch (InflateException e) {
                                    appLogging.log(ServiceOrderListActivity.class, e);
                                } catch (ClassNotFoundException e) {
                                	appLogging.log(ServiceOrderListActivity.class, e);
                                }
                            }
                        } catch (NullPointerException e) {
                        	appLogging.log(ServiceOrderListActivity.class, e);
                        }

                        // Returning null lets the inflater create every other view in the normal
                        // way.
                        return null;
                    }
                });
        
        return true;
    }
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The menu is cleared and rebuilt each time it opens, so the show-all entry follows
		// whether taskVector currently holds tasks.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.task_details_activity_menu, getTaskListItemMenu(menu));
		return true;
	}
	
	 private Menu getTaskListItemMenu(Menu menu) {
	        // Show all on map appears only when tasks are loaded; about and sync logs are always
	        // added.
	        if (taskVector != null && taskVector.size() > 0) {
                menu.add(0, MENU_SHOW_ALL_ON_MAP, 0, getString(R.string.show_all_on_map)).setIcon(R.drawable.map_icon);
            }
	       
            menu.add(0, MENU_ABOUT, 0, getString(R.string.about)).setIcon(R.drawable.about_icon);
            menu.add(0, MENU_SYNC_LOGS, 0, getString(R.string.sync_logs)).setIcon(R.drawable.refresh_icon_new);
	        
	        return menu;
	    }

	    /**
	     * These option ids reuse the values 0 to 2 of the context menu ids, which is harmless
	     * because the two menus are separate.
	     */
	    private static final int MENU_SHOW_ALL_ON_MAP = 0;
	    private static final int MENU_ABOUT = 1;
	    private static final int MENU_SYNC_LOGS = 2;

		@Override
	    public boolean onOptionsItemSelected(MenuItem item) { 
	        // Sync logs is the last case and has no break, so it simply ends the switch. Every
	        // item returns true, marking the selection as handled.
	        switch (item.getItemId()) {
            case MENU_SHOW_ALL_ON_MAP:
                startShowAllOnMapActivity();
                break;
            case MENU_ABOUT:
                Intent intent = new Intent(this, AboutReliance.class);
                startActivity(intent);
                break;
            case MENU_SYNC_LOGS:
            	appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Manually syncing logs");
                BasicUtils.checkAndStartLogsSyncService(this, 200);
            }
	        return true;
	    }

        private void startShowAllOnMapActivity() {
        	// Reached from the menu item, which is added only when taskVector is non-empty. The
        	// whole current vector is sent as the tasks extra, and an empty vector gives a toast
        	// instead.
        	if (taskVector.size() > 0) {
                Intent locationIntent = new Intent(ServiceOrderListActivity.this, ShowAllTaskOnMapActivity.class);
                locationIntent.putExtra("tasks", taskVector);
                startActivity(locationIntent);
            } else {
            	Toast.makeText(getApplicationContext(), ServiceOrderListActivity.this.getString(R.string.msg_no_task_for_map), Toast.LENGTH_LONG).show();
            }
		}

	// =========== Form Submission Process ===========
    // ================================================================
    /**
     * To receive the status of form submission process.
     */
    public class FormSubmissionStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the pending flag from the broadcast, which is false if absent, then refreshes
            // the toggle. The toggle recomputes counts from the stores rather than using this
            // flag.
            appLogging.log(FormSubmissionStatusBroadcastReceiver.class, Level.INFO, "In FormSubmissionStatusBroadcastReceiver");
            if (intent != null) {
                boolean status = intent.getBooleanExtra("INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS", false);
                appLogging.log(FormSubmissionStatusBroadcastReceiver.class, Level.INFO, "Pending status received - " + status);
                FormSubmissionPreferences.setFormSubmissionPendingStatus(context, status);
                updateStatusIcon();
            }
        }
    }     
	
    /**
     * To receive the status of request syc process.
     */
    public class ServiceOrderStatusBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status flag is only logged; updateStatusIcon recomputes both counts itself.
            appLogging.log(ServiceOrderStatusBroadcastReceiver.class, Level.INFO, "In ServiceOrderStatusBroadcastReceiver");
            if (intent != null) {
                boolean status = intent.getBooleanExtra("INTENT_EXTRA_REQUEST_SYNC_STATUS", false);
                appLogging.log(ServiceOrderStatusBroadcastReceiver.class, Level.INFO, "Pending status received - " + status);
                updateStatusIcon();
            }
        }
    }     
	
    // =========== Handling Bound Service Process ====
    // ================================================================
    private ServiceConnection mConnection = new ServiceConnection() {
        // On connect, the binder is wrapped in a Messenger, and message 1 is sent with mMessenger
        // as replyTo so the service can send messages back to IncomingHandler. A RemoteException
        // is swallowed, and mBound is still set.
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // Register this client with the service
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // Here, the service has crashed even before we were able to connect
            }

            mBound = true;
        }

        // Called when the connection to the service is lost. Clearing mBound stops onPause from
        // calling unbindService.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };
    
    /**
     * Set from bindService's return value in onResume and cleared on unbind or disconnect.
     */
    boolean mBound;
    Messenger mService = null;
    /**
     * This Messenger is handed to the service as replyTo. Its handler is created during field
     * initialisation, so it runs on the main thread that constructs the activity.
     */
    Messenger mMessenger = new Messenger(new IncomingHandler());

    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 3, logged as a task refresh, reloads the list. Messages 1 and 2 are only
            // logged, and anything else goes to the default handler.
            switch (msg.what) {
            case 1:
            	appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Client Registered.");
                break;
            case 2:
            	appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Client Unregistered.");
                break;
            case 3:
            	appLogging.log(ServiceOrderListActivity.class, Level.INFO, "Task Refreshed Message.");
                initialiseTaskList();
                break;
            default:
                super.handleMessage(msg);
            }
        }
    }

}
