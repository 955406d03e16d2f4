/*
 * After boot, starts DeviceBootService once the user is logged in; before login it only logs and
 * returns.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.services.DeviceBootService;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class DeviceBootReceiver extends BroadcastReceiver {

    private static final String TAG = DeviceBootReceiver.class.getSimpleName();

    private Context mContext;
    private AppLogging appLogging = AppLogging.getInstance();

    public DeviceBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(DeviceBootReceiver.class, Level.INFO,"device BootReceiver called");

        if (!PreferenceUtils.isAlreadyLoggedIn()) {
            appLogging.log(DeviceBootReceiver.class, Level.INFO,"License acceptance pending");
            return;
        }

        // The context is kept in mContext for the service start below. DeviceBootService is
        // started with an explicit intent that carries no extras.
        mContext = context;
        appLogging.log(DeviceBootReceiver.class, Level.INFO,"Starting device boot service");
        Intent bootServiceIntent = new Intent(mContext, DeviceBootService.class);
        mContext.startService(bootServiceIntent);
    }

}
