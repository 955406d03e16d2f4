/*
 * Accepts two end-trip actions and hands the intent to handleEndTripEvent; only the ENDTRIP action
 * is stamped with its receipt time first.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class EndTripReceiver extends BroadcastReceiver {

    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive (Context context, Intent intent) {
        this.context = context;
        appLogging.log(EndTripReceiver.class, Level.INFO,"Intent - " + intent);

        // A null intent, a missing action or any other action string is logged and otherwise
        // ignored.
        if (intent != null) {
            String action = intent.getAction();

            if (action != null) {
                if (action.equals("com.syrelio.wfm.action.ENDTRIP")) {
                    // capture the timestamp of intent
                    intent.putExtra("INTENT_EXTRA_END_TRIP_INTENT_RECEIVED_TIMESTAMP", System.currentTimeMillis());

                    handleEndTripEvent(intent);
                } else if (action.equals("com.syrelio.wfm.action.ENDTRIP_EXPLICIT")) {

                    // The explicit action is forwarded unchanged, without the received-timestamp
                    // extra.
                    handleEndTripEvent(intent);
                }
            }
        }
    }

    private void handleEndTripEvent(Intent intent) {
    }
}
