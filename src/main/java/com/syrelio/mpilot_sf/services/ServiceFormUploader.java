/*
 * Background service that uploads unsent form instances and then cleans up and reschedules itself.
 * onStartCommand cancels any pending uploader alarm and loads the unsent ids into formIds. It then
 * either stops (no network, or nothing to send) or hands the ids to an InstanceUploaderTask set up
 * with the stored server credentials. The task reports back through uploadingComplete, which
 * deletes the files and mapping rows of successful uploads, sets a ten-minute alarm if any failed,
 * and stops the service. A pending or not-pending broadcast goes out at each outcome and again
 * from onDestroy.
 */
package com.syrelio.mpilot_sf.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.content_providers.PlaceContentProvider;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.listeners.InstanceUploaderListener;
import com.syrelio.mpilot_sf.org.odk.collect.android.preferences.PreferencesActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.tasks.InstanceUploaderTask;
import com.syrelio.mpilot_sf.org.odk.collect.android.utilities.WebUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Level;

public class ServiceFormUploader extends Service implements
		InstanceUploaderListener {

	public static final String FORM_SUBMISSION_STATUS_BROADCAST = "FORM_SUBMISSION_STATUS_BROADCAST";
	public static final String INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS = "INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS";

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long SERVICE_RUN_SCHEDULE_NORMAL = 10 * 60 * 1000;
	/**
	 * Static and writable, but resetServiceRunSchedule only writes the normal value back, so it
	 * stays at 600000.
	 */
	private static long SERVICE_RUN_SCHEDULE = SERVICE_RUN_SCHEDULE_NORMAL;
	/**
	 * Ids of unsent instances returned by Collect. It becomes null after a fully successful
	 * upload, which makes onDestroy report nothing pending.
	 */
	private ArrayList<Long> formIds;

	private Context mContext;
	private static final String TAG = "ServiceFormUploader";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogging.getInstance().log(ServiceFormUploader.class, Level.INFO,
				"ServiceFormUploader started.");
		// cancelling previous form uploader event
		AppLogging.getInstance().log(ServiceFormUploader.class, Level.INFO,
				"Cancelling previous form uploader alarms.");
		// Any existing alarm is cleared first; a new one is set below only when forms are still
		// waiting or have failed.
		General.cancelFormUploaderEvent(this);
		AppLogging.getInstance().log(ServiceFormUploader.class, Level.INFO,
				"Getting unsent form ids.");
		formIds = Collect.getUnsentFormsIds(this);
		if (!General.isNetworkAvailable(this)) {
			Log.v(TAG, "network connectivity is unavailable ");
			AppLogging.getInstance().log(ServiceFormUploader.class,
					Level.INFO, "Network connectivity is unavailable.");
			// With no network but forms waiting, an alarm is set for now plus the schedule, for
			// example now + 600000 ms.
			if (formIds != null && formIds.size() > 0) {
				Log.v(TAG, "re scheduling service and stopping current");
				AppLogging.getInstance().log(ServiceFormUploader.class,
						Level.INFO, "Rescheduling service and stopping current");
				resetServiceRunSchedule();
				AppLogging.getInstance().log(
						ServiceFormUploader.class,
						Level.INFO,
						"Service reschedule time - "
								+ SERVICE_RUN_SCHEDULE);
				General.setFormUploaderEvent(this, System.currentTimeMillis()
						+ SERVICE_RUN_SCHEDULE);
				broadcastFormSubmissionStatus(true);
			} else {
				AppLogging.getInstance().log(ServiceFormUploader.class,
						Level.INFO,
						"No forms to submit. So stopping service.");
				Log.v(TAG, "no more forms to submit stopping service");
				broadcastFormSubmissionStatus(false);
			}
			// Both no-network cases stop here, yet START_STICKY is still returned below.
			stopSelf();

		} else {
			if (formIds != null && formIds.size() > 0) {
				Log.v(TAG, "in onStartCommand submitting " + formIds.size()
						+ " forms");
				AppLogging.getInstance().log(
						ServiceFormUploader.class,
						Level.INFO,
						"In onStartCommand, submitting " + formIds.size()
								+ " forms");
				broadcastFormSubmissionStatus(true);
				// The service is not stopped here; stopSelf runs in uploadingComplete once the
				// task reports back.
				submitPendingForms();
			} else {
				Log.v(TAG,
						"in onStartCommand submitting no more unsubmitted forms stopping service");
				broadcastFormSubmissionStatus(false);
				stopSelf();
			}
		}
		// START_STICKY lets the system recreate the service after it is killed, and onStartCommand
		// then reloads formIds from Collect.
		return START_STICKY;
	}

	private void broadcastFormSubmissionStatus(boolean isPending) {
		Intent intent = new Intent(FORM_SUBMISSION_STATUS_BROADCAST);
		intent.putExtra(INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS, isPending);
		// Sent through the application context taken in onCreate, so onCreate must have run before
		// any status broadcast.
		mContext.sendBroadcast(intent);
	}

	private Vector<String> pendingFormsIds = null;

	private void submitPendingForms() {
		DBSharedPreferences settings = new DBSharedPreferences(this);

		String storedServerUrl = settings.getString(
				PreferencesActivity.KEY_SERVER_URL,
				getString(R.string.default_server_url));
		String username = settings.getString(PreferencesActivity.KEY_USERNAME,
				"");
		String password = settings.getString(PreferencesActivity.KEY_PASSWORD,
				"");
		String oKey = settings.getString(PreferencesActivity.KEY_O_KEY, "");
		// The form list path is appended to the server URL only so the host can be extracted; for
		// a server at host h, h plus /formList yields host h for the credentials.
		String formListUrl = storedServerUrl
				+ settings.getString(PreferencesActivity.KEY_FORMLIST_URL,
						"/formList");
		String host = Uri.parse(formListUrl).getHost();
		WebUtils.addCredentials(oKey, username, password, host);
		InstanceUploaderTask mInstanceUploaderTask = new InstanceUploaderTask();
		mInstanceUploaderTask.setUploaderListener(this);

		// formIds is non-empty here because onStartCommand checked its size before calling.
		Long[] instanceNumbers = new Long[formIds.size()];
		formIds.toArray(instanceNumbers);
		String auth = settings.getString(PreferencesActivity.KEY_AUTH, "");
		mInstanceUploaderTask.setAuth(auth);
		AppLogging.getInstance().log(ServiceFormUploader.class,
				Level.INFO,
				"Starting InstanceUploaderTask to upload the forms.");
		// execute runs the upload asynchronously, and results arrive in uploadingComplete through
		// the listener set above.
		mInstanceUploaderTask.execute(instanceNumbers);
	}

	@Override
	public void onDestroy() {
		if (formIds != null && formIds.size() > 0) {
			broadcastFormSubmissionStatus(true);
		} else {
			broadcastFormSubmissionStatus(false);
		}
		super.onDestroy();
	}

	@Override
	public void authRequest(URI url, HashMap<String, String> results) {
		// nothing needs to be done
	}

	@Override
	public void progressUpdate(int index, int fileCount) {
	}

	@Override
	public void uploadingComplete(HashMap<String, String> result) {
		int numberOfFailedForms = 0;
		int count = 0;
		AppLogging.getInstance().log(ServiceFormUploader.class, Level.INFO,
				"Forms uploading completed. Result = " + result);
		Set<String> keys = result.keySet();
		Iterator<String> it = keys.iterator();
		// build a selection over the instance ids in the result HashMap
		StringBuilder selectedInstances = new StringBuilder();
		// Builds one selection with a placeholder per result key; for keys 3 and 7 it yields
		// "_id=? or _id=?" with the arguments {3, 7}.
		String[] instanceId = new String[keys.size()];
		while (it.hasNext()) {
			String key = it.next();
			selectedInstances.append(InstanceColumns._ID + "=?");
			instanceId[count] = key;
			count++;
			// The " or " joiner is skipped after the last key so the clause does not end in a
			// dangling operator.
			if (count != keys.size()) {
				selectedInstances.append(" or ");
			}
		}
		// get the file paths of the successfully submitted forms to delete them
		Vector<String> toDelete = null;

		Cursor c = null;
		try {
			c = getContentResolver().query(
					InstanceColumns.CONTENT_URI,
					null,
					selectedInstances.toString(),
					instanceId,
					null);

			if (c != null && c.getCount() > 0) {
				toDelete = new Vector<String>();

				// Positions the cursor before the first row so that moveToNext visits every row,
				// starting with the first.
				c.moveToPosition(-1);

				while (c.moveToNext()) {
					String instanceIdValue = c.getString(c
							.getColumnIndex(InstanceProviderAPI.InstanceColumns._ID));
					// A result value equal to "success", ignoring case, marks the upload as done.
					// Looking up each row's id in result works because the query selected only ids
					// taken from result's keys.
					if (result.get(instanceIdValue).equalsIgnoreCase("success")) {
						MPilotApplication.setIsDeviceRestartNeeded(false);
						toDelete.add(c
								.getString(c
										.getColumnIndex(InstanceProviderAPI.InstanceColumns.INSTANCE_FILE_PATH)));

						// For a successful instance, first removes the place-form-instance mapping
						// rows matching its id and display name, then the matching form-instance
						// mapping rows.
						String whereForm = "form_instance_id=? AND form_name=?";
						
						String[] whereFormArgs = { instanceIdValue,c.getString(c.getColumnIndex(InstanceColumns.DISPLAY_NAME)) };
						
						int deletedPlaceFormInstanceMappingRow = getContentResolver().delete(PlaceContentProvider.PLACE_FORM_INSTANCE_MAPPING_URI,
									whereForm, whereFormArgs);
						Log.v(TAG, "No. of rows deleted = "+deletedPlaceFormInstanceMappingRow);

						String whereFormInstanceMapping = "form_instance_id=? AND form_name=?";
						
						String[] whereFormInstanceMappingArgs = {instanceIdValue,c.getString(c.getColumnIndex(InstanceColumns.DISPLAY_NAME))};
						
						int deletedFormInstanceMappingRows = getContentResolver().delete(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI,whereFormInstanceMapping, whereFormInstanceMappingArgs);
						Log.v(TAG, "No. of rows deleted = "+deletedFormInstanceMappingRows);
					} else {
						numberOfFailedForms++;
						// A failure whose message contains the unknown-host string sets the
						// restart-needed flag that BootReceiver clears on boot.
						if (result
								.get(instanceIdValue)
								.contains(
										getString(R.string.unknown_host_exception))) {
							MPilotApplication.setIsDeviceRestartNeeded(true);
						}
					}

					String uploaderResult = result.get(instanceIdValue);
					AppLogging.getInstance().log(
							ServiceFormUploader.class,
							Level.INFO,
							"In Upload complete form id - " + instanceIdValue
									+ ", upload result - " + uploaderResult);
				}
			}
		} catch (Exception e) {
			// An exception ends row processing early, but the cursor still closes and scheduling
			// below still runs with the counts gathered so far.
			AppLogging.getInstance().log(ServiceFormUploader.class, e);
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		if (toDelete != null) {
			AppLogging.getInstance().log(ServiceFormUploader.class,
					Level.INFO,
					"Removing instances files if present, number of file paths - " + toDelete.size());
			// Instance files are removed only after the cursor is closed, using the paths
			// collected from successful rows.
			Collect.removeInstances(toDelete);
		}

		AppLogging.getInstance().log(ServiceFormUploader.class, Level.INFO,
				"Failed Forms Count - " + numberOfFailedForms);

		// Any failure reschedules the whole run for now + 600000 ms. Full success clears formIds,
		// so onDestroy then broadcasts not-pending.
		if (numberOfFailedForms > 0) {
			resetServiceRunSchedule();
			General.setFormUploaderEvent(this, System.currentTimeMillis()
					+ SERVICE_RUN_SCHEDULE);
			broadcastFormSubmissionStatus(true);
		} else {
			formIds = null;
			General.cancelFormUploaderEvent(this);
			broadcastFormSubmissionStatus(false);
		}

		// Stops the service after every completion, which triggers onDestroy and one more status
		// broadcast.
		stopSelf();
	}

	private void resetServiceRunSchedule() {
		SERVICE_RUN_SCHEDULE = SERVICE_RUN_SCHEDULE_NORMAL;
	}

}
