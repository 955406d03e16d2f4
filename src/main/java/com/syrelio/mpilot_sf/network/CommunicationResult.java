/*
 * Holds the outcome of a network exchange: an error code, message, caller metadata and error
 * category, or a success marker string and a success payload.
 */
package com.syrelio.mpilot_sf.network;

public class CommunicationResult {

    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

    private int errorCode;
    private String errorMessage;
    private Object metaData;

    /**
     * Holds a string rather than a boolean; the setter accepts any value without checking it
     * against SUCCESS or ERROR.
     */
    private String isSuccessOrError;
    private Object successMsg;

    /**
     * Error categories for errorType; the empty and three-argument constructors leave it at
     * OTHER_ERRORS.
     */
    public static final int OTHER_ERRORS = 0;
    public static final int HTTP_ERRORS = 1;
    public static final int WEB_SERVICES_ERRORS = 2;

    private int errorType = OTHER_ERRORS;

    public CommunicationResult() {
    }

    public CommunicationResult(int errorCode, String errorMessage, Object metaData) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.metaData = metaData;
    }

    /**
     * Also sets the error category, which is not checked against the three constants.
     */
    public CommunicationResult(int errorCode, String errorMessage, Object metaData, int errorType) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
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

    public String isSuccessOrError() {
        return isSuccessOrError;
    }

    public void setSuccessOrError(final String successOrError) {
        isSuccessOrError = successOrError;
    }

    public Object getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(Object successMsg) {
        this.successMsg = successMsg;
    }
}
