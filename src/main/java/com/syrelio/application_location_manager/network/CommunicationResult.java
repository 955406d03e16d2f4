/*
 * Holds the outcome of one network exchange: an error code, message and category, optional
 * metadata, a success payload and a text flag marking success or error. Every field is set through
 * a constructor or a setter, and no field's value is checked against another's, so readers must
 * inspect the flag or the fields themselves.
 */
package com.syrelio.application_location_manager.network;

public class CommunicationResult {


    /**
     * Values for errorType; a result whose type was never set reports OTHER_ERRORS, because
     * errorType starts at 0.
     */
    public static final int OTHER_ERRORS = 0;
    public static final int HTTP_ERRORS = 1;
    public static final int WEB_SERVICES_ERRORS = 2;
    /**
     * Values for the flag set through setSuccessOrError, which accepts any string.
     */
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    private int errorType = 0;
    private int errorCode;
    private String errorMessage;
    private Object metaData;
    private Object successMsg;
    /**
     * Null until setSuccessOrError is called.
     */
    private String isSuccessOrError;

    public CommunicationResult()
    {

    }

    /**
     * Leaves errorType at OTHER_ERRORS.
     */
    public CommunicationResult(int errorCode, String errorMessage, Object metaData){
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.metaData = metaData;
    }

    public CommunicationResult(int errorCode, String errorMessage, Object metaData, int errorType){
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

    public void setSuccessOrError(String isSuccess) {
        this.isSuccessOrError = isSuccess;
    }

    public Object getSuccessMsg() {
        return successMsg;
    }

    public void setSuccessMsg(Object successMsg) {
        this.successMsg = successMsg;
    }
}
