package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

/**
 * Receiver for checking the need to sync task requests and initiating chain if needed
 * */

public class BulkRequestSyncReceiver extends BroadcastReceiver {
    AppLogging appLogging;
    public BulkRequestSyncReceiver() {
        super();
        appLogging = AppLogging.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Same cancel-then-reschedule order. The delay here is 600000, far longer than the 200 the
        // connectivity and checkout receivers pass.
        appLogging.log(BulkRequestSyncReceiver.class, Level.INFO,"In "+BulkRequestSyncReceiver.class.getSimpleName());

        // cancelling currently queued sync event(if there is)
        BasicUtils.cancelBulkRequestSyncEvent(context);
        // setting up new sync_service to send request to the server
        BasicUtils.checkAndStartRequestSyncService(context,600000L);
    }
}
