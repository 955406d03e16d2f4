package com.syrelio.smart_field.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.geofence.geofence_components.components.GeofenceComponent;
import com.syrelio.geofence.geofence_components.listener.GeofenceListener;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.managers.DialogManager;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Registers and removes Play Services geofences for tasks and keeps each task's request id in the
 * local database. Only entry transitions are requested, and they are delivered to
 * ReceiveTaskGeofenceAlertService.
 */
public class TaskGeofenceOperation {

	public static final String TAG = "TaskGeofenceOperation";
	/**
	 * Static, so every instance shares one component. It is created lazily with the context of the
	 * first instance that needs it.
	 */
	private static GeofenceComponent geofenceComponent;
	/**
	 * Request ids are the prefix plus the task id. For example, task id 42 gives
	 * "task_geofence_42", and its span fence gives "span_task_geofence_42".
	 */
	public static final String GEOFENCE_ID = "task_geofence_";
	public static final String GEOFENCE_ID_SPAN = "span_task_geofence_";
	/**
	 * 12 * 60 * 60 * 1000 = 43,200,000 ms, so each fence expires 12 hours after it is registered.
	 */
	private static final long EXPIRATION_TIME = 12 * 60 * 60 * 1000;
	private static final int LOITERING_DELAY = (5 * 60 * 1000);
	private Context context;
	private AppLogging appLogging;
	private List<Geofence> geofences;
	private List<String> geofenceIds;

	/**
	 * Ctor
	 * 
	 * @param context
	 */
	public TaskGeofenceOperation(Context context) {
		appLogging = AppLogging.getInstance();
		geofences = new ArrayList<Geofence>();
		geofenceIds = new ArrayList<String>();
		this.context = context;
	}

	/**
	 * Call this method to add geofences for all tasks present in database.
	 */
	public void setGeofenceForAllTasks() {
		// Removal runs before adding, so fences are registered again from the current database
		// rows. A null list leaves everything untouched.
		Vector<Task> taskList = getAllTasks();
		if (taskList != null) {
			removeGeofences(taskList, false);
			addGeofences(taskList, false);
		}
	}

	/**
	 * Call this method to add geofence for specific tasks present in database.
	 */
	public void setGeofence(String taskId) {
		Vector<Task> taskList = new TaskDatabaseOperation(this.context).getTask(taskId);
		if (taskList != null) {
			removeGeofences(taskList, false);
			addGeofences(taskList, false);
		}
	}
	
	/**
	 * This method is used to get all the tasks from the database.
	 * 
	 * @return vector of task
	 */
	private Vector<Task> getAllTasks() {
		TaskDatabaseOperation db = new TaskDatabaseOperation();
		return db.getTasksSynchronousFromCriteria(context, null, null, null);

	}

	/**
	 * Call this method to remove geofence for all tasks present in database.
	 */
	public void removeGeofenceForAllTasks() {
		Vector<Task> taskList = getAllTasks();
		if (taskList != null) {
			removeGeofences(taskList, false);
		}
	}

	/**
	 * Call this method to add geofence for provided task.
	 * 
	 * @param task
	 * @param considerSpan
	 */
	public void addGeofence(Task task, boolean considerSpan) {
		// Only auto check-in tasks get a fence here, and a null task is ignored.
		if (task != null && task.canAutoCheckIn()) {
			Vector<Task> taskList = new Vector<Task>();
			taskList.add(task);
			addGeofences(taskList, considerSpan);
		}
	}

	/**
	 * Call this method to remove geofence from provided task.
	 * 
	 * @param task
	 * @param considerSpan
	 */
	public void removeGeofence(Task task, boolean considerSpan) {
		if (task != null) {
			Vector<Task> taskList = new Vector<Task>();
			taskList.add(task);
			removeGeofences(taskList, considerSpan);
		}
	}

	/**
	 * Call this method to add geofence for all provided tasks.
	 * 
	 * @param taskList
	 * @param considerSpan
	 */
	public void addGeofences(Vector<Task> taskList, boolean considerSpan) {
		if (taskList != null) {
			for (Task task : taskList) {
				String geofenceId = task.getGeofenceId();
				// A task is registered only when it qualifies and has no stored geofence id. It
				// then gets two fences, one for its own location and one for its span location.
				if ((task.canAutoCheckIn() || considerSpan) && (geofenceId == null || geofenceId.trim().equals(""))) {
					Geofence geofence = createGeofence(task, false);
					if (geofence != null) {
						geofences.add(geofence);
					}
					geofence = createGeofence(task, true);
					if (geofence != null) {
						geofences.add(geofence);
					}
				}
				if (geofences.size() > 0) {
					setGeofence(new ArrayList<Geofence>(geofences));
					geofences.clear();
				}
			}
		}
	}

	/**
	 * This method is used to create the geofence for a task.
	 * 
	 * return Geofence for a task.
	 */
	private Geofence createGeofence(Task task, boolean considerSpan) {
		appLogging.log(TaskGeofenceOperation.class, Level.INFO,
				"Creating geofence for task displayable id - " + task.getDisplayableTaskId() + " - consider span - " + considerSpan);
		Geofence geofence = getGeofence(task, considerSpan);
		if (geofence != null) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO,
					"Adding geofence for task displayable id - " + task.getDisplayableTaskId());
			TaskDatabaseOperation db = new TaskDatabaseOperation(context);
			/**
			 * After creating the geofence, add the geofence id for the task
			 * into local database
			 */
			db.updateGeofenceId(task.getDisplayableTaskId(), geofence.getRequestId(), considerSpan, false);
		}
		return geofence;
	}

	private void setGeofence(List<Geofence> geofences) {
		if (geofenceComponent == null) {
			geofenceComponent = new GeofenceComponent(context);
		}
		appLogging.log(TaskGeofenceOperation.class, Level.INFO, "Adding geofences to geofence component");
		// The listener and pending intent are set before the add request, so results come to this
		// class and transitions go to its alert service.
		geofenceComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
		geofenceComponent.setPendingIntent(getTransitionPendingIntent());
		geofenceComponent.addGeofences(geofences, addGeofenceListener);
		/**
		 * Start the geofencing.
		 */
		try {
			geofenceComponent.startGeofencing();
		} catch (NullPointerException nullPointerException) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO,
					"NullPointerException while adding geofences - " + nullPointerException.getMessage());
			appLogging.log(TaskGeofenceOperation.class, nullPointerException);
		}
	}

	/**
	 * Sends one removal request for all given ids. A NullPointerException is logged and swallowed
	 * so callers carry on.
	 */
	private void removeGeofence(List<String> geofenceIds) {
		if (geofenceComponent == null) {
			geofenceComponent = new GeofenceComponent(context);
		}
		appLogging.log(TaskGeofenceOperation.class, Level.INFO, "Removing geofences from geofence component");
		geofenceComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
		geofenceComponent.setPendingIntent(getTransitionPendingIntent());
		try {
			geofenceComponent.removeGeofences(geofenceIds, removeGeofenceListener);
		} catch (NullPointerException nullPointerException) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO,
					"NullPointerException while removing geofences - " + nullPointerException.getMessage());
			appLogging.log(TaskGeofenceOperation.class, nullPointerException);
		}
	}

	private PendingIntent getTransitionPendingIntent() {
		Intent intent = new Intent(context, ReceiveTaskGeofenceAlertService.class);
		int flag;
		// From Android 12 a PendingIntent must declare its mutability; FLAG_MUTABLE lets Play services
		// fill the geofencing event into it. Older versions update the existing intent in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_MUTABLE;
		} else {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// Request code 0 and the same intent are used every time, so every call refers to the same
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, flag);
		return pendingIntent;
	}

	/**
	 * This function creates the geofence for the task location, or for its
	 * span location when considerSpan is set.
	 * 
	 * @param task
	 * @param considerSpan
	 * @return Geofence
	 */
	private Geofence getGeofence(Task task, boolean considerSpan) {
		Geofence geofence = null;
		if (task != null) {
			com.syrelio.geofence.geofence_components.components.Geofence geofenceclass = new com.syrelio.geofence.geofence_components.components.Geofence(context);
			geofenceclass.setExpirationTime(EXPIRATION_TIME);
			geofenceclass.setRadius(AppPreferences.getCheckInLocationRadiusThreshold(context));
			String geofenceRequestId;
			if (considerSpan) {
				geofenceRequestId = GEOFENCE_ID_SPAN + task.getTaskId();
				/**
				 * Calculate latitude and longitude for geofence from span
				 * latitude and longitude.
				 */
				if (task.getSpanLatitude() != 0 && task.getSpanLongitude() != 0) {
					geofenceclass.setLatitude(task.getSpanLatitude());
					geofenceclass.setLongitude(task.getSpanLongitude());
				}
			} else {
				geofenceRequestId = GEOFENCE_ID + task.getTaskId();
				/**
				 * Calculate latitude and longitude for geofence from latitude
				 * and longitude.
				 */
				if (task.getLatitude() != 0 && task.getLongitude() != 0) {
					geofenceclass.setLatitude(task.getLatitude());
					geofenceclass.setLongitude(task.getLongitude());
				}
			}
			geofenceclass.setGeofenceRequestId(geofenceRequestId);
			// Only entry is reported, so no loitering delay is set for task fences.
			geofenceclass.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
			try {
				geofence = geofenceclass.createGeoFence();
			} catch (IllegalArgumentException illegalArgumentException) {
				appLogging.log(TaskGeofenceOperation.class, Level.INFO,
						"IllegalArgumentException while creating geofence.");
				appLogging.log(TaskGeofenceOperation.class, illegalArgumentException);
				return null;
			} catch (NullPointerException nullPointerException) {
				appLogging.log(TaskGeofenceOperation.class, Level.INFO,
						"NullPointerException while creating geofence.");
				appLogging.log(TaskGeofenceOperation.class, nullPointerException);
				return null;
			}
		}
		return geofence;
	}

	/**
	 * Call this method to remove geofence for all provided tasks.
	 * 
	 * @param taskList
	 * @param considerSpan
	 */
	public void removeGeofences(Vector<Task> taskList, boolean considerSpan) {
		if (taskList != null) {
			for (Task task : taskList) {
				String geofenceId = task.getGeofenceId();
				// The database id is cleared only when the task has a stored id and either isn't
				// auto check-in or considerSpan is set. Every other task keeps its stored id in the
				// database but not on the task, so the add step registers its fence again under the
				// same request id, which replaces a fence still registered.
				if ((task.canAutoCheckIn() && !considerSpan) || geofenceId == null || geofenceId.trim().equals("")) {
					// When considerSpan is set and there is no stored id, the task-location id is
					// rebuilt from the prefix and task id. It is queued together with any stored
					// span id, and the database is left alone.
					if (considerSpan && (geofenceId == null || geofenceId.trim().equals(""))) {
						geofenceId = TaskGeofenceOperation.GEOFENCE_ID + task.getTaskId();
						appLogging.log(TaskGeofenceOperation.class, Level.INFO,
								"Removing geofence for task displayable id - " + task.getDisplayableTaskId());
						geofenceIds.add(geofenceId);
						String spanGeofenceId = task.getSpanGeofenceId();
						if (!(spanGeofenceId == null || spanGeofenceId.trim().equals(""))) {
							appLogging.log(TaskGeofenceOperation.class, Level.INFO,
									"Removing span geofence for task displayable id - " + task.getDisplayableTaskId());
							geofenceIds.add(spanGeofenceId);
						}
					}
					task.setGeofenceId(null);
					continue;
				}
				TaskDatabaseOperation db = new TaskDatabaseOperation(context);
				/**
				 * Remove the geofence id for the task from the local database.
				 */
				db.updateGeofenceId(task.getDisplayableTaskId(), null, false, true);

				appLogging.log(TaskGeofenceOperation.class, Level.INFO,
						"Removing geofence for task displayable id - " + task.getDisplayableTaskId());
				geofenceIds.add(geofenceId);
				String spanGeofenceId = task.getSpanGeofenceId();
				if (!(spanGeofenceId == null || spanGeofenceId.trim().equals(""))) {
					appLogging.log(TaskGeofenceOperation.class, Level.INFO,
							"Removing span geofence for task displayable id - " + task.getDisplayableTaskId());
					geofenceIds.add(spanGeofenceId);
				}
			}
			// All queued ids go out in one request. Nothing is sent when the queue is empty.
			if (geofenceIds.size() > 0) {
				removeGeofence(new ArrayList<String>(geofenceIds));
				geofenceIds.clear();
			}
		}
	}

	private void checkAndShowProviderDialog() {
		boolean checkAndDisplayDialog;
		DialogManager manager = new DialogManager(context);
		/**
		 * Check whether the location settings are off and display the
		 * provider dialog.
		 */
		checkAndDisplayDialog = manager.checkAndDisplayDialog(2);
		appLogging.log(TaskGeofenceOperation.class, Level.INFO,
				"Location settings off dialog displayed - " + checkAndDisplayDialog);
	}

	private PlayServiceConnectionListener playServiceConnectionListener = new PlayServiceConnectionListener() {

		@Override
		public void onConnected(Bundle connectionHint) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO, "Play service connected");
		}

		@Override
		public void onConnectionSuspended(int cause) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO, "Play service suspended - " + cause);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO, "Play service connection failed - " + result);

		}
	};

	private GeofenceListener addGeofenceListener = new GeofenceListener() {

		@Override
		public void onResult(Status status) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO, "In onResult status of addGeofenceListener - "
					+ status);
			// GEOFENCE_NOT_AVAILABLE is the Play Services code typically returned when location
			// access is off. The user is prompted with the location settings dialog, and the
			// geofence service check runs.
			if (status.getStatusCode() == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
				checkAndShowProviderDialog();
				BasicUtils.checkAndStartGeofenceService(context);
			}
		}
	};

	private GeofenceListener removeGeofenceListener = new GeofenceListener() {

		@Override
		public void onResult(Status status) {
			appLogging.log(TaskGeofenceOperation.class, Level.INFO, "In onResult status of removeGeofenceListener - "
					+ status);
		}
	};
}
