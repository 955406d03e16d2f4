/*
 * Forwards a task-status broadcast to a confirmation or check-in validation screen. Each extra is
 * read only when present; otherwise it keeps a sentinel: -1 for ids, status and time, 0 for
 * location type, null for objects. TeampPilotApplication.getApplicationType() picks the route.
 * Type 2 needs five values, including the status column id, and opens
 * TaskStatusConfirmationActivity when isOffsiteFSRRequired is set, or CheckInValidationActivity
 * when the location validation rule is required. Type 1 needs four values and always opens
 * CheckInValidationActivity, adding the check-in time and location type. Any other type, or a
 * missing value, starts nothing.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.ui.CheckInValidationActivity;
import com.syrelio.smart_field.ui.TaskStatusConfirmationActivity;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.io.Serializable;

public class TaskStatusUpdateBroadcastReceiver extends BroadcastReceiver {

    public TaskStatusUpdateBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Absence is marked by -1, and the guards below compare against -1. A sender that really
        // sends -1 as an id or status is treated as if it sent nothing.
        Parcelable location = null;
        Serializable selectedTask = null;
        int taskStatus = -1;
        int statusColumnId = -1;
        int selectedTaskId = -1;
        long checkInTimeInMillis = -1;
        // The location type defaults to 0 rather than -1 and is never checked. When the extra is
        // absent, type 1 forwards 0.
        int locationType = 0;
        String dialogMessage = null;
        // Every key except the location type comes from string resources, so the sender must build
        // its intent with the same resource strings.
        if (intent.hasExtra(context.getString(R.string.intent_parcelable_extra_location))) {
            location = intent.getParcelableExtra(context.getString(R.string.intent_parcelable_extra_location));
        }

        if (intent.hasExtra(context.getString(R.string.intent_selected_task_to_update))) {
            selectedTask = intent.getSerializableExtra(context.getString(R.string.intent_selected_task_to_update));
        }

        if (intent.hasExtra(context.getString(R.string.intent_extra_column_id))) {
            selectedTaskId = intent.getIntExtra(context.getString(R.string.intent_extra_column_id), -1);
        }

        if (intent.hasExtra(context.getString(R.string.intent_extra_status_column_id))) {
            statusColumnId = intent.getIntExtra(context.getString(R.string.intent_extra_status_column_id), -1);
        }
        if (intent.hasExtra(context.getString(R.string.intent_extra_task_status))) {
            taskStatus = intent.getIntExtra(context.getString(R.string.intent_extra_task_status), -1);
        }
        if (intent.hasExtra(context.getString(R.string.intent_extra_place_check_in_time))) {
            checkInTimeInMillis = intent.getLongExtra(context.getString(R.string.intent_extra_place_check_in_time), -1);
        }
        // This key is a literal string, not a resource, so the sender and
        // CheckInValidationActivity must use exactly this text.
        if (intent.hasExtra("INTENT_EXTRA_LOCATION_TYPE")) {
            locationType = intent.getIntExtra("INTENT_EXTRA_LOCATION_TYPE", 0);
        }
        if (intent.hasExtra(context.getString(R.string.intent_extra_dialog_message))) {
            dialogMessage = intent.getStringExtra(context.getString(R.string.intent_extra_dialog_message));
        }

        // Type 2 does not read the check-in time or location type. Only its validation path passes
        // the dialog message on.
        if (TeampPilotApplication.getApplicationType() == 2) {
            if ((location != null) && (selectedTask != null) && (selectedTaskId != -1) && (taskStatus != -1) && (statusColumnId != -1)) {
                // The confirmation screen gets no dialog message. Its extras cover just the five
                // required values.
                if (TeampPilotApplication.isOffsiteFSRRequired) {
                    Intent itUpdateTaskInfo = new Intent(context, TaskStatusConfirmationActivity.class);
                    // A receiver's context is not an Activity, so starting one from here needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    itUpdateTaskInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    itUpdateTaskInfo.putExtra(context.getString(R.string.intent_parcelable_extra_location), location);
                    itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_column_id), selectedTaskId);
                    itUpdateTaskInfo.putExtra(context.getString(R.string.intent_selected_task_to_update), selectedTask);
                    itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_task_status), taskStatus);
                    itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_status_column_id), statusColumnId);
                    context.startActivity(itUpdateTaskInfo);
                } else {
                    // When neither the offsite flag nor the validation rule holds, the broadcast
                    // is dropped without any screen or message.
                    if (TeampPilotApplication.isLocationValidationRuleForFSRRequired()) {
                        Intent itUpdateTaskInfo = new Intent(context, CheckInValidationActivity.class);
                        itUpdateTaskInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        itUpdateTaskInfo.putExtra(context.getString(R.string.intent_parcelable_extra_location), location);
                        itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_column_id), selectedTaskId);
                        itUpdateTaskInfo.putExtra(context.getString(R.string.intent_selected_task_to_update), selectedTask);
                        itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_task_status), taskStatus);
                        itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_status_column_id), statusColumnId);
                        itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_dialog_message), dialogMessage);
                        context.startActivity(itUpdateTaskInfo);
                    }
                }
            }
        } else if (TeampPilotApplication.getApplicationType() == 1) {
            // Type 1 does not require the status column id. The dialog message is forwarded even
            // when null, and the check-in time even when it is -1.
            if ((location != null) && (selectedTask != null) && (selectedTaskId != -1) && (taskStatus != -1)) {
                Intent itUpdateTaskInfo = new Intent(context, CheckInValidationActivity.class);
                itUpdateTaskInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                itUpdateTaskInfo.putExtra(context.getString(R.string.intent_parcelable_extra_location), location);
                itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_column_id), selectedTaskId);
                itUpdateTaskInfo.putExtra(context.getString(R.string.intent_selected_task_to_update), selectedTask);
                itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_task_status), taskStatus);
                itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_dialog_message), dialogMessage);
                itUpdateTaskInfo.putExtra(context.getString(R.string.intent_extra_place_check_in_time), checkInTimeInMillis);
                itUpdateTaskInfo.putExtra("INTENT_EXTRA_LOCATION_TYPE", locationType);
                context.startActivity(itUpdateTaskInfo);
            }
        }
    }
}
