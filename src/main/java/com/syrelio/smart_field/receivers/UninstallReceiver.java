/*
 * Logs the action of each intent it receives at info level under the tag UninstallReceiver. It
 * takes no other action.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UninstallReceiver extends BroadcastReceiver {

    public UninstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("UninstallReceiver","ACTION "+action);
    }
}
