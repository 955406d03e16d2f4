/*
 * Holds one employee's profile: identity values, contact numbers, account flags, working-hours
 * times and non-working days. Each field has a plain getter and setter with no checks, so any
 * value, null included, is accepted. toString joins the fields into a single labelled line.
 */
package com.syrelio.smart_field.models;

public class Employee {
	
	private String name;
	private String phoneNumber;
	/**
	 * empID and loginID are ints, while userID is a String; they are separate values, and nothing
	 * here links them.
	 */
	private int empID;
	private String imei;
	private int loginID;
	private int customerID;
	private String timeZone;
	private String userID;
	/**
	 * The three flags default to false until set.
	 */
	private boolean isEmployeeEnabled;
	private boolean isEmployeeActivated;
	private boolean isCustomerActivated;
	/**
	 * Kept apart from strTommorowStartTime; setting one does not update the other, so callers must
	 * set both to keep them matching.
	 */
	private long tommorowsStartTime;
	private long todaysEndTime;
	/**
	 * String form of the start time, read and written independently of the long field.
	 */
	private String strTommorowStartTime;
	private String strTodaysEndTime;
	/**
	 * Stored as a single String; this class neither parses nor checks its format.
	 */
	private String nonWorkingDays;
	private String managerPhoneNumber;
	private String depHeadPhoneNumber;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getEmpID() {
		return empID;
	}
	public void setEmpID(int empID) {
		this.empID = empID;
	}
	public int getLoginID() {
		return loginID;
	}
	public void setLoginID(int loginID) {
		this.loginID = loginID;
	}
	public int getCustomerID() {
		return customerID;
	}
	public void setCustomerID(int customerID) {
		this.customerID = customerID;
	}
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public boolean isEmployeeEnabled() {
		return isEmployeeEnabled;
	}
	/**
	 * The parameter shares the field's name, so this. is needed to assign the field rather than
	 * the parameter.
	 */
	public void setEmployeeEnabled(boolean isEmployeeEnabled) {
		this.isEmployeeEnabled = isEmployeeEnabled;
	}
	public boolean isEmployeeActivated() {
		return isEmployeeActivated;
	}
	public void setEmployeeActivated(boolean isEmployeeActivated) {
		this.isEmployeeActivated = isEmployeeActivated;
	}
	public boolean isCustomerActivated() {
		return isCustomerActivated;
	}
	public void setCustomerActivated(boolean isCustomerActivated) {
		this.isCustomerActivated = isCustomerActivated;
	}
	public long getTommorowsStartTime() {
		return tommorowsStartTime;
	}
	public void setTommorowsStartTime(long tommorowsStartTime) {
		this.tommorowsStartTime = tommorowsStartTime;
	}
	public long getTodaysEndTime() {
		return todaysEndTime;
	}
	public void setTodaysEndTime(long todaysEndTime) {
		this.todaysEndTime = todaysEndTime;
	}
	public String getNonWorkingDays() {
		return nonWorkingDays;
	}
	public void setNonWorkingDays(String nonWorkingDays) {
		this.nonWorkingDays = nonWorkingDays;
	}
	public String getStrTommorowStartTime() {
		return strTommorowStartTime;
	}
	public void setStrTommorowStartTime(String strTommorowStartTime) {
		this.strTommorowStartTime = strTommorowStartTime;
	}
	public String getStrTodaysEndTime() {
		return strTodaysEndTime;
	}
	public void setStrTodaysEndTime(String strTodaysEndTime) {
		this.strTodaysEndTime = strTodaysEndTime;
	}	
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getManagerPhoneNumber() {
		return managerPhoneNumber;
	}
	/**
	 * The parameter name differs from the field, but the value is stored unchanged in
	 * managerPhoneNumber.
	 */
	public void setManagerPhoneNumber(String managerNumber) {
		this.managerPhoneNumber = managerNumber;
	}
	public String getDepHeadPhoneNumber() {
		return depHeadPhoneNumber;
	}
	public void setDepHeadPhoneNumber(String depHeadNumber) {
		this.depHeadPhoneNumber = depHeadNumber;
	}

	/**
	 * Appends each field with a label in declaration order, except imei, which is left out. Null
	 * strings appear as "null" and the booleans as true or false.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Emp Name - ").append(this.name);
		buffer.append(", Emp Phone Number - ").append(this.phoneNumber);
		buffer.append(", Emp ID - ").append(this.empID);
		buffer.append(", Login ID - ").append(this.loginID);
		buffer.append(", Customer ID - ").append(this.customerID);
		buffer.append(", Timezone - ").append(this.timeZone);
		buffer.append(", UserID - ").append(this.userID);
		buffer.append(", isEmployeeEnabled - ").append(this.isEmployeeEnabled);
		buffer.append(", isEmployeeActivated - ").append(this.isEmployeeActivated);
		buffer.append(", isCustomerActivated - ").append(this.isCustomerActivated);
		buffer.append(", tommorowsStartTime - ").append(this.tommorowsStartTime);
		buffer.append(", todaysEndTime - ").append(this.todaysEndTime);
		buffer.append(", strTommorowStartTime - ").append(this.strTommorowStartTime);
		buffer.append(", strTodaysEndTime - ").append(this.strTodaysEndTime);
		buffer.append(", nonWorkingDays - ").append(this.nonWorkingDays);
		buffer.append(", managerPhoneNumber - ").append(this.managerPhoneNumber);
		buffer.append(", depHeadPhoneNumber - ").append(this.depHeadPhoneNumber);
		return buffer.toString();
	}

	/**
	 * imei is reachable only through this getter and its setter, since toString leaves it out.
	 */
	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
