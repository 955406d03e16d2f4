package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network_contoller_services.OfflineService;
import com.syrelio.smart_field.services.BulkLocationSyncService;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

/**
 * Class to handle the connectivity action changes and initiate corresponding services
 * <p/>
 * Actions :
 * <ul>
 * <li>bring on the BulkLocationSyncService again</li>
 * <li>send pending offline data if required</li>
 * <li>initiate the request sync service</li>
 * </ul>
 */
public class ConnectivityManagerReceiver extends BroadcastReceiver {
    private AppLogging appLogging;

    public ConnectivityManagerReceiver() {
        super();
        appLogging = AppLogging.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("ConnectivityManagerReceiver","ConnectivityManagerReceiver event called");
        appLogging.log(ConnectivityManagerReceiver.class, Level.INFO,"ConnectivityManagerReceiver With Connection");
        appLogging.log(ConnectivityManagerReceiver.class, Level.INFO,"Build " + context.getString(R.string.version_str));

        // The connection state in the intent is not checked. Once logged in, every broadcast
        // restarts both sync services.
        if (PreferenceUtils.isAlreadyLoggedIn()) {
            // respawn the bulk location sync service
            BasicUtils.checkAndStartBulkLocationSyncService(context, BulkLocationSyncService.SERVICE_RESCHEDULE_TIME);
            DBSharedPreferences preferences = new DBSharedPreferences(context);
            // The flag is cleared before the offline send starts, so another connectivity change
            // does not start a second one. The request sync below runs after the offline data is
            // handed over.
            if (preferences.getBoolean("IS_OFFLINE_HIT_REQUIRED", false)) {
                preferences.putBoolean("IS_OFFLINE_HIT_REQUIRED", false);
                //If offline requests should be added as pending requests
                new OfflineService(context, "F", "OFFLINE_METADATA", true, null).initialize();
            }
            // initiate the sync request
            BasicUtils.checkAndStartRequestSyncService(context, 200);
        } else {
            appLogging.log(ConnectivityManagerReceiver.class, Level.INFO,"License acceptance pending");
        }
    }

}
