/*
 * Models a field-service task as a Serializable bean and holds the integer code tables that
 * classify it: activity statuses, task types, priorities, task statuses, FSR statuses and service
 * order statuses. An instance is built by a constructor and then filled through setters, or
 * duplicated by the copy constructor, which gives the copy its own list of status events. The
 * three static methods getStatusText, getStatusTextColor and getMarkerDrawableId each turn a
 * service order status code into an Android resource: a string, a color or a drawable. All three
 * test the codes in the same order, and they map a code only when both the module and the state
 * flag arguments equal 1; otherwise each returns a fixed fallback.
 */
package com.syrelio.smart_field.models.taskmodel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.placemodel.Place;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Task implements Serializable
{

	/**
	 * The only values named for barcodeScannedStatus; a new Task holds 0, which is neither of them
	 * until setBarcodeScannedStatus is called.
	 */
	public static final int TASK_BARCODE_SCANNED = 1;
	public static final int TASK_BARCODE_NOT_SCANNED = 2;


	/**
	 * Activity status codes run 1 to 16 with no gaps, but GOING_TO takes 12 and CHECK_OUT_COMPLETE
	 * takes 13, so they are not in numeric order. The codes from 101 up are kept well apart from
	 * that range.
	 */
	public static final int ACTIVITY_STATUS_NEW = 1;
	public static final int ACTIVITY_STATUS_ASSIGNED_PENDING = 2;
	public static final int ACTIVITY_STATUS_ACCEPTED = 3;
	public static final int ACTIVITY_STATUS_REJECTED = 4;
	public static final int ACTIVITY_STATUS_REACHED = 5;
	public static final int ACTIVITY_STATUS_ACTIVITY_STARTED = 6;
	public static final int ACTIVITY_STATUS_DIAGNOSIS_COMPLETE = 7;
	public static final int ACTIVITY_STATUS_WAITING_FOR_SPARES = 8;
	public static final int ACTIVITY_STATUS_SPARES_AVAILABLE = 9;
	public static final int ACTIVITY_STATUS_COMMISSIONING_SCHEDULE = 10;
	public static final int ACTIVITY_STATUS_CHECK_OUT_PENDING = 11;
	public static final int ACTIVITY_STATUS_CHECK_OUT_COMPLETE = 13;
	public static final int ACTIVITY_STATUS_GOING_TO = 12;
	public static final int ACTIVITY_STATUS_OFFSITE_FSR_REQUEST_PENDING = 14;
	public static final int ACTIVITY_STATUS_OFFSITE_FSR_REQUEST_ACCEPTED = 15;
	public static final int ACTIVITY_STATUS_OFFSITE_FSR_REQUEST_REJECTED = 16;
	public static final int ACTIVITY_STATUS_REASSIGNED = 102;

	public static final int ACTIVITY_STATUS_FILL_FSR = 101;



	//Task type

	public static final int TASK_TYPE_PREVENTIVE_MAINTENANCE = 1;
	public static final int TASK_TYPE_BREAKDOWN_MAINTENANCE = 2;
	public static final int TASK_TYPE_DIESEL_COLLECTION = 3;
	public static final int TASK_TYPE_VERIFICATION = 4;
	public static final int TASK_TYPE_THEFT_AUDIT = 5;
	public static final int TASK_TYPE_SECURITY_AUDIT = 6;
	public static final int TASK_TYPE_SPECIAL_AUDIT = 7;


	//Task priority


	public static final int PRIORITY_HIGH = 0;
	public static final int PRIORITY_MEDIUM = 1;
	public static final int PRIORITY_LOW = 2;

	//Task status

	public static final int TASK_PENDING = 0;
	public static final int TASK_ACTIVE = 1;
	public static final int TASK_COMPLETE = 2;
	public static final int TASK_STARTED = 3;
	public static final int TASK_ACCEPTED = 5;
	public static final int TASK_REJECTED = 6;
	public static final int TASK_ARRIVED = 4;
	public static final int TASK_CHECKED_IN = 9;
	public static final int TASK_CHECKED_IN_LOCATION_VALIDATION = 10;
	public static final int TASK_PART_PENDING = 5;


	/**
	 * This code sits at 117, apart from the other activity status codes, so it cannot clash with
	 * the 1 to 16 range or with 101 and 102.
	 */
	public static final int ACTIVITY_STATUS_SITE_LOCATION_VALIDATE = 117;

	//FSR Status

	public static final int TASK_FSR_STATUS_COMPLETE  = 1;
	/**
	 * A new Task starts with fsrStatus 0, which matches neither FSR constant, so code that tests
	 * for TASK_FSR_STATUS_INCOMPLETE does not match a task whose status was never set.
	 */
	public static final int TASK_FSR_STATUS_INCOMPLETE = 2;

	//Service order status

	public static final int SERVICE_ORDER_PENDING = 0;
    /**
     * Together with SERVICE_ORDER_PENDING, these are the codes matched by the three static mapping
     * methods below, and each constant has its own branch in all three. The sequence skips 4, 6,
     * 8, 13, 20, 22 and 23, so those values reach each method's final else branch. Adding a code
     * here means adding a branch to all three methods to keep text, color and marker consistent.
     */
    public static final int SERVICE_ORDER_ASSIGNED_WIP = 1;
    public static final int SERVICE_ORDER_TECHNICALLY_COMPLETED = 2;
    public static final int SERVICE_ORDER_ACCEPTED = 3;
    public static final int SERVICE_ORDER_PARTS_PENDING = 5;
    public static final int SERVICE_ORDER_CANCEL = 7;
    public static final int SERVICE_ORDER_AT_CUSTOMER_SITE_CHECKED_IN = 9;
    public static final int SERVICE_ORDER_CHECK_IN_VALIDATION = 10;
    public static final int SERVICE_ORDER_DOOR_LOCKED = 11;
    public static final int SERVICE_ORDER_ESTIMATE_CONFIRMATION = 12;
    public static final int SERVICE_ORDER_NO_RESPONSIBLE_PERSON = 14;
    public static final int SERVICE_ORDER_PART_AVAILABLE = 15;
    public static final int SERVICE_ORDER_PART_CODE_REQUIRED = 16;
    public static final int SERVICE_ORDER_PART_ISSUED = 17;
    public static final int SERVICE_ORDER_PART_NOT_AVAILABLE = 18;
    public static final int SERVICE_ORDER_PART_SUPPLIED = 19;
    public static final int SERVICE_ORDER_PICK_UP_SERVICE = 21;
    public static final int SERVICE_ORDER_REPAIRED_BY_VENDOR = 24;
    public static final int SERVICE_ORDER_REQUEST_FOR_CANCELLATION = 25;
    public static final int SERVICE_ORDER_SENT_TO_VENDOR = 26;
    public static final int SERVICE_ORDER_TECHNICAL_SUPPORT_REQUIRED = 27;
    public static final int SERVICE_ORDER_COMPLETED = 28;
	
	private long taskId;
	private String title;
	/**
	 * Starts at -1, which matches none of the task status constants (all 0 or higher), so a task
	 * whose status was never set can be told apart from TASK_PENDING (0).
	 */
	private int taskStatus = -1;
	private String clientName;
	private String address; 
	private long date;
	private String description;
	private String note;
	private String comment;
	/**
	 * Defaults to 0, which equals PRIORITY_HIGH, so a task whose priority is never set counts as
	 * high priority.
	 */
	private int taskPriority = 0;
	private int taskType;
	/**
	 * Java serialization of a Task also writes site, technician and every TaskStatusEvent in
	 * taskStatusEvents, so those types must be Serializable as well, or writing fails with
	 * NotSerializableException.
	 */
	private Place site;
	private Technician technician;
	private long createdDate;
	private double latitude;
	private double longitude;
    private long activityDate;
    private int fsrStatus;
    /**
     * May stay null; the copy constructor and callers of getTaskStatusEvents have to allow for
     * that.
     */
    private List<TaskStatusEvent> taskStatusEvents;
	private int barcodeScannedStatus;

	private boolean isSelected;
    private String clientContactNo;
	private String displayableTaskId;
//check in
	private long checkInTime;
	private boolean canAutoCheckIn;
	//geofence
	private String geofenceId;

	/**
	 * Holds a second latitude, longitude and geofence id beside latitude, longitude and
	 * geofenceId; nothing in this class links the two sets, so callers decide which one applies.
	 */
	private boolean isSpan;
	private double spanLatitude;
	private double spanLongitude;
	private String spanGeofenceId;


	public Task() {
		super();
	}

	/**
	 * taskId arrives as an int and is widened to the long field, so ids above Integer.MAX_VALUE
	 * can only be set later through setTaskId.
	 */
	public Task(int taskId, String title, String address, long date)
	{
		super();
		this.taskId = taskId;
		this.title = title;
		this.address = address;
		this.date = date;
	}

	public Task(int taskId, String title, String address, long date, String description, String note)
	{
		super();
		this.taskId = taskId;
		this.title = title;
		this.address = address;
		this.date = date;
		this.description = description;
		this.note = note;
	}

	/**
	 * Builds a copy of another task. site and technician go through the Place and Technician copy
	 * constructors rather than sharing the source objects. The status event list is rebuilt as a
	 * new ArrayList, so adding or removing events on one task leaves the other's list unchanged,
	 * though both lists hold the same TaskStatusEvent objects.
	 */
	public Task(Task task)
	{
		// On a null argument nothing is copied, and the new task keeps its defaults: taskStatus
		// -1, taskPriority 0 and every other field zero, false or null.
		if (task != null)
		{
			this.taskId  = task.getTaskId();
			this.title = task.getTitle();
			this.taskStatus = task.getTaskStatus();
			this.clientName = task.getClientName();
			this.address = task.getAddress();
			this.date = task.getDate();
			this.description  = task.getDescription();
			this.note = task.getNote();
			this.comment = task.getComment();
			this.taskPriority = task.getTaskPriority();
			this.taskType = task.getTaskType();
			this.site = new Place(task.getSite());
			this.technician = new Technician(task.getTechnician());
			this.createdDate = task.getCreatedDate();
			this.latitude = task.getLatitude();
			this.longitude = task.getLongitude();
			this.activityDate = task.getActivityDate();
			this.fsrStatus = task.getFsrStatus();
			this.displayableTaskId = task.getDisplayableTaskId();
			this.displaySequence = task.getDisplaySequence();
			this.checkInTime = task.getCheckInTime();
			this.geofenceId = task.getGeofenceId();
			this.isSpan = task.isSpan();
			this.spanLatitude = task.getSpanLatitude();
			this.spanLongitude = task.getSpanLongitude();
			this.spanGeofenceId = task.getSpanGeofenceId();
			// The list is only rebuilt when the source has one, because new ArrayList<>(null)
			// would throw NullPointerException; otherwise the copy's list stays null.
			if  (task.getTaskStatusEvents() != null )
				this.taskStatusEvents = new ArrayList<>(task.getTaskStatusEvents());
		}
	}


	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the taskType
	 */
	public int getTaskType() {
		return taskType;
	}

	/**
	 * @param taskType
	 *            the taskType to set
	 */
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	/**
	 * @return the site
	 */
	public Place getSite() {
		return site;
	}

	/**
	 * @param site
	 *            the site to set
	 */
	public void setSite(Place site) {
		this.site = site;
	}

	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the taskStatus
	 */
	public int getTaskStatus() {
		return taskStatus;
	}

	/**
	 * @param taskStatus
	 *            the taskStatus to set
	 */
	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	/**
	 * @return the clientName
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param clientName
	 *            the clientName to set
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) { this.comment = comment; }

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the taskId
	 */
	public long getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId
	 *            the taskId to set
	 */
	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}


	public void setTaskPriority(int taskPriority)
	{
		this.taskPriority = taskPriority;
	}
	
	public int getTaskPriority()
	{
		return this.taskPriority;
	}

	/**
	 * @return the technician
	 */
	public Technician getTechnician() {
		return technician;
	}

	/**
	 * @param technician
	 *            the technician to set
	 */
	public void setTechnician(Technician technician) {
		this.technician = technician;
	}

	public long getCreatedDate()
	{
		return this.createdDate;
	}

	public void setCreatedDate(long date)
	{
		this.createdDate = date;
	}

	public long getActivityDate() {
		return activityDate;
	}

	public void setActivityDate(long activityDate) {
		this.activityDate = activityDate;
	}
	
	public int getFsrStatus() {
        return fsrStatus;
    }
	

    public void setFsrStatus(int fsrStatus) {
        this.fsrStatus = fsrStatus;
    }
	
	/**
	 * Returns the stored list itself, not a copy, so changes made through the returned list change
	 * this task.
	 */
	public List<TaskStatusEvent> getTaskStatusEvents() {
        return taskStatusEvents;
    }

    /**
     * Keeps the caller's list reference; later changes the caller makes to that list show up in
     * this task.
     */
    public void setTaskStatusEvents(List<TaskStatusEvent> taskStatusEvents) {
        this.taskStatusEvents = taskStatusEvents;
    }

	public int getBarcodeScannedStatus()
	{
		return this.barcodeScannedStatus;
	}

	public void setBarcodeScannedStatus(int barcodeScannedStatus)
	{
		this.barcodeScannedStatus = barcodeScannedStatus;
	}

	public boolean isSelected()
	{
		return this.isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
	public String getClientContactNo() {
		return clientContactNo;
	}

	public void setClientContactNo(String clientContactNo) {
		this.clientContactNo = clientContactNo;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDisplayableTaskId() {
		return displayableTaskId;
	}

	public void setDisplayableTaskId(String displayableTaskId) {
		this.displayableTaskId = displayableTaskId;
	}

	/**
	 * Declared among the accessors but part of the task's state like the fields above, and the
	 * copy constructor carries it over.
	 */
	private int displaySequence;

	public int getDisplaySequence() {
		return displaySequence;
	}

	public void setDisplaySequence(int displaySequence) {
		this.displaySequence = displaySequence;
	}


	public long getCheckInTime() {
		return checkInTime;
	}

	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}

	public boolean canAutoCheckIn() {
		return canAutoCheckIn;
	}

	public void setCanAutoCheckIn(boolean canAutoCheckIn) {
		this.canAutoCheckIn = canAutoCheckIn;
	}

	public String getGeofenceId() {
		return geofenceId;
	}

	public void setGeofenceId(String geofenceId) {
		this.geofenceId = geofenceId;
	}

	public boolean isSpan() {
		return isSpan;
	}

	public void setIsSpan(boolean isSpan) {
		this.isSpan = isSpan;
	}

	public double getSpanLatitude() {
		return spanLatitude;
	}

	public void setSpanLatitude(double spanLatitude) {
		this.spanLatitude = spanLatitude;
	}

	public double getSpanLongitude() {
		return spanLongitude;
	}

	public void setSpanLongitude(double spanLongitude) {
		this.spanLongitude = spanLongitude;
	}

	public String getSpanGeofenceId() {
		return spanGeofenceId;
	}

	public void setSpanGeofenceId(String spanGeofenceId) {
		this.spanGeofenceId = spanGeofenceId;
	}

	/**
	 * For Get the Status of the service order
	 *
	 * @param context Context is used to get the resource values
	 * @param pCode Status Code of the Service Order
	 * @param pServiceModule Service Type of the Service Order
	 * @return String Status of the Service Order
	 */
	public static String getStatusText(Context context,int pCode,int pServiceModule,int pStateFlag)
	{
		// Without a Context no resource can be read, so an empty string is returned instead of
		// throwing.
		if(null != context)
		{
			// Codes are only interpreted when module and state flag are both 1. For example, pCode
			// 9 with module 1 and flag 1 gives the at-customer-site text, while the same code with
			// module 2 gives the not-available text.
			if (pServiceModule == 1 && pStateFlag == 1)
			{
				if(pCode == Task.SERVICE_ORDER_ACCEPTED)
				{
					return context.getString(R.string.text_service_order_status_accepted);
				}
				else if(pCode == Task.SERVICE_ORDER_ASSIGNED_WIP)
				{
					return context.getString(R.string.text_service_order_status_assigned_wip);
				}
				else if(pCode == Task.SERVICE_ORDER_AT_CUSTOMER_SITE_CHECKED_IN || pCode == Task.SERVICE_ORDER_CHECK_IN_VALIDATION)
				{
					// Both the checked-in code (9) and the check-in validation code (10) show the
					// same at-customer-site text.
					return context.getString(R.string.text_service_order_status_at_customer_site);
				}
				else if(pCode == Task.SERVICE_ORDER_CANCEL)
				{
					return context.getString(R.string.text_service_order_status_cancel);
				}
				else if(pCode == Task.SERVICE_ORDER_COMPLETED)
				{
					return context.getString(R.string.text_service_order_status_completed);
				}
				else if(pCode == Task.SERVICE_ORDER_DOOR_LOCKED)
				{
					return context.getString(R.string.text_service_order_status_door_locked);
				}
				else if(pCode == Task.SERVICE_ORDER_ESTIMATE_CONFIRMATION ) {
					return context.getString(R.string.text_service_order_status_estimate_confirmation);
				}
				else if(pCode == Task.SERVICE_ORDER_NO_RESPONSIBLE_PERSON) {
					return context.getString(R.string.text_service_order_status_no_responsible_person);
				}
				else if(pCode == Task.SERVICE_ORDER_PART_AVAILABLE) {
					return context.getString(R.string.text_service_order_status_part_available);
				}
				else if(pCode == Task.SERVICE_ORDER_PART_CODE_REQUIRED) {
					return context.getString(R.string.text_service_order_status_part_code_required);
				}
				else if(pCode == Task.SERVICE_ORDER_PART_ISSUED) {
					return context.getString(R.string.text_service_order_status_part_issued);
				}
				else if(pCode == Task.SERVICE_ORDER_PART_NOT_AVAILABLE) {
					return context.getString(R.string.text_service_order_status_part_not_available);
				}
				else if(pCode == Task.SERVICE_ORDER_PART_SUPPLIED) {
					return context.getString(R.string.text_service_order_status_part_supplied);
				}
				else if(pCode == Task.SERVICE_ORDER_PENDING ) {
					return context.getString(R.string.text_service_order_status_pending);
				}
				else if(pCode == Task.SERVICE_ORDER_PARTS_PENDING) {
					return context.getString(R.string.text_service_order_status_parts_pending);
				}
				else if(pCode == Task.SERVICE_ORDER_TECHNICALLY_COMPLETED) {
					return context.getString(R.string.text_service_order_status_technically_completed);
				}
				else if(pCode == Task.SERVICE_ORDER_REPAIRED_BY_VENDOR) {
					return context.getString(R.string.text_service_order_status_repaired_by_vendor);
				}
				else if(pCode == Task.SERVICE_ORDER_REQUEST_FOR_CANCELLATION) {
					return context.getString(R.string.text_service_order_status_request_for_cancellation);
				}
				else if(pCode == Task.SERVICE_ORDER_SENT_TO_VENDOR) {
					return context.getString(R.string.text_service_order_status_sent_to_vendor);
				}
				else if(pCode == Task.SERVICE_ORDER_PICK_UP_SERVICE) {
					return context.getString(R.string.text_service_order_status_pick_up_service);
				}
				else if(pCode == Task.SERVICE_ORDER_TECHNICAL_SUPPORT_REQUIRED) {
					return context.getString(R.string.text_service_order_status_technical_support_req);
				}
				else {
					// Reached for codes that fall in the gaps of the service order table, such as
					// 4 or 20, and for any other unlisted value.
					return context.getString(R.string.text_service_order_status_not_available);
				}

			}
			else
			{
				return context.getString(R.string.text_service_order_status_not_available);
			}
		}
		else
		{
			return "";
		}

	}

	/**
	 * Picks the text color for a service order status, using the same branch order as
	 * getStatusText. Several codes share a color, so the color alone cannot tell them apart: codes
	 * 5, 15, 16, 17, 18 and 19 all use the part-available color. Codes 2, 21, 24 and 28 use the
	 * completed color, and codes 7 and 25 use the cancel color.
	 */
	public static int getStatusTextColor(Context context,int pCode,int pServiceModule,int pStateFlag)
	{
		// Color.RED is what the caller gets when the context is null or has no Resources; in every
		// other case a resource color replaces it.
		int textColor = Color.RED;

		if(null != context)
		{
			Resources resources = context.getResources();
			if(null != resources)
			{
				// When module or state flag is not 1, and for unlisted codes in the final else,
				// the pending color is used. The result is then the same as for
				// SERVICE_ORDER_PENDING (0), not red.
				if (pServiceModule == 1 && pStateFlag == 1 )
				{
					if(pCode == Task.SERVICE_ORDER_ACCEPTED)
					{
						textColor = resources.getColor(R.color.color_service_order_status_accepted);
					}
					else if(pCode == Task.SERVICE_ORDER_ASSIGNED_WIP)
					{
						textColor = resources.getColor(R.color.color_service_order_status_assigned_wip);
					}
					else if(pCode == Task.SERVICE_ORDER_AT_CUSTOMER_SITE_CHECKED_IN || pCode == Task.SERVICE_ORDER_CHECK_IN_VALIDATION)
					{
						textColor = resources.getColor(R.color.color_service_order_status_at_customer_site);
					}
					else if(pCode == Task.SERVICE_ORDER_CANCEL)
					{
						textColor = resources.getColor(R.color.color_service_order_status_cancel);
					}
					else if(pCode == Task.SERVICE_ORDER_COMPLETED)
					{
						textColor = resources.getColor(R.color.color_service_order_status_completed);
					}
					else if(pCode == Task.SERVICE_ORDER_DOOR_LOCKED)
					{
						textColor = resources.getColor(R.color.color_service_order_status_door_locked);
					}
					else if(pCode == Task.SERVICE_ORDER_ESTIMATE_CONFIRMATION) {
						textColor = resources.getColor(R.color.color_service_order_status_estimate_confirmation);
					}
					else if(pCode == Task.SERVICE_ORDER_NO_RESPONSIBLE_PERSON) {
						// Code 14 uses the estimate-confirmation color, although getStatusText
						// gives it its own text.
						textColor = resources.getColor(R.color.color_service_order_status_estimate_confirmation);
					}
					else if(pCode == Task.SERVICE_ORDER_PART_AVAILABLE) {
						textColor = resources.getColor(R.color.color_service_order_status_part_available);
					}
					else if(pCode == Task.SERVICE_ORDER_PART_CODE_REQUIRED) {
						textColor = resources.getColor(R.color.color_service_order_status_part_available);
					}
					else if(pCode == Task.SERVICE_ORDER_PART_ISSUED) {
						textColor = resources.getColor(R.color.color_service_order_status_part_available);
					}
					else if(pCode == Task.SERVICE_ORDER_PART_NOT_AVAILABLE) {
						textColor = resources.getColor(R.color.color_service_order_status_part_available);
					}
					else if(pCode == Task.SERVICE_ORDER_PART_SUPPLIED) {
						textColor = resources.getColor(R.color.color_service_order_status_part_available);
					}
					else if(pCode == Task.SERVICE_ORDER_PENDING ) {
						textColor = resources.getColor(R.color.color_service_order_status_pending);
					}
					else if(pCode == Task.SERVICE_ORDER_PARTS_PENDING) {
						textColor = resources.getColor(R.color.color_service_order_status_part_available);
					}
					else if(pCode == Task.SERVICE_ORDER_TECHNICALLY_COMPLETED) {
						// For example, pCode 2 with module 1 and flag 1 comes out in the same
						// color as pCode 28.
						textColor = resources.getColor(R.color.color_service_order_status_completed);
					}
					else if(pCode == Task.SERVICE_ORDER_REPAIRED_BY_VENDOR) {
						textColor = resources.getColor(R.color.color_service_order_status_completed);
					}
					else if(pCode == Task.SERVICE_ORDER_REQUEST_FOR_CANCELLATION) {
						textColor = resources.getColor(R.color.color_service_order_status_cancel);
					}
					else if(pCode == Task.SERVICE_ORDER_SENT_TO_VENDOR) {
						textColor = resources.getColor(R.color.color_service_order_status_sent_to_vendor);
					}
					else if(pCode == Task.SERVICE_ORDER_PICK_UP_SERVICE) {
						textColor = resources.getColor(R.color.color_service_order_status_completed);
					}
					else if(pCode == Task.SERVICE_ORDER_TECHNICAL_SUPPORT_REQUIRED) {
						textColor = resources.getColor(R.color.color_service_order_status_technical_support_req);
					}
					else {
						textColor = resources.getColor(R.color.color_service_order_status_pending);
					}


				}
				else
				{
					textColor = resources.getColor(R.color.color_service_order_status_pending);
				}
			}
		}

		return textColor;
	}

	/**
	 * Picks the map marker drawable for a service order status, using the same branch order as the
	 * two methods above. The context argument is never read, so unlike getStatusText this method
	 * gives a real result even with a null context.
	 */
	public static int getMarkerDrawableId(Context context,int pCode,int pServiceModule,int pStateFlag)
	{
		// so_marker is returned when module or state flag is not 1; inside the mapped branch every
		// path assigns a different drawable.
		int drawableId = R.drawable.so_marker;

		if (pServiceModule == 1 && pStateFlag == 1 )
		{
			if(pCode == Task.SERVICE_ORDER_ACCEPTED)
			{
				drawableId = R.drawable.accepted;
			}
			else if(pCode == Task.SERVICE_ORDER_ASSIGNED_WIP)
			{
				drawableId = R.drawable.assigned;
			}
			else if(pCode == Task.SERVICE_ORDER_AT_CUSTOMER_SITE_CHECKED_IN || pCode == Task.SERVICE_ORDER_CHECK_IN_VALIDATION)
			{
				drawableId = R.drawable.atcustomersite;
			}
			else if(pCode == Task.SERVICE_ORDER_CANCEL)
			{
				drawableId = R.drawable.cancel;
			}
			else if(pCode == Task.SERVICE_ORDER_COMPLETED)
			{
				drawableId = R.drawable.complete;
			}
			else if(pCode == Task.SERVICE_ORDER_DOOR_LOCKED)
			{
				drawableId = R.drawable.doorlocked;
			}
			else if(pCode == Task.SERVICE_ORDER_ESTIMATE_CONFIRMATION) {
				drawableId = R.drawable.estimateconfirmation;
			}
			else if(pCode == Task.SERVICE_ORDER_NO_RESPONSIBLE_PERSON) {
				// Codes 12 and 14 share the estimate-confirmation marker, just as codes 5 and 15
				// to 19 share the part marker.
				drawableId = R.drawable.estimateconfirmation;
			}
			else if(pCode == Task.SERVICE_ORDER_PART_AVAILABLE) {
				drawableId = R.drawable.part;
			}
			else if(pCode == Task.SERVICE_ORDER_PART_CODE_REQUIRED) {
				drawableId = R.drawable.part;
			}
			else if(pCode == Task.SERVICE_ORDER_PART_ISSUED) {
				drawableId = R.drawable.part;
			}
			else if(pCode == Task.SERVICE_ORDER_PART_NOT_AVAILABLE) {
				drawableId = R.drawable.part;
			}
			else if(pCode == Task.SERVICE_ORDER_PART_SUPPLIED) {
				drawableId = R.drawable.part;
			}
			else if(pCode == Task.SERVICE_ORDER_PENDING ) {
				// SERVICE_ORDER_PENDING (0) gets pending, while an unlisted code such as 8 falls
				// to the final else and gets pending_so, so the two cases show different markers.
				drawableId = R.drawable.pending;
			}
			else if(pCode == Task.SERVICE_ORDER_PARTS_PENDING) {
				drawableId = R.drawable.part;
			}
			else if(pCode == Task.SERVICE_ORDER_TECHNICALLY_COMPLETED) {
				drawableId = R.drawable.complete;
			}
			else if(pCode == Task.SERVICE_ORDER_REPAIRED_BY_VENDOR) {
				drawableId = R.drawable.complete;
			}
			else if(pCode == Task.SERVICE_ORDER_REQUEST_FOR_CANCELLATION) {
				drawableId = R.drawable.cancel;
			}
			else if(pCode == Task.SERVICE_ORDER_SENT_TO_VENDOR) {
				drawableId = R.drawable.senttovendor;
			}
			else if(pCode == Task.SERVICE_ORDER_PICK_UP_SERVICE) {
				drawableId = R.drawable.complete;
			}
			else if(pCode == Task.SERVICE_ORDER_TECHNICAL_SUPPORT_REQUIRED) {
				drawableId = R.drawable.techsupport;
			}
			else {
				drawableId = R.drawable.pending_so;
			}


		}

		return drawableId;
	}

}
