/*
 * On shutdown of a logged-in device, sets IS_DEVICE_SHUTDOWN to true, records the member as logged
 * out, and starts an OfflineService run tagged OFFLINE_METADATA with this receiver as its
 * listener. When that run reports back through onPostExecute with the same tag, the flag is set to
 * false again. A true value left behind therefore means the run never reported completion here.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.OfflineService;
import com.syrelio.smart_field.settings.ManualLoginPreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class DeviceShutdownReceiver extends BroadcastReceiver implements NetworkProcessListener{
    private Context mContext;

    public DeviceShutdownReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceUtils.isAlreadyLoggedIn()) {
            AppLogging.getInstance().log(DeviceShutdownReceiver.class, Level.INFO,"License acceptance pending");
            return;
        }

        mContext = context;

        AppLogging.getInstance().log(DeviceShutdownReceiver.class, Level.INFO,"THE DEVICE IS ABOUT TO GET SHUT DOWN");

        DBSharedPreferences preferences = new DBSharedPreferences(context);
        preferences.putBoolean("IS_DEVICE_SHUTDOWN", true);

        BasicUtils.saveMemberLogin(mContext,false);

        // The receiver passes itself as the listener, and onPostExecute relies on mContext, which
        // is assigned above before this call.
        new OfflineService(mContext, "P", "OFFLINE_METADATA", DeviceShutdownReceiver.this).initialize();

        if (BasicUtils.canContinueTracking(mContext)) {
            BasicUtils.saveMemberLogin(mContext,false);
        }
        // Manual-login status is cleared only when TeampPilotApplication.isManualLoginRequired is
        // set at shutdown time.
        if (TeampPilotApplication.isManualLoginRequired) {
            ManualLoginPreferences.setUserLoginStatus(mContext,false);
        }
    }

    @Override
    public void onPostExecute(CommunicationResult result, Object tag) {
        // Tags other than OFFLINE_METADATA leave the shutdown flag untouched.
        if (tag.equals("OFFLINE_METADATA")) {
            DBSharedPreferences preferences = new DBSharedPreferences(mContext);
            preferences.putBoolean("IS_DEVICE_SHUTDOWN", false);
        }
    }

    @Override
    public void onCancelled(Object tag) {

    }

    @Override
    public void onPreExecute(Object tag) {

    }
}
