/*
 * Cancels the route update alarm and stops ServiceRefreshRoutes, so neither a pending alarm nor a
 * running refresh is left. LocationFinderServiceStopper broadcasts to this receiver explicitly.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.ServiceRefreshRoutes;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class RouteListUpdateStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogging.getInstance().log(RouteListUpdateStopReceiver.class, Level.INFO, "Stopping ServiceRefreshRoutes.");
        BasicUtils.cancelRouteUpdateAlarm(context);
        context.stopService(new Intent(context, ServiceRefreshRoutes.class));
    }
}
