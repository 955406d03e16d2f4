/*
 * Shows the tasks stored in the local task database, lets the user move a selected task through
 * its status steps from a context menu, and opens the form that matches the task. On first launch
 * it fetches tasks from the server through TaskRefreshService; after that it reads them through
 * TaskDatabaseOperation, whose callback onDatabaseOperationCompleted fills the adapter and the
 * new-task count button. The list is reloaded when the bound ServiceRefreshTasks sends message 3,
 * when a broadcast on the update-in-task-model filter arrives, on restart, and after several child
 * activities return. Most menu actions work on the shared selectedTask field, which onItemClick
 * sets, so it must be set before performActivitySpecificAction, openForm or the barcode and form
 * branches of onActivityResult run.
 */
package com.syrelio.smart_field.ui;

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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.TaskAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.TaskService;
import com.syrelio.smart_field.models.VibrationAlert;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.models.taskmodel.SoundAlert;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatus;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatus;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatusDatabaseOperation;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.services.ServiceRefreshTasks;
import com.syrelio.smart_field.settings.TravelPreferences;
import com.syrelio.smart_field.utils.FormDataCongfiguration;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

/**
 * Implements the network, database, list click, button click, quick action and icon menu callbacks
 * itself, so each of those components reports back into this one instance and works on its shared
 * fields.
 */
public class ActivityTaskList extends GDActivity implements NetworkProcessListener, TaskDatabaseOperationListener,
																AdapterView.OnItemClickListener, View.OnClickListener, QuickActionWidget.OnQuickActionClickListener,
																IconContextMenu.IconContextItemSelectedListener {

	private static final String TAG = "ActivityTaskList";

	// Define Constant for Action Bar Item
	private final static int ACTION_BAR_ITEM_LIST = 1001;
	/**
	 * Item ids for the greendroid action bar; onHandleActionBarItemClick switches on them to open
	 * the quick action bar or the travel screen.
	 */
	private final static int ACTION_BAR_ITEM_START_TRAVEL = 1002;

	// Define Constant for Context Menu
	private static final int CONTEXT_MENU_SCAN_BARCODE = 6;
	/**
	 * Item ids used by getTaskListMenu; prepareContextMenu instead uses the status ids themselves
	 * as item ids, plus CONTEXT_MENU_MAP.
	 */
	private static final int CONTEXT_MENU_CHECK_OUT = 1;
	private static final int CONTEXT_MENU_GOING_TO = 2;
	private static final int CONTEXT_MENU_REACHED = 3;
	private static final int CONTEXT_MENU_START_ACTIVITY = 0;
	/**
	 * CONTEXT_MENU_MAP shares one switch with the status ids in performActivitySpecificAction, so
	 * it has to differ from all of them; 44 differs from 5, 6, 11, 12, 13 and 101.
	 */
	private static final int CONTEXT_MENU_MAP = 44;
	private static final int CONTEXT_MENU_FSR = 55;

	/**
	 * Stored as view tags on the quick action cells and read back in onQuickActionClicked.
	 */
	private static final int QUICK_ACTION_REFRESH = 2001;
	private static final int QUICK_ACTION_REJECT_TASK = 2002;

	/**
	 * onActivityResult tests the resource-based request codes before this one, so if any of them
	 * equalled 3001 the barcode branch would never be reached.
	 */
	private static final int BARCODE_REQUEST_CODE = 3001;

	// Intent Action
	private static String INTENT_ACTION = null;

	// Declare prefix for unique Id used for initializing form.
	private static final String UNIQUE_ID_FORM_MAPPING_PREFIX = "scheduled_activity_";

	// Flag for service start
	boolean mBound;

	// QuickActionBar
	private QuickActionWidget mQuickActionBar;

	// QuickMenu
	private IconContextMenu iconContextMenu;

	// Task List
	private Vector<Task> mTasks;
	private TaskAdapter mTaskAdapter;
	private ListView listTask;
	private Button btnRefreshTaskList;
	private Button btnNewTaskCount;
	private TextView mTxtNoTaskMsg;
	private Dialog taskDetailsDialog;

	// Message handling
	Messenger mService = null;
	/**
	 * Reply channel handed to the refresh service in the register message; its IncomingHandler is
	 * created with this activity on the main thread, so it runs there and can touch views.
	 */
	Messenger mMessenger = new Messenger(new IncomingHandler());
	private Dialog errorDialog;

	// Update Activity Status Broadcast Receiver
	private UpdateInTaskModelBR updateInTaskModelBR;

	/**
	 * Static, so every instance of this activity shares it; it serialises
	 * onDatabaseOperationCompleted so the two query results do not interleave their updates to
	 * mTasks, the new-task button and newTaskCount.
	 */
	private final static Object lock = new Object();

	// Reference for No Task View
	private View noTaskMessageView;
	private TextView noTaskTxtView;

	// Selected Task
	private Task selectedTask = null;

	/**
	 * Size of the last new-task result; a later result larger than this triggers the alert, which
	 * is why it is reset to 0 whenever no new tasks are shown.
	 */
	private int newTaskCount = 0;

	// Get all forms available locally
	private HashMap<String, Uri> formsMap = null;

	/**
	 * On Create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		if (intent != null) {
			// The launch action is kept in a static field; onCancelled and onPostExecute open
			// ActivityNewTaskList whenever it is non-empty, so a launch with any action leads
			// there once a refresh finishes.
			INTENT_ACTION = intent.getAction();
		}

		setActionBarContentView(R.layout.layout_new_tasklist_activity);

		setHeader(" - " + this.getString(R.string.tasks));

		// For setting the quickactionMenu icon on tasklist
		getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
		// The list item is the only item at this point, so index 0 addresses it;
		// updateActionBarItems rebuilds the items later with other indices.
		getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);

		// Get List
		listTask = (ListView) findViewById(R.id.lg_sf_task_list);

		// No Task Message View
		noTaskMessageView = findViewById(R.id.lg_sf_view_no_tasks);
		noTaskMessageView.setVisibility(View.GONE);
		noTaskTxtView = (TextView) findViewById(R.id.lg_sf_no_task_message);

		btnRefreshTaskList = (Button) findViewById(R.id.lg_sf_btn_refresh_task_list);
		btnRefreshTaskList.setOnClickListener(this);
		btnRefreshTaskList.setEnabled(true);

		btnNewTaskCount = (Button) findViewById(R.id.lg_sf_newTaskCount);
		btnNewTaskCount.setOnClickListener(this);
		// Stays hidden until onDatabaseOperationCompleted receives a non-empty new-task result.
		btnNewTaskCount.setVisibility(View.GONE);

		// Created early so populateTaskList and onItemClick have an adapter even before the first
		// query returns.
		mTaskAdapter = new TaskAdapter(this, -1);

		// Refresh tasks from the server on first launch, otherwise load them from the database
		final DBSharedPreferences dbSharedPref = new DBSharedPreferences(this);
		// The flag is written false right after refreshTasks returns, not when the refresh
		// succeeds, so later launches read from the database regardless; onCancelled and
		// onPostExecute also call initialiseTaskList.
		if (dbSharedPref.getBoolean("KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED",
				true)) {
			refreshTasks();
			dbSharedPref.putBoolean("KEY_IS_FIRST_TIME_TASK_REFRESH_REQUIRED",
					false);
		} else {
			initialiseTaskList();
		}

		listTask.setOnItemClickListener(this);

		prepareQuickActionBar();

		updateInTaskModelBR = new UpdateInTaskModelBR();
		final IntentFilter intentFilterUpdateInTaskModel = new IntentFilter(
				this.getString(R.string.intent_filter_update_in_task_model));
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole activity lifetime, including while paused.
		registerReceiver(updateInTaskModelBR, intentFilterUpdateInTaskModel);

	}

	/*
	 * (non-Javadoc)
	 * @see greendroid.app.GDActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Action bar items are rebuilt on every resume only when travel reimbursement is on, so
		// the travel icon follows the current travel mode; the refresh service is bound on every
		// resume and unbound in onPause.
		if (TeampPilotApplication.isTravelReimbursementRequired) {
			updateActionBarItems();
		}

		// Bind Refresh Tasks Service
		mBound = bindService(new Intent(this, ServiceRefreshTasks.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Removes index 1 before index 0 so the second removal is not shifted by the first, then
	 * re-adds the travel item first when a drawable exists, which leaves the list item at index 1
	 * with a travel item or at index 0 without.
	 */
	private void updateActionBarItems() {

		boolean isTravelReimbursementEnable = TeampPilotApplication.isTravelReimbursementRequired;

		if (isTravelReimbursementEnable) {

			getActionBars().removeItem(1);
			getActionBars().removeItem(0);

			int index = 0;

			// -1 means there is no drawable for the current travel mode, and then no travel item
			// is added.
			int drawableIcon = TeampPilotApplication
					.getCurrentTravelModeDrawable(this);
			if (drawableIcon != -1) {
				getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_START_TRAVEL);
				getActionBars().getItem(0).setDrawable(drawableIcon);
				index = 1;
			}

			getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
			// index is 1 when the travel item took position 0 and 0 otherwise, so the drawable
			// goes onto the list item just added.
			getActionBars().getItem(index).setDrawable(
					R.drawable.quickactionmenu_icon);

		} else {

			getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
			getActionBars().getItem(0).setDrawable(
					R.drawable.quickactionmenu_icon);
		}
	}

	/**
	 * Set Header for the View
	 * 
	 * @param aHeader
	 * - Name of the page
	 */
	private void setHeader(String aHeader) {
		getActionBars().setType(ActionBar.Type.Empty);
		getActionBars().setTitle(aHeader);
		// Places the header logo to the left of the title text.
		getActionBars()
		.getmTitleView()
		.setCompoundDrawablesWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.header_logo),
				null, null, null);
	}

	private void refreshTasks() {
		// This activity is passed as the listener, so the outcome arrives in onPostExecute with
		// the refresh-task metadata string as its tag, or in onCancelled.
		new TaskRefreshService(this, this.getString(R.string.metadata_refresh_task), this.getString(R.string.refreshing_task_list), this, true).initialize();
	}

	/**
	 * Starts two database reads whose results both arrive in onDatabaseOperationCompleted, told
	 * apart by their metadata string: the accepted-task query fills the list and
	 * performNewTaskRequest updates the new-task button.
	 */
	private void initialiseTaskList() {
		// Load all tasks except those with status 1 and 4
		String[] taskStatusToRetrieve = new String[] { String.valueOf(1), String.valueOf(4) };
		TaskDatabaseOperation taskDatabaseOperation = new TaskDatabaseOperation();

		// Rows whose status is 1 or 4 are left out through the two bound arguments, and the rest
		// are sorted by date, then task_type, both ascending.
		taskDatabaseOperation.getTasksFromCriteria(this, this, this.getString(R.string.metadata_get_accepted_task),
																"status != ? AND status != ?",
																taskStatusToRetrieve,
																"date ASC , task_type ASC");
		performNewTaskRequest();
	}

	/**
	 * Dismisses the context menu and unbinds the refresh tasks service.
	 */
	@Override
	protected void onPause() {
		// Closed before pausing so no menu is left showing while the activity is off screen.
		if (iconContextMenu != null) {
			iconContextMenu.dismiss();
		}
		// Unbind Refresh Tasks Service
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onPause();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The menu was laid out for the old configuration, so it is closed; the user reopens it by
		// tapping the task again.
		if (iconContextMenu != null) {
			iconContextMenu.dismiss();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Initialise QuickAction Menu
	 */
	private void prepareQuickActionBar() {
		// Drops any previous bar so repeated calls do not stack duplicate actions.
		if (mQuickActionBar != null) {
			mQuickActionBar.clearAllQuickActions();
			mQuickActionBar = null;
		}

		// Each action is a cell inflated from layout_quick_menu_cell with its own icon and label,
		// tagged with its action id so onQuickActionClicked tells them apart by tag rather than by
		// position.
		mQuickActionBar = new QuickActionBar(this);
		View dummyImg;
		TextView dummyText;
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * Menu Option Refresh Tasks
		 */
		View refreshMenuOption = inflater.inflate(R.layout.layout_quick_menu_cell, null);
		dummyImg = refreshMenuOption.findViewById(R.id.lg_sf_menuImage);
		((ImageView) dummyImg).setImageResource(R.drawable.refresh_icon);

		dummyText = (TextView) refreshMenuOption.findViewById(R.id.lg_sf_menuText);
		dummyText.setText(R.string.refresh);
		dummyText.setSingleLine(true);
		refreshMenuOption.setTag(QUICK_ACTION_REFRESH);
		mQuickActionBar.addQuickAction(new QuickAction(refreshMenuOption));

		/**
		 * Menu Option Rejected Tasks
		 */
		View rejectedTaskMenuOption = inflater.inflate(R.layout.layout_quick_menu_cell, null);
		dummyImg = rejectedTaskMenuOption.findViewById(R.id.lg_sf_menuImage);
		((ImageView) dummyImg).setImageResource(R.drawable.assignments_icon);

		dummyText = (TextView) rejectedTaskMenuOption.findViewById(R.id.lg_sf_menuText);
		dummyText.setText(R.string.activity_menu_rejected_task);
		dummyText.setSingleLine(true);
		rejectedTaskMenuOption.setTag(QUICK_ACTION_REJECT_TASK);
		mQuickActionBar.addQuickAction(new QuickAction(rejectedTaskMenuOption));

		mQuickActionBar.setOnQuickActionClickListener(this);
	}

	/**
	 * load My Tasks
	 * 
	 * @param pTasks
	 */
	private void populateTaskList(Vector<Task> pTasks) {
		// A null or empty vector shows the no-task view and empties the adapter; otherwise the
		// adapter is refilled from pTasks in their order and attached to the list.
		if ((pTasks != null) && (pTasks.size() != 0)) {
			noTaskMessageView.setVisibility(View.GONE);
			listTask.setVisibility(View.VISIBLE);

			if (mTaskAdapter == null) {
				mTaskAdapter = new TaskAdapter(this, 0);
			}
			// Cleared first so a reload replaces the previous rows instead of appending to them.
			mTaskAdapter.clear();

			for (Task task : pTasks) {
				mTaskAdapter.add(task);
			}

			if (mTaskAdapter != null) {
				listTask.setAdapter(mTaskAdapter);
			}
		} else {

			noTaskMessageView.setVisibility(View.VISIBLE);
			listTask.setVisibility(View.GONE);

			if (mTaskAdapter != null) {
				mTaskAdapter.clear();
				mTaskAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Moves the first started task to the top of the list.
	 * @param pTasks - List of My Tasks fetch from Database.
	 */
	private void orderStartedTaskFirst(Vector<Task> pTasks) {
		// Moves only the first task whose status is 12, 5, 6, 7, 8, 9 or 10 to index 0 and stops;
		// for statuses [3, 11, 6, 5] the 6 at index 2 moves, giving [6, 3, 11, 5], and the 5 stays
		// where it is.
		if ((pTasks != null) && (pTasks.size() > 0)) {
			for (int index = 0; index < pTasks.size(); index++) {
				Task tempTask = pTasks.elementAt(index);
				if ((tempTask.getTaskStatus() == 12)
						|| (tempTask.getTaskStatus() == 5)
						|| (tempTask.getTaskStatus() == 6)
						|| (tempTask.getTaskStatus() == 7)
						|| (tempTask.getTaskStatus() == 8)
						|| (tempTask.getTaskStatus() == 9)
						|| (tempTask.getTaskStatus() == 10)) {

					// Removing and then inserting at 0 shifts the earlier elements down by one, so
					// the loop must break here; continuing would revisit shifted elements.
					pTasks.remove(index);
					pTasks.insertElementAt(tempTask, 0);

					break;
				}
			}
		}
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	@Override
	protected void onDestroy() {

		// Unregister the task model update broadcast receiver
		unregisterReceiver(updateInTaskModelBR);
		super.onDestroy();
	}

	/**
	 * Builds a custom dialog with no title bar and a transparent window background that only the
	 * OK button can close, since both touch-outside and back are disabled.
	 */
	public void showNoNetworkAvailableDialog() {
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.setCancelable(false);

		TextView dummyTextView = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		dummyTextView.setText(getString(R.string.app_name));

		dummyTextView = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
		dummyTextView.setText(getString(R.string.error_message_no_network_available));

		Button okButton = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		// A final copy is captured because the listener runs later, when errorDialog may already
		// point to a newer dialog.
		final Dialog shownDialog = errorDialog;
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shownDialog != null) {
					shownDialog.dismiss();
				}
			}
		});
		errorDialog.show();
	}

	@Override
	public void onCancelled(Object aRequestTag) {
		// aRequestTag is expected to be a HashMap holding the message under CANCELLED_MESSAGE; in
		// both branches the refresh button is re-enabled and the list reloaded from the database.
		String cancelledMessage = (String) ((HashMap) aRequestTag).get("CANCELLED_MESSAGE");
		btnRefreshTaskList.setEnabled(true);

		// Matched by exact text: the no-network message gets the modal dialog, any other message a
		// long toast.
		if (cancelledMessage.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
			initialiseTaskList();
			populateTaskList(mTasks);
			showNoNetworkAvailableDialog();
		} else {
			initialiseTaskList();
			populateTaskList(mTasks);
			Toast.makeText(getApplicationContext(), cancelledMessage, Toast.LENGTH_LONG).show();
		}

		if ((INTENT_ACTION != null) && (!INTENT_ACTION.equals(""))) {
			Intent intent = new Intent(this, ActivityNewTaskList.class);
			startActivity(intent);
		}
	}

	/**
	 * Called when an asynchronous operation is completed
	 */
	@Override
	public void onPostExecute(CommunicationResult aResult, Object aRequestTag) {
		// Only the get-task and refresh-task tags are handled here; other requests that report to
		// this listener are ignored.
		if (aRequestTag.equals(this.getString(R.string.metadata_get_task))
				|| aRequestTag.equals(this.getString(R.string.metadata_refresh_task)))
		{
			// Re-enable the refresh button
			btnRefreshTaskList.setEnabled(true);
			
			if (taskDetailsDialog != null) {
				taskDetailsDialog.dismiss();
			}
			
			if (aResult != null) {
				int errorCode = aResult.getErrorCode();
				String errorMsg = aResult.getErrorMessage();

				// 404 is treated as no tasks assigned: the list and new-task button are hidden and
				// the count is reset, without a database reload.
				if (errorCode == 404) {
					this.showToast(this.getString(R.string.msg_no_tasks_assigned));
					listTask.setVisibility(View.GONE);
					noTaskMessageView.setVisibility(View.VISIBLE);
					btnNewTaskCount.setVisibility(View.GONE);
					newTaskCount = 0;
				} else {
					// Any other error code reloads from the database and shows the result's error
					// message as a toast.
					initialiseTaskList();
					populateTaskList(mTasks);
					this.showToast(errorMsg);
				}
			} else if (aResult == null) {
				// A null result also reloads, without a toast.
				initialiseTaskList();
			}

			if ((INTENT_ACTION != null) && (!INTENT_ACTION.equals(""))) {
				Intent intent = new Intent(this, ActivityNewTaskList.class);
				startActivity(intent);
			}
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onPreExecute(Object aRequestTag) {

	}

	@Override
	public void onDatabaseOperationCompleted(Object aMetadata, Object aResult) {
		synchronized (lock) {

			// Results are told apart by the metadata string each query was started with; any other
			// metadata is ignored.
			if (aMetadata.equals(this.getString(R.string.metadata_get_accepted_task))) {
				if (mTasks == null) {
					mTasks = new Vector<Task>();
				}
				// mTasks takes the result vector itself, which may be null; populateTaskList shows
				// the no-task view for null and for empty alike.
				mTasks = (Vector<Task>) aResult;
				if ((mTasks != null) && (mTasks.size() != 0)) {
					populateTaskList(mTasks);
				} else {
					populateTaskList(mTasks);
				}
			} else if (aMetadata.equals(this.getString(R.string.metadata_get_new_task))) {
				// A non-empty new-task result shows the button with the count and a singular or
				// plural word: 1 gives "1 " plus new_task, 3 gives "3 " plus new_tasks.
				if ((aResult != null) && (((Vector<Task>) aResult).size() != 0)) {
					Vector<Task> rejectedTaskList = (Vector<Task>) aResult;

					btnNewTaskCount.setVisibility(View.VISIBLE);
					if (rejectedTaskList.size() == 1) {
						String newTaskButtontxt = rejectedTaskList.size() + " " + this.getString(R.string.new_task);
						btnNewTaskCount.setText(newTaskButtontxt);
					} else {
						String newTaskButtontxt = rejectedTaskList.size() + " " + this.getString(R.string.new_tasks);
						btnNewTaskCount.setText(newTaskButtontxt);
					}

					// The alert fires only when the count grew since the last result: from 2 to 3
					// it fires, from 3 to 3 or from 3 to 2 it does not.
					if (newTaskCount < rejectedTaskList.size()) {
						generateAlertAndVibration(rejectedTaskList.size());
					}
					newTaskCount = rejectedTaskList.size();
				} else {
					btnNewTaskCount.setVisibility(View.GONE);
					newTaskCount = 0;
				}
			}
		}
	}

	/**
	 * Opens ActivityTaskAlert with the count and alert type 0, then starts a vibration alert given
	 * the value 400 and a sound alert.
	 */
	private void generateAlertAndVibration(int newTaskCount) {
		Intent intent = new Intent(this, ActivityTaskAlert.class);
		intent.putExtra(this.getString(R.string.intent_extra_task_count), newTaskCount);
		intent.putExtra(this.getString(R.string.intent_extra_alert_type), 0);
		this.startActivity(intent);
		new VibrationAlert(this, 400).startAlert();
		new SoundAlert(this).startAlert();
	}

	private void startNewRejectedTaskListActivity() {
		Intent intent = new Intent(this, ActivityNewTaskList.class);
		// Started for a result so onActivityResult can reload accepted tasks or re-query new ones,
		// depending on the accept and reject extras returned.
		startActivityForResult(intent, getResources().getInteger(R.integer.activity_accept_reject_status));
	}

	/**
	 * occurrence of an item click event
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Guards the index; when it is out of range selectedTask keeps its previous value and that
		// task's menu is shown again.
		if (position < mTaskAdapter.getCount()) {
			selectedTask = mTaskAdapter.getItem(position);
		}
		showContextMenu();
	}

	/**
	 * Handles the new task count and refresh task list buttons
	 */
	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.lg_sf_newTaskCount) {
			startNewRejectedTaskListActivity();
		} else if (view.getId() == R.id.lg_sf_btn_refresh_task_list) {
			btnRefreshTaskList.setEnabled(false);
			refreshTasks();
		}
	}

	/**
	 * Show the quick action bar anchored to the given view
	 */
	private void showQuickAction(View anchor) {
		mQuickActionBar.show(anchor);
	}

	/**
	 * Show Context Menu
	 */
	private void showContextMenu() {

		// The menu title is the site address title, so the selected task is expected to have a
		// site with an address here.
		if (selectedTask != null) {
			Menu menu = prepareContextMenu(selectedTask);
			if (menu != null) {
				iconContextMenu = new IconContextMenu(this, menu);
				iconContextMenu.setTitle(selectedTask.getSite().getAddress().getTitle());
				iconContextMenu.setOnIconContextItemSelectedListener(this);
				iconContextMenu.show();
			}
		}
	}

	/**
	 * Prepare Context Menu
	 * 
	 * @param pTask
	 *            - Selected Task from the list
	 */
	private Menu prepareContextMenu(Task pTask) {

		if (pTask == null) return null;

		// Status items are offered only when no task is checked in or the selected task is the
		// checked-in one; otherwise the menu holds View On Map alone.
		Menu menu = new MenuBuilder(this);
		Task checkedInTask = getCheckedInTask();

		if((checkedInTask == null) || (checkedInTask.getTaskId() == pTask.getTaskId())) {
			// The status flow comes from the form mapping for the task's type; with no mapping or
			// no active statuses, again only View On Map is added.
			ActivityFormMappingModel afMappingModel = ActivityFormMappingCollection
					.getInstance().getActivityMappingModelForActivityId(
							String.valueOf(pTask.getTaskType()));

			if (afMappingModel != null) {

				ArrayList<TaskStatus> taskStatusList = ActivityFormMappingCollection.getActiveTaskStatuses(afMappingModel.getTaskStatuses(), pTask.getTaskStatus());

				if (taskStatusList != null) {

					// Status 117: offer Fill FSR (unless already completed) and Check Out
					if (pTask.getTaskStatus() == 117) {
						// For status 117 the FSR item is added unless fsr status is 1, and Check
						// Out is always added.
						if(pTask.getFsrStatus() != 1) {
							menu.add(Menu.NONE, 101, Menu.NONE, getString(R.string.activity_menu_fill_fsr)).setIcon(getActivityStatusSpecificIcon(101));
						}
						menu.add(Menu.NONE, 11, Menu.NONE, getString(R.string.check_out)).setIcon(getActivityStatusSpecificIcon(11));
					}

					// Add Status Names; the check out statuses 11 and 13 share a single item
					boolean isCheckoutAdded = false;
					// Each active status is looked up again in the full mapping so its id and
					// display name come from there; a status missing from the mapping adds
					// nothing.
					for (TaskStatus taskStatus : taskStatusList) {
						TaskStatus mapped = ActivityFormMappingCollection
								.getTaskStatusById(
										afMappingModel.getTaskStatuses(),
										taskStatus.getActivityStatusId());

						// Ids 11 and 13 both become one Check Out item with id 11, added once
						// through isCheckoutAdded; for active ids [12, 11, 13] the menu gets the
						// going-to item and a single Check Out.
						if ((taskStatus.getActivityStatusId() != 13)
								&& (taskStatus.getActivityStatusId() != 11)) {
							if (mapped != null) {
								// The FSR item (101) is skipped once fsr status is 1, the value
								// onActivityResult records after a completely saved form.
								if (mapped.getActivityStatusId() == 101) {
									if(pTask.getFsrStatus() != 1) {
										menu.add(Menu.NONE, mapped.getActivityStatusId(),
												Menu.NONE, mapped.getActivityStatusName())
												.setIcon(getActivityStatusSpecificIcon(mapped.getActivityStatusId()));
									}
								} else {
									menu.add(Menu.NONE, mapped.getActivityStatusId(),
											Menu.NONE, mapped.getActivityStatusName())
											.setIcon(getActivityStatusSpecificIcon(mapped.getActivityStatusId()));
								}
							}
						} else if(!isCheckoutAdded) {
							menu.add(Menu.NONE, 11, Menu.NONE, getString(R.string.check_out)).setIcon(getActivityStatusSpecificIcon(11));
							isCheckoutAdded = true;
						}
					}
				}
			}
		}

		// Add View On Map Item
		menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
		// View On Map is appended last in every case.
		return menu;
	}

	/**
	 * Maps a status id to its menu icon; ids not listed here return -1, and that value is what
	 * setIcon then receives.
	 */
	private int getActivityStatusSpecificIcon(int pActivityStatus) {

		int iconResource = -1;

		switch (pActivityStatus) {
			case 6:
				iconResource = R.drawable.checkin_icon;
				break;

			case 11:
			case 13:
				iconResource = R.drawable.checkout_icon;
				break;

			case 12:
				iconResource = R.drawable.goingto_icon;
				break;

			case 5:
				iconResource = R.drawable.reached_icon;
				break;

			case 101:
				iconResource = R.drawable.fsr_icon;
				break;

		}

		return iconResource;
	}

	/**
	 * Context Menu Option List
	 * 
	 * @param pTask
	 *            - Selected Task from the list
	 */
	private Menu getTaskListMenu(Task pTask) {
		// Builds a fixed menu per status with the CONTEXT_MENU ids rather than the mapping; status
		// items appear when no task is checked in, the selected task is the checked-in one, or its
		// own status is one of those listed.
		int selectedTaskStatus = pTask.getTaskStatus();
		Menu menu = new MenuBuilder(this);
		Task checkedInTask = getCheckedInTask();

		if((checkedInTask == null) || (checkedInTask.getTaskId() == pTask.getTaskId()) ||
				(selectedTaskStatus == 12) ||
				(selectedTaskStatus == 5) ||
				(selectedTaskStatus == 6) ||
				(selectedTaskStatus == 117) ||
				(selectedTaskStatus == 7) ||
				(selectedTaskStatus == 8) ||
				(selectedTaskStatus == 9) ||
				(selectedTaskStatus == 14) ||
				(selectedTaskStatus == 15) ||
				(selectedTaskStatus == 16) ||
				(selectedTaskStatus == 10)) {

			// For example, status 12 gives Reached, Checked In and View On Map, while any status
			// not listed gives View On Map only.
			switch (selectedTaskStatus) {
				case 3:
				case 11:
					menu.add(Menu.NONE, CONTEXT_MENU_GOING_TO, Menu.NONE, getString(R.string.activity_menu_start_activity)).setIcon(R.drawable.goingto_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_REACHED, Menu.NONE, getString(R.string.activity_menu_reached)).setIcon(R.drawable.reached_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_START_ACTIVITY, Menu.NONE, getString(R.string.activity_menu_checked_in)).setIcon(R.drawable.checkin_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
				case 117:
				case 14:
					menu.add(Menu.NONE, CONTEXT_MENU_FSR, Menu.NONE, getString(R.string.activity_menu_fill_fsr)).setIcon(R.drawable.fsr_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_CHECK_OUT, Menu.NONE, getString(R.string.activity_menu_checkedout)).setIcon(R.drawable.checkout_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
				case 5:
					menu.add(Menu.NONE, CONTEXT_MENU_START_ACTIVITY, Menu.NONE, getString(R.string.activity_menu_checked_in)).setIcon(R.drawable.checkin_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 15:
					// The fsr status is read from selectedTask here, so this menu expects pTask
					// and selectedTask to be the same task.
					if(selectedTask.getFsrStatus() != 1) {
						menu.add(Menu.NONE, CONTEXT_MENU_FSR, Menu.NONE, getString(R.string.activity_menu_fill_fsr)).setIcon(R.drawable.fsr_icon);
					}
					menu.add(Menu.NONE, CONTEXT_MENU_CHECK_OUT, Menu.NONE, getString(R.string.activity_menu_checkedout)).setIcon(R.drawable.checkout_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
				case 12:
					menu.add(Menu.NONE, CONTEXT_MENU_REACHED, Menu.NONE, getString(R.string.activity_menu_reached)).setIcon(R.drawable.reached_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_START_ACTIVITY, Menu.NONE, getString(R.string.activity_menu_checked_in)).setIcon(R.drawable.checkin_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
				case 16:
					menu.add(Menu.NONE, CONTEXT_MENU_REACHED, Menu.NONE, getString(R.string.activity_menu_reached)).setIcon(R.drawable.reached_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_START_ACTIVITY, Menu.NONE, getString(R.string.activity_menu_checked_in)).setIcon(R.drawable.checkin_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_CHECK_OUT, Menu.NONE, getString(R.string.activity_menu_checkedout)).setIcon(R.drawable.checkout_icon);
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
				default:
					menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
					break;
			}
		} else {
			menu.add(Menu.NONE, CONTEXT_MENU_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.viewonmap_icon);
		}

		return menu;
	}

	/**
	 * Used to display the current task's location on a map.
	 * 
	 * @param pTask
	 *            - Selected Task from the list
	 */
	private void showActivityOnMap(Task pTask) {

		// Returns without any message when the task or its site is null.
		String longitude = null, latitude = null, title = null;

		// Get Place to display its geo data
		if ((pTask != null) && (pTask.getSite() != null)) {
			Address address = pTask.getSite().getAddress();

			if (address != null) {
				latitude = address.getLatitude();
				longitude = address.getLongitude();
				title = address.getTitle();
			}

			// Both coordinates must be non-blank; Double.parseDouble runs before the try block, so
			// a value that is not a number throws NumberFormatException out of this method instead
			// of reaching the catch.
			if ((latitude != null) && (latitude.trim().length() > 0) && (longitude != null) && (longitude.trim().length() > 0)) {
				double latitudeValue = Double.parseDouble(latitude);
				double longitudeValue = Double.parseDouble(longitude);

				Uri geoLocation = null;
				try {
					// Builds a geo URI centred on the point with a labelled query and zoom 10: for
					// 18.5, 73.8 and title Depot it reads geo:18.5, 73.8?q=18.5,73.8(Depot)&z=10;
					// a null or empty title uses the label Selected Place.
					if ((title != null) && (!title.equals(""))) {
						geoLocation = Uri.parse("geo:" + latitudeValue + ", " + longitudeValue + "?q="
								+ latitudeValue + "," + longitudeValue + "(" + title + ")&z=10");
					} else {
						geoLocation = Uri.parse("geo:" + latitudeValue + ", " + longitudeValue + "?q="
								+ latitudeValue + "," + longitudeValue + "("
								+ "Selected Place" + ")&z=10");
					}

					Log.v(TAG, "latitude - " + latitudeValue + "longitude - " + longitudeValue);

					// Send Intent - Pass the geoData to Maps
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, geoLocation);
					startActivity(intent);

				} catch (ActivityNotFoundException activityNotFoundException) {
					Toast.makeText(this, getString(R.string.maps_not_available), Toast.LENGTH_SHORT).show();
					AppLogging.getInstance().log(ActivityTaskList.class, activityNotFoundException);
				} catch (Exception exception) {
					Toast.makeText(this, getString(R.string.maps_cannot_be_displayed), Toast.LENGTH_SHORT).show();
					AppLogging.getInstance().log(ActivityTaskList.class, exception);
				}
			} else {
				// A site without usable coordinates only gets a short toast.
				Toast.makeText(this, getString(R.string.place_details_not_available), Toast.LENGTH_SHORT)
				.show();
			}
		}
	}

	/**
	 * Update Task Status and ActivityName and Save it to DB, as per Action selected by the User from Context Menu. 
	 * 
	 * @param task - Selected task from the list
	 * @param newTaskStatus - New updated Task status as per user action
	 */
	private void updateTaskStatus(Task task, int newTaskStatus) {
		// Sets the new status on the task object in place, then hands the task and its previous
		// status to TaskService for the status update; when the task came from the adapter, as
		// selectedTask does, notifyDataSetChanged redraws its row.
		if (task != null) {

			int previousStatus = task.getTaskStatus();

			task.setTaskStatus(newTaskStatus);

			TaskService taskService = new TaskService(ActivityTaskList.this, task, TaskService.ACTION_TASK_STATUS_UPDATE);
			taskService.setTaskPreviousStatus(previousStatus);
			taskService.startService();

			if (mTaskAdapter != null) {
				mTaskAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Called when an quick action item is clicked
	 */
	@Override
	public void onQuickActionClicked(QuickActionWidget widget, View anchor, int position) {

		int quickActionLabel = -1;
		// The tag set in prepareQuickActionBar identifies the action, so order in the bar does not
		// matter; a view without a tag would throw when its null tag is unboxed.
		quickActionLabel = (Integer) anchor.getTag();

		switch (quickActionLabel) {
			/**
			 * Quick Action Refresh Tasks
			 */
			case QUICK_ACTION_REFRESH:
				refreshTasks();
				break;

			/**
			 * Quick Action Rejected Tasks
			 */
			case QUICK_ACTION_REJECT_TASK:
				startNewRejectedTaskListActivity();
				break;
		}
	}

	/**
	 * Called when a context item on the menu is selected
	 */
	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		// Item ids from prepareContextMenu are status ids or CONTEXT_MENU_MAP, which is what
		// performActivitySpecificAction switches on.
		performActionOnStatus(item.getItemId());
	}

	private void performActionOnStatus(int pStatusId) {

		AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "Menu Action - "+ pStatusId);
		performActivitySpecificAction(pStatusId);
	}


	/**
	 * Acts on selectedTask; status changes go through updateTaskStatus, while check out, forms and
	 * the barcode scan open other activities whose results come back in onActivityResult.
	 */
	private void performActivitySpecificAction(int taskStatusAction) {

		switch (taskStatusAction) {

			// Check out
			case 11:
			case 13:
				// Check out is completed in ActivityTaskUpdate; on RESULT_OK its returned task's
				// status and comment are copied into selectedTask.
				Intent checkOutIntent = new Intent(this, ActivityTaskUpdate.class);
				checkOutIntent.putExtra(this.getString(R.string.intent_selected_task_to_update), selectedTask);
				startActivityForResult(checkOutIntent, this.getResources().getInteger(R.integer.activity_update_status));
				break;
			// Check in
			case 6:
				// The check-in time is saved in preferences before the status changes to 6.
				new DBSharedPreferences(this).putLong("KEY_TASK_CHECKED_IN_TIME", System.currentTimeMillis());
				updateTaskStatus(selectedTask, 6);

				break;
			// Going to
			case 12:
				// With travel reimbursement on and an active travel status of 1, the user is only
				// told that travel has already started and the task status is left as it is;
				// otherwise the task moves to 12 and the travel screen opens with the task id.
				if (TravelPreferences.isTravelReimbursementEnable(this)) {
					TravelStatusDatabaseOperation travelDbOp = new TravelStatusDatabaseOperation();
					TravelStatus travelStatus = travelDbOp.getActiveTravelStatus(this);
					if(travelStatus != null &&
						travelStatus.getStatus() == 1) {
						displayTravelEndInfoDialog();
					} else {
						updateTaskStatus(selectedTask, 12);
						Intent travelIntent = new Intent(this, TravelReimbursementActivity.class);
						travelIntent.putExtra(this.getString(R.string.intent_extra_activity_id), selectedTask.getTaskId());
						startActivity(travelIntent);
					}
				} else {
					updateTaskStatus(selectedTask, 12);
				}
				break;
			// Reached
			case 5:
				updateTaskStatus(selectedTask, 5);
				break;
			case CONTEXT_MENU_MAP:
				showActivityOnMap(selectedTask);
				break;
			// Fill FSR
			case 101:
				// With the location rule on and the task at status 117, the form is not opened; a
				// validating message is shown instead.
				if (TeampPilotApplication.isLocationValidationRuleForFSRRequired()
						&& (selectedTask.getTaskStatus() == 117)) {

					showToast(getString(R.string.msg_offsite_fsr_validating));
					break;
				}
				// Status 15 opens the form directly, 14 and 16 only show pending or rejected
				// messages, and any other status first requires a barcode scan when scanning is
				// enabled.
				if (selectedTask.getTaskStatus() == 15) {
					performFormSpecificAction();
				} else if (selectedTask.getTaskStatus() == 14) {
					showToast(getString(R.string.msg_task_status_request_pending));
				} else if (selectedTask.getTaskStatus() == 16) {
					showToast(getString(R.string.msg_task_status_request_rejected));
				} else {
					if (TeampPilotApplication.isBarcodeScanningRequired) {
						// Scan status 2 is saved before the scanner opens; a matching scan later
						// saves 1.
						setBarcodeScanningStatus(2);
						startBarcodeScanningActivity();
					} else {
						performFormSpecificAction();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Uses the same dialog layout as the no-network dialog with the title panel hidden; OK
	 * dismisses it.
	 */
	private void displayTravelEndInfoDialog() {
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		ViewGroup topPanel = (ViewGroup) alertDialog.findViewById(R.id.lg_sf_message_dialog_topPanel);
		if (topPanel != null) {
			topPanel.setVisibility(View.GONE);
		}

		((TextView) alertDialog.findViewById(R.id.lg_sf_message_dialog_message))
				.setText(this.getString(R.string.msg_travel_mode_already_started));
		((Button) alertDialog.findViewById(R.id.lg_sf_notification_dialog_button1))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
		alertDialog.show();
	}

	private void performFormSpecificAction() {
		// The form name is looked up from the task's type and passed on to openForm.
		String formName = ActivityFormMappingCollection.getInstance().getFormNameForSystemActivityName(String.valueOf(selectedTask.getTaskType()), false);
		openForm(formName);
	}

	private void startBarcodeScanningActivity() {
		// Uses the scanner app's SCAN intent action; the scanned text comes back under the
		// SCAN_RESULT extra in onActivityResult.
		Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN");
		try {
			startActivityForResult(scanIntent, BARCODE_REQUEST_CODE);
		} catch (ActivityNotFoundException activityNotFoundException) {
			// When no installed app handles the scan action, a toast is shown instead.
			Toast.makeText(this, getString(R.string.msg_barcode_not_scanned), Toast.LENGTH_LONG).show();
			AppLogging.getInstance().log(ActivityTaskList.class, activityNotFoundException);
		}
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position)
	{
		// Returns true for the two items handled here and passes any other item to the superclass.
		switch (item.getItemId())
		{
			case ACTION_BAR_ITEM_LIST:
				showQuickAction(item.getItemView());
				break;
			case ACTION_BAR_ITEM_START_TRAVEL:
				Intent intent = new Intent(this,	TravelReimbursementActivity.class);
				startActivity(intent);
				break;
			default:
				return super.onHandleActionBarItemClick(item, position);
		}
		return true;
	}

	/**
	 * Handles messages from ServiceRefreshTasks: 1 and 2 are only logged, and 3 reloads the list
	 * and new-task count from the database after the service has refreshed tasks.
	 */
	class IncomingHandler extends Handler {// handler that is required for
		// Service
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "Client Registered.");
					break;
				case 2:
					AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "Client Unregistered.");
					break;
				case 3:
					AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "Task Refreshed.");
					initialiseTaskList();
					break;
				default:
					super.handleMessage(msg);
			}
		}
	}

	/**
	 * On connect it wraps the binder in a Messenger and sends message 1 with mMessenger as
	 * replyTo, so the service can reply to IncomingHandler.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// This is called when the connection with the service has been
			// established; communicate with it through a Messenger and
			// register this client.
			mService = new Messenger(service);

			try {
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
			// mBound is set once the bind request succeeds, and onPause unbinds only when it is
			// set.
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};

	public class UpdateInTaskModelBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the update-in-task-model filter reloads both the list and the
			// new-task count.
			initialiseTaskList();
		}

	}

	@Override
	protected void onRestart() {
		// Reloads before super.onRestart, so returning from another activity shows status changes
		// made there.
		initialiseTaskList();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled child activity leaves everything
		// unchanged.
		if (resultCode == RESULT_OK) {

			if ((requestCode == getResources().getInteger(R.integer.activity_update_status))
					&& (data != null)) {

				Task updatedTask = (Task) data.getSerializableExtra(this
						.getString(R.string.intent_selected_task_to_update));

				// The status and comment from the returned task are copied into selectedTask, and
				// the change is then sent through updateTaskStatus.
				selectedTask.setTaskStatus(updatedTask.getTaskStatus());
				selectedTask.setComment(updatedTask.getComment());
				updateTaskStatus(selectedTask, selectedTask.getTaskStatus());

			} else if (requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list)) {
				String formToOpen = data.getStringExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open));
				AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "In onActivityResult FormToOpen- "+formToOpen);
				// The form list activity returns the name of the form to open, which then opens
				// for selectedTask.
				openForm(formToOpen);
			} else if (requestCode == getResources().getInteger(R.integer.activity_accept_reject_status)) {
				// Accepted reloads the list and count; rejected only re-queries new tasks for the
				// button count.
				if (data.getBooleanExtra(this.getString(R.string.intent_extra_is_task_accepted), false) == true) {
					initialiseTaskList();
				} else if (data.getBooleanExtra(this.getString(R.string.intent_extra_is_task_rejected), false) == true) {
					performNewTaskRequest();
				}
			} else if(requestCode == getResources().getInteger(R.integer.activity_fill_fsr_odk_form)) {
				// 1002 records fsr_status 2 and 1001 records 1, both on selectedTask and in the
				// provider row matched by task id; any other value, including the -1 default,
				// changes nothing.
				int formEntryStatus = data.getIntExtra(getString(R.string.intent_extra_form_entry_key), -1);
				
				switch (formEntryStatus) {
					case 1002:
						AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "From Saved InCompletely");
						ContentValues taskFsrStatusInCompleteValue = new ContentValues();
						taskFsrStatusInCompleteValue.put("fsr_status", 2);
						selectedTask.setFsrStatus(2);
						getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, taskFsrStatusInCompleteValue, "id=?",
								new String[]{String.valueOf(selectedTask.getTaskId())});
						break;
					case 1001:
						AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "From Saved Completely");
						ContentValues taskFsrStatusIdValue = new ContentValues();
						taskFsrStatusIdValue.put("fsr_status", 1);
						selectedTask.setFsrStatus(1);
						getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, taskFsrStatusIdValue, "id=?",
								new String[]{String.valueOf(selectedTask.getTaskId())});
						break;	
					default:
						break;
				}
			} else if (requestCode == BARCODE_REQUEST_CODE) {
				// A missing intent or no selected task counts as no scan.
				if((data != null) && (selectedTask != null)) {
					String siteDetails = data.getStringExtra("SCAN_RESULT");
					if (siteDetails != null) {
						siteDetails = siteDetails.trim();
					}

					if((siteDetails != null) && (!siteDetails.equals(""))) {

						// Site name lies between the first ':' and the first ',' after it
						int nameStartIndex = -1;
						int nameEndIndex = siteDetails.length();

						if(siteDetails.contains(":")) {
							nameStartIndex = siteDetails.indexOf(":");
						}

						// Searching from nameStartIndex + 1 finds the first comma after the colon,
						// or from index 0 when there is no colon; with no comma the end stays at
						// the full length.
						if(siteDetails.indexOf(",", nameStartIndex + 1) >= 0) {
							nameEndIndex = siteDetails.indexOf(",", nameStartIndex + 1);
						}

						// Keeps the text between the first ':' and the first ',' after it. For
						// "ID: Site A, Pune", indexOf(':') is 2, so substring(3, 10) gives
						// " Site A", trimmed to "Site A". With no colon, the start stays -1 and
						// the cut begins at 0.
						siteDetails = siteDetails.substring(nameStartIndex + 1, nameEndIndex);
						siteDetails = siteDetails.trim();

						String taskPlaceSecondName = null;
						if(selectedTask.getSite() != null) {
							taskPlaceSecondName = selectedTask.getSite().getPlaceSecondName();
							if (taskPlaceSecondName != null) {
								taskPlaceSecondName = taskPlaceSecondName.trim();
							}
						}
						// The trimmed name must equal the site's trimmed second name exactly, case
						// included; a match saves scan status 1 and opens the form, while a
						// mismatch or a blank value on either side shows the incorrect-data toast.
						if((taskPlaceSecondName != null) &&
								(!taskPlaceSecondName.equals("")) &&
								(siteDetails != null) &&
								(!siteDetails.equals(""))) {
							if(siteDetails.equals(taskPlaceSecondName)){
								setBarcodeScanningStatus(1);
								performFormSpecificAction();
							} else {
								Toast.makeText(this, getString(R.string.msg_incorrect_barcode_data), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, getString(R.string.msg_incorrect_barcode_data), Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(this, getString(R.string.msg_barcode_not_scanned), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.msg_barcode_not_scanned), Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	/**
	 * Writes the status to the task's provider row and to selectedTask, so selectedTask must be
	 * set before this is called.
	 */
	private void setBarcodeScanningStatus(int barcodeScanningStatus) {
		ContentValues barcodeStateValue = new ContentValues();
		barcodeStateValue.put("barcode_scan_status", barcodeScanningStatus);
		getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, barcodeStateValue, "id=?",
								new String[]{String.valueOf(selectedTask.getTaskId())});
		selectedTask.setBarcodeScannedStatus(barcodeScanningStatus);
	}

	private void performNewTaskRequest() {
		// The result arrives in onDatabaseOperationCompleted under the new-task metadata.
		new TaskDatabaseOperation().getNewTaskAsyncTask(this, this, this.getString(R.string.metadata_get_new_task));
	}

	/**
	 * to get the task which is already checked in and to get the type of activity is
	 * started currently.
	 * @return task - checked in task from DB.
	 */
	private Task getCheckedInTask() {
		// get the details of assigned task from DB which is already checked in.
		String[] statusesPending = { String.valueOf(12),
				String.valueOf(5),
				String.valueOf(6),
				String.valueOf(117),
				String.valueOf(7),
				String.valueOf(8),
				String.valueOf(9),
				String.valueOf(15),
				String.valueOf(14),
				String.valueOf(16),
				String.valueOf(10)};

		// Synchronous query with one placeholder for each of the eleven listed statuses, ordered
		// like the list; the first row, if any, is taken as the checked-in task, and null means
		// there is none.
		Vector<Task> taskVector = new TaskDatabaseOperation().getTasksSynchronousFromCriteria(this,
				"status == ? OR status == ? OR status == ? OR status == ? OR status == ? OR status == ? " +
						"OR status == ? OR status == ? OR status == ? OR status == ? OR status == ? ",
				statusesPending, "date ASC , task_type ASC");

		Task task = null;
		if ((taskVector != null) && (taskVector.size() > 0)) {
			task = taskVector.get(0);
		}
		return task;
	}

	private void openForm(String formToOpen) {
		// All mapped form ids are handed to FormService as forms to download before this form
		// opens; a null list is only logged and still passed on.
		Vector<String> templateIds = ActivityFormMappingCollection.getInstance().getAllFormIds();
		if(templateIds == null) {
			AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "FormDownloadList is null.");
		}
		FormService.setFormsToDownload(templateIds);
		// Prefill data for the form is written before FormService opens it.
		createDataToDisplayOnForm(formToOpen);

		// Add data in the form
		FormService formService = new FormService(this);

		formService.setFormLanguage(General.getAppLanguageForForm());

		// The instance key is the prefix plus the task id, so task 42 gives scheduled_activity_42
		// and each task reopens its own form data.
		formService.openForm(formToOpen,UNIQUE_ID_FORM_MAPPING_PREFIX + String.valueOf(selectedTask.getTaskId()));
	}

	private void createDataToDisplayOnForm(String formName) {
		// Dispatches on the exact form name to its FormDataCongfiguration builder, each given the
		// value 1 and selectedTask; a name not listed writes no prefill data, and a null or empty
		// name shows an error toast.
		if((formName != null) && (!formName.equals(""))) {
			if(formName.equals("Cummins FSR")) {
				FormDataCongfiguration.createPowericaFormData(this, 1, selectedTask);
			} else if(formName.equals("Cummins Breakdown FSR")) {
				FormDataCongfiguration.createPowericaBreakdownFormData(this, 1, selectedTask);
			} else if(formName.equals("AGS Breakdown")) {
				FormDataCongfiguration.createAGSBreakdownFormData(this, 1, selectedTask);
			} else if(formName.equals("AGS PM Checklist")) {
				FormDataCongfiguration.createAGSPMChecklistFormData(this, 1, selectedTask);
			} else if(formName.equals("AGS Site Verification")) {
				FormDataCongfiguration.createAGSSiteVerificationFormData(this, 1, selectedTask);
			} else if(formName.equals("Preventive Maintenance")) {
				FormDataCongfiguration.createPreventiveMaintenanceFormData(this, 1, selectedTask);
			} else if(formName.equals("Breakdown Maintenance")) {
				FormDataCongfiguration.createBreakdownMaintenanceFormData(this, 1, selectedTask);
			} else if(formName.equals("Security Audit")) {
				FormDataCongfiguration.createSecurityAuditFormData(this, 1, selectedTask);
			} else if(formName.equals("Special Audit")) {
				FormDataCongfiguration.createSpecialAuditFormData(this, 1, selectedTask);
			} else if(formName.equals("Theft Audit")) {
				FormDataCongfiguration.createTheftAuditFormData(this, 1, selectedTask);
			} else if(formName.equals("Channel PM")) {
				FormDataCongfiguration.createChannelPMFormData(this, 1, selectedTask);
			} else if(formName.equals("AXIS Breakdown")) {
				FormDataCongfiguration.createAXISBreakdownFormData(this, 1, selectedTask);
			} else if(formName.equals("AXIS PM Checklist")) {
				FormDataCongfiguration.createAXISPMChecklistFormData(this, 1, selectedTask);
			} else if(formName.equals("AXIS Site Verification")) {
				FormDataCongfiguration.createAXISSiteVerificationFormData(this, 1, selectedTask);
			} else if(formName.equals("ICICI Breakdown")) {
				FormDataCongfiguration.createICICIBreakdownFormData(this, 1, selectedTask);
			} else if(formName.equals("ICICI PM Checklist")) {
				FormDataCongfiguration.createICICIPMChecklistFormData(this, 1, selectedTask);
			} else if(formName.equals("ICICI Site Verification")) {
				FormDataCongfiguration.createICICISiteVerificationFormData(this, 1, selectedTask);
			} else if(formName.equals("PM Checklist")) {
				FormDataCongfiguration.createChannelPMChecklistFormData(this, 1, selectedTask);
			} else if (formName.equals("Fruits")) {
				FormDataCongfiguration.createFruitsFormData(this, 1, selectedTask);
			} else if (formName.equals("Stationery")) {
				FormDataCongfiguration.createStationeryFormData(this, 1, selectedTask);
			} else if (formName.equals("Audit")) {
				FormDataCongfiguration.createAuditFormData(this, 1, selectedTask);
			} else if (formName.equals("Site Visit Checklist")) {
				// This builder takes one extra argument, passed here as null.
				FormDataCongfiguration.createEuronetSiteVisitChecklistFormData(this, 1, selectedTask, null);
			}
		} else {
			Toast.makeText(this, this.getString(R.string.form_open_error_msg), Toast.LENGTH_SHORT).show();
		}
	}

}
