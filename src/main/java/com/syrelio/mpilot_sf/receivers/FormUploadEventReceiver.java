/*
 * Starts the form uploader when connectivity changes, external media is mounted, or the
 * ServiceFormUploader action string arrives, but only if an SD card is present. Both branches run
 * the same SD card check and the same General call, and differ only in their log text. Any other
 * action is logged and ignored.
 */
package com.syrelio.mpilot_sf.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;

import org.apache.log4j.Level;

public class FormUploadEventReceiver extends BroadcastReceiver {

	private static final String TAG = "FormUploadEventReceiver";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();
		AppLogging.getInstance().log(FormUploadEventReceiver.class, Level.INFO,
				"Receiver started by action - " + action);
		Log.v(TAG, "Receiver started by action - " + action);

		// The log text in this branch names a second service, but the only call made is the form
		// uploader start.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			Log.v(TAG,
					"service run event occurs starting ServiceFormUploader and ServiceEndDieselManagementProcess");
			// check for sd card before starting services
			if (General.isSDCardPresent()) {
				Log.v(TAG, "SD card mounted Successfully");
				General.checkAndStartServiceFormUploaderService(mContext);
			} else {
				Log.v(TAG,
						"SD card not mounted exiting from FormUploaderEventReceiver");
			}
		} else if (action
				.equals("com.syrelio.mpilot_sf.services.ServiceFormUploader")) {
			Log.v(TAG,
					"service run event occurs starting ServiceFormUploader");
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
