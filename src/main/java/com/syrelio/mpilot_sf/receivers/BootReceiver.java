/*
 * Handles the boot-completed broadcast by clearing the application's restart-needed flag and then,
 * if an SD card is present, asking General to start the form uploader service; any other action is
 * only logged.
 */
package com.syrelio.mpilot_sf.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.mpilot_sf.application.MPilotApplication;

import org.apache.log4j.Level;

public class BootReceiver extends BroadcastReceiver {
	private static final String TAG = "BootReceiver";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		AppLogging.getInstance().log(BootReceiver.class, Level.INFO,
				"Receiver started by action - " + action);
		Log.v(TAG, "Receiver started by action - " + action);
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// Cleared on every boot before the SD card check, so it is reset even when no service
			// gets started.
			MPilotApplication.setIsDeviceRestartNeeded(false);
			
			// check for sd card before starting services
			if (General.isSDCardPresent()) {
				Log.v(TAG, "SD card mounted Successfully");
				General.checkAndStartServiceFormUploaderService(mContext);
			} else {
				Log.v(TAG,
						"SD card not mounted exiting from FormUploaderEventReceiver");
			}

		}

	}

}
