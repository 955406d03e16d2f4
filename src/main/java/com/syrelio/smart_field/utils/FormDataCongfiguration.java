/*
 * Builds the starting values for each kind of field form and hands them to static setters on
 * Collect before the form opens. Each public method reads identifiers, names and millisecond
 * timestamps from a Task, a Place or a Site, or from DBSharedPreferences when no such object
 * carries them. Missing pieces become empty strings or fallback text, and the results go into
 * HashMaps keyed by slash-separated field paths rooted at the form's name. Hidden values go
 * through setAutomatedHiddenValuesCollection and locked display values through
 * setAutomatedReadOnlyValuesCollection; some methods also send a third map through
 * setAutomatedPrepopulatedValuesCollection. Three methods delegate to an overload that takes plain
 * strings. Apart from its log tag the class keeps no state between calls.
 */
package com.syrelio.smart_field.utils;

import android.content.Context;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.sitemodel.Site;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatusEvent;
import com.syrelio.smart_field.models.taskmodel.Technician;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * Has no instance fields, so every method works only from its arguments, DBSharedPreferences,
 * BasicUtils and the system clock.
 */
public class FormDataCongfiguration {

	/**
	 * Logcat tag used by the three breakdown-report methods when they log the selected task.
	 */
	private static final String TAG = "FormDataCongfiguration";

	/**
	 * Fills the first FSR form. Every local starts as "", so a null task still yields the full key
	 * set: both maps are built and sent with blank values, whereas most later methods return
	 * early. Timestamps are kept as decimal text of the raw getter values, so the same string can
	 * be written raw into a hidden field and parsed back into a Date for display.
	 */
	public static void createPowericaFormData(Context context, int actType, Task selectedTask) {

		// The numeric activity type is sent as its decimal text in the hidden act_type field and
		// is not otherwise checked.
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";
		String engineerID = "";

		// These four hold millisecond counts as decimal text, or "" when there is no task; the
		// text "0" is treated further down as "not set".
		String plannedVisitDate = "";// activity date
		String taskCreatedDate = "";
		String taskPlannedDate = "";// Task Date for service rep calls
		String taskActivityCheckedInTime = "";

		if (selectedTask != null) {
			// The text form of the task id becomes the read-only fsr_no value further down.
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			// With no site, the site id, second name, title and address all stay "". A site
			// without an Address still supplies its id and second name.
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			// Technician id feeds the hidden id_no field and first name feeds the read-only name
			// field. With no technician, both stay "".
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				engineerID = String.valueOf(technician.getId());
				userName = technician.getFirstName();
			}

			// Each date getter is turned into text here. A zero value becomes "0", which the
			// checks below turn into a blank field or skip when formatting.
			plannedVisitDate = String.valueOf(selectedTask.getActivityDate());
			taskCreatedDate = String.valueOf(selectedTask.getCreatedDate());
			taskPlannedDate = String.valueOf(selectedTask.getDate());
			// Check-in time comes from a single shared-preference key, not from the task, so it is
			// whatever the app last stored there. With nothing stored, the 0L default becomes "0"
			// and the reached field below is sent blank.
			taskActivityCheckedInTime = String.valueOf(new DBSharedPreferences(context)
					.getLong("KEY_TASK_CHECKED_IN_TIME", 0L));

		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		// IMEI comes from BasicUtils and is placed first in every hidden map this class builds.
		hiddenCollection.put("/Cummins_FSR/cust_dtls_grp/imei", BasicUtils.getIMEINumber(context));
		// ts and dt_tm each call currentTimeMillis separately, so the two values can differ by a
		// few milliseconds.
		hiddenCollection.put("/Cummins_FSR/cust_dtls_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Cummins_FSR/cust_dtls_grp/site_id", siteId);
		hiddenCollection.put("/Cummins_FSR/cust_dtls_grp/act_type", actTypeId);
		hiddenCollection.put("/Cummins_FSR/cust_dtls_grp/dt_tm", String.valueOf(System.currentTimeMillis()));

		hiddenCollection.put("/Cummins_FSR/cust_dtls_grp/cust_addr", address);
		// Written as raw millisecond text, or "" when it is "0". Example: "0" becomes "" and
		// "90000" stays "90000". With a null task the value is already "" and passes through
		// unchanged.
		hiddenCollection.put("/Cummins_FSR/cust_complaint_grp/fail_dt_tm",
				plannedVisitDate.equals(String.valueOf(0)) ? "" : plannedVisitDate);
		// The created date goes in raw here and also appears formatted in the read-only complaint
		// field, so both come from the same getter value.
		hiddenCollection.put("/Cummins_FSR/cust_complaint_grp/service_representative_deputed_dt_tm",
				taskCreatedDate.equals(String.valueOf(0)) ? "" : taskCreatedDate);
		// Blank unless a nonzero check-in time was found in preferences.
		hiddenCollection.put("/Cummins_FSR/cust_complaint_grp/service_representative_reached_dt_tm",
				taskActivityCheckedInTime.equals(String.valueOf(0)) ? "" : taskActivityCheckedInTime);
		// These three date keys, and the two signature-date keys below, are put in with empty
		// values, so the keys are present in the map but hold no data.
		hiddenCollection.put("/Cummins_FSR/cust_complaint_grp/diag_completed_dt_tm", "");
		hiddenCollection.put("/Cummins_FSR/cust_complaint_grp/commissioning_dt_tm", "");
		hiddenCollection.put("/Cummins_FSR/others_grp/cust_sign_dt_tm", "");

		// The technician id from above, or "" when the task has no technician.
		hiddenCollection.put("/Cummins_FSR/service_representative_details_grp/id_no", engineerID);
		hiddenCollection.put("/Cummins_FSR/service_representative_details_grp/sign_dt_tm", "");

		// The hidden map is sent before the read-only map is built. The two maps are separate
		// objects, so a key put in one never shows up in the other.
		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// The task id is shown read-only as fsr_no; it is not placed in the hidden map of this
		// form.
		readOnlyCollection.put("/Cummins_FSR/cust_dtls_grp/fsr_no", taskId);
		// Label is the title followed by the second name in brackets. Title "Depot" with second
		// name "D7" gives "Depot (D7)"; with no site both parts are "" and the label is " ()".
		readOnlyCollection.put("/Cummins_FSR/cust_dtls_grp/site_name", siteName + " (" + displayableId + ")");
		String complaintDate = "";
		// Parsing happens only for a real value: "" (no task) and "0" (unset) are skipped, leaving
		// complaintDate empty. Any other text must be a base-10 long, or Long.parseLong throws
		// NumberFormatException.
		if (!(taskCreatedDate.equals("") || taskCreatedDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskCreatedDate));
			// SimpleDateFormat uses the device's default locale and time zone. The pattern gives a
			// two-digit day, short month name, four-digit year, 12-hour hour and minutes, and an
			// AM/PM marker. A new formatter per use avoids sharing SimpleDateFormat, which is not
			// thread-safe.
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			complaintDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/Cummins_FSR/cust_complaint_grp/complaint_dt_tm", complaintDate);
		String serviceRepDate = "";
		// Same gate as above, applied to the task's own date, which feeds the service-request date
		// field.
		if (!(taskPlannedDate.equals("") || taskPlannedDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskPlannedDate));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			serviceRepDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/Cummins_FSR/cust_complaint_grp/service_rq_dt_tm", serviceRepDate);
		// Technician first name, or "" without a technician.
		readOnlyCollection.put("/Cummins_FSR/service_representative_details_grp/name", userName);

		// The read-only map is sent last; after this call the method holds no reference to either
		// map.
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Copies the first FSR method step for step, with every key under the breakdown FSR root
	 * instead. No helper is shared, so a change to the value logic has to be made in both methods
	 * to keep the two forms aligned. A null task again produces blank values, not an early return.
	 */
	public static void createPowericaBreakdownFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";
		String engineerID = "";

		String plannedVisitDate = "";// activity date
		String taskCreatedDate = "";
		String taskPlannedDate = "";// Task Date for service rep calls
		String taskActivityCheckedInTime = "";

		// Same extraction as the first FSR method: site, address, technician and three task dates,
		// each left "" when its source is null.
		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				engineerID = String.valueOf(technician.getId());
				userName = technician.getFirstName();
			}

			plannedVisitDate = String.valueOf(selectedTask.getActivityDate());
			taskCreatedDate = String.valueOf(selectedTask.getCreatedDate());
			taskPlannedDate = String.valueOf(selectedTask.getDate());
			// Reads the same preference key as the first FSR method, so both forms show the same
			// stored check-in time.
			taskActivityCheckedInTime = String.valueOf(new DBSharedPreferences(context)
					.getLong("KEY_TASK_CHECKED_IN_TIME", 0L));

		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		// Hidden keys match the first FSR method one for one; only the root segment of the path
		// differs.
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/site_id", siteId);
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/act_type", actTypeId);
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/dt_tm", String.valueOf(System.currentTimeMillis()));

		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/cust_addr", address);
		// Blank for "0", raw millisecond text otherwise.
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/fail_dt_tm",
				plannedVisitDate.equals(String.valueOf(0)) ? "" : plannedVisitDate);
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/service_representative_deputed_dt_tm",
				taskCreatedDate.equals(String.valueOf(0)) ? "" : taskCreatedDate);
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/service_representative_reached_dt_tm",
				taskActivityCheckedInTime.equals(String.valueOf(0)) ? "" : taskActivityCheckedInTime);
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/diag_completed_dt_tm", "");
		hiddenCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/commissioning_dt_tm", "");
		hiddenCollection.put("/Cummins_Breakdown_FSR/others_grp/cust_sign_dt_tm", "");

		hiddenCollection.put("/Cummins_Breakdown_FSR/service_representative_details_grp/id_no", engineerID);
		hiddenCollection.put("/Cummins_Breakdown_FSR/service_representative_details_grp/sign_dt_tm", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/fsr_no", taskId);
		readOnlyCollection.put("/Cummins_Breakdown_FSR/cust_dtls_grp/site_name", siteName + " (" + displayableId + ")");
		String complaintDate = "";
		// Same "" / "0" gate before Long.parseLong as in the first FSR method.
		if (!(taskCreatedDate.equals("") || taskCreatedDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskCreatedDate));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			complaintDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/complaint_dt_tm", complaintDate);
		String serviceRepDate = "";
		// The task's own date, formatted the same way, becomes the service-request date.
		if (!(taskPlannedDate.equals("") || taskPlannedDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskPlannedDate));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			serviceRepDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/Cummins_Breakdown_FSR/cust_complaint_grp/service_rq_dt_tm", serviceRepDate);
		readOnlyCollection.put("/Cummins_Breakdown_FSR/service_representative_details_grp/name", userName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the breakdown report form. Unlike the FSR methods, it returns without touching Collect
	 * when the task is null, and it takes visit times from the task's status events instead of
	 * from preferences. Missing dates show the localized R.string.date_not_available text rather
	 * than an empty string.
	 */
	public static void createAGSBreakdownFormData(Context context, int actType, Task selectedTask) {
		// Logs the task twice: to logcat at verbose level, and through AppLogging at INFO. String
		// concatenation and String.valueOf turn a null task into the text "null" instead of
		// throwing.
		Log.v(TAG, "Selected Task - " + selectedTask);

		AppLogging.getInstance().log(FormDataCongfiguration.class, Level.INFO,
				"Selected Task - " + String.valueOf(selectedTask));
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		// The activity date is read from the task; the other three are filled only from status
		// events below, so each stays "" unless a matching event exists.
		String plannedVisitDate = "";// activity date
		String taskActivityCheckedInTime = ""; // Checkin
		String taskActivityReporteeReachedTime = "";// Reached
		String taskStartedTime = "";// started

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			// Only the technician's first name is used here; no technician id is sent by this
			// form.
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

			plannedVisitDate = String.valueOf(selectedTask.getActivityDate());
			// The cast requires getTaskStatusEvents to return an ArrayList at runtime; any other
			// List type throws ClassCastException here.
			ArrayList<TaskStatusEvent> tasksatusevents = (ArrayList<TaskStatusEvent>) selectedTask.getTaskStatusEvents();
			if (tasksatusevents != null) {
				// Raw events are narrowed by TaskStatusEvent.getCurrentStatusEventForTask before
				// they are read. A null for either list leaves all three times as "".
				ArrayList<TaskStatusEvent> tasksatusevents1 = TaskStatusEvent.getCurrentStatusEventForTask(tasksatusevents);
				if (tasksatusevents1 != null) {
					// Each matching event overwrites its variable, so when two events share a
					// status id the later one in the list wins. Ids 6 and 117 both set the started
					// time, and any other id is ignored. Example: events 12 at 1000, 6 at 2000 and
					// 117 at 3000 leave check-in "1000" and started "3000".
					for (TaskStatusEvent taskStatusEvent : tasksatusevents1) {
						// Null entries in the list are skipped rather than dereferenced.
						if (taskStatusEvent != null) {
							switch (taskStatusEvent.getStatusId()) {
							case 12:
								taskActivityCheckedInTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;
							case 5:
								taskActivityReporteeReachedTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;

							case 6:
							case 117:
								taskStartedTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;
							default:
								break;
							}
						}
					}
				}
			}
		} else {
			// With no task, no hidden or read-only values are sent for this form.
			return;
		}

		// This hidden map has no fsr_no and no dt_tm key; the task id is shown read-only instead.
		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/AGS_Breakdown/breakdown_report_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/AGS_Breakdown/breakdown_report_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/AGS_Breakdown/breakdown_report_1/site_id", siteId);
		hiddenCollection.put("/AGS_Breakdown/breakdown_report_1/act_type", actTypeId);

		// The site's address text, or "" when the site or its Address is missing.
		hiddenCollection.put("/AGS_Breakdown/breakdown_report_1/addr", address);
		// The two signature-date keys are put in with empty values.
		hiddenCollection.put("/AGS_Breakdown/other_details/engg_sign_dt_tm", "");
		hiddenCollection.put("/AGS_Breakdown/other_details/cust_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/AGS_Breakdown/breakdown_report_1/site_name", siteName + " (" + displayableId + ")");
		readOnlyCollection.put("/AGS_Breakdown/breakdown_report_1/fsr_no", taskId);

		// The fallback comes from string resources, so it follows the app's language. It is
		// replaced only when the stored text is neither "" nor "0".
		String callDate = context.getString(R.string.date_not_available);
		if (!(plannedVisitDate.equals("") || plannedVisitDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(plannedVisitDate));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			callDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/AGS_Breakdown/breakdown_report_2/call_dt_tm", callDate);

		// The check-in time, from status 12, goes into the started_dt_tm field, while the status 6
		// or 117 time goes into task_started_dt_tm below. Keep this mapping in mind when renaming
		// either variable.
		String checkInDate = context.getString(R.string.date_not_available);
		if (!(taskActivityCheckedInTime.equals("") || taskActivityCheckedInTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskActivityCheckedInTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			checkInDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/AGS_Breakdown/breakdown_report_2/started_dt_tm", checkInDate);

		// The status 5 time fills the reached field, or the fallback text when no such event was
		// found.
		String reachedDate = context.getString(R.string.date_not_available);
		if (!(taskActivityReporteeReachedTime.equals("") || taskActivityReporteeReachedTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskActivityReporteeReachedTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			reachedDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/AGS_Breakdown/breakdown_report_2/reached_dt_tm", reachedDate);
		// If both status 6 and 117 occur, the value here comes from whichever appears later in the
		// event list.
		String taskStartDate = context.getString(R.string.date_not_available);
		if (!(taskStartedTime.equals("") || taskStartedTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskStartedTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			taskStartDate = formateDate.format(dateAndTime);
		}

		readOnlyCollection.put("/AGS_Breakdown/breakdown_report_2/task_started_dt_tm", taskStartDate);

		readOnlyCollection.put("/AGS_Breakdown/other_details/engg_name", userName);
		// cust_name is the site title alone, without the bracketed second name that site_name
		// carries.
		readOnlyCollection.put("/AGS_Breakdown/other_details/cust_name", siteName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills a PM checklist form. It uses the same task extraction but reads no dates, returns
	 * early on a null task, and puts fsr_no in the hidden map. The site's second name fills both
	 * atm_id and the bracketed part of site_name.
	 */
	public static void createAGSPMChecklistFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		// A task without a site still reaches the maps with empty site fields; only a null task
		// stops the method.
		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		// Unlike the breakdown forms, this hidden map carries both the address and fsr_no.
		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/AGS_PM_Checklist/pm_checklist_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/AGS_PM_Checklist/pm_checklist_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/AGS_PM_Checklist/pm_checklist_1/site_id", siteId);
		hiddenCollection.put("/AGS_PM_Checklist/pm_checklist_1/addr", address);
		hiddenCollection.put("/AGS_PM_Checklist/pm_checklist_1/fsr_no", taskId);
		hiddenCollection.put("/AGS_PM_Checklist/pm_checklist_1/act_type", actTypeId);
		// The two signature-date keys go in with empty values.
		hiddenCollection.put("/AGS_PM_Checklist/other_details/custodian_sign_dt", "");
		hiddenCollection.put("/AGS_PM_Checklist/other_details/engg_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/AGS_PM_Checklist/pm_checklist_1/site_name", siteName + " (" + displayableId + ")");
		// The raw second name, or "" with no site. The same text appears inside the brackets of
		// site_name one line up.
		readOnlyCollection.put("/AGS_PM_Checklist/pm_checklist_1/atm_id", displayableId);
		// The technician's first name, or "" without a technician.
		readOnlyCollection.put("/AGS_PM_Checklist/other_details/engg_name", userName);
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills a site verification form. Values match the PM checklist method, but the address goes
	 * under site_addr, the technician name under auditor_name, and the only empty placeholder is
	 * auditor_sign. A null task returns without sending anything.
	 */
	public static void createAGSSiteVerificationFormData(Context context, int actType, Task selectedTask) {
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/AGS_Site_Verification/site_details_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/AGS_Site_Verification/site_details_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/AGS_Site_Verification/site_details_grp/site_id", siteId);
		// Address from the site's Address object, or "".
		hiddenCollection.put("/AGS_Site_Verification/site_details_grp/site_addr", address);
		hiddenCollection.put("/AGS_Site_Verification/site_details_grp/fsr_no", taskId);
		hiddenCollection.put("/AGS_Site_Verification/site_details_grp/act_type", actTypeId);
		hiddenCollection.put("/AGS_Site_Verification/auditor_dtls/auditor_sign", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// The same bracketed title-plus-second-name label as the other forms.
		readOnlyCollection.put("/AGS_Site_Verification/site_details_grp/site_name", siteName + " (" + displayableId
				+ ")");
		readOnlyCollection.put("/AGS_Site_Verification/site_details_grp/atm_id", displayableId);
		readOnlyCollection.put("/AGS_Site_Verification/auditor_dtls/auditor_name", userName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the preventive maintenance form. Besides the ids it collects the technician's phone
	 * number and writes it to two hidden fields, and the first name to two read-only fields. A
	 * null task returns early. The site's address is not sent.
	 */
	public static void createPreventiveMaintenanceFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String siteName = "";
		String displayableId = "";
		String userName = "";
		String phoneNo = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
				// The phone number is turned into text by String.valueOf; with no technician both
				// mobile fields get "".
				phoneNo = String.valueOf(technician.getPhNumber());
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/imei", BasicUtils.getIMEINumber(context));
		// The timestamp is taken once here; this form has no separate dt_tm key.
		hiddenCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/ts", String.valueOf(System
				.currentTimeMillis()));
		hiddenCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/site_id", siteId);
		hiddenCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/fsr_no", taskId);
		hiddenCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/act_type", actTypeId);
		// The same phone text fills the mobile-number fields in two different groups of the form.
		hiddenCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/dg_grp_technician_mobile_no", phoneNo);

		// The only empty placeholder in this map is the technician signature date.
		hiddenCollection.put("/Preventive_Maintenance/other_observation_remarks_grp/technician_sign_dt_tm", "");
		hiddenCollection.put("/Preventive_Maintenance/other_observation_remarks_grp/other_remarks_technician_mobile_no",
				phoneNo);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/site_name", siteName + " ("
				+ displayableId + ")");
		// The first name appears twice, once per group, matching the two phone-number fields
		// above.
		readOnlyCollection.put("/Preventive_Maintenance/dg_maintenance_grp_1/dg_grp_technician_name", userName);
		readOnlyCollection.put("/Preventive_Maintenance/other_observation_remarks_grp/other_remarks_technician_name",
				userName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the breakdown maintenance form with only site and task identifiers. There is no
	 * technician lookup, and the read-only map holds just the site label. A null task returns
	 * early.
	 */
	public static void createBreakdownMaintenanceFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String siteName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					// Only the title is taken from the Address; the address text itself is not
					// used by this form.
					siteName = siteAddress.getTitle();
				}
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Breakdown_Maintenance/bd_maintenance_chk_access/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Breakdown_Maintenance/bd_maintenance_chk_access/ts", String.valueOf(System
				.currentTimeMillis()));
		hiddenCollection.put("/Breakdown_Maintenance/bd_maintenance_chk_access/site_id", siteId);
		hiddenCollection.put("/Breakdown_Maintenance/bd_maintenance_chk_access/fsr_no", taskId);
		hiddenCollection.put("/Breakdown_Maintenance/bd_maintenance_chk_access/act_type", actTypeId);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// The label takes the same "title (second name)" form; a site without an Address gives "
		// (" + second name + ")".
		readOnlyCollection.put("/Breakdown_Maintenance/bd_maintenance_chk_access/site_name", siteName + " ("
				+ displayableId + ")");
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the security audit form. It adds the task type, as text from
	 * String.valueOf(getTaskType()), to a hidden act_task_type field; otherwise it sends the same
	 * ids and site label as the breakdown maintenance method. A null task returns early.
	 */
	public static void createSecurityAuditFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String siteName = "";
		String typeOfTask = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			// The task type is read before the site checks, so it is filled even for a task
			// without a site.
			typeOfTask = String.valueOf(selectedTask.getTaskType());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
				}
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Security_Audit/main_gate_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Security_Audit/main_gate_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Security_Audit/main_gate_grp/site_id", siteId);
		hiddenCollection.put("/Security_Audit/main_gate_grp/fsr_no", taskId);
		hiddenCollection.put("/Security_Audit/main_gate_grp/act_type", actTypeId);
		// act_task_type sits next to act_type: one is the caller's activity type, the other the
		// task's own type.
		hiddenCollection.put("/Security_Audit/main_gate_grp/act_task_type", typeOfTask);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/Security_Audit/main_gate_grp/site_name", siteName + " (" + displayableId + ")");
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Sends the same values as the security audit method, but under the technician details group
	 * of its own form.
	 */
	public static void createSpecialAuditFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String siteName = "";
		String typeOfTask = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			// Read even when the task has no site, as in the security audit method.
			typeOfTask = String.valueOf(selectedTask.getTaskType());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
				}
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Special_Audit/technician_dtls_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Special_Audit/technician_dtls_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Special_Audit/technician_dtls_grp/site_id", siteId);
		hiddenCollection.put("/Special_Audit/technician_dtls_grp/fsr_no", taskId);
		hiddenCollection.put("/Special_Audit/technician_dtls_grp/act_type", actTypeId);
		hiddenCollection.put("/Special_Audit/technician_dtls_grp/act_task_type", typeOfTask);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/Special_Audit/technician_dtls_grp/site_name", siteName + " (" + displayableId + ")");
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the theft audit form by extracting values from the task and delegating to the string
	 * overload below. A null task returns before delegating, so the overload is never reached with
	 * this method's empty defaults.
	 */
	public static void createTheftAuditFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String siteName = "";
		String typeOfTask = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			typeOfTask = String.valueOf(selectedTask.getTaskType());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
				}
			}

		} else {
			return;
		}

		// The overload takes site id before task id; this differs from the Channel PM overload,
		// which takes task id first, so check argument order when editing either call.
		createTheftAuditFormData(context, siteId, taskId, actTypeId, typeOfTask, siteName, displayableId);
	}

	/**
	 * Takes plain strings so callers without a Task can build the same field layout. Every null
	 * argument becomes "" in the hidden map. site_name is blank unless both siteName and
	 * displayableId are non-null: "Depot" and null give "", "Depot" and "D7" give "Depot (D7)".
	 */
	public static void createTheftAuditFormData(Context context, String siteId, String taskId, String actTypeId,
			String typeOfTask, String siteName, String displayableId) {
		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		// The IMEI is not null-guarded like the other values; it is used exactly as BasicUtils
		// returns it.
		hiddenCollection.put("/Theft_Audit/main_gate_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Theft_Audit/main_gate_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Theft_Audit/main_gate_grp/site_id", ((siteId == null) ? "" : siteId));
		hiddenCollection.put("/Theft_Audit/main_gate_grp/fsr_no", ((taskId == null) ? "" : taskId));
		hiddenCollection.put("/Theft_Audit/main_gate_grp/act_type", ((actTypeId == null) ? "" : actTypeId));
		hiddenCollection.put("/Theft_Audit/main_gate_grp/act_task_type", ((typeOfTask == null) ? "" : typeOfTask));

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// Both name parts are checked for null here, because string concatenation would otherwise
		// insert the text "null".
		readOnlyCollection.put(
				"/Theft_Audit/main_gate_grp/site_name",
				((siteName != null) && (displayableId != null)) ? (siteName + " (" + displayableId + ")") : "");
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);
	}

	/**
	 * Fills the Channel PM form by collecting the site and the technician's first name from the
	 * task, then delegating to the string overload. A null task returns before delegating.
	 */
	public static void createChannelPMFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String siteName = "";
		String representative = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					siteAddress.getAddress();
				}
			}

			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				// The technician's first name is passed on as the representative.
				representative = technician.getFirstName();
			}
		} else {
			return;
		}

		// Argument order matches the overload: task id, activity type, site id, title, second
		// name, representative.
		createChannelPMFormData(context, taskId, actTypeId, siteId, siteName, displayableId, representative);

	}

	/**
	 * Unlike most forms here, the site id and second name are visible read-only fields, and
	 * site_name is the bare title with no bracketed suffix. Each null argument becomes "".
	 */
	public static void createChannelPMFormData(Context context, String taskId, String actTypeId, String siteId,
			String siteName, String displayableId, String representative) {

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Channel_PM/site_details_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Channel_PM/site_details_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Channel_PM/site_details_grp/fsr_no", ((taskId == null) ? "" : taskId));
		hiddenCollection.put("/Channel_PM/site_details_grp/act_type", ((actTypeId == null) ? "" : actTypeId));
		// The signature date key is put in with an empty value.
		hiddenCollection.put("/Channel_PM/details_grp/sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// Site id is shown, not hidden, in this form; a null becomes "".
		readOnlyCollection.put("/Channel_PM/site_details_grp/site_id", (siteId == null ? "" : siteId));
		readOnlyCollection.put("/Channel_PM/site_details_grp/site_name", (siteName == null ? "" : siteName));
		readOnlyCollection.put("/Channel_PM/site_details_grp/atm_id", (displayableId == null ? "" : displayableId));
		// The representative name, or "" when null.
		readOnlyCollection.put("/Channel_PM/site_details_grp/fss_representative", (representative == null ? ""
				: representative));
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);
	}

	/**
	 * Repeats the earlier breakdown report method under this form's own root: the same logging,
	 * status-event loop, fallback text and field mapping. The code is duplicated, not shared, so
	 * both copies need the same edits to stay consistent.
	 */
	public static void createAXISBreakdownFormData(Context context, int actType, Task selectedTask) {
		Log.v(TAG, "Selected Task - " + selectedTask);

		AppLogging.getInstance().log(FormDataCongfiguration.class, Level.INFO,
				"Selected Task - " + String.valueOf(selectedTask));
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		String plannedVisitDate = "";// activity date
		String taskActivityCheckedInTime = ""; // Checkin
		String taskActivityReporteeReachedTime = "";// Reached
		// All three stay "" unless the status-event loop below finds a matching event.
		String taskStartedTime = "";// started

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

			plannedVisitDate = String.valueOf(selectedTask.getActivityDate());
			// The cast again requires an ArrayList at runtime.
			ArrayList<TaskStatusEvent> tasksatusevents = (ArrayList<TaskStatusEvent>) selectedTask.getTaskStatusEvents();
			if (tasksatusevents != null) {
				ArrayList<TaskStatusEvent> tasksatusevents1 = TaskStatusEvent.getCurrentStatusEventForTask(tasksatusevents);
				if (tasksatusevents1 != null) {
					for (TaskStatusEvent taskStatusEvent : tasksatusevents1) {
						if (taskStatusEvent != null) {
							// Same status id mapping as the earlier breakdown method: 12 check-in,
							// 5 reached, 6 or 117 started; later events overwrite earlier ones.
							switch (taskStatusEvent.getStatusId()) {
							case 12:
								taskActivityCheckedInTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;
							case 5:
								taskActivityReporteeReachedTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;

							case 6:
							case 117:
								taskStartedTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;
							default:
								break;
							}
						}
					}
				}
			}
		} else {
			// A null task sends nothing for this form.
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/AXIS_Breakdown/breakdown_report_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/AXIS_Breakdown/breakdown_report_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/AXIS_Breakdown/breakdown_report_1/site_id", siteId);
		hiddenCollection.put("/AXIS_Breakdown/breakdown_report_1/act_type", actTypeId);

		hiddenCollection.put("/AXIS_Breakdown/breakdown_report_1/addr", address);
		hiddenCollection.put("/AXIS_Breakdown/other_details/engg_sign_dt_tm", "");
		hiddenCollection.put("/AXIS_Breakdown/other_details/cust_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/AXIS_Breakdown/breakdown_report_1/site_name", siteName + " (" + displayableId + ")");
		readOnlyCollection.put("/AXIS_Breakdown/breakdown_report_1/fsr_no", taskId);

		// The localized fallback stays unless the activity date is neither "" nor "0".
		String callDate = context.getString(R.string.date_not_available);
		if (!(plannedVisitDate.equals("") || plannedVisitDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(plannedVisitDate));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			callDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/AXIS_Breakdown/breakdown_report_2/call_dt_tm", callDate);

		String checkInDate = context.getString(R.string.date_not_available);
		if (!(taskActivityCheckedInTime.equals("") || taskActivityCheckedInTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskActivityCheckedInTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			checkInDate = formateDate.format(dateAndTime);
		}
		// As in the earlier copy, the check-in time fills the started_dt_tm field.
		readOnlyCollection.put("/AXIS_Breakdown/breakdown_report_2/started_dt_tm", checkInDate);

		String reachedDate = context.getString(R.string.date_not_available);
		if (!(taskActivityReporteeReachedTime.equals("") || taskActivityReporteeReachedTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskActivityReporteeReachedTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			reachedDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/AXIS_Breakdown/breakdown_report_2/reached_dt_tm", reachedDate);
		String taskStartDate = context.getString(R.string.date_not_available);
		if (!(taskStartedTime.equals("") || taskStartedTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskStartedTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			taskStartDate = formateDate.format(dateAndTime);
		}

		// Holds the status 6 or 117 time, formatted, or the fallback text.
		readOnlyCollection.put("/AXIS_Breakdown/breakdown_report_2/task_started_dt_tm", taskStartDate);

		readOnlyCollection.put("/AXIS_Breakdown/other_details/engg_name", userName);
		// The bare site title, without the bracketed second name.
		readOnlyCollection.put("/AXIS_Breakdown/other_details/cust_name", siteName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Same checklist layout as the earlier PM checklist method, under this form's root: address
	 * and fsr_no hidden, second name as atm_id, technician first name as engg_name. A null task
	 * returns early.
	 */
	public static void createAXISPMChecklistFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/AXIS_PM_Checklist/pm_checklist_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/AXIS_PM_Checklist/pm_checklist_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/AXIS_PM_Checklist/pm_checklist_1/site_id", siteId);
		// The address is hidden here; it is not shown on the form.
		hiddenCollection.put("/AXIS_PM_Checklist/pm_checklist_1/addr", address);
		hiddenCollection.put("/AXIS_PM_Checklist/pm_checklist_1/fsr_no", taskId);
		hiddenCollection.put("/AXIS_PM_Checklist/pm_checklist_1/act_type", actTypeId);
		hiddenCollection.put("/AXIS_PM_Checklist/other_details/custodian_sign_dt", "");
		hiddenCollection.put("/AXIS_PM_Checklist/other_details/engg_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/AXIS_PM_Checklist/pm_checklist_1/site_name", siteName + " (" + displayableId + ")");
		// Raw second name, or "" when the task has no site.
		readOnlyCollection.put("/AXIS_PM_Checklist/pm_checklist_1/atm_id", displayableId);
		readOnlyCollection.put("/AXIS_PM_Checklist/other_details/engg_name", userName);
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Same site verification layout as the earlier method, under this form's root; a null task
	 * returns without sending anything.
	 */
	public static void createAXISSiteVerificationFormData(Context context, int actType, Task selectedTask) {
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/AXIS_Site_Verification/site_details_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/AXIS_Site_Verification/site_details_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/AXIS_Site_Verification/site_details_grp/site_id", siteId);
		// Address under site_addr, as in the other verification form.
		hiddenCollection.put("/AXIS_Site_Verification/site_details_grp/site_addr", address);
		hiddenCollection.put("/AXIS_Site_Verification/site_details_grp/fsr_no", taskId);
		hiddenCollection.put("/AXIS_Site_Verification/site_details_grp/act_type", actTypeId);
		hiddenCollection.put("/AXIS_Site_Verification/auditor_dtls/auditor_sign", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/AXIS_Site_Verification/site_details_grp/site_name", siteName + " (" + displayableId
				+ ")");
		readOnlyCollection.put("/AXIS_Site_Verification/site_details_grp/atm_id", displayableId);
		// The technician's first name is shown as the auditor's name.
		readOnlyCollection.put("/AXIS_Site_Verification/auditor_dtls/auditor_name", userName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * A third copy of the breakdown report logic, for this form's root, with the same logging,
	 * event mapping and fallbacks.
	 */
	public static void createICICIBreakdownFormData(Context context, int actType, Task selectedTask) {
		Log.v(TAG, "Selected Task - " + selectedTask);

		AppLogging.getInstance().log(FormDataCongfiguration.class, Level.INFO,
				"Selected Task - " + String.valueOf(selectedTask));
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		String plannedVisitDate = "";// activity date
		String taskActivityCheckedInTime = ""; // Checkin
		String taskActivityReporteeReachedTime = "";// Reached
		String taskStartedTime = "";// started

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

			plannedVisitDate = String.valueOf(selectedTask.getActivityDate());
			// The cast requires an ArrayList at runtime, as in the other copies.
			ArrayList<TaskStatusEvent> tasksatusevents = (ArrayList<TaskStatusEvent>) selectedTask.getTaskStatusEvents();
			if (tasksatusevents != null) {
				ArrayList<TaskStatusEvent> tasksatusevents1 = TaskStatusEvent.getCurrentStatusEventForTask(tasksatusevents);
				if (tasksatusevents1 != null) {
					for (TaskStatusEvent taskStatusEvent : tasksatusevents1) {
						if (taskStatusEvent != null) {
							// Same mapping: 12 check-in, 5 reached, 6 or 117 started; a later
							// event with the same id replaces an earlier one.
							switch (taskStatusEvent.getStatusId()) {
							case 12:
								taskActivityCheckedInTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;
							case 5:
								taskActivityReporteeReachedTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;

							case 6:
							case 117:
								taskStartedTime = String.valueOf(taskStatusEvent.getTaskStatusEventTime());
								break;
							default:
								break;
							}
						}
					}
				}
			}
		} else {
			// No maps are sent when the task is null.
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/ICICI_Breakdown/breakdown_report_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/ICICI_Breakdown/breakdown_report_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/ICICI_Breakdown/breakdown_report_1/site_id", siteId);
		hiddenCollection.put("/ICICI_Breakdown/breakdown_report_1/act_type", actTypeId);

		hiddenCollection.put("/ICICI_Breakdown/breakdown_report_1/addr", address);
		hiddenCollection.put("/ICICI_Breakdown/other_details/engg_sign_dt_tm", "");
		hiddenCollection.put("/ICICI_Breakdown/other_details/cust_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/ICICI_Breakdown/breakdown_report_1/site_name", siteName + " (" + displayableId + ")");
		readOnlyCollection.put("/ICICI_Breakdown/breakdown_report_1/fsr_no", taskId);

		// Fallback text unless the activity date holds a nonzero value.
		String callDate = context.getString(R.string.date_not_available);
		if (!(plannedVisitDate.equals("") || plannedVisitDate.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(plannedVisitDate));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			callDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/ICICI_Breakdown/breakdown_report_2/call_dt_tm", callDate);

		String checkInDate = context.getString(R.string.date_not_available);
		if (!(taskActivityCheckedInTime.equals("") || taskActivityCheckedInTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskActivityCheckedInTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			checkInDate = formateDate.format(dateAndTime);
		}
		// The check-in time fills started_dt_tm, matching the other two breakdown copies.
		readOnlyCollection.put("/ICICI_Breakdown/breakdown_report_2/started_dt_tm", checkInDate);

		String reachedDate = context.getString(R.string.date_not_available);
		if (!(taskActivityReporteeReachedTime.equals("") || taskActivityReporteeReachedTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskActivityReporteeReachedTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			reachedDate = formateDate.format(dateAndTime);
		}
		readOnlyCollection.put("/ICICI_Breakdown/breakdown_report_2/reached_dt_tm", reachedDate);
		String taskStartDate = context.getString(R.string.date_not_available);
		if (!(taskStartedTime.equals("") || taskStartedTime.equals("0"))) {
			Date dateAndTime = new Date(Long.parseLong(taskStartedTime));
			DateFormat formateDate = new SimpleDateFormat("dd MMM yyyy hh:mm a");
			taskStartDate = formateDate.format(dateAndTime);
		}

		readOnlyCollection.put("/ICICI_Breakdown/breakdown_report_2/task_started_dt_tm", taskStartDate);

		readOnlyCollection.put("/ICICI_Breakdown/other_details/engg_name", userName);
		// The bare site title, as in the other copies.
		readOnlyCollection.put("/ICICI_Breakdown/other_details/cust_name", siteName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Another copy of the PM checklist layout under this form's root; a null task returns early.
	 */
	public static void createICICIPMChecklistFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/ICICI_PM_Checklist/pm_checklist_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/ICICI_PM_Checklist/pm_checklist_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/ICICI_PM_Checklist/pm_checklist_1/site_id", siteId);
		hiddenCollection.put("/ICICI_PM_Checklist/pm_checklist_1/addr", address);
		// Task id is hidden here, as in the other checklist forms.
		hiddenCollection.put("/ICICI_PM_Checklist/pm_checklist_1/fsr_no", taskId);
		hiddenCollection.put("/ICICI_PM_Checklist/pm_checklist_1/act_type", actTypeId);
		hiddenCollection.put("/ICICI_PM_Checklist/other_details/custodian_sign_dt", "");
		hiddenCollection.put("/ICICI_PM_Checklist/other_details/engg_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/ICICI_PM_Checklist/pm_checklist_1/site_name", siteName + " (" + displayableId + ")");
		// The second name, shown on its own as atm_id.
		readOnlyCollection.put("/ICICI_PM_Checklist/pm_checklist_1/atm_id", displayableId);
		readOnlyCollection.put("/ICICI_PM_Checklist/other_details/engg_name", userName);
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Another copy of the site verification layout under this form's root; a null task returns
	 * early.
	 */
	public static void createICICISiteVerificationFormData(Context context, int actType, Task selectedTask) {
		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/ICICI_Site_Verification/site_details_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/ICICI_Site_Verification/site_details_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/ICICI_Site_Verification/site_details_grp/site_id", siteId);
		hiddenCollection.put("/ICICI_Site_Verification/site_details_grp/site_addr", address);
		hiddenCollection.put("/ICICI_Site_Verification/site_details_grp/fsr_no", taskId);
		hiddenCollection.put("/ICICI_Site_Verification/site_details_grp/act_type", actTypeId);
		// The only empty placeholder for this form.
		hiddenCollection.put("/ICICI_Site_Verification/auditor_dtls/auditor_sign", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/ICICI_Site_Verification/site_details_grp/site_name", siteName + " (" + displayableId
				+ ")");
		readOnlyCollection.put("/ICICI_Site_Verification/site_details_grp/atm_id", displayableId);
		// The technician's first name, or "" without a technician.
		readOnlyCollection.put("/ICICI_Site_Verification/auditor_dtls/auditor_name", userName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Same checklist layout as the other PM checklist methods, with keys under the /PM_Checklist
	 * root. A null task returns early.
	 */
	public static void createChannelPMChecklistFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String displayableId = "";
		String address = "";
		String siteName = "";

		String userName = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					address = siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				userName = technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/PM_Checklist/pm_checklist_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/PM_Checklist/pm_checklist_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/PM_Checklist/pm_checklist_1/site_id", siteId);
		// The address is hidden, like the other checklist copies.
		hiddenCollection.put("/PM_Checklist/pm_checklist_1/addr", address);
		hiddenCollection.put("/PM_Checklist/pm_checklist_1/fsr_no", taskId);
		hiddenCollection.put("/PM_Checklist/pm_checklist_1/act_type", actTypeId);
		hiddenCollection.put("/PM_Checklist/other_details/custodian_sign_dt", "");
		hiddenCollection.put("/PM_Checklist/other_details/engg_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		readOnlyCollection.put("/PM_Checklist/pm_checklist_1/site_name", siteName + " (" + displayableId + ")");
		// The second name again fills atm_id.
		readOnlyCollection.put("/PM_Checklist/pm_checklist_1/atm_id", displayableId);
		readOnlyCollection.put("/PM_Checklist/other_details/engg_name", userName);
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills a form that takes only hidden ids: IMEI, timestamp, site id, task id and activity
	 * type. No read-only map is sent. Of the task's data, only the task id and site id reach the
	 * map, and a null task returns early.
	 */
	public static void createFruitsFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				// The site id stays "" when the task has no site.
				siteId = String.valueOf(site.getPlaceID());
				site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteAddress.getTitle();
					siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Fruits/fruits_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Fruits/fruits_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Fruits/fruits_grp/site_id", siteId);

		hiddenCollection.put("/Fruits/fruits_grp/fsr_no", taskId);
		hiddenCollection.put("/Fruits/fruits_grp/act_type", actTypeId);

		// Only the hidden map is handed to Collect for this form.
		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

	}

	/**
	 * Same shape as the previous method, with keys under the stationery form's root: five hidden
	 * values and no read-only map. A null task returns early.
	 */
	public static void createStationeryFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				// Only the site id is kept from the site.
				siteId = String.valueOf(site.getPlaceID());
				site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteAddress.getTitle();
					siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				technician.getFirstName();
			}

		} else {
			return;
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Stationery/stationery_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Stationery/stationery_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Stationery/stationery_grp/site_id", siteId);

		hiddenCollection.put("/Stationery/stationery_grp/fsr_no", taskId);
		hiddenCollection.put("/Stationery/stationery_grp/act_type", actTypeId);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

	}

	/**
	 * Fills the site survey form, which takes no task: the hidden site_id and fsr_no are always
	 * "". The representative's name and number come from preferences instead.
	 */
	public static void createSiteSurveyFormData(Context context, int actType) {

		String actTypeId = String.valueOf(actType);

		DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
		// Both keys default to "NA" when nothing is stored.
		String nameOfFSSRepresentative = dbSharedPreferences.getString("KEY_EMPLOYEE_NAME", "NA");
		String contactNumberOfFssRepresenative = dbSharedPreferences.getString("KEY_EMPLOYEE_NUMBER", "NA");

		// A blank or whitespace-only stored name becomes "NA"; otherwise the stored text is kept
		// untrimmed.
		nameOfFSSRepresentative = (nameOfFSSRepresentative.trim().equals("")) ? "NA" : nameOfFSSRepresentative;
		// Blank, or "NA" after trimming, gives "NA". Any other value gets "+91" put before the
		// untrimmed stored text: "12345" gives "+9112345" and " 12345" gives "+91 12345".
		contactNumberOfFssRepresenative = (contactNumberOfFssRepresenative.trim().equals("") || contactNumberOfFssRepresenative
				.trim().equals("NA")) ? "NA" : "+91" + contactNumberOfFssRepresenative;

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Site_Survey/site_survey_grp_1/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Site_Survey/site_survey_grp_1/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Site_Survey/site_survey_grp_1/site_id", "");
		hiddenCollection.put("/Site_Survey/site_survey_grp_1/fsr_no", "");
		// The activity type is the only hidden value here that depends on the caller.
		hiddenCollection.put("/Site_Survey/site_survey_grp_1/act_type", actTypeId);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// Both representative values are shown read-only.
		readOnlyCollection.put("/Site_Survey/site_survey_grp_1/name_fss_rr", nameOfFSSRepresentative);
		readOnlyCollection.put("/Site_Survey/site_survey_grp_1/contact_no", contactNumberOfFssRepresenative);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the audit form. Unlike most task methods it does not return on a null task; it passes
	 * empty strings on to the overload. Besides the usual ids it reads city, state, a custom id
	 * and a pincode from the site.
	 */
	public static void createAuditFormData(Context context, int actType, Task selectedTask) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String siteName = "";
		String displayableId = "";
		String city = "";
		String state = "";
		String pincode = "";
		String atm = "";

		if (selectedTask != null) {
			taskId = String.valueOf(selectedTask.getTaskId());
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				displayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					siteAddress.getAddress();
					// City and state are read only when the site has an Address.
					city = siteAddress.getCity();
					state = siteAddress.getState();
				}
				// The custom id and pincode come straight from the Place, so they are filled even
				// when the site has no Address.
				atm = site.getCustomId();
				pincode = site.getPincode();
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				technician.getFirstName();
			}

		}

		DBSharedPreferences preferences = new DBSharedPreferences(context);
		// The representative shown on this form is the stored employee name, not the task's
		// technician. Both keys default to "NA".
		String name = preferences.getString("KEY_EMPLOYEE_NAME", "NA");
		String phoneNo = preferences.getString("KEY_EMPLOYEE_NUMBER", "NA");

		// A blank name becomes "NA"; a blank number, or "NA" after trimming, also becomes "NA".
		name = name.trim().equals("") ? "NA" : name;
		phoneNo = (phoneNo.trim().equals("") || phoneNo.trim().equals("NA")) ? "NA" : phoneNo;

		// The custom id is passed as atm, and city, state and pincode go last in the overload's
		// parameter order.
		createAuditFormData(context, taskId, actTypeId, siteId, siteName, displayableId, name, atm, city, state,
				pincode);

	}

	/**
	 * Splits the values across three maps: ids and an empty signature date as hidden, name and
	 * second name as read-only, and custom id, title, city, state and pincode as prepopulated.
	 * This overload has no null checks, so whatever strings are passed are stored as they are.
	 */
	public static void createAuditFormData(Context context, String taskId, String actTypeId, String siteId,
			String siteName, String displayableId, String name, String atm, String city, String state, String pincode) {

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Audit/site_details_grp/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Audit/site_details_grp/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Audit/site_details_grp/site_id", siteId);
		hiddenCollection.put("/Audit/site_details_grp/fsr_no", taskId);
		hiddenCollection.put("/Audit/site_details_grp/act_type", actTypeId);
		// The signature date key goes in with an empty value.
		hiddenCollection.put("/Audit/details_grp/sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// The employee name from preferences, or "NA", as the representative.
		readOnlyCollection.put("/Audit/site_details_grp/fss_representative", name);
		readOnlyCollection.put("/Audit/site_details_grp/site_displayable_id", displayableId);
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

		// A third map, sent through setAutomatedPrepopulatedValuesCollection, holds values kept
		// apart from the read-only map.
		HashMap<String, Object> readOnlyPrepopulatedCollection = new HashMap<String, Object>();

		// The site's custom id is sent as atm_id; the second name goes to site_displayable_id
		// above.
		readOnlyPrepopulatedCollection.put("/Audit/site_details_grp/atm_id", atm);
		readOnlyPrepopulatedCollection.put("/Audit/site_details_grp/site_name", siteName);
		readOnlyPrepopulatedCollection.put("/Audit/site_details_grp/city", city);
		readOnlyPrepopulatedCollection.put("/Audit/site_details_grp/state", state);
		readOnlyPrepopulatedCollection.put("/Audit/site_details_grp/pincode", pincode);

		Collect.setAutomatedPrepopulatedValuesCollection(readOnlyPrepopulatedCollection);

	}

	/**
	 * Fills the feedback form from a Task or a Place. Any other object, or null, leaves the hidden
	 * ids and the client name as "". Which collection carries the customer name depends on the
	 * application subtype.
	 */
	public static void createFeedbackFormData(Context context, Object selectedObject) {

		// task id for a task, trip id for a place
		String taskId = "";
		String clientName = "";
		String routeId = "";
		String placeId = "";

		if (selectedObject != null) {
			// The instanceof check decides the branch and rules out null, since instanceof is
			// false for null.
			if (selectedObject instanceof Task) {
				Task task = (Task) selectedObject;
				if (task != null) {
					// The Task branch sets only the id and client name, so route and place ids
					// stay "". The client name is taken as returned, with no "-" fallback.
					taskId = String.valueOf(task.getTaskId());
					clientName = task.getClientName();
				}
			} else if (selectedObject instanceof Place) {
				Place place = (Place) selectedObject;
				if (place != null) {
					// For a Place, the trip id goes into the tid field in place of a task id.
					taskId = place.getTripId();
					routeId = place.getRouteId();
					placeId = String.valueOf(place.getPlaceID());
					clientName = place.getClientName();
					// A null or whitespace-only client name becomes "-" for places only.
					if (clientName == null || clientName.trim().equals("")) {
						clientName = "-";
					}
				}
			}
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Feedback_Form/feedback_frm/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Feedback_Form/feedback_frm/ts", String.valueOf(System.currentTimeMillis()));
		// tid is the task id for a task and the trip id for a place.
		hiddenCollection.put("/Feedback_Form/feedback_frm/tid", taskId);
		hiddenCollection.put("/Feedback_Form/feedback_frm/rid", routeId);
		hiddenCollection.put("/Feedback_Form/feedback_frm/pid", placeId);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		// Subtype 1 sends cust_name through the prepopulated map and subtype 2 through the
		// read-only map. Any other subtype sends no cust_name at all, only the hidden ids.
		if (TeampPilotApplication.getApplicationSubType() == 1) {
			HashMap<String, Object> readOnlyNotDisplayedCollection = new HashMap<String, Object>();
			readOnlyNotDisplayedCollection.put("/Feedback_Form/feedback_frm/cust_name", clientName);
			Collect.setAutomatedPrepopulatedValuesCollection(readOnlyNotDisplayedCollection);
		} else if (TeampPilotApplication.getApplicationSubType() == 2) {
			HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
			readOnlyCollection.put("/Feedback_Form/feedback_frm/cust_name", clientName);
			Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);
		}

	}

	/**
	 * Fills the same feedback form as the previous method, for a delivery point only. The same
	 * hidden keys are used, and cust_name always goes read-only whatever the application subtype.
	 * A null point sends blank ids and a blank name.
	 */
	public static void createDeliveryPointFeedbackFormData(Context context, Place deliveryPoint) {

		ArrayList<String> defaultModelNames = new ArrayList<String>();
		defaultModelNames.add("LED TV");
		defaultModelNames.add("Samsung Tab");

		String clientName = "";
		String tripId = "";
		String routeId = "";
		String placeId = "";

		if (deliveryPoint != null) {
			// Trip, route and place ids fill tid, rid and pid as in the Place branch above.
			tripId = deliveryPoint.getTripId();
			routeId = deliveryPoint.getRouteId();
			placeId = String.valueOf(deliveryPoint.getPlaceID());
			clientName = deliveryPoint.getClientName();
			// A null or blank client name becomes "-".
			if (clientName == null || clientName.trim().equals("")) {
				clientName = "-";
			}
		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Feedback_Form/feedback_frm/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Feedback_Form/feedback_frm/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Feedback_Form/feedback_frm/tid", tripId);
		hiddenCollection.put("/Feedback_Form/feedback_frm/rid", routeId);
		hiddenCollection.put("/Feedback_Form/feedback_frm/pid", placeId);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// Sent read-only whatever the application subtype, unlike the method above.
		readOnlyCollection.put("/Feedback_Form/feedback_frm/cust_name", clientName);

		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);
	}

	/**
	 * Fills the site visit checklist. A task wins when both a task and a site are given; the site
	 * is used only when the task is null. With both null it still sends blank ids, a blank name
	 * and a " ()" label.
	 */
	public static void createEuronetSiteVisitChecklistFormData(Context context, int actType, Task selectedTask,
			Site selectedSite) {

		String actTypeId = String.valueOf(actType);

		String taskId = "";
		String siteId = "";
		String siteName = "";
		String siteDisplayableId = "";
		String name = "";

		if (selectedTask != null) {
			// With a task, the task id fills fsr_no; in the Site branch fsr_no stays "".
			taskId = String.valueOf(selectedTask.getTaskId());
			
			Place site = selectedTask.getSite();
			if (site != null) {
				siteId = String.valueOf(site.getPlaceID());
				siteDisplayableId = site.getPlaceSecondName();
				Address siteAddress = site.getAddress();
				if (siteAddress != null) {
					siteName = siteAddress.getTitle();
					siteAddress.getAddress();
				}
			}
			Technician technician = selectedTask.getTechnician();
			if (technician != null) {
				// With a task, the checklist's name field gets the technician's first name.
				name = technician.getFirstName();
			}
		} else if (selectedSite != null) {
			
			// For a Site, the hidden site id is the server database id, while getSiteId supplies
			// the bracketed part of the label.
			siteId = String.valueOf(selectedSite.getServerDatabaseSiteId());
			siteDisplayableId = selectedSite.getSiteId();	
			siteName = selectedSite.getSiteName();
			DBSharedPreferences preferences = new DBSharedPreferences(context);
			// Without a task, the name comes from the stored employee name, defaulting to "".
			name = preferences.getString("KEY_EMPLOYEE_NAME", "");	

		}

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Site_Visit_Checklist/grp_compliance_related/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Site_Visit_Checklist/grp_compliance_related/ts",
				String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Site_Visit_Checklist/grp_compliance_related/site_id", siteId);
		hiddenCollection.put("/Site_Visit_Checklist/grp_compliance_related/fsr_no", taskId);
		hiddenCollection.put("/Site_Visit_Checklist/grp_compliance_related/act_type", actTypeId);
		// The signature date key goes in with an empty value.
		hiddenCollection.put("/Site_Visit_Checklist/other_details/bank_officer_sign_dt", "");

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> prepopulatedCollection = new HashMap<String, Object>();
		// The name goes into the prepopulated map, separate from the read-only site label sent
		// below.
		prepopulatedCollection.put("/Site_Visit_Checklist/other_details/bank_officer_name", name);
		Collect.setAutomatedPrepopulatedValuesCollection(prepopulatedCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// Label in the usual "title (id)" form; in the Site branch the id is getSiteId.
		readOnlyCollection.put("/Site_Visit_Checklist/grp_compliance_related/site_name", siteName + " ("
				+ siteDisplayableId + ")");
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);

	}

	/**
	 * Fills the issues form from an optional Site plus the signed-in employee's stored name and
	 * user id. It is the only method here that also calls Collect.configureRepeatableGroupHeader.
	 */
	public static void createIssuesFormData(Context context, int actType, Site selectedSite) {

		String actTypeId = String.valueOf(actType);

		String siteId = "";
		String displayableId = "";
		String siteName = "";
		String name = "";
		String employeeId = "";

		if (selectedSite != null) {

			// The server database id goes into the hidden atm_id field; getSiteId appears only
			// inside the label.
			siteId = String.valueOf(selectedSite.getServerDatabaseSiteId());
			displayableId = selectedSite.getSiteId();
			siteName = selectedSite.getSiteName();
		}

		// The employee values are read whether or not a site was given.
		DBSharedPreferences preferences = new DBSharedPreferences(context);
		name = preferences.getString("KEY_EMPLOYEE_NAME", "");
		// created_by comes from the "userId" preference, or "" when it is absent.
		employeeId = preferences.getString("userId", "");

		HashMap<String, Object> hiddenCollection = new HashMap<String, Object>();
		hiddenCollection.put("/Issues/issues_frm/imei", BasicUtils.getIMEINumber(context));
		hiddenCollection.put("/Issues/issues_frm/ts", String.valueOf(System.currentTimeMillis()));
		hiddenCollection.put("/Issues/issues_frm/created_by", employeeId);
		hiddenCollection.put("/Issues/issues_frm/atm_id", siteId);

		Collect.setAutomatedHiddenValuesCollection(hiddenCollection);

		HashMap<String, Object> readOnlyCollection = new HashMap<String, Object>();
		// With no site, the label is " ()".
		readOnlyCollection.put("/Issues/issues_frm/atm_name", siteName + " (" + displayableId + ")");

		// The stored employee name, or "", is shown as the reporter.
		readOnlyCollection.put("/Issues/sign_grp/reporter_name", name);
		Collect.setAutomatedReadOnlyValuesCollection(readOnlyCollection);
		
		// Called last, after both maps have been sent, with true as the only argument.
		Collect.configureRepeatableGroupHeader(true);

	}
}
