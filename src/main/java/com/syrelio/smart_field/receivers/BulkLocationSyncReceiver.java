package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.BulkLocationSyncService;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

/**
* Bulk Location sending event: cancels any queued location sync event
* and schedules the bulk location sync service again.
* */

public class BulkLocationSyncReceiver extends BroadcastReceiver {
    AppLogging appLogging = AppLogging.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cancel, then reschedule, so repeated broadcasts leave one queued sync event instead of
        // adding another each time.
        appLogging.log(BulkLocationSyncReceiver.class, Level.INFO,"In "+BulkLocationSyncReceiver.class.getSimpleName());
        // CANCELING CURRENT ANY SYNC EVENT IF THERE IS
        BasicUtils.cancelBulkLocationSyncEvent(context);
        // INITIALIZING NEW SYNC_SERVICE TO SEND LOCATION TO THE SERVER
        BasicUtils.checkAndStartBulkLocationSyncService(context,BulkLocationSyncService.SERVICE_RESCHEDULE_TIME);
    }
}
