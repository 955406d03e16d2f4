/*
 * Plain record of one trip start or end event for an employee and work order, holding its database
 * id, timestamps and sync state, all printed by toString.
 */
package com.syrelio.smart_field.models;

public class TripEventsModel {
	public int dbId = -1;

	public String employeeCode;
	public int eventType;
	public int syncStatus;
	public long intentTimestamp = -1;
	public long requestTimestamp;
	public String workOrderId;

	/**
	 * Values for eventType.
	 */
	public static final int TRIP_EVENT_START = 1;
	public static final int TRIP_EVENT_END = 2;

	/**
	 * Values for syncStatus.
	 */
	public static final int TRIP_STATUS_SYNCED = 1;
	public static final int TRIP_STATUS_UNSYNCED = 2;
	public static final int TRIP_STATUS_SYNCING = 3;

	@Override
	public String toString() {
		return "TripEventsModel{" +
				"dbId=" + dbId +
				", employeeCode='" + employeeCode + '\'' +
				", eventType=" + eventType +
				", syncStatus=" + syncStatus +
				", intentTimestamp=" + intentTimestamp +
				", requestTimestamp=" + requestTimestamp +
				", workOrderId='" + workOrderId + '\'' +
				'}';
	}
}
