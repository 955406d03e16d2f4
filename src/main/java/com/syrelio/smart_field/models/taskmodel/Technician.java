/*
 * Serializable holder for a technician, tied to a task by taskId, with a copy constructor that
 * duplicates every field.
 */
package com.syrelio.smart_field.models.taskmodel;

import java.io.Serializable;

/**
 * Technician assigned to a task, one row of TechnicianTable.
 */
public class Technician implements Serializable {

    private int id;
    private int taskId;
    private String firstName;
    /**
     * Both numbers are longs, so leading zeros are lost and values past the long range cannot be
     * stored.
     */
    private long imeiNumber;
    private long phNumber;

    /**
     * Leaves ids at 0 and the name null until set.
     */
    public Technician() {
    }

    /**
     * Copy constructor. A null source gives a technician with only the defaults.
     */
    public Technician(Technician technician) {
        // All fields are primitives or an immutable String, so the copy shares nothing that can be
        // changed through the source.
        if (technician != null) {
            this.id = technician.id;
            this.taskId = technician.taskId;
            this.firstName = technician.firstName;
            this.imeiNumber = technician.imeiNumber;
            this.phNumber = technician.phNumber;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public long getImeiNumber() {
        return imeiNumber;
    }

    public void setImeiNumber(long imeiNumber) {
        this.imeiNumber = imeiNumber;
    }

    public long getPhNumber() {
        return phNumber;
    }

    public void setPhNumber(long phNumber) {
        this.phNumber = phNumber;
    }
}
