/*
 * Shows a lock-screen confirmation dialog for a pending check-in that arrives in the launching
 * Intent, and applies the user's Yes or No through content-provider writes. onCreate reads the
 * extras and closes at once if the ones needed for the current application type are missing.
 * Otherwise it starts a vibration and wires two buttons. Yes writes the new task or place status,
 * stamps the waiting network-request row with the location and check_in_state 2, starts request
 * sync and broadcasts. No deletes the request row, restores the previous status and broadcasts.
 * The helpers read fields that only onCreate fills.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.TaskService;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.log4j.Level;

/**
 * This activity is used to validate the check in event.
 */


public class CheckInValidationActivity extends Activity {

    /**
     * In application type 2 the selected extra is always cast to Task; in type 1 it is set only
     * when the extra is a Task, otherwise mPlace may be set instead.
     */
    private Task mTask;

    /**
     * The _id of the network-request row for this check-in; -1 means the extra was absent, which
     * makes onCreate close the screen.
     */
    private int mColumnId = -1;
    /**
     * The status sent in the Intent; the No handlers write it back to the task row or the place
     * row.
     */
    private int mTaskPreviousStatus;
    /**
     * The _id of the task-status-event row; it is required and deleted only in application type 2.
     */
    private int mStatusColumnId = -1;
    private Location mLocation;
    private Vibrator mVibrator;
    private Place mPlace;
    /**
     * Defaults to 0 when the extra is absent and is copied into the location queued by
     * injectInNormalLocationQueue.
     */
    private int locationType;
    /**
     * Defaults to 0L when the extra is absent; it is written to the place row only when the place
     * status becomes 4.
     */
    private long checkInTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the dialog layout is inflated with it.
        if (TeampPilotApplication.getApplicationSubType() == 1 || TeampPilotApplication.getApplicationSubType() == 2) {
            setTheme(R.style.Theme_WorkForceMonitoringDialog);
        }
        setContentView(R.layout.lg_sf_alert_dialog_layout);
        // Together with the next flag, this lets the dialog wake the screen and appear over the
        // lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        Intent i = getIntent();
        Parcelable location = i.getParcelableExtra(getString(R.string.intent_parcelable_extra_location));
        Serializable mSelectedTaskOrPlace = i.getSerializableExtra(getString(R.string.intent_selected_task_to_update));
        int columnId = i.getIntExtra(getString(R.string.intent_extra_column_id), -1);
        checkInTime = i.getLongExtra(getString(R.string.intent_extra_place_check_in_time), 0L);
        int statusColumnId = i.getIntExtra(getString(R.string.intent_extra_status_column_id), -1);
        locationType = i.getIntExtra("INTENT_EXTRA_LOCATION_TYPE", 0);
        int taskStatus = i.getIntExtra(getString(R.string.intent_extra_task_status), -1);
        String message = i.getStringExtra(getString(R.string.intent_extra_dialog_message));
        AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, Level.INFO, "Received Alert for confirmation");

        if (TeampPilotApplication.getApplicationType() == 2) {
            // In type 2 all five extras are required; -1 is the absent value for the int extras.
            if (location == null || mSelectedTaskOrPlace == null || columnId == -1 || taskStatus == -1 || statusColumnId == -1) {
                AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, Level.INFO, "Closing Alert confirmation screen since the required field are not available");
                // finish() here skips all view setup, so no buttons are wired and the vibrator
                // stays null.
                finish();
            } else {
                // The handle is kept so either button can stop the vibration through
                // cancelVibrateAlert.
                mVibrator = BasicUtils.vibrate(this);
                mLocation = (Location) location;
                mColumnId = columnId;
                mTask = (Task) mSelectedTaskOrPlace;
                mTaskPreviousStatus = taskStatus;
                mStatusColumnId = statusColumnId;

                TextView title = (TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle);
                title.setText(R.string.app_name);
                title.setTypeface(TeampPilotApplication.getTypeFace(this));

                TextView textView = (TextView) findViewById(R.id.lg_sf_message_dialog_message);
                // A null or whitespace-only message falls back to the default site check-in text.
                if (message == null || message.trim().equals("")) {
                    message = getString(R.string.msg_site_check_in_location);
                }
                textView.setText(message);
                textView.setTypeface(TeampPilotApplication.getTypeFace(this));

                Button button = (Button) findViewById(R.id.lg_sf_notification_dialog_button1);
                button.setTypeface(TeampPilotApplication.getTypeFace(this));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelVibrateAlert();
                        // The in-memory task and its database row both get status 6 before the
                        // request row is stamped.
                        mTask.setTaskStatus(6);
                        updateTaskStatus(6);
                        // updateDatabase only touches the row while its locationStatus is still
                        // "getting".
                        ContentValues values = getContentValue(mLocation);
                        values.put("check_in_state", 2);
                        updateDatabase(values, String.valueOf(mColumnId));
                        BasicUtils.checkAndStartRequestSyncService(CheckInValidationActivity.this, 200);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getString(R.string.intent_filter_update_in_task_model));
                        sendBroadcast(broadcastIntent);
                        CheckInValidationActivity.this.finish();
                    }
                });
                button.setText(R.string.yes);

                button = (Button) findViewById(R.id.lg_sf_notification_dialog_button2);
                button.setTypeface(TeampPilotApplication.getTypeFace(this));
                button.setText(R.string.no);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelVibrateAlert();
                        // Unlike type 1, a No in type 2 also removes the task-status-event row
                        // given by mStatusColumnId.
                        deleteTaskStatusFromDatabase(mStatusColumnId);
                        deleteTheRequestExisting();
                        updateTaskStatusToPreviousOne();
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(getString(R.string.intent_filter_update_in_task_model));
                        sendBroadcast(broadcastIntent);
                        CheckInValidationActivity.this.finish();
                    }
                });
            }

        } else if (TeampPilotApplication.getApplicationType() == 1) {
            // Type 1 does not need the status-event column id, so it is not checked.
            if (location == null || mSelectedTaskOrPlace == null || columnId == -1 || taskStatus == -1) {
                AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, Level.INFO, "Closing Alert confirmation screen since the required field are not available");
                finish();
            } else {
                mVibrator = BasicUtils.vibrate(this);
                mLocation = (Location) location;
                mColumnId = columnId;
                // If the extra is neither a Task nor a Place, both fields stay null and each
                // button only stops the vibration and closes.
                if (mSelectedTaskOrPlace instanceof Task) {
                    mTask = (Task) mSelectedTaskOrPlace;
                } else if (mSelectedTaskOrPlace instanceof Place) {
                    mPlace = (Place) mSelectedTaskOrPlace;
                }

                mTaskPreviousStatus = taskStatus;

                TextView title = (TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle);
                title.setText(R.string.app_name);
                title.setTypeface(TeampPilotApplication.getTypeFace(this));

                TextView textView = (TextView) findViewById(R.id.lg_sf_message_dialog_message);
                // The default text depends on what was selected: a task, a place (with subtype 2
                // using the delivery-point text), or neither, chosen by subtype.
                if (message == null || message.trim().equals("")) {
                    if (mTask != null) {
                        message = getString(R.string.msg_service_order_check_in_location);
                    } else if (mPlace != null) {
                        if (TeampPilotApplication.getApplicationSubType() == 2) {
                            message = getString(R.string.msg_delivery_point_check_in_location);
                        } else {
                            message = getString(R.string.msg_place_check_in_location);
                        }
                    } else {
                        // When neither a task nor a place is set and the subtype is not 1 or 2,
                        // message keeps its incoming null or blank value.
                        if (TeampPilotApplication.getApplicationSubType() == 1) {
                            message = getString(R.string.msg_service_order_check_in_location, "");
                        } else if (TeampPilotApplication.getApplicationSubType() == 2) {
                            message = getString(R.string.msg_delivery_point_check_in_location);
                        }
                    }
                }
                textView.setText(message);
                textView.setTypeface(TeampPilotApplication.getTypeFace(this));

                Button button = (Button) findViewById(R.id.lg_sf_notification_dialog_button1);
                button.setTypeface(TeampPilotApplication.getTypeFace(this));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelVibrateAlert();
                        // Only the task path also calls injectInNormalLocationQueue, so a place
                        // check-in never reaches the local location store.
                        if (mTask != null) {
                            mTask.setTaskStatus(9);
                            updateTaskStatus(9);
                            ContentValues values = getContentValue(mLocation);
                            values.put("check_in_state", 2);
                            updateDatabase(values, String.valueOf(mColumnId));
                            injectInNormalLocationQueue();
                            BasicUtils.checkAndStartRequestSyncService(CheckInValidationActivity.this, 200);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getString(R.string.intent_filter_update_in_task_model));
                            sendBroadcast(broadcastIntent);
                        } else if (mPlace != null) {
                            // The place status goes to 4, so updatePlaceStatus also writes
                            // checkInTime to the row.
                            mPlace.setPlaceStatus(4);
                            updatePlaceStatus(4);
                            ContentValues values = getContentValue(mLocation);
                            values.put("check_in_state", 2);
                            updateDatabase(values, String.valueOf(mColumnId));
                            BasicUtils.checkAndStartRequestSyncService(CheckInValidationActivity.this, 200);
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getString(R.string.intent_filter_update_in_place_model));
                            sendBroadcast(broadcastIntent);
                        }
                        CheckInValidationActivity.this.finish();
                    }
                });
                button.setText(R.string.yes);

                button = (Button) findViewById(R.id.lg_sf_notification_dialog_button2);
                button.setTypeface(TeampPilotApplication.getTypeFace(this));
                button.setText(R.string.no);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelVibrateAlert();
                        if (mTask != null) {
                            // In type 1 the No path deletes only the network-request row; the
                            // task-status-event row is left in place.
                            deleteTheRequestExisting();
                            updateTaskStatusToPreviousOne();
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getString(R.string.intent_filter_update_in_task_model));
                            sendBroadcast(broadcastIntent);
                        } else if (mPlace != null) {
                            deleteTheRequestExisting();
                            updatePlaceStatusToPreviousOne();
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(getString(R.string.intent_filter_update_in_place_model));
                            sendBroadcast(broadcastIntent);
                        }
                        CheckInValidationActivity.this.finish();
                    }
                });
            }
        } else {
            // Any application type other than 1 or 2 closes the screen without showing anything.
            AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, Level.INFO, "Closing Alert confirmation screen since the required field are not available");
            finish();
        }
    }

    /**
     * Copies the confirmed fix into a LocalizedLocation, adds the battery state and KEY_BPID from
     * DBSharedPreferences (with -1 and "" when absent), and hands it to
     * LocalLocationDatabaseOperation before starting the bulk location sync. It does nothing when
     * mLocation is null.
     */
    private void injectInNormalLocationQueue() {
        if (mLocation != null) {
            DBSharedPreferences sharedPreferences = new DBSharedPreferences(CheckInValidationActivity.this);
            LocalizedLocation mCheckInLocation = new LocalizedLocation(mLocation.getProvider());
            mCheckInLocation.set(mLocation);
            mCheckInLocation.setBatteryState(sharedPreferences.getInt("BATTERY_STATE", -1));
            mCheckInLocation.setSyncStatus(1);
            // The id is the fix time in milliseconds as text; for example, a fix time of 12345
            // gives the id "12345".
            String gpsId = String.valueOf(mLocation.getTime());
            mCheckInLocation.setLocId(gpsId);
            mCheckInLocation.setBpid(sharedPreferences.getString("KEY_BPID", ""));
            mCheckInLocation.setLocationType(locationType);
            mCheckInLocation.setIsUnifiedLocation(1);
            LocalLocationDatabaseOperation.getInstance().performRequiredActions(CheckInValidationActivity.this, mCheckInLocation);
            BasicUtils.checkAndStartBulkLocationSyncService(this, 200);
        }
    }

    /**
     * Writes the status to the place row. The row key includes trip_id only for application type 1
     * with subtype 2; every other case matches on id and route_id only.
     */
    private void updatePlaceStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // check_in_time is added only for status 4, so other statuses leave the stored time
        // unchanged.
        if (status == 4) {
            values.put("check_in_time", checkInTime);
        }
        if (TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2) {
            String where = "id =? and route_id =? and trip_id =?";
            String[] selecteArgs = new String[]{String.valueOf(mPlace.getPlaceID()), mPlace.getRouteId(), mPlace.getTripId()};
            getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, where, selecteArgs);
        } else {
            String where = "id =? and route_id =?";
            String[] selecteArgs = new String[]{String.valueOf(mPlace.getPlaceID()), mPlace.getRouteId()};
            getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, where, selecteArgs);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(getString(R.string.intent_filter_update_in_place_model));
        sendBroadcast(broadcastIntent);
    }

    /**
     * whereClause actually carries the row's _id value, not a clause. A row whose locationStatus
     * is no longer "getting" is not updated.
     */
    private void updateDatabase(ContentValues values, String whereClause) {
        String where = "locationStatus=? AND _id=?";
        String[] selecteArgs = new String[]{"getting", whereClause};
        getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values, where, selecteArgs);
    }

    /**
     * Does nothing when mTask is null; otherwise it updates the task row by id and broadcasts the
     * task-model action.
     */
    private void updateTaskStatus(int status) {
        if (mTask != null) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            String where = "id =? ";
            String[] selecteArgs = new String[]{String.valueOf(mTask.getTaskId())};
            getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values, where, selecteArgs);

            Intent i = new Intent();
            i.setAction(getString(R.string.intent_filter_update_in_task_model));
            sendBroadcast(i);
        }
    }

    /**
     * This method is used to cancel the Vibration of the phone
     */
    private void cancelVibrateAlert() {
        // mVibrator is null when onCreate closed early. A failing cancel is only logged, so the
        // button handler still goes on to its database work.
        if (mVibrator != null) {
            try {
                mVibrator.cancel();
            } catch (Exception e) {
                AppLogging.getInstance().log(TaskStatusConfirmationActivity.class, e);
            }
        }
    }

    /**
     * Deleting the request from database, because user has opt no for task status update
     *
     * @param mStatusColumnId id of the column that needs to be deleted
     */
    private void deleteTaskStatusFromDatabase(int mStatusColumnId) {
        // The parameter hides the field of the same name; the caller passes that field.
        String where = "_id=? ";
        String[] selecteArgs = new String[]{String.valueOf(mStatusColumnId)};
        getContentResolver().delete(TaskContentProvider.TASK_STATUS_EVENT_CONTENT_URI, where, selecteArgs);
    }

    /**
     * This method is responsible for deleting the request from database
     */
    private void deleteTheRequestExisting() {
        // Unlike updateDatabase, this delete matches only on _id, so it removes the row whatever
        // its locationStatus is.
        String where = "_id =? ";
        String[] selecteArgs = new String[]{String.valueOf(mColumnId)};
        getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, where, selecteArgs);
    }

    /**
     * Dereferences mTask without a check; both callers call it only when a task was set.
     */
    private void updateTaskStatusToPreviousOne() {
        ContentValues values = new ContentValues();
        values.put("status", mTaskPreviousStatus);
        String where = "id =? ";
        String[] selecteArgs = new String[]{String.valueOf(mTask.getTaskId())};
        getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values, where, selecteArgs);
    }

    /**
     * Uses the same row-key choice as updatePlaceStatus. check_in_time is not cleared, and the
     * caller sends the broadcast itself.
     */
    private void updatePlaceStatusToPreviousOne() {
        ContentValues values = new ContentValues();
        values.put("status", mTaskPreviousStatus);
        if (TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2) {
            String where = "id =? and route_id =? and trip_id =?";
            String[] selecteArgs = new String[]{String.valueOf(mPlace.getPlaceID()), mPlace.getRouteId(), mPlace.getTripId()};
            getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, where, selecteArgs);
        } else {
            String where = "id =? and route_id =?";
            String[] selecteArgs = new String[]{String.valueOf(mPlace.getPlaceID()), mPlace.getRouteId()};
            getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, where, selecteArgs);
        }
    }

    /**
     * Writes status 14 to the task row. It then reads the model's old status before overwriting
     * it, so that TaskService receives the value from before the change.
     */
    private void updateTaskStatus() {
        ContentValues values = new ContentValues();
        values.put("status", 14);
        String where = "id =? ";
        String[] selecteArgs = new String[]{String.valueOf(mTask.getTaskId())};
        getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI, values, where, selecteArgs);
        if (mTask != null) {
            int previousState = mTask.getTaskStatus();
            mTask.setTaskStatus(14);
            TaskService service = new TaskService(this, mTask, TaskService.ACTION_TASK_STATUS_UPDATE);
            service.setTaskPreviousStatus(previousState);
            service.startService();
        }
    }

    /**
     * This method is to update the location entry in the request table present in the database
     */
    private void updateTheRequestWithLocation() {
        // Builds the same values as getContentValue from mLocation and applies them to the request
        // row only while that row is still "getting".
        ContentValues values = new ContentValues();
        if (mLocation != null) {
            values.put("lat", mLocation.getLatitude());
            values.put("lon", mLocation.getLongitude());
            values.put("locationStatus", "found");
            values.put("accuracy", mLocation.getAccuracy());
            values.put("provider", mLocation.getProvider());
            if (mLocation.getTime() > 0) {
                values.put("locTime", mLocation.getTime());
            } else {
                values.put("locTime", Calendar.getInstance().getTime().getTime());
            }
        } else {
            values.put("locationStatus", "notFound");
        }
        String where = "locationStatus=? AND _id=?";
        String[] selecteArgs = new String[]{"getting", String.valueOf(mColumnId)};
        getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values, where, selecteArgs);
    }

    private ContentValues getContentValue(Location location) {
        ContentValues values = new ContentValues();
        // With a null location only locationStatus "notFound" is set, so the coordinates already
        // stored in the row are kept.
        if (location != null) {
            values.put("lat", location.getLatitude());
            values.put("lon", location.getLongitude());
            values.put("locationStatus", "found");
            values.put("accuracy", location.getAccuracy());
            values.put("provider", location.getProvider());
            // A fix time of 0 or less is replaced with the current wall-clock time in
            // milliseconds.
            if (location.getTime() > 0) {
                values.put("locTime", location.getTime());
            } else {
                values.put("locTime", Calendar.getInstance().getTime().getTime());
            }
        } else {
            values.put("locationStatus", "notFound");
        }
        return values;
    }

    /**
     * An empty override blocks the back key, so the dialog can only close through a button or the
     * early exits in onCreate.
     */
    @Override
    public void onBackPressed() {
        //Do Nothing
    }
}
