package com.syrelio.application_location_manager.utils;

public class ApplicationConstants {

	public static final String SECO_KEY_NAME = "X-API-Key";
	public static final String SECO_KEY_VALUE = "YOUR_API_KEY";
	
	/**
	 * Integer ids for location sources. CellIDLocationFinder reports with CELL_ID_PROVIDER (3).
	 */
	public static final int GPS_PROVIDER = 0;
	public static final int NETWORK_PROVIDER = 1;
	public static final int PASSIVE_PROVIDER = 2;
	public static final int CELL_ID_PROVIDER = 3;
	public static final int MOCK_LOCATION_PROVIDER = 4;
	public static final int MLP_PROVIDER = 5;
	public static final int TRAIL_LOCATION_PROVIDER = 6;

	
	
	/**
	 * MAX_DISTANCE is computed from this once, at class load (150 / 2 = 75). Changing
	 * DEFAULT_RADIUS later leaves MAX_DISTANCE unchanged.
	 */
	public static int DEFAULT_RADIUS = 150;
	
	// These are default value for time for which location should be refreshed and distance within which location should be refreshed 
	public static int MAX_DISTANCE = DEFAULT_RADIUS / 2;
	public static long MAX_TIME = 1000 * 60 * 15; // 15 minutes
	
	/**
	 * Preference file name, plus the keys for a stored location's latitude, longitude and
	 * provider.
	 */
	public static String SHARED_PREFERENCE_FILE = "LOCATION_GURU_PREFERENCE_FILE";
	public static String LOCATION_PARAMETERS_LAT = "LOCATION_PARAMETERS_LAT";
	public static String LOCATION_PARAMETERS_LON = "LOCATION_PARAMETERS_LON";
	public static String LOCATION_PARAMETERS_PROVIDER = "LOCATION_PARAMETERS_PROVIDER";
	
	/**
	 * This variable is used to indicate that whether during location 
	 * fetching, only provider time should be considered or device time should also be considered.
	 */
	public static boolean CONSIDER_DEVICE_TIME = false;
	
	/* keys for retaining location as pending */
	public static String  LOCATION_PENDING_ADDED = "LOCATION_PENDING_ADDED";
	
}
