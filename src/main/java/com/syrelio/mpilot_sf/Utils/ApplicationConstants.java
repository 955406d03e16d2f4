/*
 * Holds one shared authority prefix string, ending in a dot.
 */
package com.syrelio.mpilot_sf.Utils;

public class ApplicationConstants {

	public static String AUTHORITY = "com.syrelio.workforce_monitoring.";
}
