/*
 * Replaces the stored activity-form mappings, activity statuses and status actions with the models
 * passed in, on a background thread. All three tables are cleared first. Then, for each mapping,
 * its statuses are bulk-inserted, and for each status its actions are bulk-inserted first. The
 * mapping rows themselves are bulk-inserted last, in one call. A static lock shared by all
 * instances keeps two runs from interleaving their delete and insert steps. When the work ends,
 * the listener on the main thread gets the caller's metadata.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.models.taskmodel.TaskStatus;
import com.syrelio.smart_field.models.taskmodel.TaskStatusAction;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Raw AsyncTask: params and result are untyped Objects, and the result is null on every path.
 */
public class DatabaseOperationActivityFormMappingTask extends AsyncTask {

	/**
	 * Package-private and not copied, so changes the caller makes to this Vector before
	 * doInBackground runs are seen by the task.
	 */
	Vector<ActivityFormMappingModel> activityFormMappingModelVector;
	private Context mContext;
	private TaskDatabaseOperationListener mListener;
	private Object mMetadata;
	/**
	 * Static, so it is one monitor for every instance of this class; tasks run on a parallel
	 * executor still wipe and refill the tables one at a time.
	 */
	private static final Object lock = new Object();

	public DatabaseOperationActivityFormMappingTask(Context mContext,
			Vector<ActivityFormMappingModel> activityFormMappingModelVector,
			TaskDatabaseOperationListener mListener, Object mMetadata) {
		this.activityFormMappingModelVector = activityFormMappingModelVector;
		this.mContext = mContext;
		this.mListener = mListener;
		this.mMetadata = mMetadata;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A null vector leaves all three tables untouched, but onPostExecute still notifies the
		// listener as if the work had finished.
		if(activityFormMappingModelVector==null)
			return null;
		synchronized (lock) {
			// An empty vector also skips the delete, so old mappings stay rather than being wiped
			// with nothing to replace them.
			if (activityFormMappingModelVector != null && activityFormMappingModelVector.size()>0) {
				//Delete previous All Activity Form Mapping Details
				mContext.getContentResolver().delete(
						TaskContentProvider.ACTIVITY_FORM_MAPPING_CONTENT_URI, null, null);

				//Delete previous All Activity Status Details
				mContext.getContentResolver().delete(
						TaskContentProvider.ACTIVITY_STATUS_CONTENT_URI, null, null);

				//Delete previous All Activity Status Action Details
				mContext.getContentResolver().delete(
						TaskContentProvider.ACTIVITY_STATUS_ACTION_CONTENT_URI, null, null);

				//Insert New Details of Activity Form Mapping
				ContentValues[] att = new ContentValues[activityFormMappingModelVector.size()];
				// Index into att; the array has exactly one slot per mapping and each loop pass
				// fills one, so no null slot reaches bulkInsert.
				int i = 0;
				for (ActivityFormMappingModel activityFormMapping : activityFormMappingModelVector) {
					String activityName = activityFormMapping.getActivityName();
					String activitySystemName = activityFormMapping.getSystemActivityName();
					String formName = activityFormMapping.getFormName();
					String formId = activityFormMapping.getFormId();
					// The numeric id is stored in its string form, for example 42 becomes "42".
					String systemActivityId = String.valueOf(activityFormMapping.getSystemActivityId());
					int activityScheduleType = activityFormMapping.getActivityScheduleType();
					boolean isTypeSurvey = activityFormMapping.isTypeSurvey();

					att[i] = new ContentValues();
					att[i].put("activity_name",
							activityName);
					att[i].put("system_activity_name",
							activitySystemName);
					att[i].put("form_id", formId);
					att[i].put("form_name", formName);
					att[i].put(
							"system_activity_id",
							systemActivityId);
					att[i].put(
							"activity_schedule_type",
							activityScheduleType);
					att[i].put(
							"is_type_survey",
							isTypeSurvey);
					i++;

					// Statuses and their actions are written here, during the loop, so they reach
					// the provider before the mapping rows that are bulk-inserted after the loop.
					insertTaskStatus(activityFormMapping.getTaskStatuses());
				}
				// bulkInsert returns how many rows the provider reports inserted; that count is
				// only logged, not checked against att.length.
				int inserted = mContext.getContentResolver().bulkInsert(
						TaskContentProvider.ACTIVITY_FORM_MAPPING_CONTENT_URI, att);
				AppLogging.getInstance().log(DatabaseOperationActivityFormMappingTask.class,Level.INFO,"No. of Form Details inserted - "+inserted);
			}
		}


		return null;
	}

	/**
	 * Writes one batch of status rows for a single mapping; a null or empty list writes nothing.
	 * Each status's actions are inserted before the status rows themselves.
	 */
	private void insertTaskStatus(ArrayList<TaskStatus> taskStatuses) {
		if (taskStatuses != null && taskStatuses.size()>0) {
			ContentValues[] values = new ContentValues[taskStatuses.size()];
			int i = 0;
			for (TaskStatus taskStatus : taskStatuses) {
				String activityId = String.valueOf(taskStatus.getSystemActivityId());
				String statusId = String.valueOf(taskStatus.getActivityStatusId());
				String status = taskStatus.getActivityStatusName();
				// All ids are stored as strings through String.valueOf, matching how the mapping
				// ids are stored.
				String databaseId = String.valueOf(taskStatus.getActivityStatusDatabaseId());

				values[i] = new ContentValues();
				values[i].put("activity_id",
						activityId);
				values[i].put("status_id", statusId);
				values[i].put("status_name", status);
				values[i].put("database_id", databaseId);
				i++;

				insertTaskStatusAction(taskStatus.getActivityStatusActions());
			}
			int inserted = mContext.getContentResolver().bulkInsert(
					TaskContentProvider.ACTIVITY_STATUS_CONTENT_URI, values);

			AppLogging.getInstance().log(DatabaseOperationActivityFormMappingTask.class, Level.INFO, "No. of Form Activity Status inserted - " + inserted);

		}
	}

	/**
	 * Writes one batch of action rows for a single status; a null or empty list writes nothing.
	 */
	private void insertTaskStatusAction(ArrayList<TaskStatusAction> taskStatusActions) {
		if (taskStatusActions != null && taskStatusActions.size()>0) {
			ContentValues[] values = new ContentValues[taskStatusActions.size()];
			int i = 0;
			for (TaskStatusAction taskStatusAction : taskStatusActions) {
				String keyActivityStatusId = String.valueOf(taskStatusAction.getKeyActivityStatusId());
				String systemActivityStatusId = String.valueOf(taskStatusAction.getSystemActivityStatusId());
				String activityStatusId = String.valueOf(taskStatusAction.getActivityStatusId());
				// The flag is stored as the string "1" or "0" (true gives "1"), unlike
				// is_type_survey, which is put as a Boolean.
				String activityStatusAction = String.valueOf(taskStatusAction.isActivityStatusAction() ? 1 : 0);

				values[i] = new ContentValues();
				values[i].put("key_activity_status_id", keyActivityStatusId);
				values[i].put("system_status_id", systemActivityStatusId);
				values[i].put("status_id", activityStatusId);
				values[i].put("status_action", activityStatusAction);
				i++;
			}
			int inserted = mContext.getContentResolver().bulkInsert(
					TaskContentProvider.ACTIVITY_STATUS_ACTION_CONTENT_URI, values);

			AppLogging.getInstance().log(DatabaseOperationActivityFormMappingTask.class, Level.INFO, "No. of Form Activity Status Action inserted - " + inserted);

		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object o) {
		super.onPostExecute(o);
		// The second argument is null on every path, so listeners cannot read a row count or error
		// from it.
		if (mListener != null) {
			mListener.onDatabaseOperationCompleted(mMetadata, null);
		}
	}

}
