/*
 * Receives the retry broadcast scheduled by retryForRegistration, logs it, and passes the intent
 * with its action and token to GCMRegisterIntentService under that service's wake lock, setting
 * the result to OK.
 */
package com.syrelio.smart_field.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class GCMRetryBroadcastReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLogging.getInstance().log(GCMRetryBroadcastReceiver.class, Level.INFO, "GCM Retry Registration from GCM server");
		GCMRegisterIntentService.runIntentInService(context, intent);
		setResult(Activity.RESULT_OK, null, null);
	}

}
