package com.syrelio.smart_field.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.receivers.ServiceUpCheckReceiver;

/**
 * App widget provider. On update it schedules a repeating broadcast to
 * {@link ServiceUpCheckReceiver} and stores the widget and remote view
 * configuration in the local preferences.
 */
public class TeamPilotAppWidgetProvider extends AppWidgetProvider {
	/** Log tag */
	public static final String TAG = "TeamPilotAppWidgetProvider";

	/** Delay in milliseconds before the first check and between handler runs */
	public static final long DELAY = 1*60000;

	/** The check runnable most recently started from onUpdate; null once all widgets are removed. */
	private static Runnable sCurrentCheck;

	/**
	 * Re-posts itself every DELAY while it is the most recently started check, so only one
	 * keeps repeating on this handler. It only logs.
	 */
	Runnable checkApplicationUnInstallation = new Runnable() {
		@Override
		public void run() {
			Log.v(TAG, "checkApplicationUnInstallation");
			if (sCurrentCheck == this) {
				scheduleHandler.postDelayed(this, DELAY);
			}
		}
	};
	
	/**
	 * Bound to the Looper of the thread that creates the provider.
	 */
	Handler scheduleHandler = new Handler();

	/**
	 * Updates configurations of widgets.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent serviceIntent = new Intent(context,ServiceUpCheckReceiver.class);
		PendingIntent pending = null;
		// From Android 12 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is used there
		// and FLAG_UPDATE_CURRENT on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// Request code 0 with the same intent gives the same PendingIntent on each onUpdate,
			// so setRepeating replaces the earlier alarm.
			pending = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
		} else {
			pending = PendingIntent.getBroadcast(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// First broadcast one minute from now (DELAY = 60000 ms), then every 30000 ms. RTC_WAKEUP
		// wakes the device for it.
		scheduler.setRepeating(AlarmManager.RTC_WAKEUP ,System.currentTimeMillis()+DELAY, 30000, pending);
		
		DBSharedPreferences localPreference = new DBSharedPreferences(context);
		localPreference.putBoolean("APP_WIDGET_ADDED", true);
		// Ids are stored under "APP_WIDGET_IDS 0", "APP_WIDGET_IDS 1" and so on, with the count
		// here. Readers must use the same spaced key format.
		localPreference.putInt("APP_WIDGET_IDS_SIZE", appWidgetIds.length);
		for(int i=0; i < appWidgetIds.length; i++){
			localPreference.putInt("APP_WIDGET_IDS" + " " + i, appWidgetIds[i]);	
		}
		localPreference.putInt("REMOTE_UI_ID", R.layout.widget_layout);
		localPreference.putString("REMOTE_UI_PACKAGE_NAME", this.getClass().getPackage().getName());
		int viewsID = R.id.lg_sf_TextView01;
		int[] localArray = new int[] {viewsID};
		localPreference.putInt("REMOTE_RESOURCE_IDS_SIZE", localArray.length);
		for(int i=0; i < localArray.length; i++) {
			localPreference.putInt("REMOTE_RESOURCE_IDS" + " "+ i, localArray[i]);
		}
		sCurrentCheck = checkApplicationUnInstallation;
		scheduleHandler.postDelayed(checkApplicationUnInstallation, DELAY);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		sCurrentCheck = null;
		Intent serviceIntent = new Intent(context, ServiceUpCheckReceiver.class);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, serviceIntent, flags);
		AlarmManager scheduler = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		scheduler.cancel(pending);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches to onUpdate and the other widget callbacks; the extras are only logged.
		super.onReceive(context, intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			Log.v(TAG, "ON DELETED APPLICATION :: " + extras.toString());
		}
	}
	
}
