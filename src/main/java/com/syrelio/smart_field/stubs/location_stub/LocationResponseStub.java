/*
 * Response to a location upload that stands alone rather than extending BaseResponseStub, so it
 * declares its own status and code. It holds a vector of per-request Response results, office
 * hours as both strings and longs, non-working days, and three activation flags.
 */
package com.syrelio.smart_field.stubs.location_stub;

import java.util.Vector;

public class LocationResponseStub{

    public static final String RESPONSE_TAG_STATUS = "status";
    public static final String RESPONSE_TAG_CODE = "code";
    public static final String RESPONSE_TAG_RESPONSE_OBJECT = "responseObject";
    public static final String RESPONSE_TAG_RESULT = "result";
    public static final String RESPONSE_TAG_NON_WORKING_DAYS = "nwd";
    public static final String RESPONSE_TAG_REQUEST_NO = "rno";
    public static final String RESPONSE_TAG_OFFICE_START_TIME_STRING = "st";
    public static final String RESPONSE_TAG_OFFICE_END_TIME_STRING = "et";
    public static final String RESPONSE_TAG_OFFICE_START_TIME_LONG = "officeSt";
    public static final String RESPONSE_TAG_OFFICE_END_TIME_LONG = "officeEt";
    public static final String RESPONSE_TAG_IS_ENABLED = "isenabled";
    public static final String RESPONSE_TAG_IS_EMPLOYEE_ACTIVATED = "isemployeeactivated";
    public static final String RESPONSE_TAG_IS_CUSTOMER_ACTIVATED = "iscustomeractivated";

    public int code;
    public String status;
    public Vector<Response> response;

    /**
     * The long office times pair with the keys officeSt and officeEt, and the string times pair
     * with st and et.
     */
    public long officeStartTime;
    public long officeEndTime;
    public String startTime;
    public String endTime;
    public String nonWorkingDays[];
    /**
     * These flags start true, so they stay true unless a response sets them.
     */
    public boolean isEnabled = true;
    public boolean isEmployeeActivated = true;
    public boolean isCustomerActivated = true;

}
