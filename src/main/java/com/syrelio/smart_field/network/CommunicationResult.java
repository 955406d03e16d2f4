/*
 * Holds the outcome of one network exchange: an error code, an error message and error category, a
 * success-or-error flag, a success payload and caller metadata. It is a plain mutable holder whose
 * fields change only through its constructors and setters. The SUCCESS and ERROR constants are the
 * flag values defined here, but nothing restricts the flag to them.
 */
package com.syrelio.smart_field.network;

/**
 * CommunicationResult is used to store the result of
 * data received , by process data of Network Communicator
 * <p>
 */
public class CommunicationResult {

    /**
     * The three error categories, 0 to 2, are stored in errorType, though setErrorType accepts any
     * int.
     */
    public static final int OTHER_ERRORS = 0;

    public static final int HTTP_ERRORS = 1;

    public static final int WEB_SERVICES_ERRORS = 2;

    public static final String SUCCESS = "SUCCESS";

    public static final String ERROR = "ERROR";

    private int errorCode;

    private String errorMessage;

    private Object metaData;

    /**
     * The no-argument and three-argument constructors leave this at OTHER_ERRORS (0); only the
     * four-argument constructor or the setter changes it.
     */
    private int errorType = OTHER_ERRORS;

    /**
     * Stays null until setSuccessOrError is called.
     */
    private String isSuccessOrError;

    private Object successMsg;

    public CommunicationResult() {
    }

    public CommunicationResult(int errorCode, String error, Object metaData) {
        this.errorCode = errorCode;
        this.errorMessage = error;
        this.metaData = metaData;
    }

    public CommunicationResult(int errorCode, String error, Object metaData, int errorType) {
        this.errorCode = errorCode;
        this.errorMessage = error;
        this.metaData = metaData;
        this.errorType = errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getMetaData() {
        return metaData;
    }

    public void setMetaData(Object metaData) {
        this.metaData = metaData;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Returns the flag string, not a boolean, and returns null when it was never set.
     */
    public String isSuccessOrError() {
        return isSuccessOrError;
    }

    public void setSuccessOrError(String isSuccessOrError) {
        this.isSuccessOrError = isSuccessOrError;
    }

    public Object getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(Object successMsg) {
        this.successMsg = successMsg;
    }
}
