/*
 * Common request fields for the request stubs that extend it, with constants whose values match
 * the field names, such as empId for empId; batteryState has a constant but no field.
 */
package com.syrelio.smart_field.stubs.base_stub;

public class BaseRequestStub {

    /*Attributes for Base Request*/
	public static final  String REQUEST_PARAM_EMPLOYEE_ID = "empId";
    public static final String REQUEST_PARAM_IMEI = "imei";
    public static final String REQUEST_PARAM_LOGIN_ID = "loginId";
    public static final String REQUEST_PARAM_USER_ID = "userId";
    public static final String REQUEST_PARAM_BPID = "bpid";
    public static final String REQUEST_PARAM_BATTERY_STATE = "batteryState";

    /*Params*/
    public String empId;
    public String imei;
    public String customerId;
    public String loginId;
    public String userId;
    public String bpid;


}
