/*
 * Handles geofence alerts for task geofences. On an enter transition it turns each triggering
 * geofence request id into a task id, loads those tasks and records a check-in for each through
 * the task database operation. The check-in is posted to a Handler and runs on that handler's
 * looper. The alert's tasks, ids and location reach it through instance fields guarded by the
 * service's monitor. After the check-ins it broadcasts a task update and asks for a request sync.
 * Errors and any transition other than enter clear the shared fields and stop the service, and a
 * geofence-not-available error first restarts geofence monitoring.
 */
package com.syrelio.smart_field.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

public class ReceiveTaskGeofenceAlertService extends IntentService {

  private AppLogging appLogging;
  /**
   * State for the check-in in progress: written inside a block synchronized on the service and
   * cleared by stopGeofenceService under the same lock.
   */
  private Vector<Task> checkInTasks;
  private Vector<Task> checkOutTasks;
  private long checkInTime;
  private long checkOutTime;
  private Location location;
  private Handler checkInHandler;
  /**
   * Delay in milliseconds given to postDelayed, so the check-in runs almost at once, but on the
   * handler's looper.
   */
  private static final long HANDLER_DELAY_TIME = 1;
  private TaskDatabaseOperation taskDatabaseOperation;
  private String[] geofenceIds;

  public ReceiveTaskGeofenceAlertService() {
    super("ReceiveTaskGeofenceAlertService");
    this.appLogging = AppLogging.getInstance();
    // A Handler made this way is bound to the looper of the thread that constructs the service,
    // and that is where the posted check-in runs.
    checkInHandler = new Handler();
  }

  @Override protected void onHandleIntent(Intent intent) {
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
        "GeofenceBroadcast Received - " + geofencingEvent);

    if (geofencingEvent.hasError()) {
      int errorCode = geofencingEvent.getErrorCode();

      appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
          "GeofenceBroadcast Received Error code - " + errorCode);
      // Only the not-available error restarts geofence monitoring, and every error still ends by
      // stopping this service.
      if (errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) {
        BasicUtils.checkAndStartGeofenceService(getApplicationContext());
      }

      stopGeofenceService();
    } else {

      final Location location = geofencingEvent.getTriggeringLocation();
      int transition = geofencingEvent.getGeofenceTransition();
      appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
          "GeofenceBroadcast Received transition type - "
              + transition
              + " :: at location - "
              + location);

      List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
      if (triggeringGeofences != null) {
        // Final so the posted runnable can capture it. Entries keep the same order as the
        // triggering geofences.
        final String[] geofenceIds = new String[triggeringGeofences.size()];
        for (int i = 0; i < triggeringGeofences.size(); i++) {
          geofenceIds[i] = triggeringGeofences.get(i).getRequestId();
          appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
              "GeofenceBroadcast Received geofence id - " + geofenceIds[i]);
        }

        switch (transition) {
          case Geofence.GEOFENCE_TRANSITION_ENTER:
            // Request ids are turned into task ids before the lookup, so a geofence id of
            // task_geofence_42 loads task 42.
            final Vector<Task> checkInTasks = getTasks(getTaskIds(geofenceIds));
            // The check-in runs on the handler's looper, not on the onHandleIntent thread. It
            // reads checkInTasks, geofenceIds and location, so this alert's values are assigned
            // to those fields on that looper, just before it runs.
            checkInHandler.postDelayed(new Runnable() {
              @Override public void run() {
                synchronized (ReceiveTaskGeofenceAlertService.this) {
                  ReceiveTaskGeofenceAlertService.this.checkInTasks = checkInTasks;
                  ReceiveTaskGeofenceAlertService.this.geofenceIds = geofenceIds;
                  ReceiveTaskGeofenceAlertService.this.location = location;
                  checkInRunnable.run();
                }
              }
            }, HANDLER_DELAY_TIME);
            break;
          default:
            stopGeofenceService();
            break;
        }
      }
    }
  }

  // Strips the geofence id prefix to get the task id
  private String[] getTaskIds(String[] geofenceIds) {
    String taskIds[];

    if (geofenceIds != null) {
      taskIds = new String[geofenceIds.length];
      for (int i = 0; i < geofenceIds.length; i++) {
        String geofenceId = geofenceIds[i];

        if (geofenceId != null) {
          // The plain prefix is 14 characters and the span prefix 19, so span_task_geofence_7
          // gives 7. The span prefix does not start with task_geofence_, so the two branches never
          // overlap, and ids matching neither prefix leave a null entry.
          if (geofenceId.startsWith("task_geofence_")) {
            taskIds[i] = geofenceId.substring(14);
            appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
                "Fetched task id from geofence id - " + taskIds[i] + " having value - " + geofenceId);
          } else if (geofenceId.startsWith("span_task_geofence_")) {
            taskIds[i] = geofenceId.substring(19);
            appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
                "Fetched task id from span geofence id - "
                    + taskIds[i]
                    + " having value - "
                    + geofenceId);
          }
        }
      }
    } else {
      taskIds = null;
    }

    return taskIds;
  }

  private TaskDatabaseOperation getTaskDatabaseOperation() {
    // Created on first use and then reused for both loading tasks and performing check-ins.
    if (taskDatabaseOperation == null) {
      taskDatabaseOperation = new TaskDatabaseOperation(this);
    }

    return taskDatabaseOperation;
  }

  private void stopGeofenceService() {
    // Same monitor the posted check-in holds, so the fields are not cleared halfway through a
    // check-in.
    synchronized (this) {
      checkInTasks = null;
      checkOutTasks = null;
      checkInTime = 0;
    }
    stopSelf();
  }

  private Vector<Task> getTasks(String[] taskIds) {
    return getTaskDatabaseOperation().getTasks(this, taskIds);
  }

  private Runnable checkInRunnable = new Runnable() {
    @Override public void run() {
      appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO, "Check in runnable called.");
      if (checkInTasks != null) {
        appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
            "No. of tasks for checkIn - " + checkInTasks.size());

        for (Task task : checkInTasks) {
          boolean isSpan = false;
          // Finds which of this alert's ids belongs to the task. A match on its geofence id keeps
          // isSpan false, a match on its span geofence id sets it true, and no match leaves it
          // false. If the first matching id is the task's span geofence id, the loop stops there
          // with isSpan true.
          for (String geofenceId : geofenceIds) {
            if (geofenceId != null) {
              if (geofenceId.equals(task.getGeofenceId())) {
                break;
              } else if (geofenceId.equals(task.getSpanGeofenceId())) {
                isSpan = true;
                break;
              }
            }
          }

          boolean checkInStatus = getTaskDatabaseOperation().performTaskCheckIn(task, location, isSpan);
          appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
              "Task "
                  + task.getDisplayableTaskId()
                  + " :: Check In now - "
                  + checkInStatus
                  + " :: is span - "
                  + isSpan);
        }

        // Runs once after all tasks are handled, not once per task.
        getTaskDatabaseOperation().sendTaskUpdateBroadcast();
        BasicUtils.checkAndStartRequestSyncService(ReceiveTaskGeofenceAlertService.this, 200);
      } else {
        appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO, "No task for checkIn.");
      }
    }
  };
}
