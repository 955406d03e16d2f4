/*
 * Starts the location finder service through BasicUtils when TrackingRules says tracking should
 * continue. If creating or evaluating the rules throws, it logs the exception and starts the
 * service anyway. A failure in the rules therefore still leaves tracking running.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.utils.BasicUtils;

public class ServiceUpCheckReceiver extends BroadcastReceiver {
    private AppLogging appLogging = AppLogging.getInstance();

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("ServiceUpCheckReceiver", "ServiceUpCheckReceiver");
        this.context = context;
        try {
            TrackingRules trackingRules = new TrackingRules(context);
            if (trackingRules.continueTracking()) {
                BasicUtils.checkAndStartLocationFinderService(context);
            }
        } catch (Exception e) {
            appLogging.log(ServiceUpCheckReceiver.class, e);
            // This call repeats the success-path start, so the service is started on both the
            // allowed path and the error path.
            BasicUtils.checkAndStartLocationFinderService(context);
        }
    }

}
