package com.syrelio.smart_field.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.github.anrwatchdog.ANRWatchDog;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.ActivityFormMappingDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.debugging.ANRListener;
import com.syrelio.smart_field.models.officemodel.Attendance;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelModeCollection;
import com.syrelio.smart_field.settings.TravelPreferences;
import com.syrelio.smart_field.utils.ApplicationConstants;

import greendroid.app.GDApplication;
import greendroid.widget.ActionBar;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

/**
 * This is the TeampPilotApplication class that is launched at application startup.
 * @see {@link MPilotApplication}
 */
public class TeampPilotApplication extends GDApplication {
		
	/**
	 * Log tag for this class. Messages go through AppLogging, not android.util.Log.
	 */
	private final static String TAG = "TeampPilotApplication";
	public static final int POWERICA_FORM_ID=1;
	public static final int AGS_FORM_ID=2;
	public static final int PREVENTIVE_MAINTENANCE_FORM_ID=3;
	private static int formId;
	private static Typeface myTypeface;
	/**
	 * This variable holds the information for an attendance that is yet to be marked.
	 */
	private static Attendance attendanceToMark;
	/**
	 * This variable holds the information for a previously marked attendance.
	 */
	private static Attendance attendance;
	
	public static final int APPLICATION_TYPE_TEAM_PILOT = 1;
	public static final int APPLICATION_TYPE_SMART_FIELD = 2;
	public static final int APPLICATION_TEAM_PILOT_SUB_TYPE_WORKFORCE_MONITORING = 1;
	public static final int APPLICATION_TEAM_PILOT_SUB_TYPE_DELIVERY_TRACKING = 2;
	
	private static int applicationType;
	/**
	 * getApplicationSubType() returns -1 until onCreate() sets the sub type.
	 */
	private static int applicationSubType = -1; // -1 means that the value has not been set yet.
	
	public static boolean considerClientIDParameters;
	
	/**
	 * This variable is checked in the attendance list activity.
	 */
	public static boolean isAttendanceMarkingInProcess = false;
	
	private static String appLanguage;
	/*Do not Change this AUTHORITY*/
	private static String AUTHORITY_PREFIX = "";
	
	/**
	 * Set first thing in onCreate(). Before that, getTeamPilotApplicationContext() returns null
	 * and the reset*Status() methods cannot work.
	 */
	private static Context applicationContext;
	
	private static final String APP_TYPE_BASE_TEAM_PILOT = "TeampPilotApplication";
	
	private static boolean isAttendanceUnmarked = false;
	
	/*********************************** MPILOT SPECIFIC *********************************************************/
	
	public static boolean isMobileDeviceLocationRequired = true;
	
	public static boolean isAttendanceRequired;
	
	
	/*********************************** SMART FIELD SPECIFIC *********************************************************/
	
	/**
	 * This is a customer specific parameter.
	 * Off Site FSR is allowed/not allowed in the application.
	 * This field defines whether the Off-Site FSR option is available in the application.
	 * False - Off Site FSR is not allowed.
	 * True - Off Site FSR is allowed.
	 */
	public static boolean isOffsiteFSRRequired;
	
	/**
	 * This is a customer specific parameter.
	 * 
	 * This field specifies whether barcode scanning is required or not. 
	 * If false then the diagnosis view will directly launch the diagnosis activity. 
	 * Else it will show barcode scanning view for scanning barcode and navigating to diagnosis activity.
	 */
	public static boolean isBarcodeScanningRequired;
	
	/**
	 * This is a customer specific parameter.
	 * 
	 * This field specifies whether unscheduled activities are allowed or not. 
	 * If false then unscheduled activities are not allowed. 
	 * Else they are.
	 */
	public static boolean isUnscheduledActivitiesAllowed;
	
	/**
	 * This is a customer specific parameter.
	 * This defines whether travel reimbursement is to be enabled in the application or not.
	 * Default = false.
	 * True - Travel Enabled
	 * False - Travel Disabled.
	 */
	public static boolean isTravelReimbursementRequired;
	
	/**
	 * This variable specifies whether site survey to be performed is required in the application or not.
	 */
	public static boolean isSiteSurveyRequired = false;
	
	public static boolean isSiteCollectionRequired;
	
	/**
	 * This variable specifies whether login is to be done manually or automatically.
	 */
	public static boolean isManualLoginRequired;
	
	/**
	 * This variable specifies whether task landing activity is to be displayed or not.
	 */
	public static boolean isTasksRequired;
	/**
	 * This variable specifies whether route is to be displayed in the application or not.
	 */
	public static boolean isRouteRequired;
	
	public static boolean isCallManagerRequired;
	
	public static boolean displayWelcomeScreen;
	
	public static boolean isViewIssuesRequired;
	public static boolean isReportIssuesRequired;
	
	public static Context getTeamPilotApplicationContext()
	{
		return applicationContext;
	}
	
	/**
	 * This method is called when the application is first launched. 
	 * The following actions are performed here:
	 * Initialize logging and the ANR listener.
	 * Initialize ODK application.
	 * Set MPilot application configuration parameters such as URL, action bar type.
	 * Initialize Activity Form Mapping Collection.
	 */
	@Override
	public void onCreate()
	{
		// GDApplication setup must finish before this class uses the context or the MPilot
		// settings.
		super.onCreate();
		
		// Stored before anything below runs, because the static helpers read this field instead of
		// taking a context.
		applicationContext = getApplicationContext();
		
		/**For DB encryption*/
        SQLiteDatabase.loadLibs(this);
		
		// The log directory lives under the app's private files dir. The AppLogging settings below
		// take effect at the next log call.
		com.syrelio.smart_field.utils.ApplicationConstants.LOG_PATH = new File(this.getFilesDir(), ".fieldtrack_logs").getAbsolutePath();		
		
		AppLogging.setLogPath(com.syrelio.smart_field.utils.ApplicationConstants.LOG_PATH);
		AppLogging.setLogFile(ApplicationConstants.LOG_PATH + File.separator + "Logs.log");
		AppLogging.setLoggerName("com.syrelio");
		AppLogging.setRootLevel(ApplicationConstants.ROOT_LEVEL);
		AppLogging.setLevel(ApplicationConstants.LEVEL);
		// Each log file rolls over at 524288 bytes (512 KB), with up to 10 backups kept.
		AppLogging.setMaxFileSize(524288L);
		AppLogging.setMaxBackupSize(10);
		
		AppLogging.getInstance().log(TeampPilotApplication.class,
				Level.INFO, " ------------- Inside onCreate --------------- ");
		
		/**
		 * Initialize application not responding listener.
		 */
		initializeANRListener();
		
		// Also copies the authority into the MPilot constants so both modules use one value. It
		// runs before the MPilot initialization below.
		setAuthorityPrefix(com.syrelio.smart_field.utils.ApplicationConstants.AUTHORITY);
		
		MPilotApplication.setIsEncryptionRequired(true);
		
		MPilotApplication.MPILOT_APP_CONFIGURATION = true;
		MPilotApplication.setApplicationUrl("https://tracking.example:8243/lg/");
		MPilotApplication.setFormDownloadUrl("https://tracking.example:8243/lg/");
		
		// Uses the application URL and encryption flag set just above, so those calls must stay
		// first.
		MPilotApplication.initializeOdkApplication(applicationContext);

		ActivityFormMappingDatabaseOperation.initializeActivityFormCollection(applicationContext);
		
		// Loads the feature flags from stored preferences. Any code that runs after this sees the
		// stored values, not the field defaults.
		initializeCustomerSpecificParameters(applicationContext);
		
		getAndSetAttendance();
		
		// Type and sub type are fixed here on every start. The branch below therefore always picks
		// the image-left action bar and turns client ID parameters off.
		setApplicationType(APPLICATION_TYPE_TEAM_PILOT);
		setApplicationSubType(APPLICATION_TEAM_PILOT_SUB_TYPE_WORKFORCE_MONITORING);
		
		com.syrelio.application_location_manager.utils.ApplicationConstants.CONSIDER_DEVICE_TIME = true;

		if(applicationSubType == APPLICATION_TEAM_PILOT_SUB_TYPE_WORKFORCE_MONITORING
				|| applicationSubType == APPLICATION_TEAM_PILOT_SUB_TYPE_DELIVERY_TRACKING){
			MPilotApplication.setActionBarType(ActionBar.Type.ImageLeftTextRight);
			MPilotApplication.setAppTitle(getString(R.string.app_name));
			considerClientIDParameters = false;
		}else{
			MPilotApplication.setActionBarType(ActionBar.Type.Dashboard);
		}
	}

	/**
	 * Application Not Responding Listener Initializer.
	 */
	private void initializeANRListener() {
		ANRWatchDog watchDog = new ANRWatchDog();
		watchDog.setANRListener(new ANRListener());
		watchDog.start();		
	}
	
	public static int getApplicationType()
	{
		return applicationType;
	}
	
	
	
	public static void setApplicationType(int applicationType)
	{
		TeampPilotApplication.applicationType = applicationType;
	}
	
	public static int getApplicationSubType()
	{
		return applicationSubType;
	}
	
	public static void setApplicationSubType(int applicationSubType)
	{
		TeampPilotApplication.applicationSubType = applicationSubType;
	}
	
	/**
	 * This static method is used to initialize customer specific parameters.
	 * @param context
	 */
	public static void initializeCustomerSpecificParameters(Context context) {
		ActivityFormMappingDatabaseOperation.initializeActivityFormCollection(context);
		
		DBSharedPreferences dbPreferences = new DBSharedPreferences(context);
		
		isOffsiteFSRRequired = dbPreferences.getBoolean("KEY_IS_OFF_SITE_FSR_REQUIRED", false);
		
		isBarcodeScanningRequired = dbPreferences.getBoolean("KEY_IS_BARCODE_REQUIRED", false);
		
		isUnscheduledActivitiesAllowed = dbPreferences.getBoolean("KEY_IS_UNSCHEDULED_ACTIVITY", false);
		
		isTravelReimbursementRequired = TravelPreferences.isTravelReimbursementEnable(context);
		
		isMobileDeviceLocationRequired =  dbPreferences.getBoolean("KEY_IS_MOBILE_DEVICE_LOCATION_REQUIRED", true);
		
		isSiteSurveyRequired = dbPreferences.getBoolean("KEY_IS_SITE_SURVEY_REQUIRED", false);
		
		isSiteCollectionRequired = dbPreferences.getBoolean("KEY_IS_SITE_COLLECTION_REQUIRED", false);
		
		isManualLoginRequired = dbPreferences.getBoolean("KEY_IS_MANUAL_LOGIN_REQUIRED", false);
		
		isAttendanceRequired = dbPreferences.getBoolean("KEY_IS_ATTENDANCE_REQUIRED", false);
		
		isTasksRequired = dbPreferences.getBoolean("KEY_IS_TASKS_REQUIRED", false);
		
		isRouteRequired = dbPreferences.getBoolean("KEY_IS_ROUTE_REQUIRED", false);
		
		isCallManagerRequired = dbPreferences.getBoolean("KEY_IS_CALL_MANAGER_REQUIRED", false);
		
		displayWelcomeScreen = dbPreferences.getBoolean("KEY_DISPLAY_WELCOME_SCREEN", false);
		
		isViewIssuesRequired = dbPreferences.getBoolean("KEY_IS_VIEW_ISSUES_REQUIRED", false);
		
		isReportIssuesRequired = dbPreferences.getBoolean("KEY_IS_REPORT_ISSUES_REQUIRED", false);
	}
	
	/**
	 * This method is used to get the currently saved attendance data.
	 */
	private void getAndSetAttendance() {
		Uri uri = TaskContentProvider.ATTENDANCE_CONTENT_URI;
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				int officeId = cursor.getInt(cursor.getColumnIndex("id"));
				boolean attended;
				int attendedInt = cursor.getInt(cursor.getColumnIndex("status"));
				// Any positive status counts as attended. Zero or negative counts as not attended.
				if(attendedInt > 0)
					attended = true;
				else
					attended = false; 
				// The stored value is epoch milliseconds, passed straight into Date.
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				Date attendanceDate = new Date(date);
				
				Attendance attendance = new Attendance();
				Office office = new Office();
				office.setOfficeID(officeId);
				attendance.setOffice(office);
				attendance.setAnyOfficeAttended(attended);
				attendance.setOfficeAttendedDate(attendanceDate);
				
				setAttendance(attendance);
			}
			cursor.close();
		}		
	}

	/**
	 * This static method is used to set the font ArmataRegular.OTF as a global font type for the application.
	 * @param context
	 * @return
	 * Returns the typeface to set as the font style.
	 */
	public static Typeface getTypeFace(Context context) {
        // The typeface is built once per process and then shared. The context is only used on the
        // first call.
        if(myTypeface==null) {
        	myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ArmataRegular.OTF");
        }
        return myTypeface;
	}
	
    /**
     * Needs onCreate() to have run, because it uses the stored applicationContext.
     */
    public static void resetShiftStatus(){
    	DBSharedPreferences sharedPreference = new DBSharedPreferences(applicationContext); 
        sharedPreference.putBoolean("shift_started", false);
    }
    
    public static void resetBreakStatus(){
    	DBSharedPreferences sharedPreference = new DBSharedPreferences(applicationContext); 
        sharedPreference.putBoolean("break_started", false);
    }
    
    public static void resetCheckedInStatus(){
    	DBSharedPreferences sharedPreference = new DBSharedPreferences(applicationContext); 
        sharedPreference.putBoolean("checked_in_status", false);
    }
	
	/**
	 * Sets the attendance. Can be {@link Attendance} which points to an attended office or null for an unattended office.
	 * @param attendanceParameter
	 */
	public static void setAttendance(Attendance attendanceParameter)
	{
		if(attendanceParameter != null)
			attendance = attendanceParameter;
		else
			attendance = null;
	}
	
	/**
	 * 
	 * Returns the attendance object. This object points to an attendance marked by the user.
	 * @return
	 * Returns the attended office. This method will return NULL if attendance method is NULL.
	 */
	public static Attendance getAttendance()
	{
		return attendance;
	}
	
	/**
	 * Returns null when no attendance is held.
	 */
	public static Date getAttendanceMarkedTime()
	{
		if(attendance != null)
			return attendance.getOfficeAttendedDate();
		
		return null;
	}
	
	/**
	 * False when no attendance is held.
	 */
	public static boolean isOfficeAttended()
	{
		if(attendance != null)
			return attendance.isAnyOfficeAttended();
		else
			return false;
	}
	
	public static void setIsAttendanceUnmarked(boolean isUnmarked)
	{
		isAttendanceUnmarked = isUnmarked;
	}
	
	/**
	 * This method sets a attendance to be marked.
	 * @param attendanceParameter
	 * @see {@link Attendance}
	 */
	public static void setAttendanceToMark(Attendance attendanceParameter)
	{
		attendanceToMark = attendanceParameter;
	}
	
	/**
	 * This method is used to get the attendance to be marked.
	 * @return
	 * Returns an attendance object. Can return null.
	 * @see {@link Attendance}
	 */
	public static Attendance getAttendanceToMark()
	{
		return attendanceToMark;
	}
	
	public static boolean isAttendanceUnmarked()
	{
		return isAttendanceUnmarked;
	}
	
	public static void setFormId(int formIdParam)
	{
		formId = formIdParam;
	}
	public static int getFormId()
	{
		return formId;
	}

	/**
	 * The locale comes from appLanguageCode, but languageCode is what gets saved. The two may
	 * differ. Only the resources of the given context are updated.
	 */
	public static void setAppLanguageConfiguration(
			Context activityApplicationContext, String appLanguageCode, String languageCode) {

		AppLogging.getInstance().log(
				SelectLanguageActivity.class, Level.INFO,
				"Language set to - " + appLanguageCode);
		Locale myLocale = new Locale(appLanguageCode);
		Resources res = activityApplicationContext.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);

		// Save the set language in the application object variable.
		setAppLanguage(languageCode);
	}

	public static void setAppLanguage(String appLanguageParam)
	{
		appLanguage = appLanguageParam;
	}
	public static String getAppLanguage()
	{
		return appLanguage;
	}
	public static void setIsAttendanceMarkingInProcess(boolean val)
	{
		isAttendanceMarkingInProcess = val;
	}
	
	/**
	 * Returns -1 when no travel mode is current. Otherwise it returns whatever id the mode
	 * collection maps the name to.
	 */
	public static int getCurrentTravelModeDrawable(Context context){
		String travelModeName = new TravelDatabaseOperation().getCurrentTravelMode(context);
		int drawableId = -1;
		if(travelModeName != null){			
			TravelModeCollection traveModeCollection = TravelModeCollection.getInstance(context);
			drawableId = traveModeCollection.getStatusDrawableIdForMode(travelModeName); 
		}
		return drawableId;
	}
	
	/**
	 * Check for barcode scanning required or not. If is barcode not required then only check for location validation rule for FSR submission. 
	 * @return
	 */
	public static boolean isLocationValidationRuleForFSRRequired(){
		// True exactly when barcode scanning is off.
		if(!TeampPilotApplication.isBarcodeScanningRequired){
			return true;
		}
		return false;
	}
	
	private static boolean  doesPreferenceExist(
			String preferencename){
		return false;
	}
	
	/**
	 * Keeps the local prefix and the MPilot AUTHORITY constant the same. Set both through this
	 * method only.
	 */
	public static void setAuthorityPrefix(String authorityPrefix)
	{
		AUTHORITY_PREFIX = authorityPrefix;
		com.syrelio.mpilot_sf.Utils.ApplicationConstants.AUTHORITY = authorityPrefix;
	}
	
	public static String getAuthorityPrefix()
	{
		return AUTHORITY_PREFIX;
	}
	
	@Override
	public void onLowMemory() {
		AppLogging.getInstance().log(TeampPilotApplication.class,
				Level.INFO, "Low memory.");
		super.onLowMemory();
	}
}
