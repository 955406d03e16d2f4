/*
 * Checks PushLink's start parameters and whether it has started. Each failed check logs its
 * message under the PUSHLINK tag and then throws a RuntimeException with the same text, so the
 * caller's setup stops at the first bad value. The three overloads cover the start arguments, the
 * stored context, and the exception handler.
 */
package com.torveria.android;

import android.content.Context;
import android.util.Log;

public final class Validation {
	
	public static void validate(Context context, int icon, int requestIntervalInSeconds, String apiKey, boolean exceptionNotification) {
		if(context == null) {
			Log.e("PUSHLINK", "Context param can not bet null");
			
			throw new RuntimeException("Context param can not bet null");
		}
		if(context.getResources().getDrawable(icon) == null) {
			Log.e("PUSHLINK", "Icon param invalid");
			
			throw new RuntimeException("Icon param invalid");
		}
		// This value is the number of one-second scheduler ticks between server checks. For
		// example, 9 throws and 10 passes.
		if(requestIntervalInSeconds < 10) {
			Log.e("PUSHLINK", "RequestIntervalInSeconds too low. Should be >= 10");
			
			throw new RuntimeException("RequestIntervalInSeconds too low. Should be >= 10");
		}
		// A key of only spaces, such as "  ", trims to length 0 and is rejected like null.
		if(apiKey == null || apiKey.trim().length() == 0) {
			Log.e("PUSHLINK", "ApiKey param invalid");
			
			throw new RuntimeException("ApiKey param invalid");
		}
	}
	
	public static void validate(Context context) {
		if(context == null) {
			Log.e("PUSHLINK", "You must start pushlink before using this method. Call PushLink.start");
			
			throw new RuntimeException("You must start pushlink before using this method. Call PushLink.start");
		}
	}
	
	/**
	 * PushLink creates the handler only when start was called with exceptionNotification set to
	 * true, so otherwise this check throws.
	 */
	public static void validate(ExceptionHandler exceptionHandler) {
		if(exceptionHandler == null) {
			Log.e("PUSHLINK", "You must start pushlink enabling exception notification before using this method. Check PushLink.start method exceptionNotification parameter.");
			
			throw new RuntimeException("You must start pushlink enabling exception notification before using this method. Check PushLink.start method exceptionNotification parameter.");
		}
	}
}
