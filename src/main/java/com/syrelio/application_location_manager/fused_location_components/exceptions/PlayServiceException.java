package com.syrelio.application_location_manager.fused_location_components.exceptions;

/**
 * Holds a Play Services result code next to the message.
 */
public class PlayServiceException extends Exception {

    private int errorCode;
    /**
     * Constructs a new {@code Exception} that includes the current stack trace.
     */
    public PlayServiceException() {
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public PlayServiceException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Used for the codes returned by isGooglePlayServicesAvailable.
     */
    public PlayServiceException(String message, int errorCode) {
        super(message);
        this.setErrorCode(errorCode);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace, the
     * specified detail message and the specified cause.
     *
     * @param detailMessage the detail message for this exception.
     * @param throwable     the cause of this exception.
     */
    public PlayServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * Constructs a new {@code Exception} with the current stack trace and the
     * specified cause.
     *
     * @param throwable the cause of this exception.
     */
    public PlayServiceException(Throwable throwable) {
        super(throwable);
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Returns 0 unless a code was set through the two-argument constructor or setErrorCode.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
