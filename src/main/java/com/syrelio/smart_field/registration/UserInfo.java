/*
 * Holds the registered user's details as seven strings with getters and setters. UserInfoFragment
 * fills it with Gson from stored JSON. Gson matches JSON keys to these field names, so renaming a
 * field changes which key it reads. A missing key leaves that field null.
 */
package com.syrelio.smart_field.registration;

public class UserInfo {
    /**
     * Dates stay as the raw strings from the JSON; nothing parses or formats them.
     */
    private String onBoardDate;
    private String employeeName;
    private String onBoardStatus;
    private String onBoardApprovedBy;
    private String onBoardApprovedDate;
    private String employeeCode;
    /**
     * Device status string shown as the registration status in UserInfoFragment.
     */
    private String deviceStatus;

    public String getOnBoardDate() {
        return onBoardDate;
    }

    public void setOnBoardDate(String onBoardDate) {
        this.onBoardDate = onBoardDate;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getOnBoardStatus() {
        return onBoardStatus;
    }

    public void setOnBoardStatus(String onBoardStatus) {
        this.onBoardStatus = onBoardStatus;
    }

    public String getOnBoardApprovedBy() {
        return onBoardApprovedBy;
    }

    public void setOnBoardApprovedBy(String onBoardApprovedBy) {
        this.onBoardApprovedBy = onBoardApprovedBy;
    }

    public String getOnBoardApprovedDate() {
        return onBoardApprovedDate;
    }

    public void setOnBoardApprovedDate(String onBoardApprovedDate) {
        this.onBoardApprovedDate = onBoardApprovedDate;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
