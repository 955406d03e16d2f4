package com.syrelio.smart_field.models.taskmodel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class uses to maintain data related to activity that mapped with form
 */
public class ActivityFormMappingModel implements Serializable {
    /**
     * The class is Serializable, so the TaskStatus entries in taskStatuses must be serializable
     * too.
     */
    private int systemActivityId;
    private String activityName;
    /**
     * ActivityFormMappingCollection uses this name as the key for all of its lookups, including
     * getActivityNameForActivityId.
     */
    private String systemActivityName;
    private String formId;
    private String formName;
    /**
     * ActivityFormMappingCollection filters on this value by exact match.
     */
    private int activityScheduleType;
    /**
     * When ad hoc is disabled, ActivityFormMappingCollection leaves out entries with this flag
     * set.
     */
    private boolean isTypeSurvey;

    private ArrayList<TaskStatus> taskStatuses;

    public ActivityFormMappingModel() {

    }

    /**
     * Copies every field, but shares the same taskStatuses list with the source, so a change to
     * that list shows in both. A null argument throws NullPointerException.
     */
    public ActivityFormMappingModel(ActivityFormMappingModel activityFormMappingModel) {
        setActivityName(activityFormMappingModel.getActivityName());
        setSystemActivityId(activityFormMappingModel.getSystemActivityId());
        setSystemActivityName(activityFormMappingModel.getSystemActivityName());
        setFormId(activityFormMappingModel.getFormId());
        setFormName(activityFormMappingModel.getFormName());
        setActivityScheduleType(activityFormMappingModel.getActivityScheduleType());
        setTaskStatuses(activityFormMappingModel.getTaskStatuses());
        setTypeSurvey(activityFormMappingModel.isTypeSurvey());
    }

    /**
     * Returns the system activity id.
     */
    public int getSystemActivityId() {
        return systemActivityId;
    }

    /**
     * Sets the system activity id.
     */
    public void setSystemActivityId(int systemActivityId) {
        this.systemActivityId = systemActivityId;
    }

    /**
     * Returns the Activity Name
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * Sets the activity Name
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * Returns the System  Activity Name
     */
    public String getSystemActivityName() {
        return systemActivityName;
    }

    /**
     * Sets the System  Activity Name
     */
    public void setSystemActivityName(String systemActivityName) {
        this.systemActivityName = systemActivityName;
    }

    /**
     * Returns the Form id
     */
    public String getFormId() {
        return formId;
    }

    /**
     * Sets the form id
     */
    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Returns the Form name
     */
    public String getFormName() {
        return formName;
    }

    /**
     * Sets the form Name
     */
    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * Returns the task statuses list
     */
    public ArrayList<TaskStatus> getTaskStatuses() {
        return taskStatuses;
    }

    /**
     * Sets the task statuses list
     */
    public void setTaskStatuses(ArrayList<TaskStatus> taskStatuses) {
        this.taskStatuses = taskStatuses;
    }

    /**
     * Returns the activity schedule type
     */
    public int getActivityScheduleType() {
        return activityScheduleType;
    }

    /**
     * Sets the activity schedule type
     */
    public void setActivityScheduleType(int activityScheduleType) {
        this.activityScheduleType = activityScheduleType;
    }

    /**
     * Check if the activity belongs to type SURVEY
     */
    public boolean isTypeSurvey() {
        return isTypeSurvey;
    }

    /**
     * Set the type survey boolean
     */
    public void setTypeSurvey(boolean typeSurvey) {
        isTypeSurvey = typeSurvey;
    }

    @Override
    public String toString() {
        // Task statuses are printed through their own toString.
        return "ActivityFormMappingModel{" +
                "systemActivityId=" + systemActivityId +
                ", activityName='" + activityName +
                '\'' + ", systemActivityName='" + systemActivityName +
                '\'' + ", formId='" + formId +
                '\'' + ", formName='" + formName +
                '\'' + ", activityScheduleType=" + activityScheduleType +
                ", isTypeSurvey=" + isTypeSurvey +
                ", taskStatuses=" + taskStatuses +
                '}';
    }
}
