/*
 * Processes GCM registration results and scheduled retries. runIntentInService holds a partial
 * wake lock while the service runs, and onHandleIntent releases it. A received registration id is
 * stored in the gcm table through TaskContentProvider, and then GCMPushRegistrationService is
 * started. SERVICE_NOT_AVAILABLE, ACCOUNT_MISSING and AUTHENTICATION_FAILED schedule a retry alarm
 * 20 seconds out, and the two account errors also open sync settings. The alarm broadcast returns
 * through GCMRetryBroadcastReceiver with the retry action, and only an intent whose token matches
 * sends a new REGISTER request.
 */
package com.syrelio.smart_field.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.utils.ApplicationConstants;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Random;

import org.apache.log4j.Level;

public class GCMRegisterIntentService extends IntentService {
	/**
	 * Placed in every retry alarm intent and compared on the retry action; a retry intent without
	 * this exact "token" extra sends nothing.
	 */
	private static final String RETRY_TOKEN = "1110111001101110101001111100100110011001110101000100101001000011";
	private static final String TAG = "GCMRegisterIntentService";
	/**
	 * A wake lock separate from GCMReceiveIntentService's, created lazily and shared by all
	 * callers under LOCK.
	 */
	private static PowerManager.WakeLock sWakeLock;
	private static final Object LOCK = GCMRegisterIntentService.class;
	
	public GCMRegisterIntentService() 
	{
		super("GCMRegisterIntentService");
	}
	
	
	/**
	 * Acquires on every call, matched by one release in onHandleIntent; if startService throws,
	 * the lock is released here and the exception is rethrown to the calling receiver.
	 */
	static void runIntentInService(Context context, Intent intent) 
	{
		synchronized (LOCK)
		{
			if (sWakeLock == null) 
			{
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
			}
		}
		sWakeLock.acquire();
		intent.setClassName(context, GCMRegisterIntentService.class.getName());
		try
		{
			context.startService(intent);
		}
		catch (RuntimeException e)
		{
			synchronized (LOCK)
			{
				if (sWakeLock.isHeld())
				{
					sWakeLock.release();
				}
			}
			throw e;
		}
	}


	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}


	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO,
					"GCM Registration from GCM server service started");

			String action = intent.getAction();
			// Registration results arrive under the c2dm REGISTRATION action.
			if (action.equals("com.google.android.c2dm.intent.REGISTRATION"))
			{
				AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO, "GCM Action is Registration");

				handleRegistration(intent);
			}
			else if (action.equals(getString(R.string.intent_action_gcm_retry_registration, ApplicationConstants.AUTHORITY)))
			{
				AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO, "GCM Action is retry");

				if (RETRY_TOKEN.equals(intent.getStringExtra("token")))
				{
					AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO,
							"Retrying registration with GCM server");

					// The "app" extra is a PendingIntent naming this package and "sender" is read
					// from resources; the request goes through
					// BasicUtils.createExplicitFromImplicitIntent because Android 5.0 and later
					// reject implicit service intents.
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
					int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
					registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), flags));
					registrationIntent.putExtra("sender", getString(R.string.gcm_product_id));
					startService(BasicUtils.createExplicitFromImplicitIntent(this, registrationIntent));
				}
			}

		}
		finally
		{
			// Balances the acquire made in runIntentInService for this intent, on every path out
			// of the try block.
			synchronized (LOCK)
			{
				sWakeLock.release();
			}
		}
	}

	/**
	 * Method called on GCM registration
	 */
	private void handleRegistration(Intent intent)
	{
		// One result may carry registration_id, error and unregistered; each is logged first, then
		// a present id is saved, and after that a present error is handled.
		String registration = intent.getStringExtra("registration_id");

		if (registration != null)
		{
			AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO, "registrationId received");
		}

		String error = intent.getStringExtra("error");
		if (error != null)
		{
			AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO, "error - " + error);
		}

		String unregistered = intent.getStringExtra("unregistered");
		if (unregistered != null)
		{
			AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO, "unregistered - " + unregistered);
		}

		if (registration != null)
		{
			/** Save GCM Key */

			saveRegistrationId(registration);

			// Runs after the id has been inserted, so it follows the save on every successful
			// registration result.
			startGCMRegistrationService();
		}

		if (error != null)
		{
			// Only these three errors schedule a retry; the remaining ones are only logged.
			if ("SERVICE_NOT_AVAILABLE".equals(error)) 
			{
				retryForRegistration();
			} 
			else if ("ACCOUNT_MISSING".equals(error)) 
			{
				Log.i(TAG, "Received error: " + error);
				/**
				 * There is no Google account on the phone. Open the sync
				 * settings so the user can add one, then retry.
				 */
				Intent accountIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
				// FLAG_ACTIVITY_NEW_TASK is required to open settings from a service context.
				accountIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(accountIntent);
				retryForRegistration();

			} else if ("AUTHENTICATION_FAILED".equals(error)) {
				Log.i(TAG, "Received error: " + error);
				/**
				 * The user's credential have changed. Open the sync settings
				 * so the account can be fixed, then retry.
				 */
				Intent accountIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
				accountIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(accountIntent);
				retryForRegistration();

			} else if ("INVALID_SENDER".equals(error)) {
				Log.i(TAG, "Received error: " + error);
			} else if ("PHONE_REGISTRATION_ERROR".equals(error)) {
				Log.i(TAG, "Received error: " + error);
			} else if ("INVALID_PARAMETERS".equals(error)) {
				Log.i(TAG, "Received error: " + error);
			} else {
				Log.i(TAG, "Received error: " + error);
			}

		}
		
	}
	
	
	private void startGCMRegistrationService()
	{
		// Started with no extras, after saveRegistrationId has inserted the key.
		Intent gcmIntent = new Intent(this, GCMPushRegistrationService.class);
		startService(gcmIntent);
	}
	
	
	private void saveRegistrationId(String registrationId)
	{
		// Every call inserts a new row; keys saved earlier are not removed here.
		ContentValues cval = new ContentValues();
		cval.put(GCMTable.COLUMN_USER_GCM_KEY, registrationId);
		getContentResolver().insert(TaskContentProvider.GCM_CONTENT_URI, cval);
	}
	
	
	private void retryForRegistration()
	{
		AppLogging.getInstance().log(GCMRegisterIntentService.class, Level.INFO, "Retrying for registration");
		// Fixed 20 s backoff: with elapsedRealtime at 100000 ms, the alarm is set for 120000 ms.
		// ELAPSED_REALTIME does not wake the device, so the alarm fires once the device is awake
		// after that time.
		long backoffTimeMs = 20 * 1000;
		long nextAttempt = SystemClock.elapsedRealtime() + backoffTimeMs;
		Intent retryIntent = new Intent(getString(R.string.intent_action_gcm_retry_registration, ApplicationConstants.AUTHORITY));
		retryIntent.putExtra("token", RETRY_TOKEN);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		// A random request code keeps each PendingIntent distinct, so a new retry does not
		// overwrite one already scheduled.
		PendingIntent retryPIntent = PendingIntent.getBroadcast(this, new Random().nextInt(), retryIntent, flags);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, nextAttempt, retryPIntent);
	}

	
}
