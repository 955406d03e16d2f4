/*
 * Shows the user's newly assigned and previously rejected tasks in one sectioned list and lets
 * them accept or reject each one, reporting any decision back to the caller through the activity
 * result. Two asynchronous database queries fill the two task vectors, and the list is built only
 * when both have reported; it is then rebuilt in place after every accept or reject. Status
 * changes go out through TaskService. A reload can be started from the quick-action menu or pushed
 * by ServiceRefreshTasks, which this screen binds to while resumed and which triggers a reload
 * when it sends message 3. When both lists are empty the screen shows a toast and finishes.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.SectionedAdapter;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.TaskService;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.services.ServiceRefreshTasks;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

public class ActivityNewTaskList  extends GDActivity implements TaskDatabaseOperationListener,NetworkProcessListener,View.OnClickListener,QuickActionWidget.OnQuickActionClickListener{

	private TextView mTxtNoTaskMsg;
	private ListView mListView;

	/**
	 * Backing lists for the two list sections. They start as empty vectors rather than null, are
	 * replaced wholesale by database results, and accept or reject moves Task objects between
	 * them.
	 */
	private Vector<Task> mNewTasks,mRejectedTasks;
	private Dialog errorDialog;
	/**
	 * Created on the first accept or reject; once it is set, the activity result becomes RESULT_OK
	 * carrying this intent.
	 */
	private Intent resultIntent;
	private Dialog taskDetailsDialog;

	private QuickActionWidget mQuickActionBar;

	/**
	 * Messenger to ServiceRefreshTasks, set when the connection is made and cleared when it is
	 * lost.
	 */
	Messenger mService = null;
	/**
	 * True from a successful bindService until onPause unbinds.
	 */
	boolean mBound;

	/**
	 * Receives replies from the refresh service through IncomingHandler; it is passed as replyTo
	 * when this activity registers.
	 */
	Messenger mMessenger = new Messenger(new IncomingHandler());

	private SectionedAdapter sectionedAdapter ;

	private static final int QUICK_ACTION_REFRESH=2001;
	private static final int QUICK_ACTION_REJECT_TASK=2002;
	
	private static final int ACTION_BAR_ITEM_LIST=1001;
	private static final int ACTION_BAR_ITEM_START_TRAVEL=1002;
	
	/**
	 * Static, so this monitor is shared by every instance of the activity, not held per instance.
	 */
	private static final Object lock = new Object();
	
	/**
	 * Each flag records that one of the two database queries has reported. Both are reset before a
	 * reload, so the list is rebuilt only once both fresh results are in.
	 */
	private boolean isNewTaskPopulated=false;
	private boolean isRejectedTaskPopulated=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarContentView(R.layout.layout_activity_new_tasks);
		setHeader(getString(R.string.app_name));
		getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
		getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);
		// Empty vectors exist before the queries run, so accept, reject and populateTaskList do
		// not start from null lists.
		initialiseNewTaskVector();
		initialiseRejectedTaskVector();
		mListView=(ListView) this.findViewById(R.id.lg_sf_tasksList);
		mTxtNoTaskMsg=(TextView) this.findViewById(R.id.lg_sf_noTaskMsg);
		initialiseTaskList();
		// The default result is cancelled; it changes to RESULT_OK only after the user accepts or
		// rejects a task.
		setResult(RESULT_CANCELED);
		prepareQuickActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (TeampPilotApplication.isTravelReimbursementRequired) {
			updateActionBarItems();
		}
		// Binding on every resume and unbinding on pause keeps the service connection only while
		// the screen is in the foreground.
		mBound = bindService(new Intent(this,ServiceRefreshTasks.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		// mBound is set when bindService succeeds, so a pause before the connection
		// completes still unbinds.
		if (mBound) {
			unbindService(mConnection);
			mBound=false;
		}
		super.onPause();
	}
	
	/**
	 * Rebuilds the action bar so that an optional travel-mode button sits at index 0 and the
	 * quick-action menu item follows it. Both existing items are removed and then re-added. The
	 * travel button is added only when getCurrentTravelModeDrawable returns something other than
	 * -1, and actionBarItemIndex tracks which slot the menu item lands in.
	 */
	private void updateActionBarItems(){
		int actionBarItemIndex = 0;
		if (TeampPilotApplication.isTravelReimbursementRequired) {
			getActionBars().removeItem(1);
			getActionBars().removeItem(0);
			int drawable = TeampPilotApplication.getCurrentTravelModeDrawable(this);
			if (drawable != -1) {
				getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_START_TRAVEL);
				getActionBars().getItem(actionBarItemIndex).setDrawable(drawable);
				actionBarItemIndex++;
			}
			getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
			getActionBars().getItem(actionBarItemIndex).setDrawable(R.drawable.quickactionmenu_icon);
		}else{
			getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
			getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);
		}
	}

	//Set the actionbar title
	private void setHeader(String title){
		getActionBars().setType(ActionBar.Type.Dashboard);
		setTitle(title);
	}

	//click event handler of actionbar
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
		case ACTION_BAR_ITEM_LIST:
			showQuickAction(item.getItemView());
			return true;
		case ACTION_BAR_ITEM_START_TRAVEL:
			startActivity(new Intent(this, TravelReimbursementActivity.class));
			return true;
		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}

	@Override
	public void onClick(View view) {
		// Accept and reject buttons carry an action tag under R.integer.action_tag and the Task
		// itself under the matching accept or reject key.
		Integer tag=(Integer) view.getTag(R.integer.action_tag);
		if (tag.equals(getResources().getInteger(R.integer.accept_tag))) {
			actionTaskAccepted((Task) view.getTag(R.integer.accept_tag));
		}else if (tag.equals(getResources().getInteger(R.integer.reject_tag))) {
			actionTaskRejected((Task) view.getTag(R.integer.reject_tag));;
		}
	}

	// Task is accepted.
	private void actionTaskAccepted(Task task){
		// Status 4 is the value actionTaskRejected assigns, so such a task sits in the rejected
		// section and accepting it takes it out of that list; any other task came from the new
		// list.
		if (task.getTaskStatus() == 4) {
			mRejectedTasks.remove(task);
		}else{
			mNewTasks.remove(task);
		}
		// Status 3 is what this screen writes for an accepted task.
		task.setTaskStatus(3);
		//Update task status.
		updateTaskStatus(task,TaskService.ACTION_TASK_STATUS_UPDATE);
		populateTaskList(mNewTasks,mRejectedTasks);

		if (resultIntent == null) {
			resultIntent = new Intent();
		}

		// The extra is put only once, so later accepts leave the intent and result unchanged.
		// Accept and reject each set their own extra, which lets the caller see that both kinds of
		// decision happened.
		if (!resultIntent.hasExtra(getString(R.string.intent_extra_is_task_accepted))) {
			resultIntent.putExtra(getString(R.string.intent_extra_is_task_accepted), true);
			setResult(RESULT_OK, resultIntent);
		}

	}

	// Task is rejected.
	private void actionTaskRejected(Task task){
		task.setTaskStatus(4);
		//Update task status.
		updateTaskStatus(task,TaskService.ACTION_TASK_STATUS_UPDATE);
		// The same Task object moves from the new section to the rejected section before the list
		// is redrawn.
		mNewTasks.remove(task);
		mRejectedTasks.add(task);
		populateTaskList(mNewTasks,mRejectedTasks);

		if (resultIntent == null) {
			resultIntent = new Intent();
		}

		if (!resultIntent.hasExtra(getString(R.string.intent_extra_is_task_rejected))) {
			resultIntent.putExtra(getString(R.string.intent_extra_is_task_rejected), true);
			setResult(RESULT_OK, resultIntent);
		}
	}

	// Update task status through the task service.
	private void updateTaskStatus(Task task,int action){
		// Hands the task and its new status to TaskService.
		new TaskService(this, task, action).startService();
	}

	// Initiate refresh task process.
	private void refreshTasks(){
		// Results come back to this activity through onPostExecute or onCancelled, tagged with the
		// refresh-task metadata string.
		new TaskRefreshService(this,
							   getString(R.string.metadata_refresh_task), 
							   getString(R.string.refreshing_task_list), 
							   this, 
							   true)
							   .initialize();
	}

	//Initiate population of task list.
	private void initialiseTaskList(){
		// Both flags are reset before the two queries start, so the list is drawn from two fresh
		// results rather than one fresh and one stale.
		isNewTaskPopulated=false;
		isRejectedTaskPopulated=false;
		new TaskDatabaseOperation().getNewTaskAsyncTask(this,this,getString(R.string.metadata_get_new_task));
		new TaskDatabaseOperation().getRejectedTasks(this,this,getString(R.string.metadata_get_rejected_task));
	}

	/**
	 * Rebuilds the adapter from scratch: new tasks first, then rejected tasks, each section titled
	 * with its count and a singular or plural label. For example, 2 new and 1 rejected give "2 " +
	 * new_tasks and "1 " + task_rejected. An empty list gets no section. When both lists are null,
	 * or both are empty, the screen shows a toast and finishes.
	 */
	private void populateTaskList(Vector<Task> newTasks,Vector<Task> rejectedTasks){
		if (newTasks==null && rejectedTasks==null) {
			mTxtNoTaskMsg.setVisibility(View.VISIBLE);
			showToast(getString(R.string.msg_no_new_tasks_assigned_to_you_yet));
			this.finish();
		}else{
			if (newTasks!=null && newTasks.size()==0
					&& rejectedTasks!=null && rejectedTasks.size()==0) {
				mTxtNoTaskMsg.setVisibility(View.VISIBLE);
				showToast(getString(R.string.msg_no_new_tasks_assigned_to_you_yet));
				this.finish();
			}else{
				mTxtNoTaskMsg.setVisibility(View.GONE);
			}
		}
		// The adapter is reused across rebuilds and cleared each time, so sections never pile up.
		if (sectionedAdapter == null) {
			sectionedAdapter = new SectionedAdapter(this,this);
		}
		sectionedAdapter.clear();
		String title = "";
		if (newTasks != null && newTasks.size() > 0) {
			if (newTasks.size() > 1) {
				title = newTasks.size() + " " + getString(R.string.new_tasks);
			}else{
				title = newTasks.size() + " " + getString(R.string.new_task);
			}
			sectionedAdapter.addSection(title, newTasks);
		}
		if (rejectedTasks != null && rejectedTasks.size() > 0) {
			if (rejectedTasks.size() > 1) {
				title = rejectedTasks.size() + " " + getString(R.string.tasks_rejected);
			}else{
				title = rejectedTasks.size() + " " + getString(R.string.task_rejected);
			}
			sectionedAdapter.addSection(title, rejectedTasks);
		}			
		if (sectionedAdapter!=null) {
			mListView.setAdapter(sectionedAdapter);
		}
	}

	@Override
	public synchronized void onDatabaseOperationCompleted(Object tag, Object data) {
		synchronized (lock) {
			if (tag.equals(getString(R.string.metadata_get_new_task))) {
				initialiseNewTaskVector();
				if (data != null) {
					mNewTasks=(Vector<Task>)data;
				}
				isNewTaskPopulated=true;
			}else if (tag.equals(getString(R.string.metadata_get_rejected_task))) {
				initialiseRejectedTaskVector();
				if (data != null) {
					mRejectedTasks=(Vector<Task>)data;
				}
				isRejectedTaskPopulated=true;
			}
			// The list is drawn here only once both flags are set, by whichever query finishes
			// last.
			if (isNewTaskPopulated && isRejectedTaskPopulated) {
				populateTaskList(mNewTasks,mRejectedTasks);
			}	
		}
	}

	private void initialiseRejectedTaskVector(){
		if (mRejectedTasks==null) {
			mRejectedTasks = new Vector<Task>();
		}
	}

	private void initialiseNewTaskVector(){
		if (mNewTasks == null) {
			mNewTasks = new Vector<Task>();
		}
	}

	@Override
	public void onCancelled(Object data) {
		// The payload is a string map whose CANCELLED_MESSAGE entry is checked. Both branches
		// reload the list from the database; the no-internet text, matched exactly, gets the
		// dialog, and any other message gets a long toast.
		HashMap<String, String> d=(HashMap<String, String>) data;
		String message = d.get("CANCELLED_MESSAGE");
		if (message.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
			initialiseTaskList();
			showNoNetworkAvailableDialog();
		}else{
			initialiseTaskList();
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onPostExecute(CommunicationResult result, Object tag) {
		// Only task-fetch and task-refresh results are handled here. A 404 only shows the no-tasks
		// toast and does not reload; any other result, including null, reloads from the database.
		if (tag.equals(getString(R.string.metadata_get_task)) || 
				tag.equals(getString(R.string.metadata_refresh_task))){
			if (taskDetailsDialog != null) {
				taskDetailsDialog.dismiss();
			}
			if (result != null){
				int errorCode = result.getErrorCode();
				String message = result.getErrorMessage();
				if (errorCode==404) {
					showToast(getString(R.string.msg_no_tasks_assigned));
				}else{
					initialiseTaskList();
					showToast(message);
				}	    		
			}else if (result == null) {
				initialiseTaskList();
			}
		}

	}

	private void showToast(String message){
		// 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(this,message, 0).show();
	}

	@Override
	public void onPreExecute(Object tag) {

	}

	//Show an alert when the network is not available.
	public void showNoNetworkAvailableDialog(){
		// A new dialog replaces the field on each call, and the button's listener dismisses
		// whichever dialog the field holds when it is clicked.
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogTitle=(TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		dialogTitle.setText(getString(R.string.app_name));
		TextView dialogMsg=(TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
		dialogMsg.setText(getString(R.string.error_message_no_network_available));

		Button button=(Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorDialog!=null) {
					errorDialog.dismiss();
				}
			}
		});
		errorDialog.show();
	}

	/**
	 * Builds a one-item quick-action menu holding a refresh cell, whose tag QUICK_ACTION_REFRESH
	 * is what onQuickActionClicked checks. Any earlier bar is cleared first, so a repeated call
	 * starts from an empty bar.
	 */
	private void prepareQuickActionBar(){
		if (mQuickActionBar != null) {
			mQuickActionBar.clearAllQuickActions();
			mQuickActionBar = null;
		}
		mQuickActionBar = new QuickActionBar(this);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View cell = layoutInflater.inflate(R.layout.layout_quick_menu_cell, null);
		((ImageView)cell.findViewById(R.id.lg_sf_menuImage)).setImageResource(R.drawable.refresh_icon);
		TextView quickActionTitle = ((TextView) cell.findViewById(R.id.lg_sf_menuText));
		quickActionTitle.setText(R.string.refresh);
		quickActionTitle.setSingleLine(true);
		cell.setTag(QUICK_ACTION_REFRESH);
		mQuickActionBar.addQuickAction(new QuickAction(cell));
		mQuickActionBar.setOnQuickActionClickListener(this);

	}

	@Override
	public void onQuickActionClicked(QuickActionWidget widget, View cell,
			int position) {
		// The tag was stored as an Integer in prepareQuickActionBar, so it unboxes to the action
		// id.
		int quickActionId = (Integer)cell.getTag();
		if (quickActionId == QUICK_ACTION_REFRESH) {
			refreshTasks();
		}
	}

	private void showQuickAction(View view) {
		mQuickActionBar.show(view);
	}

	//Service connection
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Wraps the binder so that messages can be sent to the service.
			mService = new Messenger(service);

			try {
				// Register this activity as a client of the refresh service
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {

			}
			// Set even when the registration send failed.
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	//Class for handling incoming messages
	class IncomingHandler extends Handler {
		/**
		 * Handles messages sent back by the refresh service: 1 and 2 are only logged, 3 reloads
		 * both task lists from the database, and any other code goes to the default Handler
		 * behaviour.
		 */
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
}
