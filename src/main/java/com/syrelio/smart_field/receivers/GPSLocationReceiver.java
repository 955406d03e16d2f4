/*
 * Re-sends every broadcast it receives as an "ACTION_GPS_FIX" broadcast, with all extras of the
 * incoming intent copied onto it.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPSLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Intent intentlocal = new Intent("ACTION_GPS_FIX");
        // Setting the package limits delivery of the relayed broadcast to receivers inside this
        // app.
        intentlocal.setPackage(context.getPackageName());
        intentlocal.putExtras(intent);
        context.sendBroadcast(intentlocal);
    }
}
