/*
 * Turns one user action on a field task (accept, reject, start, arrive or a status change) into a
 * pending row in the network request table and a status change in the task table, then either
 * starts the request sync service or asks LocationModel for a fix. The object is itself the
 * location listener, so the fix comes back through serviceLocationUpdate. That method uses the
 * request URI (resultUri) and status-event URI (updateStatusUri) saved by the earlier inserts to
 * write the coordinates onto those rows. For a status 6 or 117 update under the location
 * validation rule, the fix is also checked against the task site through GeoFence, and the
 * listener either sets status 6 or broadcasts a request to revert the status. startService must
 * run before any callback, because the callbacks read the URIs it stores.
 */
package com.syrelio.smart_field.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatusEvent;
import com.syrelio.smart_field.receivers.TaskStatusUpdateBroadcastReceiver;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskService implements LocationAsServiceListener {

	/**
	 * Action codes chosen at construction and read by startService and serviceLocationUpdate; any
	 * other value makes startService do nothing.
	 */
	public static final int ACTION_ACCEPT = 0;
	public static final int ACTION_REJECT = 1;
	public static final int ACTION_TASK_START = 2;
	public static final int ACTION_TASK_ARRIVED = 3;
	public static final int ACTION_TASK_STATUS_UPDATE = 4;

	private static final String TAG = "TaskService";
	private Context mContext;
	private Task mTask;
	/**
	 * Row URI returned when the request record is inserted; the callbacks split its string on '/'
	 * and use the second segment as the request row id, so it must be set before a location
	 * arrives.
	 */
	private Uri resultUri = null;
	/**
	 * URI of the status event row inserted by addTaskStatusInDatabase; only updateActivity sets
	 * it, and not for status 13, so it stays null for the other actions.
	 */
	private Uri updateStatusUri = null;
	private int mAction;
	/**
	 * Only forwarded in the revert broadcast; it is 0 unless the caller sets it through
	 * setTaskPreviousStatus before the geofence result arrives.
	 */
	private int taskPreviousStatus;

	/**
	 * Read once in the constructor from the shared preference key BATTERY_STATE, with an empty
	 * string when absent, and copied onto each request row.
	 */
	private String batteryState;

	public TaskService(Context mContext, Task mTask, int action) {
		this.mContext = mContext;
		this.mTask = mTask;
		this.mAction = action;
		batteryState = new DBSharedPreferences(mContext).getString(
				"BATTERY_STATE","");
	}

	public int getTaskPreviousStatus() {
		return taskPreviousStatus;
	}

	public void setTaskPreviousStatus(int taskPreviousStatus) {
		this.taskPreviousStatus = taskPreviousStatus;
	}

	/**
	 * Every branch does its work only when mTask is non-null; calling this again inserts another
	 * request row and overwrites resultUri.
	 */
	public void startService() {
		switch (mAction) {
			case ACTION_ACCEPT:
				startAcceptService();
				break;
			case ACTION_REJECT:
				startRejectService();
				break;
			case ACTION_TASK_START:
				startTaskStartedService();
				break;
			case ACTION_TASK_ARRIVED:
				startArrivedAtTaskService();
				break;
			case ACTION_TASK_STATUS_UPDATE:
				updateActivity();
				break;
		}
	}

	/**
	 * Records an ACTUPDATE request for the task's current status and decides from that status
	 * whether the request waits for a location ("getting") or is sent without one ("notFound").
	 */
	private void updateActivity() {
		ContentValues values = new ContentValues();
		values.put("requestTime",
				String.valueOf(System.currentTimeMillis()));
		values.put("battery_status", batteryState);

		if (mTask != null) {

			values.put("requestType", "ACTUPDATE");
			values.put("taskId",
					String.valueOf(mTask.getTaskId()));
			values.put("taskStatus",
					String.valueOf(mTask.getTaskStatus()));

			ContentValues activityValues = new ContentValues();

			// Statuses 5, 6, 11 and 13 wait for a fix; 3, 4, 12, 14, 15 and 16 do not. Any other
			// status puts neither locationStatus nor a task status, so
			// checkAndStartLocationRequest later starts neither location nor sync.
			switch (mTask.getTaskStatus()) {
				case 3:
					values.put("locationStatus", "notFound");
					activityValues.put("status", 3);
					break;
				case 4:
					values.put("locationStatus", "notFound");
					activityValues.put("status", 4);
					break;
				case 5:
					values.put("locationStatus", "getting");
					activityValues.put("status", 5);
					break;
				case 6:
					values.put("locationStatus", "getting");
					// Under the location validation rule the task is held at 117 until
					// geoFenceListener sets it to 6 or broadcasts a revert.
					if(TeampPilotApplication.isLocationValidationRuleForFSRRequired()) {
						mTask.setTaskStatus(117);
						activityValues.put("status", 117);
					}else {

						activityValues.put("status", 6);
					}
					break;
				case 11:
					values.put("locationStatus", "getting");
					activityValues.put("status", 11);
					break;
				case 12:
					values.put("locationStatus", "notFound");
					activityValues.put("status", 12);
					break;
				case 13:
					values.put("locationStatus", "getting");
					activityValues.put("status", 13);
					break;
				case 14:
					values.put("locationStatus", "notFound");
					activityValues.put("status", 14);
					break;
				case 15:
					values.put("locationStatus", "notFound");
					activityValues.put("status", 15);
					break;
				case 16:
					values.put("locationStatus", "notFound");
					activityValues.put("status", 16);
					break;
				default:

					break;
			}

			if(mTask.getComment()!=null) {
				values.put("comments", mTask.getComment());
			}
			// store a record in the request table.
			resultUri = mContext.getContentResolver().insert(
					TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
			// Status 13 removes every status event row of the task (the long overload deletes by
			// task_id) instead of adding one, so updateStatusUri is not set here.
			if (mTask.getTaskStatus() == 13) {
				deleteTaskStatusFromDatabase(mTask.getTaskId());
			} else {
				// Otherwise a new status event row is inserted with the status as it now stands,
				// 117 in the rule case, and its URI is kept for the later location.
				updateTaskStatusEvent(mTask);
			}
			// Cleared on the task object after it has been copied into the request values.
			mTask.setComment(null);
			mTask = new Task(mTask);

			// When the insert fails, the task table is not touched and neither location nor sync
			// is started.
			if (resultUri != null) {
				mContext.getContentResolver().update(
						TaskContentProvider.TASK_CONTENT_URI, activityValues,
						"id=?",
						new String[]{String.valueOf(mTask.getTaskId())});
				checkAndStartLocationRequest(values);
			}
		}
	}

	/**
	 * "getting" starts a location fix, any other present value starts the sync service with 200,
	 * and a missing key does nothing.
	 */
	private void checkAndStartLocationRequest(ContentValues values) {
		if (values != null && values.containsKey("locationStatus")) {
			String locationstatus = values.getAsString("locationStatus");
			if (locationstatus != null && locationstatus.equals("getting")) {
				startLocationModel();
			}else{
				BasicUtils.checkAndStartRequestSyncService(mContext,200);
			}
		}
	}

	/**
	 * Accept sends an independent TA request without location and sets task status 3; the sync
	 * service starts even if the insert returned null.
	 */
	private void startAcceptService() {
		ContentValues values = new ContentValues();
		values.put("requestTime",
				String.valueOf(System.currentTimeMillis()));

		if (mTask != null) {

			values.put("requestType", "TA");
			values.put("taskId",
					String.valueOf(mTask.getTaskId()));
			values.put("locationStatus", "independent_request");
			values.put("battery_status", batteryState);

			// store a record in the request table.
			resultUri = mContext.getContentResolver().insert(
					TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);

			if (resultUri != null) {
				ContentValues activityValues = new ContentValues();
				activityValues.put("status", 3);
				mContext.getContentResolver().update(
						TaskContentProvider.TASK_CONTENT_URI, activityValues,
						"id=?",
						new String[]{String.valueOf(mTask.getTaskId())});
			}
			BasicUtils.checkAndStartRequestSyncService(mContext,200);
		}
	}

	/**
	 * Reject sends a TR request carrying the task comment, which may be null, and sets task status
	 * 4 only if the row was stored.
	 */
	private void startRejectService() {

		ContentValues values = new ContentValues();
		values.put("requestTime",
				String.valueOf(System.currentTimeMillis()));
		values.put("locationStatus", "independent_request");
		values.put("battery_status", batteryState);
		if (mTask != null) {

			values.put("requestType", "TR");
			values.put("taskId",
					String.valueOf(mTask.getTaskId()));
			values.put("comments", mTask.getComment());

			// store a record in the request table.
			resultUri = mContext.getContentResolver().insert(
					TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
			if (resultUri != null) {
				ContentValues activityValues = new ContentValues();
				activityValues.put("status", 4);
				mContext.getContentResolver().update(
						TaskContentProvider.TASK_CONTENT_URI, activityValues,
						"id=?",
						new String[]{String.valueOf(mTask.getTaskId())});
			}
			BasicUtils.checkAndStartRequestSyncService(mContext,200);
		}
	}

	/**
	 * Start sends a TS request. If LocationModel is already getting a location, the row waits for
	 * it and this object registers for the fix; otherwise the row goes out as independent_request
	 * and sync starts at once. Both paths set status 3 whatever the insert returned.
	 */
	private void startTaskStartedService() {
		ContentValues values = new ContentValues();
		values.put("requestTime",
				String.valueOf(System.currentTimeMillis()));
		values.put("battery_status", batteryState);
		if (mTask != null) {

			values.put("requestType", "TS");
			values.put("taskId",
					String.valueOf(mTask.getTaskId()));

			if (LocationModel.isGettingLocation()) {
				values.put("locationStatus", "getting");

				// store a record in the request table.
				resultUri = mContext.getContentResolver().insert(
						TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
				ContentValues activityValues = new ContentValues();
				activityValues
						.put("status", 3);
				mContext.getContentResolver().update(
						TaskContentProvider.TASK_CONTENT_URI,
						activityValues, "id=?",
						new String[]{String.valueOf(mTask.getTaskId())});

				startLocationModel();
			} else {
				values.put("locationStatus",
						"independent_request");
				// store a record in the request table.
				resultUri = mContext.getContentResolver().insert(
						TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);

				ContentValues activityValues = new ContentValues();
				activityValues
						.put("status", 3);
				mContext.getContentResolver().update(
						TaskContentProvider.TASK_CONTENT_URI,
						activityValues, "id=?",
						new String[]{String.valueOf(mTask.getTaskId())});

				BasicUtils.checkAndStartRequestSyncService(mContext,200);
			}
		}
	}

	/**
	 * Arrived sends a TAR request that always waits for a location and sets status 4 if the row
	 * was stored; a fix is requested in every case.
	 */
	private void startArrivedAtTaskService() {

		ContentValues values = new ContentValues();
		values.put("requestTime",
				String.valueOf(System.currentTimeMillis()));
		values.put("locationStatus", "getting");
		values.put("battery_status", batteryState);
		if (mTask != null) {

			values.put("requestType", "TAR");
			values.put("taskId",
					String.valueOf(mTask.getTaskId()));

			// store a record in the request table.
			resultUri = mContext.getContentResolver().insert(
					TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
			if (resultUri != null) {

				ContentValues activityValues = new ContentValues();
				activityValues
						.put("status", 4);
				mContext.getContentResolver().update(
						TaskContentProvider.TASK_CONTENT_URI, activityValues,
						"id=?",
						new String[]{String.valueOf(mTask.getTaskId())});

			}
			startLocationModel();
		}
	}

	/**
	 * Registers this object as the listener, so serviceLocationUpdate receives the result.
	 */
	private void startLocationModel() {
		LocationModel locationModel = LocationModel.getInstance(mContext);
		locationModel.startFindingLocation(this);
	}

	@Override
	public void serviceLocationUpdate(Location location, String providerStatus, int locationStatus) {

		// Store the location against the pending request record
		String paths[] = resultUri.toString().split("/");
		if (paths != null && paths.length > 1 && paths[1].length() > 0) {
			// Holds the found coordinates with locationStatus "found", or "notFound" with
			// check_in_state 3 when location is null.
			ContentValues values = getContentValue(location);
			// ACTION_ACCEPT and ACTION_REJECT have no case, so nothing is written for them.
			switch (mAction) {
				case ACTION_TASK_START:
				case ACTION_TASK_ARRIVED:

					updateDatabase(values, paths[1].trim());

					break;
				case ACTION_TASK_STATUS_UPDATE:

					// First attaches the coordinates to the status event row inserted by
					// updateActivity.
					if (updateStatusUri != null) {
						String eventPath[] = updateStatusUri.toString().split(
								"/");
						if (eventPath != null && eventPath.length > 1
								&& eventPath[1].length() > 0) {
							updateTaskStatusEventWithLocation(eventPath[1].trim(),
									location);
						}
					}

					// Only status 6, or 117 set under the validation rule, goes through site
					// validation; every other status just stores the location.
					if (mTask.getTaskStatus()==6
							|| mTask.getTaskStatus()==117) {
						int taskCurrentStatus = getTaskCurrentStatus(mTask
								.getTaskId());
						// If the task in the database has already moved to 11 or 13, the check-in
						// is not validated and the location is stored as is.
						if (taskCurrentStatus == 11
								|| taskCurrentStatus == 13) {
							updateDatabase(values, paths[1].trim());
						} else {
							// Validation needs a fix, a site and an fsrStatus other than 1;
							// without them, under the rule, the held 117 is set back to 6 and the
							// location is stored.
							if (location != null && mTask.getSite() != null && mTask.getFsrStatus() != 1) {
								Address address = mTask.getSite().getAddress();
								// Both site coordinates must be non-blank strings;
								// Double.parseDouble below throws NumberFormatException if they
								// are not numeric.
								if (TeampPilotApplication.isLocationValidationRuleForFSRRequired() && address != null
										&& address.getLatitude() != null
										&& address.getLatitude().trim().length() > 0
										&& address.getLongitude() != null
										&& address.getLongitude().trim().length() > 0) {
									// Validate the current location against the site address
									Location requested = new Location("");
									requested.setLatitude(Double
											.parseDouble(address
													.getLatitude().trim()));
									requested.setLongitude(Double
											.parseDouble(address
													.getLongitude().trim()));
									// The check-in radius threshold reaches GeoFence in the
									// accuracy field of the target point.
									requested
											.setAccuracy(AppPreferences
													.getCheckInLocationRadiusThreshold(mContext));

									// The request row is not written here; geoFenceListener writes
									// it or starts the revert once the result arrives.
									checkGeoFenceAlert(requested, location);
								} else {
									if(TeampPilotApplication.isLocationValidationRuleForFSRRequired()) {
										updateTaskStatus(6);
									}
									updateDatabase(values, paths[1].trim());
								}
							} else {
								if(TeampPilotApplication.isLocationValidationRuleForFSRRequired()) {
									updateTaskStatus(6);
								}
								updateDatabase(values, paths[1].trim());
							}
						}
					} else {
						updateDatabase(values, paths[1].trim());
					}
					break;
			}
		}
		// Sync starts on every callback, including the geofence path, where the listener starts it
		// again.
		BasicUtils.checkAndStartRequestSyncService(mContext,200);
	}

	/**
	 * Reads the status stored in the database, which can differ from mTask after other updates.
	 */
	private int getTaskCurrentStatus(long taskId) {
		TaskDatabaseOperation taskDatabaseOperation = new TaskDatabaseOperation();
		return taskDatabaseOperation.getTaskCurrentStatus(mContext, taskId);
	}

	/**
	 * For a fix it stores lat, lon, accuracy, provider, check_in_state 1 and locTime from the fix,
	 * or the current time when the fix time is 0 or less; for null it stores check_in_state 3 and
	 * notFound.
	 */
	private ContentValues getContentValue(Location location) {
		ContentValues values = new ContentValues();
		if (location != null) {
			values.put("lat", location.getLatitude());
			values.put("lon", location.getLongitude());
			values.put("locationStatus", "found");
			values.put("accuracy", location.getAccuracy());
			values.put("provider", location.getProvider());

			values.put("check_in_state", 1);

			if (location.getTime() > 0) {
				values.put("locTime", location.getTime());
			} else {
				Calendar now = Calendar.getInstance();
				Date dateNow = now.getTime();
				values.put("locTime", dateNow.getTime());
			}
		} else {
			values.put("check_in_state", 3);
			values.put("locationStatus", "notFound");
		}

		return values;
	}

	/**
	 * The where clause matches the row only while its locationStatus is still "getting". The
	 * values set it to "found" or "notFound", so a second update to the same row matches nothing,
	 * and independent_request rows are never changed.
	 */
	private void updateDatabase(ContentValues values, String requestedId) {
		mContext
				.getContentResolver()
				.update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
						values,
						"locationStatus=? AND _id=?",
						new String[]{"getting", requestedId});
	}

	/**
	 * The site point and the current fix go to GeoFence, which reports back through
	 * geoFenceListener.
	 */
	private void checkGeoFenceAlert(Location requested, Location current) {
		GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
		geoFenceRequest.setGeoFencePoint(requested);
		geoFenceRequest.setDefaultLocation(current);
		GeoFence geoFencePlugin = new GeoFence(geoFenceRequest, geoFenceListener,mContext);
		geoFencePlugin.checkForGeoFenceFromCurrentLocation();
	}

	/**
	 * Handles the GeoFence result using the same request row id taken from resultUri.
	 */
	private GeoFenceListener geoFenceListener = new GeoFenceListener() {
		@Override
		public void onGeoFenceReceived(int geoFenceState, Location defaultloc) {
			int currentTaskStatus = getTaskCurrentStatus(mTask.getTaskId());
			String paths[] = resultUri.toString().split("/");

			if (paths != null && paths.length > 1 && paths[1].length() > 0) {
				ContentValues contentValue = getContentValue(defaultloc);
				// As in serviceLocationUpdate, a task already at 11 or 13 keeps its location
				// without a status change.
				if (currentTaskStatus==11
						|| currentTaskStatus==13){
					updateDatabase(contentValue, paths[1].trim());
				}else {
					switch (geoFenceState) {
						// State 0 (inside) sets status 6 and stores the fix. States 1, 3 and 4
						// leave the request row waiting and broadcast a revert. Any other state
						// does nothing.
						case 0:
							Log.v(TAG, "Point is Inside GeoFence");
							updateTaskStatus(6);
							updateDatabase(contentValue, paths[1].trim());
							break;
						case 1:
							Log.v(TAG, "Point is outSide GeoFence");
							revertTaskStatus(paths[1].trim(), defaultloc, null);
							break;
						case 3:
							Log.v(TAG, "Geofence boundary condition");
							revertTaskStatus(paths[1].trim(), defaultloc, null);
							break;
						case 4:
							Log.v(TAG, "Location Not Received");
							revertTaskStatus(paths[1].trim(), defaultloc, null);
							break;
						default:
							break;
					}
				}
			}
			BasicUtils.checkAndStartRequestSyncService(mContext,200);
		}
	};


	/**
	 * Needs updateStatusUri, which only the non-13 status update path sets; its second segment is
	 * the status event row id. Every caller here passes null as statusId, so the broadcast message
	 * is null.
	 */
	private void revertTaskStatus(final String modifiedTaskId, final Location location,final  String statusId) {
		String resultPath[] = updateStatusUri.toString().split("/");
		alertConfirmationForTaskStatusUpdate(mTask, location, modifiedTaskId,
					resultPath[1].trim(), statusId);

	}

	/**
	 * Hands the decision to TaskStatusUpdateBroadcastReceiver with the fix, the request row id,
	 * the task, taskPreviousStatus, the status event row id and the message; both ids go through
	 * Integer.parseInt, so non-numeric segments throw.
	 */
	private void alertConfirmationForTaskStatusUpdate(final Task selectedTask, final Location location,
													  final String modifiedTaskId, final String selectedTaskId,
													  final String message){

		Intent intent=new Intent(mContext, TaskStatusUpdateBroadcastReceiver.class);
		intent.putExtra(mContext.getString(R.string.intent_parcelable_extra_location), location);
		intent.putExtra(mContext.getString(R.string.intent_extra_column_id),Integer.parseInt(modifiedTaskId));
		intent.putExtra(mContext.getString(R.string.intent_selected_task_to_update), selectedTask);
		intent.putExtra(mContext.getString(R.string.intent_extra_task_status), taskPreviousStatus);
		intent.putExtra(mContext.getString(R.string.intent_extra_status_column_id),Integer.parseInt(selectedTaskId.trim()));
		intent.putExtra(mContext.getString(R.string.intent_extra_dialog_message),message);
		mContext.sendBroadcast(intent);

	}

	private void showToast(String text ){

		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends a timestamped event for the task's current status and stores it. If the task has no
	 * list yet, the event goes into a new local list that is not set on the task, so only the
	 * database row keeps it.
	 */
	private void updateTaskStatusEvent(Task task) {

		List<TaskStatusEvent> taskStatusEventList = task
				.getTaskStatusEvents();

		TaskStatusEvent taskStatusEvent = new TaskStatusEvent(
				task.getTaskId(), task.getTaskStatus(), Calendar
				.getInstance().getTime().getTime());
		if (taskStatusEventList == null) {
			taskStatusEventList = new ArrayList<TaskStatusEvent>();
		}
		taskStatusEventList.add(taskStatusEvent);
		addTaskStatusInDatabase(taskStatusEvent);
	}

	private void addTaskStatusInDatabase(TaskStatusEvent taskStatusEvent) {
		ContentValues values = new ContentValues();
		values.put("task_id",
				taskStatusEvent.getTaskId());
		values.put("status_id",
				taskStatusEvent.getStatusId());
		values.put("status_time",
				taskStatusEvent.getTaskStatusEventTime());
		// Coordinates are stored only when both are non-zero, so a value of exactly 0 in either
		// leaves both out.
		if (taskStatusEvent.getLongitude() != 0
				&& taskStatusEvent.getLatitude() != 0) {
			values.put("status_lat",
					taskStatusEvent.getLatitude());
			values.put("status_lon",
					taskStatusEvent.getLongitude());
		}
		// Kept so serviceLocationUpdate can add the coordinates to this event later.
		updateStatusUri = mContext.getContentResolver().insert(
				TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, values);

	}

	/**
	 * Writes the coordinates to the event row by _id and mirrors them on the matching in-memory
	 * event of mTask; a null location or a zero coordinate writes nothing.
	 */
	private void updateTaskStatusEventWithLocation(String taskStatusId,
												   Location location) {
		if (taskStatusId != null && taskStatusId.length() > 0 && location != null
				&& location.getLatitude() != 0 & location.getLongitude() != 0) {
			ContentValues values = new ContentValues();
			values.put("status_lat", location.getLatitude());
			values.put("status_lon", location.getLongitude());
			mContext.getContentResolver().update(
					TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, values,
					"_id=? ",
					new String[]{taskStatusId});

			List<TaskStatusEvent> taskStatusEventList = mTask
					.getTaskStatusEvents();
			if (taskStatusEventList != null && taskStatusEventList.size() > 0) {
				for (TaskStatusEvent taskStatusEvent : taskStatusEventList) {
					if (taskStatusEvent.get_id() ==Integer.parseInt(taskStatusId)) {
						taskStatusEvent.setLatitude(location.getLatitude());
						taskStatusEvent.setLongitude(location.getLongitude());
					}
				}
			}
		}
	}

	private void deleteTaskStatusFromDatabase(String taskStatusEventId) {

		mContext.getContentResolver().delete(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI,
				"_id=? ",
				new String[]{taskStatusEventId});
	}

	private void deleteTaskStatusFromDatabase(long taskId) {

		mContext.getContentResolver().delete(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI,
				"task_id=? ",
				new String[]{String.valueOf(taskId)});
	}

	private void deleteTheRequestExisting(String requestId) {
		mContext.getContentResolver().delete(
				TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
				"_id =? ",
				new String[]{String.valueOf(requestId)});
	}

	/**
	 * Writes the new status to the task row and broadcasts the task-model update action; mTask in
	 * memory keeps its old status.
	 */
	private void updateTaskStatus(int taskStatus) {
		ContentValues values = new ContentValues();
		values.put("status", taskStatus);
		mContext.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values,
				"id =? ", new String[]{ String.valueOf(mTask.getTaskId()) });
		Intent intent = new Intent();
		intent.setAction(mContext.getString(R.string.intent_filter_update_in_task_model));
		mContext.sendBroadcast(intent);
	}
}
