/*
 * Holds the status and code read from a response, plus their key names and the success code value
 * 200.
 */
package com.syrelio.smart_field.stubs.base_stub;

public class BaseResponseStub {

    public static final String RESPONSE_TAG_STATUS = "status";
    public static final String RESPONSE_TAG_LOGIN_ID = "loginId";
    public static final String RESPONSE_TAG_CODE = "code";

    public static final int CODE_SUCCESS  = 200;

    public String status;
    public int code;

}
