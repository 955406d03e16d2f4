/*
 * Keeps one process-wide list of activity-to-form mappings and answers lookups by system activity
 * name against it. getInstance creates the single instance on first use.
 * addActivityFormMappingModels must load the list before the instance lookups can find anything;
 * until then they return null. The static helpers do not touch the stored list: they filter a
 * vector the caller passes in by schedule type or survey flag, or walk a TaskStatus list to find
 * the statuses reachable from a given one.
 */
package com.syrelio.smart_field.models.taskmodel;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This model maintains the activity form mapping
 */
public class ActivityFormMappingCollection {
    private static final String TAG = "ActivityFormMappingCollection";
    /**
     * Set on the first getInstance call; every later call returns this same object.
     */
    private static ActivityFormMappingCollection activityFormMappingCollection;
    /**
     * Null until the first non-empty load. Clearing empties the vector but leaves it non-null.
     */
    private Vector<ActivityFormMappingModel> activityFormMappingModelVector;

    private ActivityFormMappingCollection() {

    }

    public static ActivityFormMappingCollection getInstance() {
        if (activityFormMappingCollection == null)
            activityFormMappingCollection = new ActivityFormMappingCollection();
        return activityFormMappingCollection;
    }

    /**
     * Adds copies of the given ActivityFormMappingModels
     */
    public void addActivityFormMappingModels(Vector<ActivityFormMappingModel> activityFormMappingModels) {
        // A null or empty argument leaves the current list as it is. A non-empty one replaces the
        // whole list instead of appending to it.
        if (activityFormMappingModels != null && activityFormMappingModels.size() > 0) {
            activityFormMappingModelVector = new Vector<>();
            for (ActivityFormMappingModel activityFormMappingModel_ : activityFormMappingModels) {
                // The copy constructor copies each field, but it passes the same taskStatuses
                // ArrayList along, so that list object is shared with the caller's model.
                activityFormMappingModelVector.add(new ActivityFormMappingModel(activityFormMappingModel_));
            }
        }
    }

    /**
     * Clears the ActivityFormMappingCollection
     */
    public void clearActivityFormMappingCollection() {
        // Empties the vector in place. Callers that kept the vector from
        // getActivityFormMappingModels see it emptied too.
        if (activityFormMappingModelVector != null)
            activityFormMappingModelVector.removeAllElements();
    }

    /**
     * Returns the ActivityFormMappingModel vector
     */
    public Vector<ActivityFormMappingModel> getActivityFormMappingModels() {
        // Returns the internal vector itself, not a copy. It is null if nothing has been loaded
        // yet.
        return activityFormMappingModelVector;
    }

    /**
     * Returns ActivityFormMappingModel of given schedule type.
     */
    public static Vector<ActivityFormMappingModel> getActivityFormMappingModels(Vector<ActivityFormMappingModel> activityFormMappingModels, int scheduleType, boolean isAdHocEnabled) {
        // A null input returns null, while a non-null input with no matches returns an empty
        // vector.
        if (activityFormMappingModels == null)
            return null;

        Vector<ActivityFormMappingModel> filterActivityFormMappingModels = new Vector<>();
        for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModels) {
            if (activityFormMappingModel != null) {
                //If ad hoc is enabled then return all activities of the schedule type,
                //else return only non-survey activities.
                if (activityFormMappingModel.getActivityScheduleType() == scheduleType) {
                    if (isAdHocEnabled)
                        filterActivityFormMappingModels.add(activityFormMappingModel);
                    else {
                        if (!activityFormMappingModel.isTypeSurvey())
                            filterActivityFormMappingModels.add(activityFormMappingModel);
                    }
                }
            }
        }

        return filterActivityFormMappingModels;
    }

    /**
     * Returns all activities of type SURVEY from form mapping.
     */
    public static Vector<ActivityFormMappingModel> getSurveyTypeActivities(Vector<ActivityFormMappingModel> activityFormMappingModels) {
        // As in the schedule filter, a null input returns null and a list with no survey models
        // returns an empty vector.
        if (activityFormMappingModels == null)
            return null;
        Vector<ActivityFormMappingModel> filteredSurveyActivityFormMappingModels = new Vector<>();
        for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModels) {
            if (activityFormMappingModel != null) {
                if (activityFormMappingModel.isTypeSurvey())
                    filteredSurveyActivityFormMappingModels.add(activityFormMappingModel);
            }
        }
        return filteredSurveyActivityFormMappingModels;
    }

    /**
     * Returns FormId for given activity name
     */
    public String getFormIdForSystemActivityName(String systemActivityName) {
        // The loop never breaks, so when names repeat, the last match's formId wins. A null or
        // unmatched name returns null.
        String formId = null;
        if (activityFormMappingModelVector != null && activityFormMappingModelVector.size() > 0) {
            for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModelVector) {
                String systemActivityName_ = activityFormMappingModel.getSystemActivityName();

                if (systemActivityName_ != null && systemActivityName_.equals(systemActivityName)) {
                    formId = activityFormMappingModel.getFormId();
                }
            }
        }

        return formId;
    }

    /**
     * Returns all non-empty FormIds.
     */
    public Vector<String> getAllFormIds() {
        // Returns null when the list is unloaded or empty, and otherwise a vector that skips null
        // and whitespace-only ids but keeps duplicates.
        Vector<String> formIds = null;
        if (activityFormMappingModelVector != null && activityFormMappingModelVector.size() > 0) {
            formIds = new Vector<>();
            for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModelVector) {
                String formId = activityFormMappingModel.getFormId();

                if (formId != null && !formId.trim().equals(""))
                    formIds.add(formId);
            }
        }

        return formIds;
    }

    /**
     * Returns formName for the activity name
     */
    public String getFormNameForSystemActivityName(String systemActivityName, boolean isAdHocEnabled) {
        // The last qualifying match wins. A survey-type match with ad hoc off is skipped and does
        // not overwrite a name already taken from an earlier non-survey match.
        String formName = null;
        if (activityFormMappingModelVector != null && activityFormMappingModelVector.size() > 0) {
            for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModelVector) {
                String systemActivityName_ = activityFormMappingModel.getSystemActivityName();

                if (systemActivityName_ != null && systemActivityName_.equals(systemActivityName)) {
                    if (isAdHocEnabled)
                        formName = activityFormMappingModel.getFormName();
                    else {
                        if (!activityFormMappingModel.isTypeSurvey())
                            formName = activityFormMappingModel.getFormName();
                    }
                }
            }
        }

        return formName;
    }

    /**
     * Returns ActivityName for the activity  id
     */
    public String getActivityNameForActivityId(String activityId) {
        String activityName = null;
        if (activityFormMappingModelVector != null && activityFormMappingModelVector.size() > 0) {
            for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModelVector) {
                // The given id is compared with systemActivityName, not with systemActivityId, and
                // the last match wins.
                String activityId_ = activityFormMappingModel.getSystemActivityName();
                if (activityId_ != null && activityId_.equals(activityId))
                    activityName = activityFormMappingModel.getActivityName();
            }
        }

        return activityName;
    }


    /**
     * Returns ActivityFormMappingModel for the activity  name
     */
    public ActivityFormMappingModel getActivityMappingModelForActivityId(String systemActivityName) {
        // Unlike the lookups above, this returns the first match, and it returns the stored object
        // itself.
        if (activityFormMappingModelVector != null && activityFormMappingModelVector.size() > 0) {
            for (ActivityFormMappingModel activityFormMappingModel : activityFormMappingModelVector) {
                String systemActivityName_ = activityFormMappingModel.getSystemActivityName();
                if (systemActivityName_ != null && systemActivityName_.equals(systemActivityName)) {
                    return activityFormMappingModel;
                }
            }
        }

        return null;
    }

    /**
     * Return TaskStatus with matching activity status id.
     */
    public static TaskStatus getTaskStatusById(ArrayList<TaskStatus> taskStatuses, int activityStatusId) {
        // Linear search that returns the first status with the id. A null list throws a
        // NullPointerException from the for-each loop.
        for (TaskStatus taskStatus : taskStatuses) {
            if (taskStatus.getActivityStatusId() == activityStatusId)
                return taskStatus;
        }
        return null;
    }

    /**
     * Return list of TaskStatus
     */
    public static ArrayList<TaskStatus> getActiveTaskStatuses(ArrayList<TaskStatus> taskStatuses, int statusId) {
        ArrayList<TaskStatus> activeTaskStatuses = new ArrayList<>();
        // For each action of the current status that is flagged as a status action, looks up its
        // target id in the same list. For example, if current status 3 has actions to 4 (flagged)
        // and 7 (not flagged), the result is [status 4]. Targets that cannot be found are dropped.
        // The result is never null.
        TaskStatus currentStatus = getTaskStatusById(taskStatuses, statusId);

        if (currentStatus != null && currentStatus.getActivityStatusActions() != null) {
            for (TaskStatusAction taskStatusAction : currentStatus.getActivityStatusActions()) {
                if (taskStatusAction != null && taskStatusAction.isActivityStatusAction()) {
                    TaskStatus taskStatus = getTaskStatusById(taskStatuses, taskStatusAction.getActivityStatusId());
                    if (taskStatus != null)
                        activeTaskStatuses.add(taskStatus);
                }
            }
        }
        return activeTaskStatuses;
    }
}
