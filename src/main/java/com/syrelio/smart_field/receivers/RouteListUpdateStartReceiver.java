/*
 * Each firing cancels the route update alarm and then starts ServiceRefreshRoutes. Any later run
 * therefore needs a new alarm to be scheduled.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.ServiceRefreshRoutes;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class RouteListUpdateStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogging.getInstance().log(RouteListUpdateStartReceiver.class, Level.INFO, "Starting ServiceRefreshRoutes.");
        BasicUtils.cancelRouteUpdateAlarm(context);
        context.startService(new Intent(context, ServiceRefreshRoutes.class));
    }
}
