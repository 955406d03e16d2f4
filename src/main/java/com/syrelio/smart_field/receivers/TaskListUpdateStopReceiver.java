/*
 * Cancels the task update alarm and stops ServiceRefreshTasks, so neither a pending alarm nor a
 * running refresh is left. LocationFinderServiceStopper broadcasts to this receiver explicitly.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.ServiceRefreshTasks;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class TaskListUpdateStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogging.getInstance().log(TaskListUpdateStopReceiver.class, Level.INFO, "Stopping ServiceRefreshTasks.");
        BasicUtils.cancelTaskUpdateAlarm(context);
        context.stopService(new Intent(context, ServiceRefreshTasks.class));
    }
}
