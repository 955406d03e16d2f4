/*
 * Handles task and trip pushes on a worker thread. runIntentInService takes a shared partial wake
 * lock and starts this service with the forwarded intent, and onHandleIntent releases the lock
 * once handling ends. handleMessage parses the count and alert type extras and, when the count is
 * positive, refreshes trips or tasks. It then opens the task alert activity with vibration and
 * sound unless PushMessageRules reports the alert type as silent. The service is its own listener
 * for the refresh, and its callbacks do nothing.
 */
package com.syrelio.smart_field.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.app_rules.PushMessageRules;
import com.syrelio.smart_field.models.VibrationAlert;
import com.syrelio.smart_field.models.taskmodel.SoundAlert;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.network_contoller_services.TripRefreshService;
import com.syrelio.smart_field.ui.ActivityTaskAlert;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.ui.WelcomeActivity;

import org.apache.log4j.Level;

public class GCMReceiveIntentService extends IntentService implements NetworkProcessListener
{

	private static final String TAG = "GCMReceiveIntentService";
	/**
	 * Extra keys read from the forwarded push intent, all expected as string values.
	 */
	private static final String INTENT_EXTRA_TASK_COUNT = "count";
	private static final String INTENT_EXTRA_ALERT_TYPE = "alertType";
	private static final String INTENT_EXTRA_IDENTIFIER = "identifire";
	/**
	 * Hold the most recently parsed push; IntentService handles one intent at a time on its worker
	 * thread, so each message overwrites them.
	 */
	private int newTaskCount = 0;
	private int gcmAlertType = 0;
	private String taskIdentifier = "";

	/**
	 * One wake lock shared by every caller, created lazily in runIntentInService and guarded by
	 * LOCK, which is the class object itself.
	 */
	private static PowerManager.WakeLock sWakeLock;
	private static final Object LOCK = GCMReceiveIntentService.class;

	public GCMReceiveIntentService()
	{
		super("GCMReceiveIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			String action = intent.getAction();
			// Only the c2dm RECEIVE action is handled; any other action goes straight to the wake
			// lock release.
			if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
			{
				handleMessage(intent);
			}
		}
		finally
		{
			// Runs even when handling throws, so the lock acquired in runIntentInService is not
			// left held.
			synchronized (LOCK)
			{
				if (sWakeLock != null && sWakeLock.isHeld())
				{
					sWakeLock.release();
				}
			}
		}
	}

	private void handleMessage(Intent intent)
	{
		String countText = null;
		String alertTypeText = null;
		String identifire = null;

		if (intent.hasExtra(INTENT_EXTRA_ALERT_TYPE))
		{
			alertTypeText = intent.getExtras().getString(INTENT_EXTRA_ALERT_TYPE);
		}

		if (intent.hasExtra(INTENT_EXTRA_TASK_COUNT))
		{
			countText = intent.getExtras().getString(INTENT_EXTRA_TASK_COUNT);
		}

		if (intent.hasExtra(INTENT_EXTRA_IDENTIFIER))
		{
			identifire = intent.getExtras().getString(INTENT_EXTRA_IDENTIFIER);
		}

		AppLogging.getInstance().log(GCMReceiveIntentService.class, Level.INFO, "GCM Push Message Received ");

		// Alert type and count must both be non-empty strings; otherwise the push is ignored here,
		// and no refresh or alert happens.
		if (alertTypeText != null && alertTypeText.length() > 0 && countText != null && countText.length() > 0)
		{
			// Values are trimmed before parsing, so "3 " gives 3; non-numeric text throws
			// NumberFormatException out of onHandleIntent after the finally block releases the
			// lock.
			newTaskCount = Integer.parseInt(countText.trim());
			gcmAlertType = Integer.parseInt(alertTypeText.trim());
			taskIdentifier = identifire;
			AppLogging.getInstance().log(GCMReceiveIntentService.class, Level.INFO,
					"Push Message Received newTaskCount - " + newTaskCount + " - gcmAlertType - " + gcmAlertType);

			/** refresh task code if there is task count greater than zero */
			if (newTaskCount > 0)
			{
				// Sub type 2 refreshes trips and every other sub type refreshes tasks; a count of
				// "0" skips the refresh but still reaches the alert below.
				if (TeampPilotApplication.getApplicationSubType() == 2)
				{
					/** Refresh trips */
					refreshTrip();
				}
				else
				{
					refreshTasks();
				}

			}

			generateAlertAndVibration(gcmAlertType, newTaskCount, taskIdentifier);
		}

	}

	private void refreshTasks()
	{
		// Starts a task refresh that reports to this service's empty listener callbacks; the
		// meaning of the final false is defined in TaskRefreshService.
		new TaskRefreshService(this, getString(R.string.metadata_refresh_task), getString(R.string.refreshing_task_list),
				this, false).initialize();
	}

	private static final String METADATA_REFRESH_TRIPS = "METADATA_REFRESH_TRIPS";

	private void refreshTrip()
	{
		new TripRefreshService(this, METADATA_REFRESH_TRIPS, null, this).initialize();
	}

	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message)
	{
		// Posts under the fixed notification id 0, so each call replaces the previous
		// notification; FLAG_AUTO_CANCEL removes it when tapped.
		int icon = R.drawable.sf_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, WelcomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// From Android 12 (S) on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
		// is used there and FLAG_UPDATE_CURRENT below it.
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, flags);

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(0, notification);

	}

	/**
	 * The lock is created once under LOCK but acquired on every call; wake locks are reference
	 * counted by default, so each acquire needs its own release in onHandleIntent.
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
		intent.setClassName(context, GCMReceiveIntentService.class.getName());
		try
		{
			// If startService throws, for example under background start limits, the lock just
			// acquired is released and the exception is rethrown to the receiver, which logs it.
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
		// Started service only; binding is not supported.
		return null;
	}

	private void generateAlertAndVibration(int gcmAlertType, int newTaskCount, String taskIdentifier)
	{
		/** Check for silent hours */
		try
		{
			// Whether an alert type is silent is decided entirely by PushMessageRules.
			PushMessageRules messageRules = new PushMessageRules(this);
			boolean isSilent = messageRules.isPushSilent(gcmAlertType);

			if (!isSilent)
			{
				Intent intent = new Intent(this, ActivityTaskAlert.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(getString(R.string.intent_extra_task_count), newTaskCount);
				intent.putExtra(getString(R.string.intent_extra_alert_type), gcmAlertType);
				intent.putExtra(getString(R.string.intent_extra_task_identifier), taskIdentifier);
				startActivity(intent);

				/** Start Alert */
				VibrationAlert al = new VibrationAlert(this, 400);
				// Vibration and sound start right after the alert activity is launched, using the
				// 400 given above.
				al.startAlert();

				SoundAlert alert = new SoundAlert(this);
				alert.startAlert();
			}
		}
		catch (Exception e)
		{
			AppLogging.getInstance().log(GCMReceiveIntentService.class, e);
		}

	}

	/**
	 * Listener callbacks are empty; refresh results are not observed by this service.
	 */
	@Override
	public void onPreExecute(Object identifier)
	{
	}

	@Override
	public void onPostExecute(CommunicationResult result, Object identifier)
	{
	}

	@Override
	public void onCancelled(Object identifier)
	{
	}

}
