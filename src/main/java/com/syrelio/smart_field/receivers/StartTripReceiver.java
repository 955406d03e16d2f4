/*
 * Acts only on intents whose action is "com.syrelio.wfm.action.STARTTRIP". It stamps each one with
 * the time it was received and passes it to handleStartTripEvent. Null intents and intents with
 * other actions are only logged.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class StartTripReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        appLogging.log(StartTripReceiver.class, Level.INFO,
                "Intent - " + intent);
        if (intent != null) {
            String intentAction = intent.getAction();

            // The null check comes first, so an intent with no action is skipped rather than
            // throwing on equals.
            if (intentAction != null && intentAction.equals("com.syrelio.wfm.action.STARTTRIP")) {
                // The timestamp, in milliseconds since the epoch, is written into the received
                // intent itself before that intent is handed on.
                intent.putExtra("INTENT_EXTRA_START_TRIP_INTENT_RECEIVED_TIMESTAMP", System.currentTimeMillis());
                handleStartTripEvent(intent);
            }
        }
    }


    private void handleStartTripEvent(Intent intent) {
      //Do nothing
    }
}
