/*
 * Runs the app's entry screen. On first launch it sends a login request. Once logged in, it checks
 * location permission, starts location tracking, and either shows the tracking number with a task
 * map or routes on to the next activity. Network replies come back through onPostExecute and
 * onCancelled, told apart by the metadata string each request was started with. A password success
 * sends the login request, and a login success stores the logged-in flag, schedules tracking
 * alarms and picks the next screen by application type and subtype. Failures fill
 * cancelledInformation so retry can resend the same request, and changeVisibility switches among
 * the login, error, info and tracking-number sections.
 */
package com.syrelio.smart_field.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.LoginService;
import com.syrelio.smart_field.network_contoller_services.PasswordService;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.registration.UserInfoFragment;
import com.syrelio.smart_field.registration.UserInfoService;
import com.syrelio.smart_field.settings.ManualLoginPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONObject;

public class MainWithServiceActivity extends GDActivity implements View.OnClickListener,NetworkProcessListener,OnMapReadyCallback {

	private static final int LOCATE_ME = 0;

	View login_ui, error_details_ui;
	Button login_button;
	TextView error_message;
	/**
	 * Holds the failed request's "CANCELLED_METADATA" and, when it came from a network cancel, its
	 * "CANCELLED_MESSAGE". The retry button reads the metadata to choose which request to send
	 * again; null means there is nothing to retry.
	 */
	HashMap<String,Object> cancelledInformation;
	View known_usernumber, unknown_usernumber;
	/**
	 * The request most recently started. Every hit method, refreshTask and getUserInfo replace it,
	 * and fetchTasks and onDestroy call cancelLoadingAnimation on whichever one is stored at that
	 * moment, so a request started in between is the one whose animation gets cancelled.
	 */
	private BaseCommunicationModel baseCommunicationModel;
	/**
	 * Kept in a field so the OK button's listener can dismiss the same dialog instance it belongs
	 * to.
	 */
	private Dialog confirmDialog;
	private AppLogging appLogging = AppLogging.getInstance();
	/**
	 * Set only by the location dialog's OK button and reset each time that dialog is built; the
	 * dismiss listener reads it to decide whether to also open the system location settings.
	 */
	private boolean startLocationSettingsScreen = false;
	
	String fileName = "locations_data_file.txt";
	
	
	/** TextView for showing information such as the current location. */
	TextView infoTextView;
	
	/** Button for action extrainfo. */
	ImageView btnUserInfo;
	
	/** Button for force log sync. */
	Button btnSyncLogs;
	
	/** Variable for managing the boolean value of whether or not username is known . */
	boolean isNumberKnown;
	
	/** Whether or not the user number was known earlier. */
	boolean wasNumberKnown;
	
	/** The metadata for getting digested password. */
	final String mMetadataPassword = "PASSWORD_METADATA";
	
	/** The metadata for the login request. */
	final String mMetadataLogin = "LOGIN_METADATA";
	
	/** The metadata for the user info request. */
	String mMetadataUserInfo = "GET_USER_INFO";

	/** The username string read. */
	String usernameStr;
	
	/** The password string read. */
	String passwordStr;
	
	String baseUrl; 
	
	/**
	 * User personal number which may be required to get details from server using a username,either imei no or mobile no
	 * */

	EditText username;
	TextView user_number;
	
	/**
	 * Receiver that shows broadcast strings in the info view.
	 * */
	public class ActivityUIUpdater extends BroadcastReceiver {

		/**
		 * Reacts only to intents with extras whose action is "ACTION_SHOW_STRING", copying the
		 * "ACTIVITY_UI_UPDATER_EXTRAS" string into the info view; onDestroy unregisters the
		 * receiver only when the field has been set.
		 */
		@Override public void onReceive(Context context, Intent intent) {
			
			Log.v("LocationFinderService", "ActivityUIUpdater");
			
			if (intent == null || intent.getExtras() == null || !intent.getAction().equals("ACTION_SHOW_STRING")) {
				return;
			}
			String string = intent.getExtras().getString("ACTIVITY_UI_UPDATER_EXTRAS");
			infoTextView.setText(string);
			
		}
		
	}
	
	/** Activity UI updater object. */
	ActivityUIUpdater activityUIUpdater;
	
	/**
	 * Runs every time the activity returns to the foreground, so an unverified number is caught
	 * even after login.
	 */
	@Override protected void onResume()	{
		
		super.onResume();
		 
		// displayMessage starts the dialog activity with the OTP action and finishes this one;
		// finish only schedules closing, so the keyboard code below still runs.
		if (BasicUtils.isVerificationNeeded(this)) {
			
			appLogging.log(MainWithServiceActivity.class, Level.INFO, "Number not verified");
			displayMessage(getString(R.string.msg_otp_is_not_verified), true, false);
			
		}
		
		// The focused view's window token identifies which input session to hide; with nothing
		// focused there is no keyboard to hide.
		View view = getCurrentFocus();
		
		if (view != null) {
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
			
		}
		
	}

	/**
	 * Filled by fetchTasks from the task database and null until the first refresh; the go button
	 * treats null and empty alike and shows "No Task has been assigned".
	 */
	ArrayList<Task> workTasks;
	AutoCompleteTextView searchView;
	Button generateBtn,gotBtn,delBtn;
	GoogleMap map;
	/**
	 * Set by the go button when the typed id matches; the check-in button refuses to proceed while
	 * it is null and keeps the previous task when a later search finds no match.
	 */
	Task selectedTask;
	LatLng selfLatLng;
	/**
	 * Circle and marker of the zone on screen; drawCircularZone removes both before drawing, so at
	 * most one zone is shown at a time.
	 */
	Circle currentCircle;
	Marker currentMarker;
	/**
	 * Last location read from the local location database by fetchLocation; null when nothing has
	 * been stored yet.
	 */
	Location selfLocation;
	private Dialog errorDialog;



	/**
	 * Removes any zone already drawn, then adds a circle of radius metres around the task's
	 * coordinates and a marker titled with its displayable id. It animates the camera there at
	 * zoom 14. The new circle and marker go into the fields so the next call can remove them; the
	 * marker is also returned, and the go button stores it again in currentMarker.
	 */
	public Marker drawCircularZone(Context context,Task task, double radius, GoogleMap mMap ) {
		if (currentCircle !=null){
			currentCircle.remove();
		}
		if (currentMarker != null){
			currentMarker.remove();
		}
		LatLng latlng = new LatLng(task.getLatitude(), task.getLongitude());

	    // Instantiating CircleOptions to draw a circle around the marker
	    CircleOptions circleOptions = new CircleOptions();
	    
	    // Specifying the center of the circle
	    circleOptions.center(latlng);
	    
	    // Radius of the circle
	    circleOptions.radius(radius);
	    
	    // Filling color of the circle
	    circleOptions.fillColor(context.getResources().getColor(R.color.circlefill));
	    
	    // The stroke uses the fill colour, so with width 1 the border blends into the shaded area
	    // instead of outlining it.
	    circleOptions.strokeColor(context.getResources().getColor(R.color.circlefill));
	    // Border width of the circle
	    circleOptions.strokeWidth(1);
	    
	    // Adding the circle to the GoogleMap
	    Circle circle = mMap.addCircle(circleOptions);
	    MarkerOptions markerOptions = new MarkerOptions();
	    markerOptions.position(latlng);
	    Marker marker =  mMap.addMarker(markerOptions);
	    marker.setTitle(task.getDisplayableTaskId());
	    currentCircle = circle;
	    currentMarker = marker;
	    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14.0f));
	    return marker;
	}

	
	/**
	 * Haversine great-circle distance in metres on a sphere of radius 6,371,000 m. Example: two
	 * points 0.01° of latitude apart on the same meridian give Lat = 0.0001745 rad, a ≈ 7.6e-9 and
	 * c ≈ 0.0001745, so d ≈ 1,112 m, which the check-in button treats as outside the 500 m zone.
	 */
	public static float distBetweenTwoLatLngs(LatLng latLng1, LatLng latLng2) {
		double lat1 = latLng1.latitude;
		double lon1 = latLng1.longitude;
		double lat2 = latLng2.latitude;
		double lon2 = latLng2.longitude;
	    double R = 6371000; // metres
	    // Only the coordinate differences are converted here; the absolute latitudes are converted
	    // inside the cosines below.
	    double Lat = Math.toRadians(lat2-lat1);
	    double Lon = Math.toRadians(lon2-lon1);
	    double a = Math.sin(Lat/2) * Math.sin(Lat/2) 
	                   + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
	                   * Math.sin(Lon/2) * Math.sin(Lon/2);
	    // c is the central angle in radians between the two points; multiplying by R turns it into
	    // arc length.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    // The result is narrowed to float, which keeps roughly seven significant digits, enough
	    // for a metre-level comparison against 500.
	    float d = (float) (R * c);
	    return d;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// finish() only schedules closing, so onCreate returns here to leave the app without a login.
		if (i.getBooleanExtra("EXIT",false)){
			finish();
			return;
		}
		appLogging.log(MainWithServiceActivity.class, Level.INFO, "MainWithServiceActivity started");
		// One preferences wrapper serves the whole of onCreate: the login flag, IMEI_NO and
		// KEY_APPLICATION_TYPE are all read or written through it.
		DBSharedPreferences preferences = new DBSharedPreferences(this);
		
		// Subtypes 1 and 2 get an image action bar; any other subtype gets the dashboard bar with
		// the title "Login".
		if (TeampPilotApplication.getApplicationSubType() == 1 || TeampPilotApplication.getApplicationSubType() == 2){
			getActionBars().setType(ActionBar.Type.ImageLeftImageRight);
		}else{
			getActionBars().setType(ActionBar.Type.Dashboard);
			setTitle("Login");
		}
		setActionBarContentView(R.layout.central_layout);
		// Keeps the keyboard closed when the screen opens even though the layout holds text
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The login section starts hidden; changeVisibility shows it only while a request is
		// running or has failed.
		findViewById(R.id.lg_sf_login_ui).setVisibility(View.GONE);
		infoTextView = (TextView)findViewById(R.id.lg_sf_info_ui);
		
		btnUserInfo = (ImageView) findViewById(R.id.btn_user_info);
		btnUserInfo.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				getUserInfo();
			}
		});
		
		// The info view starts with the application message; onLocationChanged and the broadcast
		// receiver overwrite it later.
		infoTextView.setText(getString(R.string.application_message, getString(R.string.app_name)));
		known_usernumber = findViewById(R.id.lg_sf_known_usernumber);
		
		unknown_usernumber = findViewById(R.id.lg_sf_unknown_usernumber);
		login_ui = findViewById(R.id.lg_sf_login_ui);
		error_details_ui = findViewById(R.id.lg_sf_error_details_ui);
		user_number = (TextView)findViewById(R.id.lg_sf_user_no);
		searchView = (AutoCompleteTextView)findViewById(R.id.searchview);
		
		generateBtn = (Button)findViewById(R.id.generate);
		gotBtn = (Button)findViewById(R.id.gobtn);
		delBtn = (Button)findViewById(R.id.delBtn);
		// Compares the trimmed search text with each task's displayable id by exact,
		// case-sensitive equality and stops at the first match. The zone is drawn only once
		// onMapReady has set map, but the task is selected either way. A text with no match leaves
		// the previous selection and zone unchanged.
		gotBtn.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View v) {
				if(workTasks==null||workTasks.isEmpty()){
					Toast.makeText(getApplicationContext(), "No Task has been assigned", Toast.LENGTH_SHORT).show();
				}else{
					for (int i=0;i<workTasks.size();i++){
						String enteredworkOrder = searchView.getText().toString().trim();
						if (workTasks.get(i).getDisplayableTaskId().equals(enteredworkOrder)){
							if (map != null) {
								currentMarker =drawCircularZone(MainWithServiceActivity.this, workTasks.get(i), 500, map);
							}
							selectedTask = workTasks.get(i);
							break;
						}
					}
					// Closes the keyboard after a search, whether or not a task matched.
					View view = getCurrentFocus();
			    	
			    	  if (view != null) {  

			    	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			    	    imm.hideSoftInputFromInputMethod(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			    	  }
				}
			

			}
			});
		
		// Re-reads the last stored location on each press. The 500 m limit is the same radius the
		// go button draws, so the circle on screen marks where check-in is accepted.
		generateBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				 
				 
				 fetchLocation();
				 if (selfLocation!=null){
					 selfLatLng = new LatLng(selfLocation.getLatitude(), selfLocation.getLongitude());
					 if (selectedTask !=null){
						 
						 LatLng latlang = new LatLng(selectedTask.getLatitude(), selectedTask.getLongitude());
						 
						 LatLng Workorderlatlng = new LatLng(selectedTask.getLatitude(), selectedTask.getLongitude());
						 // Example: a task 0.01° of latitude away is about 1,112 m off, so the
						 // user is told they are outside the zone and nothing is written.
						 if (distBetweenTwoLatLngs(Workorderlatlng, selfLatLng)>500){
							 Toast.makeText(MainWithServiceActivity.this, "You are not in Work Zone", Toast.LENGTH_SHORT).show();
						 }else{
							 Toast.makeText(MainWithServiceActivity.this, "You are in Work Zone, check-in initiated.", Toast.LENGTH_SHORT).show();
							 TaskDatabaseOperation operation = new TaskDatabaseOperation(MainWithServiceActivity.this);
							 // Check-in is recorded with the current location and the task's own
							 // span flag.
							 operation.performTaskCheckIn(selectedTask, selfLocation, selectedTask.isSpan());
							 
						 }
					 }else{
						 Toast.makeText(MainWithServiceActivity.this, "Kindly select a Work Order", Toast.LENGTH_SHORT).show();
					 }
				 }else{
					 Toast.makeText(MainWithServiceActivity.this, "Please Wait. Fetching your Location", Toast.LENGTH_SHORT).show();
				 }
			}
		});

		/* Getting the id of the button to login and sync logs and setting listeners to them */
		btnSyncLogs = (Button)findViewById(R.id.lg_sf_btn_sync_logs);
		// The activity itself handles the sync, login and retry buttons in onClick, branching on
		// view id.
		btnSyncLogs.setOnClickListener(this);
		/* -------- */
		
		changeVisibility(View.GONE,View.GONE,View.GONE,View.GONE);
		// Both flags start true, so the known-number layout is shown and login starts without user
		// input. The username field is read in onClick only when wasNumberKnown is false, and it
		// is assigned only here.
		isNumberKnown = true;
		wasNumberKnown = true;
		username = (EditText)findViewById(R.id.lg_sf_username);
		login_button = (Button)findViewById(R.id.lg_sf_login);
		login_button.setOnClickListener(this);
		error_message = (TextView)findViewById(R.id.lg_sf_error_message);
		((Button)findViewById(R.id.lg_sf_retry)).setOnClickListener(this);
		AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "MainWithServiceActivity displayed.");
		// The login flag is stored as the string "TRUE" or "FALSE"; a missing key counts as not
		// logged in.
		if (preferences.getString("IS_ALREADY_LOGGED_IN", "FALSE").trim().equals("FALSE")) {
			AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "User is not logged in.");
			// IMEI_NO is written before the first login request; changeVisibility later prints it
			// as the tracking number.
			preferences.putString("IMEI_NO", BasicUtils.getIMEINumber(this));

			changeVisibility(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			if (wasNumberKnown) {
				// The login result arrives in onPostExecute with mMetadataLogin as its tag.
				hitForLogin();
			}
			AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Login request called for first time");
		} else {
			AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "User is already logged in.");
			// The map may still be null here because getMapAsync is requested at the end of
			// onCreate; onMapReady repeats the permission check and enables the my-location layer
			// itself in that case. A denial shows a dialog whose button finishes the activity.
			Permissions.check(this, Manifest.permission.ACCESS_FINE_LOCATION, null, new PermissionHandler() {
				@Override
				public void onGranted() {
					BasicUtils.checkAndStartLocationFinderService(MainWithServiceActivity.this);
					if (map != null) {
						map.setMyLocationEnabled(true);
					}
				}

				@Override
				public void onDenied(Context context, ArrayList<String> arrayList) {
					showDenyDialog();
				}
			});
			// A missing application type defaults to "baseTeampilot". Type 2 from the application
			// class forces the routing path even when the stored type says otherwise.
			String applicationType = preferences.getString("KEY_APPLICATION_TYPE", "baseTeampilot");
			if (applicationType.equals("taskTeampilot") || TeampPilotApplication.getApplicationType() == 2)
			{
				// false skips form download and goes straight to manual login, welcome or location
				// checks, most of which start another activity and finish this one.
				performSpecificAction(false);
			}
			if (applicationType.equals("baseTeampilot")) {
				// The base type stays on this screen, showing the tracking number with the
				// user-info and sync buttons; subtype 1 also loads work orders into the search
				// box.
				changeVisibility(View.GONE,View.GONE,View.GONE,View.VISIBLE);
				AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Displaying updated ui from onCreate.");
				if (TeampPilotApplication.getApplicationSubType() == 1){
					refreshTask();
				}
			}
		}
		// The map is requested asynchronously after all other setup, so click handlers must allow
		// map to be null until onMapReady runs.
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.lg_sf_map);
	    mapFragment.getMapAsync(this);
	}
	
	/**
	 * Reads the last location stored in the local location database rather than asking the
	 * platform, so its age depends on the location service having written recently.
	 */
	private void fetchLocation(){
		LocalLocationDatabaseOperation operation = LocalLocationDatabaseOperation.getInstance();
		Location lastLocation = operation.getLastLocation(this);
		selfLocation = lastLocation;
	}
	
	
	/**
	 * Starts a background task refresh; when it completes, fetchTasks reads whatever the database
	 * now holds, whatever the result, and the cancel and pre-execute callbacks do nothing.
	 */
	private void refreshTask() {
		AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Refreshing Tasks.");
		baseCommunicationModel = new TaskRefreshService(this,getString(R.string.metadata_background_refresh), getString(R.string.fetching_work_orders), new NetworkProcessListener() {
			
			@Override
			public void onPostExecute(CommunicationResult result, Object obj) {
				fetchTasks();
			}
			
			@Override
			public void onPreExecute(Object obj) {
				
			}
			
			@Override
			public void onCancelled(Object obj) {
				
			}
		}, true);
		baseCommunicationModel.initialize();
	}

	/**
	 * Loads every task with no criteria and puts their displayable ids, in the same order, into
	 * the search box's adapter. A null collection leaves workTasks and the adapter as they were.
	 * The threshold of 3 means suggestions appear only after three characters are typed.
	 */
	private void fetchTasks() {
		TaskDatabaseOperation taskDatabaseOperation = new TaskDatabaseOperation();
		Vector<Task> taskCollection = taskDatabaseOperation.getTasksSynchronousFromCriteria(this, null, null, null);
		if (taskCollection != null) {
			workTasks = new ArrayList<Task>(taskCollection);
			ArrayList<String> tasks = new ArrayList<String>();
			for (int i=0; i<workTasks.size(); i++) {
				tasks.add(workTasks.get(i).getDisplayableTaskId());
			}
			
			ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.search_item, tasks);
			searchView.setThreshold(3);
			searchView.setAdapter(adapter);
			searchView.setTextColor(getResources().getColor(R.color.light_black));
		}
		// Stops the loading animation of the stored request, normally the refresh that called this
		// method.
		baseCommunicationModel.cancelLoadingAnimation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every branch does the same thing: whether the form-list activity returns OK, cancelled
		// or any other code, routing continues without downloading forms again. Results for other
		// request codes are ignored.
		switch (resultCode) {
			case Activity.RESULT_OK:{
				if (requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list) ) {
					performSpecificAction(false);
				}
				break;
			}
			case Activity.RESULT_CANCELED:{
				if (requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list) ) {
					performSpecificAction(false);
				}
				break;
			}
			default:{
				if (requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list) ) {
					performSpecificAction(false);
				}
				break;
			}
		}
	}
	
	/**
	 * Finishes this activity after starting manual login, so back does not return to this screen.
	 */
	private void startManualLoginActivity(){
		AppLogging
				.getInstance()
				.log(MainWithServiceActivity.class, Level.INFO,
						"Starting ActivityManualLogin from onCreate.");
		Intent intent1 = new Intent(this, ActivityManualLogin.class);
		startActivity(intent1);
		finish();		
	}
	
	/**
	 * With the welcome screen enabled every subtype goes to WelcomeActivity. Otherwise subtypes 1
	 * and 2 check location providers first, and any other subtype still goes to WelcomeActivity.
	 */
	private void startWelcomeActivity(){

		if (TeampPilotApplication.displayWelcomeScreen){
			AppLogging.getInstance()
			.log(MainWithServiceActivity.class, Level.INFO,
					"Starting WelcomeActivity from onCreate.");
			Intent intent1 = new Intent(this, WelcomeActivity.class);
			startActivity(intent1);
			finish();
		}else{
			if (TeampPilotApplication.getApplicationSubType() == 1){
				checkLocationProvidersStatus();
				
			}else if (TeampPilotApplication.getApplicationSubType() == 2){
				checkLocationProvidersStatus();
			}else{
				AppLogging.getInstance()
				.log(MainWithServiceActivity.class, Level.INFO,
						"Starting WelcomeActivity from onCreate.");
				Intent intent1 = new Intent(this, WelcomeActivity.class);
				startActivity(intent1);
				finish();
			}
		}

		
	}

	/**
	 * Returns true only when form ids exist and FormService reports that a download started;
	 * performSpecificAction then stops routing itself. No form ids returns false and routing goes
	 * on immediately.
	 */
	private boolean downloadForms() {

		Vector<String>  allFormIds = ActivityFormMappingCollection.getInstance().getAllFormIds();
		if (allFormIds != null){
			// The list of forms is set through a static setter before the service instance is
			// built, so the instance picks it up from there.
			FormService.setFormsToDownload(allFormIds);
			FormService service = new FormService(this);
			return service.downloadForms();
		}
		return false;
	}
	
	/**
	 * Both providers on routes straight to the next activity by subtype; any provider off shows
	 * the settings dialog, whose dismissal routes by subtype anyway. The three off cases differ
	 * only in the message shown.
	 */
	private void checkLocationProvidersStatus(){
		
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (!isGPSProviderEnabled && !isNetworkProviderEnabled) {
			
			showDisplaySettingConfirmationDialog(getString(R.string.msg_dialog_location_setting_change_both_off, getString(R.string.app_name)));
			
		} else if (!isGPSProviderEnabled && isNetworkProviderEnabled) {
			
			showDisplaySettingConfirmationDialog(getString(R.string.msg_dialog_location_setting_change_gps_off, getString(R.string.app_name)));
			
		} else if (isGPSProviderEnabled && !isNetworkProviderEnabled) {
			
            showDisplaySettingConfirmationDialog(getString(R.string.msg_dialog_location_setting_change_network_off, getString(R.string.app_name)));
			
		}  else {
			
			if (TeampPilotApplication.getApplicationSubType() == 1){
				startServiceOrderActivity();
			}else if (TeampPilotApplication.getApplicationSubType() == 2){
				startTripActivity();
			}
			
		}
	}
	
	/** Method for creating a dialog and displaying message on it.
	 * 
	 * @param msg the String to be displayed on the screen. */
	public void showDisplaySettingConfirmationDialog(String msg)
	{
		// Reset each time so only an OK press in this dialog, not a back press, opens the location
		// settings.
		startLocationSettingsScreen = false;
		confirmDialog = new Dialog(this);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The next activity is started, and this one finished, before the settings screen is
		// opened, so the settings screen ends up on top and back returns to the next activity.
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AppLogging.getInstance()
				.log(MainWithServiceActivity.class, Level.INFO,
						"Location status dialog dismissed.");
				if (TeampPilotApplication.getApplicationSubType() == 1){
					startServiceOrderActivity();
				}else if (TeampPilotApplication.getApplicationSubType() == 2){
					startTripActivity();
				}					
				if(startLocationSettingsScreen){
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			}
		});
		TextView alertTitle = (TextView) confirmDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		alertTitle.setText(getString(R.string.app_name));
		TextView message = (TextView) confirmDialog.findViewById(R.id.lg_sf_message_dialog_message);
		message.setText(msg);
		Button button1 = (Button) confirmDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		button1.setText(getString(R.string.ok));
		button1.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {
				// The OK button sets the flag before dismissing because the dismiss listener reads
				// it.
				if(confirmDialog != null)
				{	
					startLocationSettingsScreen = true;		
					confirmDialog.dismiss();
				}
			}

		});
		confirmDialog.show();
		
	}
		
		/**
		 * Finishes this activity so back from the trip screen leaves the app instead of returning
		 * here.
		 */
		private void startTripActivity(){
			AppLogging.getInstance()
			.log(MainWithServiceActivity.class, Level.INFO,
					"Starting TripActivity from onCreate.");
			Intent intent1 = new Intent(this, TripActivity.class);
			startActivity(intent1);
			finish();
		}
		
		/**
		 * Same pattern as startTripActivity: start the order list, then finish this screen.
		 */
		private void startServiceOrderActivity(){
			AppLogging
			.getInstance()
			.log(MainWithServiceActivity.class, Level.INFO,
					"Starting ServiceOrderListActivity from onCreate.");
			Intent intent1 = new Intent(this, ServiceOrderListActivity.class);
			startActivity(intent1);
			finish();
		}

	/**
	 * Returns the same IMEI dialog for any id. It cannot be cancelled by back or by touching
	 * outside; only DISMISS closes it.
	 */
	@Override 
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("THE IMEI NO. IS :: " + BasicUtils.getIMEINumber(this))
		.setCancelable(false)
		.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}

		});
		AlertDialog alert = builder.create();
		return alert;
		
	}
	
	/**
	 * Sends usernameStr as last read by onClick; the result comes back to onPostExecute tagged
	 * with mMetadataPassword, and a success there triggers hitForLogin.
	 */
	private void hitForPassword() {
		
		baseCommunicationModel = new PasswordService(this, usernameStr, mMetadataPassword, this);
		baseCommunicationModel.initialize();	
		
	}
	
	/**
	 * Replaces the stored request with a login request whose reply comes back tagged with
	 * mMetadataLogin.
	 */
	private void hitForLogin() {
		
		baseCommunicationModel = new LoginService(this, mMetadataLogin, this);
		baseCommunicationModel.initialize();
		
	}
	

	/**
	 * Shared handler for the login, retry and sync-logs buttons. The typed username is read first,
	 * only when the number was not known, so both request paths see the current text.
	 */
	public void onClick(View v) {
		
		if (!wasNumberKnown) {
			usernameStr = username.getText().toString();
		}
		int i = v.getId();
		if (i == R.id.lg_sf_login) {
			isNumberKnown = true;
			changeVisibility(View.VISIBLE, View.GONE, View.GONE,View.GONE);
			hitForPassword();
		} else if (i == R.id.lg_sf_retry) {
			// Retry does nothing without stored failure information. It resends the request named
			// by the stored metadata and shows the login section, hiding the error.
			if (cancelledInformation != null) {
				if (cancelledInformation.get("CANCELLED_METADATA").equals(mMetadataPassword)) {
					isNumberKnown = true;
					hitForPassword();
				} else if (cancelledInformation.get("CANCELLED_METADATA").equals(mMetadataLogin)) {
					hitForLogin();
				}
				changeVisibility(View.VISIBLE, View.GONE, View.GONE,View.GONE);
			}
		}
		else if(i == R.id.lg_sf_btn_sync_logs){
			AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Manually syncing logs using button");
			// Forces a log sync with an interval argument of 200, instead of the stored interval
			// used after login.
			BasicUtils.checkAndStartLogsSyncService(this, 200);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		
		// The receiver is unregistered only when the field was set, since unregistering a receiver
		// that was never registered throws.
		if (activityUIUpdater != null) {
			
			unregisterReceiver(activityUIUpdater);
			
		}
		
		if(baseCommunicationModel != null)
		{
			// Stops any loading animation of the last request so it does not outlive the activity.
			baseCommunicationModel.cancelLoadingAnimation();
		}
		
		super.onDestroy();
		
	}
	
	@SuppressWarnings("unchecked")
	public void onCancelled(Object Obj) {
		
		// Earlier failure information is dropped first, so a cancel whose object is not a HashMap
		// leaves nothing for retry to use.
		if (cancelledInformation != null) {
			cancelledInformation = null;
		}
		
		String className = Obj.getClass().getName();
		String hashMapName = HashMap.class.getName();
		
		// The class names must match exactly, so only a plain HashMap is accepted; any other
		// object, including a HashMap subclass, is ignored.
		if(className.equals(hashMapName))
        {
			cancelledInformation = (HashMap<String,Object>)Obj;
			// A known number shows only the error section; an unknown one also shows the login
			// section with the username field so it can be corrected.
			if (wasNumberKnown) {
				changeVisibility(View.GONE,View.VISIBLE,View.GONE, View.GONE);
			} else {
				isNumberKnown = false;
				changeVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
			}
			
			// The error text comes from "CANCELLED_MESSAGE" in the same map the retry button later
			// reads.
			error_message.setText((String)cancelledInformation.get("CANCELLED_MESSAGE"));
        }
		
	}
	
	/**
	 * obj is the metadata string passed when the request was made; it tells password results apart
	 * from login results. A null result is shown as a failed request.
	 */
	@Override public void onPostExecute(CommunicationResult result, Object obj) {
		
		// The application type is read before any branch because the login success path uses it to
		// choose between staying here and routing onward.
		DBSharedPreferences preferences = new DBSharedPreferences(this);
		String applicationType = preferences.getString("KEY_APPLICATION_TYPE", "baseTeampilot");
		
		if (result == null) {
			
			viewOperationsOverCancelled();
			return;
			
		}
		
		// obj is compared with the two metadata tags; a tag matching neither, such as another
		// request's, falls through both branches and nothing happens.
		if (obj.equals(mMetadataPassword)) {
			
			// Only the exact string "SUCCESS" counts; any other status is a failure here.
			if (result.isSuccessOrError().equals("SUCCESS")) {
				
				hitForLogin();
				
			} else {
				
				// A password failure stores only the metadata, so retry sends the password request
				// again.
				cancelledInformation = new HashMap<String, Object>();
				cancelledInformation.put("CANCELLED_METADATA", obj);
				
				if (wasNumberKnown) {
					
					changeVisibility(View.GONE, View.VISIBLE, View.GONE,View.GONE);
					
				} else {
					
					isNumberKnown = false;
					changeVisibility(View.VISIBLE, View.VISIBLE, View.GONE,View.GONE);
					
				}
				
				error_message.setText(result.getErrorMessage());
				
			}
			
		} else if (obj.equals(mMetadataLogin)) {
			
			// Only "SUCCESS" and "ERROR" are handled; any other status string leaves the screen as
			// it is.
			String successOrError = result.isSuccessOrError();
			
			if (successOrError.equals("SUCCESS")) {
				
				// A pending update stops login at this point: the logged-in flag and alarms are
				// not saved, and either dialog button finishes the activity.
				if (BasicUtils.isNewUpdateAvailable(getApplicationContext())) {
					
					BasicUtils.showUpdateAvailableDialogOnError(this, result.getErrorMessage(), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								finish();
							}
							else
							{
								dialog.dismiss();
								finish();
							}
							
						}
						
					});
					
					return;
					
				}
				registerGCM();
				// Saved after push registration; the next onCreate reads it to skip the login
				// request.
				preferences.putString("IS_ALREADY_LOGGED_IN", "TRUE");
				// Two provider selections are stored, under "APPLICATION_PROVIDERS 0" = 0 and
				// "APPLICATION_PROVIDERS 1" = 1, with the size 2 saved first so a reader knows how
				// many keys to read.
				int[] registrationSelections = new int[2];
				registrationSelections[0] = 0;
				registrationSelections[1] = 1;
				preferences.putInt("APPLICATION_PROVIDERS_SIZE", registrationSelections.length);
				for (int i = 0; i < registrationSelections.length; i++) {
					preferences.putInt("APPLICATION_PROVIDERS " + i, registrationSelections[i]);
				}
				
				BasicUtils.saveMemberLogin(this, true);
				
				// Rules 1 and 3 register weekday start and end alarms here and today's start alarm
				// once permission is granted. Rule 2 wakes the tracking service 100 ms later if
				// TrackingRules says tracking should continue. Any other rule schedules nothing.
				final int trackingRule = BasicUtils.getTrackingRule(this);
				
				if (trackingRule == 1 || trackingRule == 3)
				{
					BasicUtils.registerWeekDaysStartEndAlarm(getApplicationContext(), true);
					
				}
				
				Permissions.check(this, Manifest.permission.ACCESS_FINE_LOCATION, null, new PermissionHandler() {
					@Override
					public void onGranted() {
						if (map != null) {
							map.setMyLocationEnabled(true);
						}
						try
						{
							TrackingRules trackingRules = new TrackingRules(MainWithServiceActivity.this);
							if (trackingRule == 1 || trackingRule == 3)
							{
								trackingRules.registerTodaysStartAlarm(MainWithServiceActivity.this);
								
							}
							else if (trackingRule == 2)
							{
								if (trackingRules.continueTracking()) {
									BasicUtils.wakeUpServiceSetup(MainWithServiceActivity.this, System.currentTimeMillis() + 100L);
								}
							}
						}
						catch (Exception ignored)
						{
							appLogging.log(MainWithServiceActivity.class, ignored);
							BasicUtils.wakeUpServiceSetup(MainWithServiceActivity.this, System.currentTimeMillis() + 100L);
						}

					}

					@Override
					public void onDenied(Context context, ArrayList<String> arrayList) {
						showDenyDialog();
					}
				});

				
				// Hourly login check and file-delete alarms are set whether or not location
				// permission is granted.
				BasicUtils.setEveryHourLoginChecker(this);
				BasicUtils.setFileDeleteAlarm(this);
				// The base type stays here showing the tracking number, and subtype 1 loads tasks.
				// The task type, or application type 2, downloads forms first and then routes
				// onward.
				if (applicationType.equals("baseTeampilot")) {
					changeVisibility(View.GONE,View.GONE,View.GONE, View.VISIBLE);
					if (TeampPilotApplication.getApplicationSubType() == 1){
						refreshTask();
					}
				}
				else if (applicationType.equals("taskTeampilot") || TeampPilotApplication.getApplicationType() == 2)
				{
					performSpecificAction(true);
				}
				// Without a stored interval the default is 3 * 60 * 60 * 1000 = 10,800,000 ms,
				// that is three hours.
				BasicUtils.checkAndStartLogsSyncService(this, preferences.getLong("KEY_LOGS_SYNC_INTERVAL", 3 * 60 * 60 * 1000));
				
			} else if (successOrError.equals("ERROR")) {
				
				int errorCode = result.getErrorCode();
				
				// 500 opens manual login only when manual login is required. Otherwise a 500 falls
				// through the chain to the final else, which shows retry and logs out.
				if (errorCode == 500 && TeampPilotApplication.isManualLoginRequired)
				{
					
					displayManualLoginScreen();
					
				}
				else if (errorCode == 422 )
				{
					
					// 422 shows the update dialog; either button finishes the activity.
					BasicUtils.showUpdateAvailableDialogOnError(this, result.getErrorMessage(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								finish();
							}
							else
							{
								dialog.dismiss();
								finish();
							}
							
						}
						
					});
					
				}
				else if (errorCode == 424)
				{
					
					// 424 shows the server message; both buttons dismiss and finish, so the
					// outcome is the same whichever is pressed.
					BasicUtils.showMessageDialogOnError(this, result.getErrorMessage(), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							if (which == DialogInterface.BUTTON_POSITIVE)
							{
								dialog.dismiss();
								finish();
							}
							else
							{
								dialog.dismiss();
								finish();
							}
							
						}
						
					});
					
				}
				else if (result.getErrorCode() == 404 || result.getErrorCode() == 406 || result.getErrorCode() == 405 || result.getErrorCode() == 400 || result.getErrorCode() == 403 || result.getErrorCode() == 420)
				{
					
					if (preferences.getBoolean("KEY_IS_AUTO_UNINSTALL_ALLOWED", false))
					{
						General.clearAppData(this, true);
					}
					else
					{
						if (result.getErrorCode() == 420) {
							logoutForInvalidResponse(result);
						} else {
							cancelledInformation = new HashMap<String, Object>();
							cancelledInformation.put("CANCELLED_METADATA", obj);
							error_message.setText(result.getErrorMessage());
							viewOperationsOverCancelled();
							logoutForInvalidResponse(result);
						}
					}
					
				}
				else
				{
					
					// Any other error code gets the same treatment as the listed codes when
					// auto-uninstall is off: retry information, the error section, then logout.
					cancelledInformation = new HashMap<String, Object>();
					cancelledInformation.put("CANCELLED_METADATA", obj);
					error_message.setText(result.getErrorMessage());
					viewOperationsOverCancelled();
					logoutForInvalidResponse(result);
					
				}
				
			}
			
		}
		
	}
	private void showDenyDialog(){
		final Context context = this;
		// The dialog is not set as non-cancelable, so back or a touch outside closes it without
		// finishing; only the Dismiss button ends the activity.
		new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
				.setTitle(Html.fromHtml("<font color=#000000>Permission Error</font>"))
				.setMessage("The app does not have critical permissions needed to run. Please check your permission setting.")
				.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						((Activity) context).finish();
						return;
					}

				})
				.create()
				.show();
	}
	/**
	 * goForDownload true first tries to download forms; if that started, this method stops and
	 * routing waits. Otherwise, when manual login is required and the user is not logged in
	 * manually, manual login opens; in every other case the welcome routing runs.
	 */
	private void performSpecificAction(boolean goForDownload){
		boolean isFormDownloading = false;
		if (goForDownload){
			isFormDownloading = downloadForms();
		}
		if (!isFormDownloading){
			if (TeampPilotApplication.isManualLoginRequired)
			{
				if (!ManualLoginPreferences.getUserLoginStatus(this))
				{

					startManualLoginActivity();

				}
				else
				{
					AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Manual login is true.");
					startWelcomeActivity();
				}
			}
			else
			{
				AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Manual login is not required.");
				startWelcomeActivity();
			}
		}
		
	}

	/**
	 * Unlike startManualLoginActivity this does not finish, so back returns to this screen.
	 */
	private void displayManualLoginScreen() {
		
		Intent intent = new Intent(MainWithServiceActivity.this, ActivityManualLogin.class);
		startActivity(intent);
		
	}
	
	/**
	 * Sends the C2DM registration intent: the PendingIntent identifies this app to the
	 * registration service and the sender id comes from resources. From Android 12 (S) a
	 * PendingIntent must declare mutability, hence FLAG_IMMUTABLE there; earlier versions use
	 * FLAG_UPDATE_CURRENT. The implicit intent is converted by BasicUtils because service intents
	 * must be explicit.
	 */
	private void registerGCM()
	{
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		PendingIntent pendingIntent;
		int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
		pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(), flags);
		registrationIntent.putExtra("app", pendingIntent);
		registrationIntent.putExtra("sender", getString(R.string.gcm_product_id));
		startService(BasicUtils.createExplicitFromImplicitIntent(this, registrationIntent));
	}
	
	/**
	 * Same visibility rule as onCancelled: known number shows only the error section, unknown also
	 * shows login and marks the number as unknown.
	 */
	private void viewOperationsOverCancelled() {
		
		if (wasNumberKnown) {
			
			changeVisibility(View.GONE,View.VISIBLE,View.GONE,View.GONE);
			
		} else {
			
			isNumberKnown = false;
			changeVisibility(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
			
		}
		
	}
	
	/** Method for displaying the results of ON Location  change event on the screen.
	 * 
	 * @param localizedLocation the localized Location*/
	public void onLocationChanged(LocalizedLocation localizedLocation)
	{
		Log.v("onLocationChanged", "SHOW STRING :: " + localizedLocation.toString());
		// Location text is shown only while the info view is visible, so it never reappears once
		// changeVisibility has hidden it.
		if(infoTextView.getVisibility() == View.VISIBLE)
			infoTextView.setText(localizedLocation.toString());
	}
	
	/**
	 * to change visibility of the login, error, info and user number UI components at a time
	 * 
	 * */
	private void changeVisibility(int visibility1 , int visibility2, int visibility3, int visibility4) {
		
		// Arguments in order are login section, error section, info text and tracking-number line.
		// When login and error show together the login button is hidden, leaving retry as the
		// action; nothing in this method makes it visible again.
		if (visibility1 == View.VISIBLE && visibility2 == View.VISIBLE) {
			
			login_button.setVisibility(View.GONE);
			
		}
		
		login_ui.setVisibility(visibility1);
		
		// Exactly one of the known and unknown number layouts shows while the login section is
		// visible, chosen by isNumberKnown; both hide with the section.
		if (visibility1 == View.VISIBLE) {
			
			known_usernumber.setVisibility(View.GONE);
			unknown_usernumber.setVisibility(View.GONE);
			
			if (isNumberKnown) {
				
				known_usernumber.setVisibility(View.VISIBLE);
				
			} else {
				
				unknown_usernumber.setVisibility(View.VISIBLE);
				
			}
			
		} else {
			
			known_usernumber.setVisibility(View.GONE);
			unknown_usernumber.setVisibility(View.GONE);
			
		}
		
		error_details_ui.setVisibility(visibility2);
		infoTextView.setVisibility(visibility3);
		user_number.setVisibility(visibility4);
		
		// The tracking-number line always comes with the user-info and sync-logs buttons. An
		// IMEI_NO never stored prints an empty number after the label.
		if (visibility4 == View.VISIBLE)
		{
			DBSharedPreferences preferences = new DBSharedPreferences(this);
			user_number.setText("Current Tracking No. : "+preferences.getString("IMEI_NO", ""));
			btnUserInfo.setVisibility(View.VISIBLE);
			btnSyncLogs.setVisibility(View.VISIBLE);
		}
		else
		{
			btnSyncLogs.setVisibility(View.GONE);
			btnUserInfo.setVisibility(View.GONE);
		}
		
	}

	/**
	 * setMyLocationEnabled needs the location permission at runtime, otherwise the Maps API throws
	 * a SecurityException, so without it the layer waits for the grant. The camera starts at a
	 * fixed point at zoom 7.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		// The permission is checked first because enabling the layer without it throws a
		// SecurityException.
		if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}
        map.getUiSettings().setZoomControlsEnabled(true);
        // The camera starts at a fixed coordinate at zoom 7 until the go button animates to a task
        // at zoom 14.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble("19.129505"),Double.parseDouble("73.010448")), 7));
		MarkerOptions markerOption = new MarkerOptions().position( new LatLng( Double.parseDouble("19.129505"), Double.parseDouble("73.010448") ) );
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates the menu resource, then getMenu adds the About and sync-logs items with ids 0
		// and 1.
		getMenuInflater().inflate(R.menu.task_details_activity_menu, getMenu(menu));
		
		// Affects only the legacy icon menu item view, giving it a black background and white
		// text. Returning null for every other name lets the inflater create those views as usual.
		LayoutInflater.Factory _f = new LayoutInflater.Factory() {
		
			@Override
			public View onCreateView(String name, Context context,AttributeSet attrs) {
				
				try {
					
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						
						try {
							
							final View view = getLayoutInflater().createView(name, null, attrs);
									// The recolouring is posted to the main looper, so it runs
									// after createView has returned and the view has been set up.
									Handler handler = new Handler();
									handler.post(new Runnable() {
							
										public void run() {
											view.setBackgroundColor(Color.BLACK);
											((TextView) view).setTextColor(Color.WHITE);
										}
							
									});
							
									return view;
									
								} catch (InflateException e) {
									
									appLogging.log(MainWithServiceActivity.class, e);
									
								} catch (ClassNotFoundException e) {
									
									appLogging.log(MainWithServiceActivity.class, e);
									
								}
						
					}
						
				} catch (NullPointerException e) {
					appLogging.log(MainWithServiceActivity.class, e);
				}
				return null;
				
			}
			
		};
		// The factory is installed after the menu is built, so it applies to views inflated later,
		// such as the item views created when the menu is shown.
		getLayoutInflater().setFactory(_f);
		
		return true;
		
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		
		if (menu != null) {
			
			// The menu is cleared and rebuilt on every opening, so items are never added twice.
			menu.clear();
			getMenuInflater().inflate(R.menu.task_details_activity_menu,
					getMenu(menu));
			
		}
		return true;
		
	}
	
	/** Method for creating Menus.
	 * 
	 * @param menu the menu
	 * @return Menu */
	private Menu getMenu(Menu menu)
	{
		// The constants below also serve as the switch cases in onOptionsItemSelected; both items
		// share group 0 and order 0.
		if(menu!=null)
		{
		menu.add(0, MENU_ABOUT, 0, getString(R.string.about)) .setIcon(R.drawable.about_icon);
		menu.add(0, MENU_SYNC_LOGS, 0, getString(R.string.sync_logs)) .setIcon(R.drawable.refresh_icon_new);
		}
		return menu;
	}

	 private static final int MENU_ABOUT= 0;
	 private static final int MENU_SYNC_LOGS=1;
	 
	 /**
	  * Returns true for every item, including unknown ids, so no selection is passed on to the
	  * superclass.
	  */
	 @Override public boolean onOptionsItemSelected(MenuItem item) {
			
			if (item != null){
				
				int itemId = item.getItemId();
				
				switch (itemId) {
					
					case MENU_ABOUT:
						// Subtypes 1 and 2 open their own About screen; all other subtypes open
						// About.
						if (TeampPilotApplication.getApplicationSubType() == 1 || TeampPilotApplication.getApplicationSubType() == 2) {
							Intent intent = new Intent(this, AboutReliance.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent(this, About.class);
							startActivity(intent);
						}
						break;

					case MENU_SYNC_LOGS:
						
						AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Manually syncing logs");
						BasicUtils.checkAndStartLogsSyncService(this, 200);
						break;
						
					default:
						break;
						
				}
				
			}
			
			return true;
			
		}
	 
	 /**
	  * Hands the message to GeneralDialogActivity, with the button flag as "INTENT_EXTRA_CODE"
	  * and, for OTP cases, an action string to run. It then finishes this activity in every case.
	  */
	 private void displayMessage(String errorMessageToDisplay, boolean isOTPAction, boolean isErrorWithButton)
		{
			Intent intent = new Intent(this, GeneralDialogActivity.class);
			intent.putExtra("INTENT_EXTRA_MESSAGE", errorMessageToDisplay);
			intent.putExtra("INTENT_EXTRA_CODE", isErrorWithButton);
			if (isOTPAction)
				intent.putExtra("INTENT_EXTRA_ACTION_TO_HANDLE", "syrelio.jiotrack.startOtpVerification");
			startActivity(intent);
			finish();
		}
	
	private void logoutForInvalidResponse(CommunicationResult result) {

		// Login and verification flags are cleared before the dialog activity starts, so the next
		// launch starts logged out and unverified.
		BasicUtils.saveMemberLogin(this, false);
		BasicUtils.setVerified(this, false);
		displayMessage(result.getErrorMessage(), true, true);

		// This log still runs after displayMessage because finish only schedules closing.
		AppLogging.getInstance().log(
				MainWithServiceActivity.class,
				Level.INFO,
				"Error Code : " + result.getErrorCode()
						+ "if response other than known errorCode");
	}

	/**
	 * Fetches user details through UserInfoService. Only a "code" of "200" with a "result" field
	 * saves the info and opens the fragment; other codes show the login-error toast, and a missing
	 * field or a parse failure is only logged.
	 */
	void getUserInfo() {


		AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "Getting User Info.");
		baseCommunicationModel = new UserInfoService(this,mMetadataUserInfo , new BaseNetworkProcessListener() {

			@Override public void onPostExecute(String result, Object obj)
			{
				if (obj.equals(mMetadataUserInfo)) {



					try
					{

						final JSONObject jsonObject = new JSONObject(result);

						String responseCode = jsonObject.getString("code");
						if ("200".equals(responseCode))
						{
							if (jsonObject.has("result"))
							{
								AppLogging.getInstance().log(MainWithServiceActivity.class, Level.INFO, "User Info : " + jsonObject.getString("result"));
								if(jsonObject.getString("result")!=null){
									BasicUtils.saveUserInfo(MainWithServiceActivity.this, jsonObject.getString("result"));
									showInfo();
								}
							}
						}
						else
						{
							showToast(getString(R.string.msg_login_error));
						}
					}
					catch (Exception ex)
					{
						AppLogging.getInstance().log(MainWithServiceActivity.class, ex);
					}
				}

			}

			@Override public void onCancelled(Object obj)
			{

				// The exact no-internet text opens the network dialog; any other non-blank message
				// is shown as a toast, and a null or blank one falls back to the login-error text.
				HashMap<String, Object> fromReasonHashMap = (HashMap<String, Object>) obj;
				String cancelMessage = (String) fromReasonHashMap.get("CANCELLED_MESSAGE");

				if ("Your device is not connected to internet. Please check your WiFi / Packet Data settings.".equals(cancelMessage))
				{
					showNoNetworkAvailableDialog();
				}
				else
				{
					if(cancelMessage!=null && !cancelMessage.trim().equals("")){
						showToast(cancelMessage);
					}
					else{
						showToast(getString(R.string.msg_login_error));
					}
				}
			}

			@Override public void onPreExecute(Object obj)
			{
			}

		});
		baseCommunicationModel.initialize();
	}

	/**
	 * The fragment is created fresh each time and shown under the tag "fragment_user_info".
	 */
	void showInfo(){
		FragmentManager fragmentManager = getFragmentManager();
		UserInfoFragment userInfoFragment = new UserInfoFragment();
		userInfoFragment.show(fragmentManager, "fragment_user_info");
	}

	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Nothing runs before the login and password requests start.
	 */
	@Override
	public void onPreExecute(Object obj) {

	}

	/**
	 * Reuses the alert layout without setting the button text, so the button keeps the layout's
	 * own label, unlike the location dialog, which sets it to OK.
	 */
	public void showNoNetworkAvailableDialog()
	{
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView alertTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		alertTitle.setText(getString(R.string.app_name));
		TextView message = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
		message.setText(getString(R.string.error_message_no_network_available));
		Button button1 = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(errorDialog != null)
				{
					errorDialog.dismiss();
				}
			}

		});
		errorDialog.show();
	}

	private void getTasks(){
	}
}
