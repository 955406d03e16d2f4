/*
 * Checks whether Google Play services are usable on the device and turns any failure into a
 * PlayServiceException that carries a readable message and the raw result code.
 * isGooglePlayServicesAvailable asks GoogleApiAvailability for a status and passes any non-success
 * status through getProperErrorMessage. Whatever is thrown is logged and then rethrown, so callers
 * get either true or an exception, never false.
 */
package com.syrelio.application_location_manager.fused_location_components.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrelio.application_location_manager.fused_location_components.exceptions.PlayServiceException;
import com.syrelio.logging.AppLogging;

public class Utilities {

    /**
     * One shared logger instance, used by both catch blocks.
     */
    private static AppLogging appLogging = AppLogging.getInstance();


	/**
	 * Description : check whether google play service is available or not
	 * @param context
	 * @return available/unavailable
	 */
	public static boolean isGooglePlayServicesAvailable(Context context)
			throws Exception, Error {
		try{
			GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(context);
			// For example, a SERVICE_MISSING result throws with the message "Google Play Services
			// is missing on this device." and that code is available through getErrorCode.
			if (result != ConnectionResult.SUCCESS) {
				throw new PlayServiceException(getProperErrorMessage(result),result);
			}
         return true;

		}
		catch(Exception e)
		{
            // Logging before rethrowing keeps a record even when the caller swallows the
            // exception, and the exception passes on unchanged, including the PlayServiceException
            // built above.
            appLogging.log(Utilities.class,e);
			throw e;
		}
		catch(Error e)
		{
            // Errors are caught separately because they are not Exceptions; they are logged and
            // rethrown in the same way.
            appLogging.log(Utilities.class,e);
			throw e;
		}
	}

	/**
	 * Maps a ConnectionResult code to a fixed sentence, and any code not listed falls to a generic
	 * message; SIGN_IN_REQUIRED and SIGN_IN_FAILED return the same text.
	 */
	private static String getProperErrorMessage(int errorCode) {
		switch (errorCode)
		{
			// The caller in this class passes only non-success codes, so it never receives this
			// message.
			case ConnectionResult.SUCCESS:
			{
				return "The connection was successful.";
			}
			case ConnectionResult.SERVICE_MISSING:
			{
				return "Google Play Services is missing on this device.";
			}
			case ConnectionResult.SERVICE_UPDATING:
			{
				return "Google Play Services is currently being updated on this device.";
			}
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			{
				return "The installed version of Google Play Services is out of date.";
			}
			case ConnectionResult.SERVICE_DISABLED:
			{
				return "The installed version of Google Play Services has been disabled on this device.";
			}
			case ConnectionResult.SIGN_IN_REQUIRED:
			{
				return "The client attempted to connect to the service but the user is not signed in.";
			}
			case ConnectionResult.INVALID_ACCOUNT:
			{
				return "The client attempted to connect to the service with an invalid account name specified.";
			}
			case ConnectionResult.RESOLUTION_REQUIRED:
			{
				return "Completing the connection requires some form of resolution.";
			}
			case ConnectionResult.NETWORK_ERROR:
			{
				return "A network error occurred.";
			}
			case ConnectionResult.INTERNAL_ERROR:
			{
				return "An internal error occurred.";
			}
			// Written as a numeric literal rather than a ConnectionResult constant.
			case 1500:
			{
				return "The Drive API requires external storage (such as an SD card), but no external storage is mounted.";
			}
			case ConnectionResult.SERVICE_INVALID:
			{
				return "The version of the Google Play Services installed on this device is not authentic.";
			}
			case ConnectionResult.DEVELOPER_ERROR:
			{
				return "The application is misconfigured.";
			}
			case ConnectionResult.LICENSE_CHECK_FAILED:
			{
				return "The application is not licensed to the user.";
			}
			case ConnectionResult.CANCELED:
			{
				return "The connection was canceled.";
			}
			case ConnectionResult.TIMEOUT:
			{
				return "The timeout was exceeded while waiting for the connection to complete.";
			}
			case ConnectionResult.INTERRUPTED:
			{
				return "An interrupt occurred while waiting for the connection complete.";
			}
			case ConnectionResult.API_UNAVAILABLE:
			{
				return "One of the API components you attempted to connect to is not available.";
			}
			case ConnectionResult.SIGN_IN_FAILED:
			{
				return "The client attempted to connect to the service but the user is not signed in.";
			}
			default:
			{
				return "Some error occurred.";
			}
		}
	}
}
