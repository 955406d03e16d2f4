/*
 * Each firing cancels the task update alarm and then starts ServiceRefreshTasks. Any later run
 * therefore needs a new alarm to be scheduled.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.ServiceRefreshTasks;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class TaskListUpdateStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogging.getInstance().log(TaskListUpdateStartReceiver.class, Level.INFO, "Starting ServiceRefreshTasks.");
        BasicUtils.cancelTaskUpdateAlarm(context);
        context.startService(new Intent(context, ServiceRefreshTasks.class));
    }
}
