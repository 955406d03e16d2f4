/*
 * Holds one status change of a task (task id, status code, event time and a latitude/longitude) as
 * a Serializable bean with a copy constructor. The static helper walks a caller-ordered list of
 * these events and returns the run that starts at the first event with status 6 or 117 and ends
 * just before the first later event with status 14, 13, 11 or 16.
 */
package com.syrelio.smart_field.models.taskmodel;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskStatusEvent implements Serializable {
    private long _id;
    private long taskId;
    private int statusId;
    private long taskStatusEventTime;
    private double latitude;
    private double longitude;

    public TaskStatusEvent() {
    }

    /**
     * Copies every field, including _id and the coordinates, so the copy can be changed without
     * touching the source event.
     */
    public TaskStatusEvent(TaskStatusEvent event) {
        this._id = event.get_id();
        this.taskId = event.getTaskId();
        this.statusId = event.getStatusId();
        this.taskStatusEventTime = event.getTaskStatusEventTime();
        this.latitude = event.getLatitude();
        this.longitude = event.getLongitude();
    }

    /**
     * Leaves _id, latitude and longitude at 0 until their setters are called.
     */
    public TaskStatusEvent(long taskId, int statusId, long taskStatusEventTime) {
        this.taskId = taskId;
        this.statusId = statusId;
        this.taskStatusEventTime = taskStatusEventTime;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public long getTaskStatusEventTime() {
        return taskStatusEventTime;
    }

    public void setTaskStatusEventTime(long taskStatusEventTime) {
        this.taskStatusEventTime = taskStatusEventTime;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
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

    @Override
    public String toString() {
        return "TaskStatusEvent{" +
                "_id=" + _id +
                ", taskId=" + taskId +
                ", statusId=" + statusId +
                ", taskStatusEventTime=" + taskStatusEventTime +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    /**
     * Example: statuses [2, 6, 5, 13, 6] give [6, 5]: 2 is skipped, 6 starts the run, 5 is added,
     * and 13 ends the loop, so the later 6 is never reached. A null list returns null, and a list
     * with no start status returns an empty list.
     */
    public static ArrayList<TaskStatusEvent> getCurrentStatusEventForTask(ArrayList<TaskStatusEvent> taskStatusEvents) {
        boolean firstStatusFound = false;
        if (taskStatusEvents == null) {
            return null;
        }
        ArrayList<TaskStatusEvent> currentStatuses = new ArrayList<>();
        for (TaskStatusEvent statusEvent : taskStatusEvents) {
            // Once set, the flag is never reset, so later 6 or 117 events inside the run are
            // simply kept.
            if (statusEvent.getStatusId() == 6 || statusEvent.getStatusId() == 117) {
                firstStatusFound = true;
            }
            if (!firstStatusFound) {
                continue;
            }
            // The stopping event itself is not added to the result.
            if (statusEvent.getStatusId() == 14 || statusEvent.getStatusId() == 13 || statusEvent.getStatusId() == 11 || statusEvent.getStatusId() == 16) {
                break;
            }
            currentStatuses.add(statusEvent);
        }
        return currentStatuses;
    }
}
