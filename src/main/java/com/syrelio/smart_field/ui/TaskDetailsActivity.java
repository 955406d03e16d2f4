/*
 * Displays one Task passed in through the launching Intent, filling a details screen with its
 * title, priority icon, customer, address, expected time, status and text fields, and hiding rows
 * whose values are blank. The options menu is rebuilt each time it is shown, based on a database
 * query for whichever task is currently checked in, and offers check-in, feedback form, check-out
 * and map actions. While the screen is resumed it binds to ServiceRefreshTasks and registers a
 * Messenger for replies. A "task refreshed" reply, like the task-model broadcast handled by the
 * inner receiver, reloads the task by id from the database and redraws it through showData.
 */
package com.syrelio.smart_field.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.models.CheckInManager;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.services.ServiceRefreshTasks;
import com.syrelio.smart_field.utils.FormDataCongfiguration;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

/** Shows task details (Service Order Details in case of MWO). */
public class TaskDetailsActivity extends GDActivity
{

	/**
	 * Intent extra key under which the caller must put a serializable Task; onCreate reads it, and
	 * showData dereferences it immediately afterwards.
	 */
	public static final String TAG_TASK = "TaskObject";
	/**
	 * Task on display, read by the menu and action handlers; getUpdatedOfTask replaces it with a
	 * fresh database copy after each refresh.
	 */
	Task task;

	TextView txtTaskName;
	ImageView imgPriority;
	ImageView imgCustomer;
	TextView txtCustomerName;
	ImageView imgContactNo;
	TextView txtCustomerContactNo;
	TextView txtTaskAddress;
	TextView txtTaskExpectedTimestamp;
	TextView txtStatus;
	TextView txtLblDescription;
	TextView txtDescription;
	TextView txtLblComment;
	TextView txtComment;
	TextView txtLblNote;
	TextView txtNote;
	TextView txtDisplayableTaskId;
	TextView txtTaskExpectedDate;

	/**
	 * Item ids used both when getTaskListItemMenu adds items and when onOptionsItemSelected
	 * dispatches on the selected id.
	 */
	private static final int CONTEXT_MENU_CHECK_IN = 0;
	private static final int CONTEXT_MENU_VIEW_ON_MAP = 1;
	private static final int CONTEXT_MENU_FEEDBACK_FORM = 2;
	private static final int CONTEXT_MENU_CHECK_OUT = 3;
	private static final int CONTEXT_MENU_DETAILS = 4;
	/**
	 * Receiver currently registered for the task-model update broadcast; showData replaces it on
	 * every call and onDestroy unregisters the last one.
	 */
	private UpdateInTaskModelBR updateInTaskModelBR;
	AppLogging appLogging = AppLogging.getInstance();



	/** Set when the bind request made in onResume succeeds; onPause unbinds while it is set. */
	boolean mBound;

	/** Messenger for sending messages to ServiceRefreshTasks service. */
	Messenger mService = null;
	/** Incoming Messenger from ServiceRefreshTasks service. */
	Messenger mMessenger = new Messenger(new IncomingHandler());



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subtype 1 gets the app-name action bar and service-order wording; any other value gets
		// an empty bar whose title shows a task count of 0.
		if(TeampPilotApplication.getApplicationSubType() == 1)
		{
			getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
			getActionBars().setTitle(getString(R.string.app_name));
		}
		else
		{
			getActionBars().setType(ActionBar.Type.Empty);
			setHeader(getString(R.string.my_tasks), 0);
		}

		// Content view must be set before any findViewById call below, otherwise every lookup
		// would return null.
		setActionBarContentView(R.layout.layout_service_orders_details);

		// getSerializableExtra yields null when the extra is absent, so launching without TAG_TASK
		// leaves task null.
		task = (Task) getIntent().getSerializableExtra(TAG_TASK);

		TextView txtLblTaskDetails = (TextView)findViewById(R.id.lg_sf_txt_header);


		if(TeampPilotApplication.getApplicationSubType() == 1)
			txtLblTaskDetails.setText(getString(R.string.service_order_details));
		else
			txtLblTaskDetails.setText(getString(R.string.task_details));

		txtTaskName = (TextView)findViewById(R.id.lg_sf_txt_title);
		imgPriority = (ImageView)findViewById(R.id.lg_sf_img_priority);
		imgCustomer = (ImageView) findViewById(R.id.lg_sf_img_customer);
		txtCustomerName = (TextView)findViewById(R.id.lg_sf_txt_customer_name);
		imgContactNo = (ImageView) findViewById(R.id.lg_sf_img_contact_no);
		txtCustomerContactNo = (TextView)findViewById(R.id.lg_sf_txt_customer_contact_no);
		txtTaskAddress = (TextView)findViewById(R.id.lg_sf_txt_address);
		txtTaskExpectedTimestamp = (TextView)findViewById(R.id.lg_sf_txt_expected_timestamp);
		txtStatus = (TextView)findViewById(R.id.lg_sf_txt_status);
		txtLblDescription = (TextView)findViewById(R.id.lg_sf_txt_lbl_description);
		txtDescription = (TextView)findViewById(R.id.lg_sf_txt_description);
		txtLblComment = (TextView)findViewById(R.id.lg_sf_txt_lbl_comment);
		txtComment = (TextView)findViewById(R.id.lg_sf_txt_comment);
		txtLblNote = (TextView)findViewById(R.id.lg_sf_txt_lbl_note);
		txtNote = (TextView)findViewById(R.id.lg_sf_txt_note);
		txtDisplayableTaskId = (TextView)findViewById(R.id.lg_sf_txt_service_order_id);
		txtTaskExpectedDate = (TextView)findViewById(R.id.lg_sf_txt_date);

		// Runs only after every view field is looked up, because showData writes to each of them.
		showData();
	}


	private void showData()
	{
		// Made visible first, because an earlier showData call may have hidden it for an unknown
		// priority.
		imgPriority.setVisibility(View.VISIBLE);
		// Priority 0 maps to the high icon, 1 to medium and 2 to low; any other value hides the
		// icon entirely.
		switch(task.getTaskPriority())
		{
			case 0:
				imgPriority.setImageDrawable(getResources().getDrawable(R.drawable.high_priority));
			break;

			case 1:
				imgPriority.setImageDrawable(getResources().getDrawable(R.drawable.medium_priority));
				break;

			case 2:
				imgPriority.setImageDrawable(getResources().getDrawable(R.drawable.low_priority));
				break;

			default:
				imgPriority.setVisibility(View.GONE);
				break;
		}


		String strTaskTitle = task.getTitle();
		// Blank means null or whitespace only; the same test decides each text row below, with
		// missing title and address getting a fallback text instead of being hidden.
		if(strTaskTitle != null && !strTaskTitle.trim().equals(""))
		{
			txtTaskName.setText(strTaskTitle);
		}
		else
		{
			txtTaskName.setText("Title not available");
		}

		// Optional rows hide both the icon and the text so no empty icon remains on screen.
		String strCustomerName = task.getClientName();
		if(strCustomerName != null && !strCustomerName.trim().equals(""))
		{
			txtCustomerName.setText(strCustomerName);
			imgCustomer.setVisibility(View.VISIBLE);
			txtCustomerName.setVisibility(View.VISIBLE);
		}
		else
		{
			imgCustomer.setVisibility(View.GONE);
			txtCustomerName.setVisibility(View.GONE);
		}

		String strCustomerContactNo = task.getClientContactNo();
		if(strCustomerContactNo != null && !strCustomerContactNo.trim().equals(""))
		{
			txtCustomerContactNo.setText(strCustomerContactNo);
			imgContactNo.setVisibility(View.VISIBLE);
			txtCustomerContactNo.setVisibility(View.VISIBLE);
		}
		else
		{
			imgContactNo.setVisibility(View.GONE);
			txtCustomerContactNo.setVisibility(View.GONE);
		}

		String strTaskAddress = task.getAddress();
		if(strTaskAddress != null && !strTaskAddress.trim().equals(""))
		{
			txtTaskAddress.setText(task.getAddress());
		}
		else
		{
			txtTaskAddress.setText("Address not available");
		}

		Date activityDate = null;

		try
		{
			// Activity date is in epoch milliseconds; zero or a negative value counts as no date
			// and leaves activityDate null.
			if(task.getActivityDate() > 0)
				activityDate = new Date(task.getActivityDate());
		}
		catch(Exception e)
		{
			appLogging.log(TaskDetailsActivity.class, Level.ERROR, e.getMessage());
			appLogging.log(TaskDetailsActivity.class, e);
		}

		if(activityDate == null)
		{
			// Only the timestamp view gets the fallback text here; the separate date view keeps
			// whatever it already held.
			txtTaskExpectedTimestamp.setText("Expected Date not available");
		}
		else
		{
			// One Calendar first reads today's year, month and day, then is pointed at the
			// activity time, so both are compared in the device's default time zone.
			Calendar currentCalendar = Calendar.getInstance();
			int currentYear = currentCalendar.get(Calendar.YEAR);
			int currentMonth = currentCalendar.get(Calendar.MONTH);
			int currentDate = currentCalendar.get(Calendar.DATE);

			Date mDate = new Date(activityDate.getTime());
			currentCalendar.setTime(mDate);

			int mYear = currentCalendar.get(Calendar.YEAR);
			int mMonth = currentCalendar.get(Calendar.MONTH);
			int mDate1 = currentCalendar.get(Calendar.DATE);

			String strDate = "";

			// Same year, month and day as now gives "Today"; e.g. a task at 15:05 today shows
			// "Today" and "3:05 PM", while one on the 5th of March of any other day shows "5 Mar,
			// " followed by the year.
			if(currentYear == mYear && currentMonth == mMonth && currentDate == mDate1)
			{
				strDate = "Today";
			}
			else
			{
				SimpleDateFormat format = new SimpleDateFormat("d MMM, yyyy");
				strDate = format.format(activityDate);
			}

			SimpleDateFormat format2 = new SimpleDateFormat("h:mm a");
			String time = format2.format(activityDate);

			// Time and date go into two different views: the time into the timestamp row and the
			// day label into the date row.
			txtTaskExpectedTimestamp.setText(time);
			txtTaskExpectedDate.setText(strDate);
		}

		updateStatusLabel();

		String strDescription = task.getDescription();
		if(strDescription != null && !strDescription.trim().equals(""))
		{
			txtDescription.setText(strDescription);
			txtLblDescription.setVisibility(View.VISIBLE);
			txtDescription.setVisibility(View.VISIBLE);
		}
		else
		{
			txtLblDescription.setVisibility(View.GONE);
			txtDescription.setVisibility(View.GONE);
		}

		String strComment = task.getComment();
		if(strComment != null && !strComment.trim().equals(""))
		{
			txtComment.setText(strComment);
			txtLblComment.setVisibility(View.VISIBLE);
			txtComment.setVisibility(View.VISIBLE);
		}
		else
		{
			txtLblComment.setVisibility(View.GONE);
			txtComment.setVisibility(View.GONE);
		}

		String strNote = task.getNote();
		if(strNote != null && !strNote.trim().equals(""))
		{
			txtNote.setText(strNote);
			txtLblNote.setVisibility(View.VISIBLE);
			txtNote.setVisibility(View.VISIBLE);
		}
		else
		{
			txtLblNote.setVisibility(View.GONE);
			txtNote.setVisibility(View.GONE);
		}

		String strDisplayableTaskId = task.getDisplayableTaskId();
		if(strDisplayableTaskId != null && !strDisplayableTaskId.trim().equals(""))
		{
			// Displayable id is wrapped in parentheses, so "SO-7" shows as "(SO-7)".
			txtDisplayableTaskId.setText("(" + strDisplayableTaskId + ")");
			txtDisplayableTaskId.setVisibility(View.VISIBLE);
		}
		else
		{
			txtDisplayableTaskId.setVisibility(View.GONE);
		}

		// showData runs again on every refresh; drop the previous receiver so only one stays registered
		if(updateInTaskModelBR != null)
			unregisterReceiver(updateInTaskModelBR);

		// Registered for the action named by a string resource; each broadcast with that action
		// reloads and redraws this task.
		updateInTaskModelBR = new UpdateInTaskModelBR();
		IntentFilter intentFilter = new IntentFilter(getString(R.string.intent_filter_update_in_task_model));
		registerReceiver(updateInTaskModelBR, intentFilter);
	}

	/**
	 * Maps the numeric status to a label and colour: 2 is Completed, 1 is New, 9 or 10 is Checked
	 * In, and anything else falls through to Pending.
	 */
	private void updateStatusLabel()
	{

		int taskStatus = task.getTaskStatus();
		appLogging.log(TaskDetailsActivity.class, Level.INFO, "Task Status - " + taskStatus);
		appLogging.log(TaskDetailsActivity.class, Level.INFO, "Task Latitude - " + task.getLatitude());
		appLogging.log(TaskDetailsActivity.class, Level.INFO, "Task Longitude - " + task.getLongitude());

		String strTaskStatus = "";

		if(taskStatus == 2)
		{
			strTaskStatus = "Completed";
			txtStatus.setTextColor(getResources().getColor(R.color.task_completed));
		}
		else if(taskStatus == 1)
		{
			strTaskStatus = "New";
			txtStatus.setTextColor(getResources().getColor(R.color.task_new));
		}
		else if(taskStatus == 9 || taskStatus == 10)
		{
			strTaskStatus = "Checked In";
			txtStatus.setTextColor(getResources().getColor(R.color.task_checked_in));
		}
		else
		{
			strTaskStatus = "Pending";
			txtStatus.setTextColor(getResources().getColor(R.color.task_pending));
		}

		// Leading space separates the status text from whatever precedes it in the layout.
		txtStatus.setText(" " + strTaskStatus);
	}


	/**
	 * A count of exactly 1 appends the singular task string and any other count appends the
	 * plural, so the 0 passed from onCreate gives "(0 …)" in plural form.
	 */
	private void setHeader(String strHeader, int noOfTasks)
	{
		String strTitle = strHeader;

		if(noOfTasks == 1)
			strTitle = strTitle + " (" + noOfTasks + " " + getString(R.string.task) + ")";
		else
			strTitle = strTitle + " (" + noOfTasks + " " + getString(R.string.tasks) + ")";
		
		setTitle(strTitle);
		
		// Typeface and style are applied to the action bar title view after setTitle has filled
		// it.
		getActionBars().getmTitleView().setTypeface(TeampPilotApplication.getTypeFace(this));
		getActionBars().getmTitleView().setTextAppearance(this, R.style.txt_screen_header_style);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// getTaskListItemMenu clears the menu first, so the generated items and the inflated XML
		// items are not added twice.
		MenuInflater menuinflater = getMenuInflater();
		menu = getTaskListItemMenu(task, menu);
		menuinflater.inflate(R.menu.task_details_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Rebuilt on every opening so the items follow the checked-in state now stored in the
		// database, not the state when the menu was first created.
		MenuInflater menuinflater = getMenuInflater();
		menu = getTaskListItemMenu(task, menu);
		menuinflater.inflate(R.menu.task_details_activity_menu, menu);
		return true;
	}

	/**
	 * Case by case: no checked-in task and this task not completed (status not 2) gives Check In;
	 * this task being the checked-in one gives Check Out, plus Feedback Form unless its FSR status
	 * is 1; another task being checked in, or this one completed, gives neither. Map is appended
	 * in every case.
	 */
	private Menu getTaskListItemMenu(Task task, Menu menu)
	{
		menu.clear();

		Task checkedInTask = getCheckedInTask();

		if(checkedInTask == null && task.getTaskStatus() != 2)
		{
			menu.add(0, CONTEXT_MENU_CHECK_IN, 0, getString(R.string.check_in)).setIcon(R.drawable.checkin_icon);
		}
		else if(checkedInTask != null && checkedInTask.getTaskId() == task.getTaskId())
		{
			if(checkedInTask.getFsrStatus() != 1)
			{
				menu.add(0, CONTEXT_MENU_FEEDBACK_FORM, 0, getString(R.string.feedback_form)).setIcon(R.drawable.fsr_icon);
			}

			menu.add(0, CONTEXT_MENU_CHECK_OUT, 0, getString(R.string.check_out)).setIcon(R.drawable.checkout);
		}

		menu.add(0, CONTEXT_MENU_VIEW_ON_MAP, 0, getString(R.string.map_and_directions)).setIcon(R.drawable.view_on_map);

		return menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case CONTEXT_MENU_CHECK_IN:
				// The status label is redrawn from the task object as it stands right after the
				// check-in process is started.
				performTaskCheckIn(task);
				updateStatusLabel();
				return true;

			case CONTEXT_MENU_CHECK_OUT:
				startCheckOutTaskStatusActivity(task);
				return true;

			case CONTEXT_MENU_FEEDBACK_FORM:
			{
				// Status 10 is one of the two checked-in statuses; for it a validation message is
				// shown instead of opening the form.
				if(task.getTaskStatus() == 10)
				{
					showToast(getString(R.string.msg_offsite_fsr_validating));
				}
				else
				{
					openForm("Feedback Form");
				}
				return true;
			}

			case CONTEXT_MENU_VIEW_ON_MAP:
				startMapActivity(task);
				return true;

			default:
				break;
		}

		// Returning false for ids not handled above lets the framework pass the selection on to
		// other handlers.
		return false;
	}


	/**
	 * Gets the Task object which is checked in.
	 */
	private Task getCheckedInTask()
	{
		Task checkedInTask = null;

		// Statuses 9 and 10 both count as checked in; rows are ordered by activity_date ascending,
		// so if several match, the earliest is returned. A null or empty result gives null.
		String selection = "status=? OR status=?";
		String[] selectionArgs = {String.valueOf(9), String.valueOf(10)};

		TaskDatabaseOperation taskDatabaseOperation = new TaskDatabaseOperation();
		Vector<Task> tasks = taskDatabaseOperation.getTasksSynchronousFromCriteria(this, selection, selectionArgs, "activity_date ASC");

		if(tasks != null && tasks.size() > 0)
			checkedInTask = tasks.get(0);

		return checkedInTask;
	}


	/**
	 * Begins task check in process.
	 * @param task Instance of Task
	 */
	private void performTaskCheckIn(Task task)
	{
		if(task != null)
		{
			CheckInManager checkInManager = new CheckInManager(TaskDetailsActivity.this, task);
			checkInManager.startCheckInProcess();
		}
	}


	private void startMapActivity(Task task)
	{
		if(task != null)
		{
			// A coordinate exactly equal to 0 counts as missing; e.g. latitude 0 with longitude
			// 12.5 still shows the no-location toast.
			if(task.getLatitude() == 0 || task.getLongitude() == 0)
			{
				showToastLocationNotAvailable();
			}
			else
			{
				task.getSite();

				String strLatitude = null, strLongitude = null, taskTitle = null;
				

				if(task != null)
				{
					strLatitude = task.getLatitude() + "";
					strLongitude = task.getLongitude() + "";
					taskTitle = task.getTitle();
				}

				if(strLatitude != null && strLatitude.trim().length() > 0 && strLongitude != null && strLongitude.trim().length() > 0)
				{
					@SuppressWarnings("unused")
					double latitude = Double.parseDouble(strLatitude);
					@SuppressWarnings("unused")
					double longitude = Double.parseDouble(strLongitude);

					try
					{
						// The whole Task goes to MapPlotActivity under the key "task". A missing
						// activity gets the maps-unavailable toast, any other failure gets the
						// cannot-display toast, and both are logged.
						Intent mapPlotIntent = new Intent(TaskDetailsActivity.this, MapPlotActivity.class);
						mapPlotIntent.putExtra("task", task);
						startActivity(mapPlotIntent);
					}
					catch(ActivityNotFoundException anfe)
					{
						Toast.makeText(TaskDetailsActivity.this, getString(R.string.maps_not_available), Toast.LENGTH_SHORT).show();
						appLogging.log(TaskDetailsActivity.class, anfe);
					}
					catch(Exception e)
					{
						Toast.makeText(TaskDetailsActivity.this, getString(R.string.maps_cannot_be_displayed), Toast.LENGTH_SHORT).show();
						appLogging.log(TaskDetailsActivity.class, e);
					}
				}
				else
				{
					showToastLocationNotAvailable();
				}
			}
		}
	}

	private void showToast(String strMsg)
	{
		Toast.makeText(TaskDetailsActivity.this, strMsg, Toast.LENGTH_LONG).show();
	}

	private void openForm(String formName)
	{
		// Form ids come from the mapping collection; if it returns null, a one-element list with
		// the default feedback form id is used instead.
		Vector<String> formIds = ActivityFormMappingCollection.getInstance().getAllFormIds();

		if(formIds == null)
		{
			formIds = new Vector<String>();
			formIds.add("lg_Feedback_Form");
		}

		// The download list is set, and the form data is built, before FormService opens the form,
		// so the prepared feedback data exists by the time it opens.
		FormService.setFormsToDownload(formIds);

		// Create form data
		createDataToDisplayOnForm(formName);

		FormService fService = new FormService(TaskDetailsActivity.this);
		// The task id, as a string, is passed along with the form name when the form is opened.
		fService.openForm(formName, String.valueOf(task.getTaskId()));
	}


	/**
	 * Create the form data which will be used to show on form in Collect.
	 * @param formName Form Name for which data is to be created.
	 */
	private void createDataToDisplayOnForm(String formName)
	{
		// Only the exact name "Feedback Form" produces data; null, blank or any other name does
		// nothing.
		if(formName != null && !formName.trim().equals(""))
		{
			if(formName.equals("Feedback Form"))
			{
				FormDataCongfiguration.createFeedbackFormData(TaskDetailsActivity.this, task);
			}
		}
	}

	/**
	 * Starts CheckOutFromTaskConfirmationActivity and passes task object as intent extra.
	 * @param task Task whose status is to be updated.
	 */
	private void startCheckOutTaskStatusActivity(Task task)
	{
		if(task != null)
		{
			Intent checkOutIntent = new Intent(TaskDetailsActivity.this, CheckOutFromTaskConfirmationActivity.class);
			// The extra key is a string resource, so the receiving activity must read it with the
			// same resource.
			checkOutIntent.putExtra(getString(R.string.intent_selected_task_to_check_out), task);
			startActivity(checkOutIntent);
		}
	}


	private void showToastLocationNotAvailable()
	{
		// Toast wording follows the same subtype split as the header: subtype 1 uses service-order
		// text, all others use task text.
		if(TeampPilotApplication.getApplicationSubType() == 1)
			Toast.makeText(TaskDetailsActivity.this, getString(R.string.msg_no_lat_lng_service_order_found), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(TaskDetailsActivity.this, getString(R.string.msg_no_lat_lng_task_found), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// This is called when the connection with the service has been
			// established, giving us the object we can use to
			// interact with the service.  We are communicating with the
			// service using a Messenger, so here we get a client-side
			// representation of that from the raw IBinder object.
			mService = new Messenger(service);

			try
			{
				// Sends what 1 with replyTo set to mMessenger so the service can answer this
				// client; IncomingHandler logs a reply with what 1 as registration.
				Message msg = Message.obtain(null, 1);
				msg.replyTo = mMessenger;
				mService.send(msg);
			}
			catch(RemoteException e)
			{
				// In this case the service has crashed before we could even do anything with it
			}

			// Also set here, after the registration attempt, even when send failed.
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};

	/**
	 * Handler of incoming messages from service.
	 */
	class IncomingHandler extends Handler
	{
		/**
		 * Reply codes: 1 and 2 are only logged, 3 reloads and redraws the task, and any other code
		 * goes to the default Handler.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				appLogging.log(TaskDetailsActivity.class, Level.INFO, "Client Registered.");
				break;

			case 2:
				appLogging.log(TaskDetailsActivity.class, Level.INFO, "Client Unregistered.");
				break;

			case 3:
				appLogging.log(TaskDetailsActivity.class, Level.INFO, "Task Refreshed.");
				// Reload must come before showData so the redraw uses the fresh database row
				// rather than the old object.
				getUpdatedOfTask();
				showData();
				break;


			default:
				super.handleMessage(msg);
			}
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Binding in onResume pairs with unbinding in onPause; BIND_AUTO_CREATE starts the service
		// if it is not running, and mBound records whether bindService accepted the request.
		Intent i = new Intent(TaskDetailsActivity.this, ServiceRefreshTasks.class);
		mBound = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}


	@Override
	protected void onPause() 
	{
		// Unbind from the service
		if (mBound)
		{
			// Cleared after unbinding, so a second onPause without an onResume in between does not
			// unbind again.
			unbindService(mConnection);
			mBound = false;
		}
		
		super.onPause();
	}

	
	/**
	 * Same refresh path as the service's code 3: reload the task by id, then redraw every field
	 * and re-register the receiver.
	 */
	public class UpdateInTaskModelBR extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			getUpdatedOfTask();

			showData();
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver most recently registered by showData; earlier ones were already
		// dropped inside showData.
		unregisterReceiver(updateInTaskModelBR);
		super.onDestroy();
	}
	
	
	/**
	 * Gets the updated task data.
	 */
	private void getUpdatedOfTask()
	{
		// Looks the task up by its id; if no row comes back, the current task object is kept
		// unchanged.
		String selection = "id=?";
		String[] selectionArgs = {String.valueOf(task.getTaskId())};

		TaskDatabaseOperation taskDbOprn = new TaskDatabaseOperation();
		Vector<Task> tasksList = taskDbOprn.getTasksSynchronousFromCriteria(this, selection, selectionArgs, "activity_date ASC");

		if(tasksList != null && tasksList.size() > 0)
			task = tasksList.get(0);
	}
}
