/*
 * Runs as a started background service that checks whether the device lies inside the geofence of
 * tasks chosen for geofencing and, if so, checks those tasks in. A start command takes a partial
 * wake lock and posts a runnable that loads the tasks; with none it stops. Otherwise it tries the
 * last stored location, and if that is missing, unusable, outside the time window or too
 * inaccurate, asks UnifiedLocationService through networkProcessListener. An accepted location is
 * checked against each task by GeofenceValidator, whose callbacks on ValidateGeofenceListener
 * perform the check-in. The handled outcomes end in stopGeofenceService, and onDestroy cancels the
 * runnable and releases the wake lock.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.business_logic.geofence_validator.GeofenceObject;
import com.syrelio.smart_field.business_logic.geofence_validator.GeofenceValidator;
import com.syrelio.smart_field.business_logic.geofence_validator.GeofenceValidatorListener;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.UnifiedLocationService;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.utils.DateTimeUtility;

import java.util.Vector;

import org.apache.log4j.Level;

public class GeofenceService extends Service {

    private static final String POWER_MANAGER_TAG = "EVENTS_POWER_MANAGER_TAG";
    /**
     * Delay in milliseconds before the geofence runnable runs; the work moves out of
     * onStartCommand onto a later pass of the main looper.
     */
    private static final long HANDLER_DELAY_TIME = 1;

    private static final String METADATA_UNIFIED = "METADATA_UNIFIED";
    /**
     * A location is used only if its accuracy is at most this value; for example 350 passes, while
     * 600 is rejected.
     */
    private static final float LOCATION_ACCURACY_THRESHOLD = 500;
    /**
     * 2 * 60 * 1000 = 120000 ms, the window handed to DateTimeUtility.isLeastTimeDifferenceValid;
     * a location is used only when that call returns false.
     */
    private static final long LOCATION_TIME_DIFFERENCE = 2 * 60 * 1000;

    private AppLogging appLogging = AppLogging.getInstance();
    private Handler geofenceHandler = new Handler();

    private PowerManager powerManager = null;
    private PowerManager.WakeLock powerManagerLock = null;
    /**
     * Loaded in performGeofencing and iterated by addForGeofence, so it must be filled before a
     * location is accepted; stopGeofenceService sets it back to null.
     */
    private Vector<Task> tasksForGeofencing = null;
    private TaskDatabaseOperation taskDatabaseOperation = null;

    private Runnable geofenceRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(GeofenceService.class, Level.INFO, "Geofence runnable called");
            performGeofencing();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        appLogging.log(GeofenceService.class, Level.INFO, "Geofence service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(GeofenceService.class, Level.INFO, "Geofence service onStartCommand");
        acquireWakeLock();
        init();
        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // onStartCommand and the whole check.
        return START_STICKY;
    }

    private void acquireWakeLock() {
        appLogging.log(GeofenceService.class, Level.INFO, "Acquiring wake lock");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManagerLock == null) {
            powerManagerLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, POWER_MANAGER_TAG);
        }
        // Wake locks are reference counted by default; checking isHeld keeps a single hold, so the
        // one release in onDestroy frees it.
        if (!powerManagerLock.isHeld()) {
            powerManagerLock.acquire();
        }
    }

    private void releaseWakeLock() {
        appLogging.log(GeofenceService.class, Level.INFO, "Releasing wake lock");
        try {
            if (powerManagerLock != null && powerManagerLock.isHeld()) {
                powerManagerLock.release();
            }
        } catch (Exception exception) {
            appLogging.log(GeofenceService.class, Level.ERROR, exception.getMessage());
        }
    }

    private void init() {
        appLogging.log(GeofenceService.class, Level.INFO, "Geofence service init");
        // Each start command posts another run, so repeated starts each trigger a geofencing pass.
        geofenceHandler.postDelayed(geofenceRunnable, HANDLER_DELAY_TIME);
    }

    private void performGeofencing() {
        appLogging.log(GeofenceService.class, Level.INFO, "Performing geofencing");
        tasksForGeofencing = getTasksForGeofencing();
        // A null or empty task list leaves nothing to check, so the service stops without fetching
        // a location.
        if (tasksForGeofencing != null && tasksForGeofencing.size() > 0) {
            fetchLocation();
        } else {
            stopGeofenceService();
        }
    }

    private void fetchLocation() {
        appLogging.log(GeofenceService.class, Level.INFO, "Fetching location");
        LocalizedLocation location = LocalLocationDatabaseOperation.getInstance().getLastLocation(this);
        appLogging.log(GeofenceService.class, Level.INFO, "Last Location - " + location);
        // location state 2: stored location is not usable
        if (location == null || location.getLocationState() == 2) {
            // No stored location exists or it is flagged unusable, so a fresh one is requested.
            callUnified();
        } else {
            String dateTime = DateTimeUtility.getDateTimeInFormat(location.getTime(), "hh:mm:ss.SSS");
            appLogging.log(GeofenceService.class, Level.INFO, "Last Location Time - " + dateTime);
            boolean timeDiff = DateTimeUtility.isLeastTimeDifferenceValid(location.getTime(),
                    System.currentTimeMillis(), LOCATION_TIME_DIFFERENCE);
            // The stored location is reused only if it passes the same time and accuracy tests
            // applied to unified results; otherwise a fresh one is requested.
            if (!timeDiff && location.getAccuracy() <= LOCATION_ACCURACY_THRESHOLD) {
                addForGeofence(location);
            } else {
                callUnified();
            }
        }
    }

    private void callUnified() {
        appLogging.log(GeofenceService.class, Level.INFO, "Calling unified");
        // The result comes back asynchronously in networkProcessListener.onPostExecute or
        // onCancelled, which continue or stop the service.
        UnifiedLocationService networkContoller = new UnifiedLocationService(this, METADATA_UNIFIED, networkProcessListener);
        networkContoller.initialize();
    }

    private void addForGeofence(LocalizedLocation location) {
        appLogging.log(GeofenceService.class, Level.INFO, "Adding for geofence");
        if (location != null) {
            // One listener serves all tasks in the loop; setTask overwrites its task on each
            // iteration, so a callback sees whichever task was set last before it fired.
            ValidateGeofenceListener geofenceValidatorListener = new ValidateGeofenceListener();
            for (Task task : tasksForGeofencing) {
                GeofenceValidator geofenceValidator = new GeofenceValidator(this);
                geofenceValidatorListener.setTask(task);
                geofenceValidator.setGeofenceValidatorListener(geofenceValidatorListener);
                GeofenceObject geofenceObject = new GeofenceObject();
                // A span task gets two checks: this one against the span coordinates and, through
                // addTaskForGeofence, one against the task's own coordinates, both reporting to
                // the shared listener.
                if (task.isSpan()) {
                    appLogging.log(GeofenceService.class, Level.INFO, "Considering span location for geofence for task displayable id - " + task.getDisplayableTaskId());
                    geofenceObject.latitude = task.getSpanLatitude();
                    geofenceObject.longitude = task.getSpanLongitude();
                    addTaskForGeofence(geofenceValidatorListener, task, location);
                } else {
                    appLogging.log(GeofenceService.class, Level.INFO, "Considering actual location for geofence for task displayable id - " + task.getDisplayableTaskId());
                    geofenceObject.latitude = task.getLatitude();
                    geofenceObject.longitude = task.getLongitude();
                }
                // The fence radius comes from the check-in radius preference and is the same for
                // every task.
                geofenceObject.accuracy = AppPreferences.getCheckInLocationRadiusThreshold(this);
                geofenceValidator.checkGeofence(geofenceObject, location);
            }
        } else {
            appLogging.log(GeofenceService.class, Level.INFO, "Location is not available");
            stopGeofenceService();
        }
    }

    /**
     * Checks a span task against its actual latitude and longitude, alongside the span-coordinate
     * check that addForGeofence makes for the same task.
     */
    private void addTaskForGeofence(ValidateGeofenceListener geofenceValidatorListener, Task task, LocalizedLocation location) {
        appLogging.log(GeofenceService.class, Level.INFO, "Adding for geofence for task");
        GeofenceValidator geofenceValidator = new GeofenceValidator(this);
        geofenceValidatorListener.setTask(task);
        geofenceValidator.setGeofenceValidatorListener(geofenceValidatorListener);
        GeofenceObject geofenceObject = new GeofenceObject();
        appLogging.log(GeofenceService.class, Level.INFO, "Considering actual location for geofence for task displayable id - " + task.getDisplayableTaskId());
        geofenceObject.latitude = task.getLatitude();
        geofenceObject.longitude = task.getLongitude();
        geofenceObject.accuracy = AppPreferences.getCheckInLocationRadiusThreshold(this);
        geofenceValidator.checkGeofence(geofenceObject, location);
    }

    private void stopGeofenceService() {
        appLogging.log(GeofenceService.class, Level.INFO, "Stopping geofence service");
        // Clearing the list before stopSelf drops the task references held by the service.
        tasksForGeofencing = null;
        stopSelf();
    }

    private Vector<Task> getTasksForGeofencing() {
        return getTaskDatabaseOperation().getTasksForGeofencing();
    }

    private TaskDatabaseOperation getTaskDatabaseOperation() {
        // The database helper is created lazily on first use and then reused by both the task
        // query and the check-in.
        if (taskDatabaseOperation == null) {
            taskDatabaseOperation = new TaskDatabaseOperation(this);
        }
        return taskDatabaseOperation;
    }

    /**
     * Receives GeofenceValidator results for the task set through setTask; both callbacks are
     * synchronized on the listener, so results are handled one at a time.
     */
    private class ValidateGeofenceListener implements GeofenceValidatorListener {

        private Task task = null;

        public ValidateGeofenceListener() {

        }

        public void setTask(Task task) {
            this.task = task;
        }

        @Override
        synchronized public void onError(int errorCode, String errorMessage) {
            appLogging.log(GeofenceService.class, Level.INFO, "In onError - code : " + errorCode + " :: message : " + errorMessage);
            stopGeofenceService();
        }

        @Override
        synchronized public void onGeoFenceReceived(int action, Location location) {
            appLogging.log(GeofenceService.class, Level.INFO, "In onGeoFenceReceived - geoFenceEvent : " + action + " :: location : " + location);
            // geofence events 0 and 3 mean the location is inside the fence
            if (action == 0 || action == 3) {
                if (task != null) {
                    boolean isSpan = task.isSpan();
                    // The task's span flag is passed to the check-in; the returned boolean is only
                    // logged.
                    boolean inOut = getTaskDatabaseOperation().performTaskCheckIn(task, location, isSpan);
                    appLogging.log(GeofenceService.class, Level.INFO, "Task " + task.getDisplayableTaskId() + " :: Check In now - " + inOut + " :: is span - " + isSpan);
                } else {
                    appLogging.log(GeofenceService.class, Level.INFO, "Task is not available - " + task);
                }
            } else {
                appLogging.log(GeofenceService.class, Level.INFO, "Not performing geofence on task - " + task.toString());
            }
            // Every geofence result, inside or not, stops the service, so the first callback to
            // arrive ends the run.
            stopGeofenceService();
        }
    }

    private NetworkProcessListener networkProcessListener = new NetworkProcessListener() {
        @Override
        public void onPreExecute(Object object) {

        }

        @Override
        public void onPostExecute(CommunicationResult communicationResult, Object object) {
            appLogging.log(GeofenceService.class, Level.INFO, "Received unified call result - " + communicationResult);
            // A null result, a null status or an empty status all count as no result and stop the
            // service.
            if (communicationResult != null && communicationResult.isSuccessOrError() != null &&
                    !communicationResult.isSuccessOrError().equals("")) {
                // Only the exact string "SUCCESS" counts as success; any other status is handled
                // as an error.
                if (communicationResult.isSuccessOrError().equals("SUCCESS")) {
                    Object locationObject = communicationResult.getSuccessMsg();
                    // The payload must be a LocalizedLocation; the instanceof test also rejects
                    // null.
                    if (locationObject != null && locationObject instanceof LocalizedLocation) {
                        LocalizedLocation unifiedLocalizedLocation = (LocalizedLocation) locationObject;
                        String dateTime = DateTimeUtility.getDateTimeInFormat(unifiedLocalizedLocation.getTime(), "hh:mm:ss.SSS");
                        appLogging.log(GeofenceService.class, Level.INFO, "Unified Location - " + unifiedLocalizedLocation + " :: Unified Location Time - " + dateTime);
                        boolean timeDiff = DateTimeUtility.isLeastTimeDifferenceValid(unifiedLocalizedLocation.getTime(),
                                System.currentTimeMillis(), LOCATION_TIME_DIFFERENCE);
                        // Same time and accuracy tests as for the stored location; a unified
                        // result that fails them stops the service instead of retrying.
                        if (!timeDiff && unifiedLocalizedLocation.getAccuracy() <= LOCATION_ACCURACY_THRESHOLD) {
                            addForGeofence(unifiedLocalizedLocation);
                        } else {
                            appLogging.log(GeofenceService.class, Level.INFO, "Unified location is not valid for geofencing");
                            stopGeofenceService();
                        }
                    } else {
                        appLogging.log(GeofenceService.class, Level.INFO, "Location not received");
                        stopGeofenceService();
                    }
                } else {
                    appLogging.log(GeofenceService.class, Level.INFO, "Unified error received");
                    stopGeofenceService();
                }
            } else {
                appLogging.log(GeofenceService.class, Level.INFO, "No result from unified");
                stopGeofenceService();
            }
        }

        @Override
        public void onCancelled(Object object) {
            appLogging.log(GeofenceService.class, Level.INFO, "Unified location network call cancelled");
            // A cancelled lookup leaves no location to check, so the service stops.
            stopGeofenceService();
        }
    };

    private void removeGeofenceHandler() {
        appLogging.log(GeofenceService.class, Level.INFO, "Removing geofence handler");
        if (geofenceHandler != null) {
            geofenceHandler.removeCallbacks(geofenceRunnable);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            appLogging.log(GeofenceService.class, Level.INFO, "Destroying Geofence service");
            // Removing the runnable first keeps a queued geofencing pass from starting after the
            // service is destroyed.
            removeGeofenceHandler();
            releaseWakeLock();
            super.onDestroy();
        } catch (IllegalStateException e) {
            appLogging.log(GeofenceService.class, Level.INFO, "IllegalStateException occurred");
            appLogging.log(GeofenceService.class, e);
        }
    }

    @Override
    public void onLowMemory() {
        appLogging.log(GeofenceService.class, Level.INFO, "Low Memory.");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        appLogging.log(GeofenceService.class, Level.INFO, "Trim Memory - level - " + level);
        super.onTrimMemory(level);
    }
}
