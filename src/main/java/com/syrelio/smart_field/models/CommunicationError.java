package com.syrelio.smart_field.models;

/**
 * Holds the outcome of a failed request or operation: a numeric code, an optional text code, a
 * message, arbitrary metadata and a category from the constants below.
 */
public class CommunicationError {

	/**
	 * Will be used to show by default type of error.
	 * */
	public static final int OTHER_ERRORS = 0;
	/**
	 * Will be used to report HTTP/Network errors such as
	 * Connection Timeout, connection not available, bad request,
	 * page not found http errors, etc
	 * */
	public static final int HTTP_ERRORS	=	1;
	/**
	 * Will be used to report Server or Web Service errors such as
	 * login failed, info not valid or some other, server internal
	 * errors (500 errors), etc.
	 * */
	public static final int WEB_SERVICES_ERRORS	=	2;
	
	/**
	 * Reference to store error code.
	 * This error code represents error which occurs in 
	 * case of web service failure.
	 * */
	private int errorCode;
	/**
	 * Separate from errorCode and set only through its setter. It stays null unless set.
	 */
	private String textErrorCode;

	/**
	 * Reference to store some error message.
	 * This error could be related to web 
	 * service failure related to web services 
	 * request of some other function failure of the operation.
	 * */
	private String errorMessage;
	/**
	 * Reference to store additional information in form of object
	 * so that some detailed error of some custom configuration in form of
	 * object can be stored to handle it in right fashion.
	 * */
	private Object metaData;
	
	/**
	 * 
	 * Reference to identify error type.
	 * Default value is 0.
	 * Possible values are,
	 * {@link #OTHER_ERRORS}
	 *  
	 * {@link #WEB_SERVICES_ERRORS}
	 * 
	 * {@link #HTTP_ERRORS}
	 * */
	private int errorType	=	OTHER_ERRORS;
	
	/**
	 * Constructor to initialize class members with
	 * default values.
	 * */
	public CommunicationError() {
	}
	
	/**
	 * Constructor to initialize error information.
	 * 
	 * @param errorCode for this error.
	 * @param errorMessage provided with this error.
	 * @param metaData provided with this error.
	 * */
	public CommunicationError(int errorCode, String errorMessage,
			Object metaData) {
		// This form leaves errorType at OTHER_ERRORS.
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.metaData = metaData;
	}	
	
	/**
	 * Constructor to initialize error information.
	 * 
	 * @param errorCode for this error.
	 * @param errorMessage provided with this error.
	 * @param metaData provided with this error.
	 * @param errorType for this error.
	 * */
	public CommunicationError(final int errorCode, final String errorMessage,
			final Object metaData, final int errorType) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.metaData = metaData;
		this.errorType = errorType;
	}	
	
	/**
	 * Will be used to retrieve error code for corresponding error
	 * which occurs during web service request process.
	 *
	 * @return corresponding error code.
	 * */
	public int getErrorCode() {
		// 0 when created with the no-argument constructor.
		return errorCode;
	}
	
	/**
	 * Will be used to set error code related to web service reqeuest
	 * or some other operation whose response or result cannot be 
	 * processed further.
	 *
	 * @param errorCode represents related error code.
	 * */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * 
	 * Will be used to retrieve error message for corresponding error which
	 * occurs during web service request process or some other operation.
	 *  
	 * @return corresponding error message.
	 * */
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * 
	 * Will be used to set error message for related error which occurs
	 * during web service process or some other operation which can cause
	 * failure.
	 *  
	 * @param errorMessage for corresponding error which occurs
	 * during process.
	 * */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	/**
	 * Will be used to retrieve meta data which can be in any form
	 * supported by jvm and can be easily cased to relevant object.
	 * 
	 * @return meta data related to corresponding error which
	 * occurs during process.
	 * */
	public Object getMetaData() {
		// No type is recorded with it, so callers must cast to whatever the producer stored.
		return metaData;
	}
	
	/**
	 * Will be used to set meta data which can be any form
	 * supported by jvm, it can be some custom class and later it
	 * can be cased to some relevant object of class whenever necessary
	 * before processing this meta data.
	 * 
	 * @param metaData provided with Corresponding error which 
	 * occurs during process.
	 * */ 
	public void setMetaData(Object metaData) {
		this.metaData = metaData;
	}
	
	/**
	 * Will be used to retrieve error type for this error.
	 * Possible values are,
	 
	 * {@link #OTHER_ERRORS}
	 * 
	 * {@link #WEB_SERVICES_ERRORS}
	 * 
	 * {@link #HTTP_ERRORS}	 * 
	 * @return corresponding error type.
	 * */
	public int getErrorType() {
		// OTHER_ERRORS unless set through the four-argument constructor or setErrorType.
		return errorType;
	}
	
	/**
	 * Will be used to set error type for this error.
	 * Possible values are,
	 * 
	 * {@link #OTHER_ERRORS}
	 * 
	 * {@link #WEB_SERVICES_ERRORS}
	 * 
	 * {@link #HTTP_ERRORS}	
	 * 
	 * @param errorType of this error.
	 * */
	public void setErrorType(final int errorType) {
		// Not checked against the three constants; any int is kept.
		this.errorType = errorType;
	}

	public String getTextErrorCode() {
		return textErrorCode;
	}

	public void setTextErrorCode(String textErrorCode) {
		this.textErrorCode = textErrorCode;
	}
}
