/*
 * Holds one action entry for an activity status: three integer ids and a boolean flag, carried as
 * a Serializable bean. It can be built empty or copied from another entry.
 */
package com.syrelio.smart_field.models.taskmodel;

import java.io.Serializable;

public class TaskStatusAction implements Serializable
{
	private int keyActivityStatusId;
	private int systemActivityStatusId;
	private int activityStatusId;
	private boolean activityStatusAction;
	
	
	/**
	 * Copies all four fields; they are all primitives, so the copy shares nothing with the source.
	 * A null argument throws NullPointerException on the first getter call.
	 */
	public TaskStatusAction(TaskStatusAction taskStatusAction)
	{
		this.keyActivityStatusId = taskStatusAction.getKeyActivityStatusId();
		this.systemActivityStatusId = taskStatusAction.getSystemActivityStatusId();
		this.activityStatusId = taskStatusAction.getActivityStatusId();
		this.activityStatusAction = taskStatusAction.isActivityStatusAction();
	}
	
	/**
	 * Leaves every id at 0 and the action flag at false until the setters are called.
	 */
	public TaskStatusAction(){
		
	}
	
	public int getKeyActivityStatusId() {
		return keyActivityStatusId;
	}
	
	public void setKeyActivityStatusId(int keyActivityStatusId) {
		this.keyActivityStatusId = keyActivityStatusId;
	}
	
	public int getSystemActivityStatusId() {
		return systemActivityStatusId;
	}
	
	public void setSystemActivityStatusId(int systemActivityStatusId) {
		this.systemActivityStatusId = systemActivityStatusId;
	}
	
	public int getActivityStatusId() {
		return activityStatusId;
	}
	
	public void setActivityStatusId(int activityStatusId) {
		this.activityStatusId = activityStatusId;
	}
	
	public boolean isActivityStatusAction() {
		return activityStatusAction;
	}
	
	public void setActivityStatusAction(boolean activityStatusAction) {
		this.activityStatusAction = activityStatusAction;
	}
	
	
}
