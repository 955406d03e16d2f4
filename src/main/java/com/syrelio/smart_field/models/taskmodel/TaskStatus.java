/*
 * Holds one activity status record: a system activity id, a status id, its name, a database id and
 * the list of TaskStatusAction entries that belong to it. It is Serializable, so a record can be
 * passed whole, and it can be built empty and filled through setters or copied from another
 * record.
 */
package com.syrelio.smart_field.models.taskmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskStatus implements Serializable
{
	private int systemActivityId;
	private int activityStatusId;
	private String activityStatusName;
	private int activityStatusDatabaseId;
	private ArrayList<TaskStatusAction> activityStatusActions;
	
	public TaskStatus() {
		super();
	}

	/**
	 * Copies the scalar fields, but the copy gets the same activityStatusActions list object as
	 * the source. Adding or removing an action through either record is therefore seen by both. A
	 * null argument throws NullPointerException at the first getter call.
	 */
	public TaskStatus(TaskStatus task) {
		super();
		this.systemActivityId = task.getSystemActivityId();
		this.activityStatusId = task.getActivityStatusId();
		this.activityStatusName = task.getActivityStatusName();
		this.activityStatusDatabaseId = task.getActivityStatusDatabaseId();
		this.activityStatusActions = task.getActivityStatusActions();
	}

	public int getSystemActivityId() {
		return systemActivityId;
	}


	public void setSystemActivityId(int systemActivityId) {
		this.systemActivityId = systemActivityId;
	}

	public int getActivityStatusId() {
		return activityStatusId;
	}


	public void setActivityStatusId(int activityStatusId) {
		this.activityStatusId = activityStatusId;
	}



	public String getActivityStatusName() {
		return activityStatusName;
	}



	public void setActivityStatusName(String activityStatusName) {
		this.activityStatusName = activityStatusName;
	}



	public int getActivityStatusDatabaseId() {
		return activityStatusDatabaseId;
	}



	public void setActivityStatusDatabaseId(int activityStatusDatabaseId) {
		this.activityStatusDatabaseId = activityStatusDatabaseId;
	}



	/**
	 * Returns the stored list itself, and it is null until set.
	 */
	public ArrayList<TaskStatusAction> getActivityStatusActions() {
		return activityStatusActions;
	}



	public void setActivityStatusActions(
			ArrayList<TaskStatusAction> activityStatusActions) {
		this.activityStatusActions = activityStatusActions;
	}







}
