/*
 * Receives the restart broadcast used for push registration retries and starts
 * GCMPushRegistrationService if it is not already running. Each broadcast is logged.
 */
package com.syrelio.smart_field.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class GCMPushRestartBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = GCMPushRestartBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogging.getInstance().log(GCMPushRestartBroadcastReceiver.class, Level.INFO,
                "GCMPushRestartBroadcastReceiver started.");
        // Checks by class name, so an alarm that fires while an attempt is still in progress does
        // not start the service again.
        if (!BasicUtils.isMyServiceRunning(context,
                GCMPushRegistrationService.class.getName())) {
            AppLogging.getInstance().log(GCMPushRestartBroadcastReceiver.class, Level.INFO,
                    "GCMPushRestartBroadcastReceiver starting GCMPushRegistrationService.");
            Intent startIntent = new Intent(context, GCMPushRegistrationService.class);
            context.startService(startIntent);
        }
    }
}
