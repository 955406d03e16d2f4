/*
 * Shows a dialog when the device reports airplane mode switched on, but only once the user is
 * logged in; before login it just logs and returns. The broadcast's boolean "state" extra decides
 * the case, and a new DialogManager built on the receiving context handles the display.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.managers.DialogManager;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class AirplaneModeStatusReceiver extends BroadcastReceiver {
    public static final String TAG = "AirplaneModeStatusReceiver";

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO,"In " + TAG + " - " + intent);

        if (PreferenceUtils.isAlreadyLoggedIn()) {
            // Intents without the "state" extra are ignored entirely, so a missing value is never
            // read as airplane mode off.
            if (intent != null && intent.hasExtra("state")) {
                boolean state = intent.getBooleanExtra("state", false);
                appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO,"Airplane mode state - " + state);

                if (state) {
                    // Airplane mode on
                    DialogManager dialogManager = new DialogManager(context);
                    dialogManager.checkAndDisplayDialog(3);
                }
            }
        } else {
            appLogging.log(AirplaneModeStatusReceiver.class, Level.INFO,"License acceptance pending");
        }
    }
}
