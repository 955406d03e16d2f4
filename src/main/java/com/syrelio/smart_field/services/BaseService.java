package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.apache.log4j.Level;

/**
 * A base service implementation that holds a partial wake lock while it is
 * running.
 */
public class BaseService extends Service {

	/** Application Preference */
	protected DBSharedPreferences dbSharedPreferences;

	/** Debug Log handler */
	protected AppLogging appLogging;

	/** Power Manager variables */
	protected PowerManager powerManager;
	/**
	 * A partial wake lock keeps the CPU running while the screen is off, until it is released in
	 * onDestroy.
	 */
	protected PowerManager.WakeLock powerManagerLock;
	protected String powerManagerTag = "BASE_POWER_MANAGER_TAG";

	/**
	 * Instantiates a new base service.
	 */
	public BaseService() {
		super();
		this.appLogging = AppLogging.getInstance();
		this.dbSharedPreferences = new DBSharedPreferences(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if (powerManagerLock != null && powerManagerLock.isHeld())
			powerManagerLock.release();
		powerManagerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				powerManagerTag);
		if (!powerManagerLock.isHeld())
			powerManagerLock.acquire();
		// START_STICKY lets the system restart the service after it is killed, passing a null
		// intent.
		return Service.START_STICKY;
	}

	/**
	 * Sets the wake lock tag, then handles the start command.
	 */
	public int onStartCommand(Intent intent, int flags, int startId,
			String powerManagerTag) {
		// The tag must be set first, because the wake lock is created with it in the call below.
		this.powerManagerTag = powerManagerTag;
		return onStartCommand(intent, flags, startId);
	}

	/**
	 * Stops the service.
	 */
	public void stopService() {
		stopSelf();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		try {
			// The lock is null if onStartCommand never ran. Release errors are logged so that
			// super.onDestroy still runs.
			if (powerManagerLock != null) {
				if (powerManagerLock.isHeld())
					powerManagerLock.release();
			}
		} catch (Exception e) {
			AppLogging.getInstance().log(BaseService.class, Level.ERROR,
					e.getMessage());
		}
		super.onDestroy();
	}
}
