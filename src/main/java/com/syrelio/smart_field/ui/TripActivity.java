/*
 * Shows the user's trips and their places in an expandable list, and offers actions for each place
 * through an icon context menu. A download through TripRefreshService ends in
 * tripNetworkProcessListener, which calls initialiseTripList; that method reads routes from the
 * database asynchronously, and onDatabaseOperationCompleted fills the adapter and the header. The
 * same database reload is also started by onResume, by the list-update broadcast, and by
 * MSG_TRIP_REFRESHED messages from the bound ServiceRefreshRoutes. onChildClick sets selectedTrip
 * and selectedPlace, which every later menu action, form opening and onActivityResult then reads.
 * The pending request and form counts feed the sync toggle icon and decide whether the uploader
 * services are started.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.TripAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database.RouteDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.CheckInManager;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TripRefreshService;
import com.syrelio.smart_field.observers.TripDataObserver;
import com.syrelio.smart_field.services.ServiceRefreshRoutes;
import com.syrelio.smart_field.settings.FormSubmissionPreferences;
import com.syrelio.smart_field.settings.TripPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.FormDataCongfiguration;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

/**
 * Implements the listener interfaces so that the activity itself receives context-menu picks,
 * button clicks, asynchronous database results and child clicks in the trip list.
 */
public class TripActivity extends GDActivity
		implements
		IconContextMenu.IconContextItemSelectedListener,
		View.OnClickListener, TaskDatabaseOperationListener, ExpandableListView.OnChildClickListener {
	private static final String TAG = "TripActivity";
	/**
	 * Transaction tags that let the callbacks tell requests apart: FETCH marks the database read,
	 * GET marks the automatic download from onCreate, and REFRESH marks the manual download from
	 * the refresh button.
	 */
	private static final String METADATA_FETCH_TRIPS = "METADATA_FETCH_TRIPS";
	private static final String METADATA_REFRESH_TRIPS = "METADATA_REFRESH_TRIPS";
	private static final String METADATA_GET_TRIPS = "METADATA_GET_TRIPS";
	private ExpandableListView expandableListTrips;
	private TextView txtNoTrips;
	private TripAdapter tripAdapter;
	AppLogging appLogging = AppLogging.getInstance();
	private ViewGroup layoutHeader;
	private TextView txtHeader;
	private IconContextMenu iconContextMenu;
	private TripDataObserver tripDataObserver;
	/**
	 * Item ids for the options menu built in getMenu and handled in onOptionsItemSelected.
	 */
	private static final int MENU_ABOUT = 0;
	private static final int MENU_SYNC_LOGS = 1;

	/**
	 * Item ids shared by getTripListItemMenu, which adds the items, and onIconContextItemSelected,
	 * which switches on them, so each value must stay distinct.
	 */
	private static final int CONTEXT_MENU_CHECK_IN = 0;
	private static final int CONTEXT_MENU_VIEW_ON_MAP = 1;
	private static final int CONTEXT_MENU_FEEDBACK_FORM = 2;
	private static final int CONTEXT_MENU_CHECK_OUT = 3;
	private static final int CONTEXT_MENU_CUSTOMER_CALL = 4;
	/**
	 * Holds the last route list returned by the database read; it is replaced as a whole on each
	 * read, not merged.
	 */
	private Vector<Route> tripVector;
	/**
	 * Set together with selectedTrip on each child click and kept until the next one; the menu
	 * actions, openForm and onActivityResult all act on these two fields.
	 */
	private Place selectedPlace;
	private Route selectedTrip;
	/**
	 * Static, so every instance of this activity shares it; it guards the swap of tripVector in
	 * onDatabaseOperationCompleted.
	 */
	private static final Object lock = new Object();
	private ImageButton imgBtnRefreshTrips;
	private Button btnRefreshTrips;
	private ToggleButton toggleBtnFormSyncStatus;

	/**
	 * Both counts are filled by computePendingData and read by updateStatusIcon, startSyncing and
	 * the toggle click handler.
	 */
	private int noOfPendingRequests;
	private int noOfPendingForms;
	private FormSubmissionStatusBroadcastReceiver formSubmissionStatusBroadcastReceiver;
	private UpdateInTripModelBR updateInTripModelBR;
	private IntentFilter intentFilterFormStatus;
	private TripStatusBroadcastReceiver tripStatusBroadcastReceiver;
	private IntentFilter intentFilterTripStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subtype 2 shows the app name in an image-and-text action bar; any other subtype uses an
		// empty bar with a trips header, which starts at a count of 0 and is updated after the
		// list loads.
		if (TeampPilotApplication.getApplicationSubType() == 2) {
			getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
			getActionBars().setTitle(getString(R.string.app_name));
		} else {
			getActionBars().setType(ActionBar.Type.Empty);
			setHeader(getString(R.string.my_trips), 0);
		}
		setActionBarContentView(R.layout.layout_trips);

		txtNoTrips = (TextView) findViewById(R.id.lg_sf_txt_no_items_in_list);
		txtNoTrips.setTypeface(TeampPilotApplication.getTypeFace(this));
		layoutHeader = (ViewGroup) findViewById(R.id.layout_header);
		txtHeader = (TextView) findViewById(R.id.lg_sf_txt_header);

		expandableListTrips = (ExpandableListView) findViewById(R.id.lg_sf_expandablelistview);

		// A null indicator hides the default expand arrow on the trip groups.
		expandableListTrips.setGroupIndicator(null);
		expandableListTrips.setOnChildClickListener(this);
		imgBtnRefreshTrips = (ImageButton) findViewById(R.id.lg_sf_img_btn_refresh);
		toggleBtnFormSyncStatus = (ToggleButton) findViewById(R.id.lg_sf_toggle_btn_form_submission);
		imgBtnRefreshTrips.setOnClickListener(this);
		toggleBtnFormSyncStatus.setOnClickListener(this);
		// Created early so that populateTripListView normally finds an adapter already in place.
		tripAdapter = new TripAdapter(TripActivity.this);

		// The server is contacted on start only while the preference asks for a refresh;
		// onPostExecute clears the flag after either download. Otherwise the list comes only from
		// the database read in onResume.
		if (TripPreferences.getIsTripRefreshRequired(TripActivity.this)) {
			getTrips();
		}

		// All three receivers are registered here and unregistered in onDestroy, so they also run
		// while the activity is paused or stopped.
		updateInTripModelBR = new UpdateInTripModelBR();
		IntentFilter intentUpdateInTripModelFilter = new IntentFilter(
				getString(R.string.intent_filter_update_in_place_model));
		registerReceiver(updateInTripModelBR, intentUpdateInTripModelFilter);

		intentFilterFormStatus = new IntentFilter(
				FormSubmissionStatusBroadcastReceiver.FORM_SUBMISSION_STATUS_INTENT_FILTER);
		formSubmissionStatusBroadcastReceiver = new FormSubmissionStatusBroadcastReceiver();
		registerReceiver(formSubmissionStatusBroadcastReceiver,
				intentFilterFormStatus);

		intentFilterTripStatus = new IntentFilter(
				TripStatusBroadcastReceiver.TRIP_SYNC_STATUS_INTENT_FILTER);
		tripStatusBroadcastReceiver = new TripStatusBroadcastReceiver();
		registerReceiver(tripStatusBroadcastReceiver, intentFilterTripStatus);

		// The content observer exists only for type 1 with subtype 2; otherwise the field stays
		// null, which onDestroy checks before unregistering.
		if (TeampPilotApplication.getApplicationType() == 1) {
			if (TeampPilotApplication.getApplicationSubType() == 2) {
				tripDataObserver = new TripDataObserver(null);
				TripActivity.this.getContentResolver().registerContentObserver(
						TaskContentProvider.PLACE_CONTENT_URI, true,
						tripDataObserver);
			}
		}

	}

	/**
	 * Builds two sample trips with two places each in memory.
	 */
	private void createTrips() {
		tripVector = new Vector<Route>();
		Route trip1 = new Route();
		trip1.setRouteId(1);
		trip1.setRouteTitle("Route 1");
		trip1.setTripName("Route 1 Trip 1");
		// 3600 * 24 * 1000 is 86,400,000 ms, so the first sample trip starts one day from now; the
		// second uses 43,200,000 ms, which is 12 hours.
		long startTime = System.currentTimeMillis() + 3600 * 24 * 1000;
		trip1.setStartTime(startTime);

		Place dp1 = new Place();
		dp1.setPlaceID(1);
		dp1.setRouteId("1");
		dp1.setPlaceStatus(3);
		dp1.setOrderInRoute("1");
		Address a1 = new Address();
		a1.setAddress("23, First Avenue, Sampletown");
		a1.setLatitude("22.14");
		a1.setLongitude("78.06");
		dp1.setAddress(a1);

		Place dp2 = new Place();
		dp2.setPlaceID(2);
		dp2.setRouteId("1");
		dp2.setPlaceStatus(3);
		dp2.setOrderInRoute("2");
		Address a2 = new Address();
		a2.setAddress("23, Second Avenue, Sampletown");
		a2.setLatitude("21.14");
		a2.setLongitude("79.06");
		dp2.setAddress(a2);

		Vector<Place> dp1Collections = new Vector<Place>();
		dp1Collections.add(dp1);
		dp1Collections.add(dp2);
		trip1.setPlaces(dp1Collections);

		// Trip 2
		Route trip2 = new Route();
		trip2.setRouteId(2);
		trip2.setRouteTitle("Route 2");
		trip2.setTripName("Route 2 Trip 2");
		long startTimeTrip2 = System.currentTimeMillis() + 3600 * 12 * 1000;
		trip2.setStartTime(startTimeTrip2);

		Place dp3 = new Place();
		dp3.setPlaceID(3);
		dp3.setRouteId("2");
		dp3.setPlaceStatus(3);
		dp3.setOrderInRoute("1");
		Address a3 = new Address();
		a3.setAddress("23, Third Avenue, Old Quarter Sampletown");
		a3.setLatitude("21.14");
		a3.setLongitude("79.06");
		dp3.setAddress(a3);

		Place dp4 = new Place();
		dp4.setPlaceID(4);
		dp4.setRouteId("2");
		dp4.setPlaceStatus(3);
		dp4.setOrderInRoute("2");
		Address a4 = new Address();
		a4.setAddress("23, Fourth Avenue, Market Road, Sampletown");
		a4.setLatitude("23.14");
		a4.setLongitude("77.06");
		dp4.setAddress(a4);

		Vector<Place> dp2Collections = new Vector<Place>();
		dp2Collections.add(dp3);
		dp2Collections.add(dp4);
		trip2.setPlaces(dp2Collections);

		tripVector.add(trip1);
		tripVector.add(trip2);

	}

	/**
	 * Appends the count with a singular or plural word. A count of 1 gives "<title> (1
	 * <R.string.trip>)"; 0 and every other count use R.string.trips. The font and style are then
	 * applied to the action bar's own title view, after setTitle has set its text.
	 */
	private void setHeader(String titleText, int count) {
		if (count == 1) {
			titleText += " (" + count + " " + getString(R.string.trip) + ")";
		} else {

			titleText += " (" + count + " " + getString(R.string.trips) + ")";
		}
		setTitle(titleText);
		getActionBars().getmTitleView().setTypeface(
				TeampPilotApplication.getTypeFace(this));
		getActionBars().getmTitleView().setTextAppearance(this,
				R.style.txt_screen_header_style);

	}

	/**
	 * Starts an asynchronous read of every route (no selection), sorted by start time in ascending
	 * order. The result arrives in onDatabaseOperationCompleted under the METADATA_FETCH_TRIPS
	 * tag. Places are loaded with the routes only for subtype 2.
	 */
	private void initialiseTripList() {
		boolean includePlaces = TeampPilotApplication
				.getApplicationSubType() == 2 ? true
				: false;
		// Get all trips with places of the tasks
		new RouteDatabaseOperation().getRoutesFromCriteria(TripActivity.this,
				TripActivity.this, METADATA_FETCH_TRIPS, null, null,
				"route_start_time ASC",
				includePlaces);
	}

	/**
	 * Manual download from the refresh button; it differs from getTrips only in its tag and
	 * progress text, and both report to tripNetworkProcessListener.
	 */
	private void refreshTrips() {
		new TripRefreshService(this, METADATA_REFRESH_TRIPS,
				getString(R.string.refreshing_trips_list),
				tripNetworkProcessListener).initialize();
	}

	private void getTrips() {
		new TripRefreshService(this, METADATA_GET_TRIPS,
				getString(R.string.getting_trips_list),
				tripNetworkProcessListener).initialize();

	}

	/**
	 * Receives the outcome of both trip downloads. A finished call reloads the list or shows the
	 * error; a cancelled call shows a message and then reloads the cached list from the database.
	 */
	private NetworkProcessListener tripNetworkProcessListener = new NetworkProcessListener() {

		@Override
		public void onPreExecute(Object transactionReferance) {
		}

		@Override
		public void onPostExecute(CommunicationResult result,
				Object transactionReferance) {
			appLogging.log(TripActivity.class, Level.INFO,
					"Trip refreshed successfully");
			// Both download tags are handled the same way; any other tag is ignored.
			if (transactionReferance.equals(METADATA_GET_TRIPS)
					|| transactionReferance.equals(METADATA_REFRESH_TRIPS)) {
				// Cleared whatever the outcome, so the next onCreate does not download again on
				// its own.
				TripPreferences.setIsTripRefreshRequired(TripActivity.this,
						false);
				int errorCode = -1;
				if (result != null) {
					errorCode = result.getErrorCode();
				}
				// Only a null result or error code 404 reloads the list here. If that reload finds
				// no place row with a status other than 5, a "no trip assigned" toast follows. Any
				// other code, for example 500, shows result.getErrorMessage(): as a toast when the
				// place table has rows, or in place of the list when it is empty.
				if (result == null || errorCode == 404) {
					initialiseTripList();
					// The count comes straight from the content provider, because
					// initialiseTripList has only started an asynchronous read and tripVector is
					// not yet updated.
					if (getActiveTripsCount() == 0) {
						Toast.makeText(
								TripActivity.this.getApplicationContext(),
								TripActivity.this
										.getString(R.string.no_trip_assigned),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					if (getTripCount() > 0)
						Toast.makeText(TripActivity.this.getApplicationContext(),
								result.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					else {
						expandableListTrips.setVisibility(View.GONE);
						txtNoTrips.setText(result.getErrorMessage());
						txtNoTrips.setVisibility(View.VISIBLE);
					}
				}

			}

		}

		@SuppressWarnings("unchecked")
		@Override
		public void onCancelled(Object transactionReferance) {
			// In this callback the transaction reference is a map holding the cancellation text
			// under "CANCELLED_MESSAGE", not one of the tag strings.
			appLogging.log(TripActivity.class, Level.INFO,
					"Trip refreshed cancelled");
			HashMap<String, String> cancellationMessage = (HashMap<String, String>) transactionReferance;
			String errorMessage = cancellationMessage.get("CANCELLED_MESSAGE");
			// Only this exact text opens the no-network dialog; any other text is shown as a long
			// toast. Either way, the list is then reloaded from the database.
			if (errorMessage
					.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
				showNoNetworkAvailableDialog();
			} else {
				Toast.makeText(TripActivity.this.getApplicationContext(),
						errorMessage, Toast.LENGTH_LONG).show();
			}
			initialiseTripList();

		}

	};
	/**
	 * Kept as a field so that the OK button's listener can dismiss it; each call of
	 * showNoNetworkAvailableDialog replaces it with a new dialog.
	 */
	private Dialog errorDialog;

	/**
	 * A null or empty vector hides the list, shows the no-trips text and only notifies the
	 * adapter. Otherwise the new vector is handed to the adapter, the adapter is set on the list
	 * again, and only the first trip is expanded.
	 */
	private void populateTripListView(Vector<Route> tripVector) {
		if (tripVector == null || tripVector.size() == 0) {
			expandableListTrips.setVisibility(View.GONE);
			txtNoTrips.setVisibility(View.VISIBLE);
			if (tripAdapter != null) {

				tripAdapter.notifyDataSetChanged();
			}
			return;
		}

		txtNoTrips.setVisibility(View.GONE);
		expandableListTrips.setVisibility(View.VISIBLE);
		if (tripAdapter == null) {
			tripAdapter = new TripAdapter(TripActivity.this);
		}
		tripAdapter.setTripsCollection(tripVector);
		if (tripAdapter != null) {
			expandableListTrips.setAdapter(tripAdapter);
			if (tripAdapter.getGroupCount() > 0) {
				expandableListTrips.expandGroup(0);
			}
		}
	}

	public void showNoNetworkAvailableDialog() {
		errorDialog = new Dialog(this);
		// Title-less dialog with a transparent window background, so only the custom layout's own
		// drawing is visible; the app name and the no-network message fill its two text views.
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView txtAlertHeader = (TextView) errorDialog
				.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		txtAlertHeader.setText(getString(R.string.app_name));
		TextView txtAlertMessage = (TextView) errorDialog
				.findViewById(R.id.lg_sf_message_dialog_message);
		txtAlertMessage
				.setText(getString(R.string.error_message_no_network_available));
		Button btnOk = (Button) errorDialog
				.findViewById(R.id.lg_sf_notification_dialog_button1);
		btnOk.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}
			}
		});
		errorDialog.show();
	}

	/**
	 * Counts rows in the place table whose status is not 5; the 5 is passed as the string argument
	 * "5". A null cursor gives 0.
	 */
	private int getActiveTripsCount() {
		Cursor cursor = getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI,
				null, "status" + "!=?",
				new String[] { String.valueOf(5) },
				null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Counts every row in the place table, with no filter; a null cursor gives 0.
	 */
	private int getTripCount() {
		Cursor cursor = getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI,
				null, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Does nothing until a child has been clicked. The menu is rebuilt on each call, so its items
	 * always reflect the current place statuses, and its title is the selected route's title.
	 */
	private void showContextMenu() {
		if (selectedPlace != null) {
			Menu menu = getTripListItemMenu(selectedTrip, selectedPlace);
			if (menu != null) {
				iconContextMenu = new IconContextMenu(this, menu);
				iconContextMenu.setTitle(selectedTrip.getRouteTitle());
				iconContextMenu
						.setOnIconContextItemSelectedListener(TripActivity.this);
				iconContextMenu.show();
			}
		}
	}

	/**
	 * Check-in, feedback and check-out items are considered only when the place has type 1 or
	 * isStartPlaceCheckedOut is true. View on map is always added. Call customer is added only
	 * when the contact number is non-empty. For example, a place of another type, in a trip whose
	 * start place has status 3, gets only the map item and possibly the call item.
	 */
	private Menu getTripListItemMenu(Route selectedTrip, Place selectedPlace) {
		Menu menu = new MenuBuilder(this);
		if (selectedPlace.getPlaceType() == 1
				|| isStartPlaceCheckedOut(selectedTrip)) {

			// Check status of the place and we create the menu structure.
			Place checkedInPlace = getCheckedInPlace();
			// Check-in is offered only while no place at all is checked in and this place's status
			// is not 5. If this place is the checked-in one, check-out is offered instead.
			if (checkedInPlace == null
					&& selectedPlace.getPlaceStatus() != 5) {
				menu.add(0, CONTEXT_MENU_CHECK_IN, 0,
						getString(R.string.check_in)).setIcon(
						R.drawable.checkin_icon);

			} else if (checkedInPlace != null
					&& checkedInPlace.getPlaceID() == selectedPlace.getPlaceID()) {
				// fsr status 1 is the value onActivityResult writes after a form is saved
				// completely (code 1001), so once that happens the feedback item no longer
				// appears.
				if (checkedInPlace.getFsrStatus() != 1) {
					menu.add(0, CONTEXT_MENU_FEEDBACK_FORM, 0,
							getString(R.string.feedback_form)).setIcon(
							R.drawable.fsr_icon);
				}
				menu.add(0, CONTEXT_MENU_CHECK_OUT, 0,
						getString(R.string.check_out)).setIcon(
						R.drawable.checkout);

			}
		}
		menu.add(0, CONTEXT_MENU_VIEW_ON_MAP, 0,
				getString(R.string.show_trip_on_map)).setIcon(
				R.drawable.view_on_map);

		if (selectedPlace.getCustomerContactNo() != null
				&& !selectedPlace.getCustomerContactNo().equals("")) {
			menu.add(0, CONTEXT_MENU_CUSTOMER_CALL, 0,
					getString(R.string.call_costumer)).setIcon(
					R.drawable.call_costumer);
		}
		return menu;
	}

	/**
	 * Synchronously queries places with status 4 or 10 and returns the first match, or null. No
	 * sort order is passed, so if several places match, the query's own order decides which one is
	 * returned.
	 */
	private Place getCheckedInPlace() {
		String selection = "status" + "=?"
				+ " OR " + "status" + "=?";
		String[] selectionArgs = new String[] {
				String.valueOf(4),
				String.valueOf(10) };
		Vector<Place> places = new PlaceDatabaseOperation()
				.getPlacesSynchronousFromCriteria(this, selection,
						selectionArgs, null, false);
		if (places != null && places.size() > 0) {
			Place place = places.get(0);
			return place;
		} else {
			return null;
		}
	}

	/**
	 * Returns true when the trip, its place list or its start place (from Place.getStartedPlace)
	 * is missing, or when the start place's status is 5 or 6. It returns false only when a start
	 * place exists with any other status; for example, status 4 gives false.
	 */
	public boolean isStartPlaceCheckedOut(Route trip) {
		if (trip != null) {
			Vector<Place> places = trip.getPlaces();
			if (places != null) {
				Place startPlace = Place.getStartedPlace(places);
				if (startPlace != null) {
					if (startPlace.getPlaceStatus() == 5
							|| startPlace.getPlaceStatus() == 6) {
						return true;
					}
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Every action works on selectedTrip and selectedPlace from the last child click; the info
	 * argument is not used.
	 */
	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_CHECK_IN:
			// Check In
			performPlaceCheckIn(selectedPlace);
			break;
		case CONTEXT_MENU_VIEW_ON_MAP:
			// View On Map
			startMapActivity(selectedTrip, selectedPlace);
			break;
		case CONTEXT_MENU_CHECK_OUT:
			// Check Out
			startCheckOutPlaceStatusActivity(selectedPlace);
			break;
		case CONTEXT_MENU_FEEDBACK_FORM:
			// A place with status 10 gets a validating message instead of the feedback form.
			if (selectedPlace.getPlaceStatus() == 10) {
				showToast(getString(R.string.msg_offsite_fsr_validating));
			} else {
				openForm("Feedback Form");
			}
			break;
		case CONTEXT_MENU_CUSTOMER_CALL:
			String phoneNumber = selectedPlace.getCustomerContactNo();
			if (phoneNumber != null && !phoneNumber.trim().equals("")) {
				// Removes every character except digits and '+', so "(022) 555-01 23" becomes
				// "tel:0225550123". ACTION_CALL then places the call directly, without the dialer
				// confirming it.
				phoneNumber = "tel:" + phoneNumber.replaceAll("[^0-9+]", "");
				phoneNumber = phoneNumber.trim();
				Intent i = new Intent(Intent.ACTION_CALL);

				i.setData(Uri.parse(phoneNumber));
				startActivity(i);
			}
		}
	}

	/**
	 * Passes the whole Place as an intent extra, which this putExtra call accepts only because
	 * Place is Parcelable or Serializable.
	 */
	private void startCheckOutPlaceStatusActivity(Place selectedPlace2) {
		if (selectedPlace2 != null) {
			Intent resultStatusIntent = new Intent(this,
					CheckOutFromPlaceConfirmationActivity.class);
			resultStatusIntent
					.putExtra(
							getString(R.string.intent_selected_place_to_check_out),
							selectedPlace2);
			startActivity(resultStatusIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// getMenu adds the About and Sync logs items first, and the menu resource is then inflated
		// into the same menu.
		inflater.inflate(R.menu.task_details_activity_menu, getMenu(menu));

		// Restyle the legacy icon menu items once they are inflated
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {

				try {
					if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
						try { // Ask our inflater to create the view
							final View view = getLayoutInflater().createView(name, null, attrs);
							new Handler().post(new Runnable() {
							    public void run() {
							    	view.setBackgroundColor(Color.BLACK);
									((TextView) view).setTextColor(Color.WHITE);
							    }
							});
							return view;
						} catch (InflateException e) {
							appLogging.log(TripActivity.class, e);
							return null;
						} catch (ClassNotFoundException e) {
							appLogging.log(TripActivity.class, e);
							return null;
						}
					}
				} catch (NullPointerException e) {
					appLogging.log(TripActivity.class, e);
				}

				return null;
			}
		});

		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Cleared first because getMenu adds items on every call; without the clear, the About and
		// Sync logs items would appear once more on each opening.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.task_details_activity_menu, getMenu(menu));
		return true;
	}

	/**
	 * Adds two items with ids MENU_ABOUT and MENU_SYNC_LOGS, and returns the same menu so the
	 * result can be passed straight to inflate.
	 */
	private Menu getMenu(Menu menu) {
		menu.add(0, MENU_ABOUT, 0, getString(R.string.about)).setIcon(
				R.drawable.about_icon);
		menu.add(0, MENU_SYNC_LOGS, 0, getString(R.string.sync_logs)).setIcon(
				R.drawable.refresh_icon_new);
		return menu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ABOUT:
			Intent aboutActivityIntent = new Intent(TripActivity.this,
					AboutReliance.class);
			startActivity(aboutActivityIntent);
			break;
		case MENU_SYNC_LOGS:
			appLogging.log(TripActivity.class, Level.INFO,
					"Manually syncing logs");
			// Starts the log sync on demand; the 200L argument is passed to BasicUtils unchanged.
			BasicUtils
					.checkAndStartLogsSyncService(TripActivity.this, 200L);
			break;
		}
		return true;
	}

	private void startMapActivity(Route trip, Place place) {

		// Needs a trip to open the map; the place may be null and is passed on as the initially
		// selected place.
		if (trip != null) {
			Intent intent = new Intent(TripActivity.this, ShowTripOnMap.class);
			intent.putExtra("INTENT_DATA_ROUTE", trip);
			intent.putExtra("INTENT_DATA_INITIAL_PLACE", place);
			startActivity(intent);
		}

	}

	private void performPlaceCheckIn(Place activePlace) {

		if (activePlace != null) {
			// The whole check-in flow runs in CheckInManager; here the place is only checked for
			// null.
			new CheckInManager(this, activePlace).startCheckInProcess();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Both request codes come from integer resources, so
		// they must match the codes used by the activities that were started.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == getResources().getInteger(
					R.integer.activity_download_odk_form_list)) {
				String formToOpen = data
						.getStringExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open));
				appLogging.log(TripActivity.class, Level.INFO, "In onActivityResult FormToOpen- " + formToOpen);
				openForm(formToOpen);
			} else if (requestCode == getResources().getInteger(
					R.integer.activity_fill_fsr_odk_form)) {
				// 1001 marks a complete save and stores fsr status 1; 1002 marks a partial save
				// and stores 2. Any other value, including the -1 default, changes nothing.
				int savedStatus = data
						.getIntExtra(
								getString(com.syrelio.mpilot_sf.R.string.intent_extra_form_entry_key),
								-1);
				switch (savedStatus) {
				case 1001:
					appLogging.log(TripActivity.class, Level.INFO,
							"Form Saved Completely");
					ContentValues values = new ContentValues();
					values.put(
							"fsr_Status",
							Integer.valueOf(1));
					// The in-memory place is updated as well as the row, matched by place id,
					// route id and trip id, so the next context menu sees the new status without a
					// reload.
					selectedPlace.setFsrStatus(1);
					TripActivity.this.getContentResolver().update(
							TaskContentProvider.PLACE_CONTENT_URI, values,
							"id =? and route_id =? and trip_id =?",
							new String[] {
									String.valueOf(selectedPlace.getPlaceID()),
									selectedPlace.getRouteId(),
									selectedPlace.getTripId() });
					break;
				case 1002:
					appLogging.log(TripActivity.class, Level.INFO,
							"Form Saved InCompletely");
					ContentValues values2 = new ContentValues();
					values2.put(
							"fsr_Status",
							Integer.valueOf(2));
					selectedPlace.setFsrStatus(2);
					TripActivity.this
							.getContentResolver()
							.update(TaskContentProvider.PLACE_CONTENT_URI,
									values2,
									"id =? and route_id =? and trip_id =?",
									new String[] {
											String.valueOf(selectedPlace
													.getPlaceID()),
											selectedPlace.getRouteId(),
											selectedPlace.getTripId() });
					break;
				default:
					break;
				}

			}
		}
	}

	private void openForm(String formToOpen) {
		// Falls back to the single form id "lg_dt_Feedback_Form" when the mapping holds no list.
		// The download list and the display data are set before FormService.openForm runs.
		Vector<String> formDownloadList = ActivityFormMappingCollection
				.getInstance().getAllFormIds();
		if (formDownloadList == null) {
			appLogging.log(TripActivity.class, Level.INFO, "FormDownloadList is null.");
			formDownloadList = new Vector<String>();
			formDownloadList.add("lg_dt_Feedback_Form");
		}
		FormService.setFormsToDownload(formDownloadList);
		createDataToDisplayOnForm(formToOpen);
		FormService formService = new FormService(TripActivity.this);
		// The form instance key is tripId_routeId_placeId; for example, trip 7, route 3 and place
		// 12 give "7_3_12".
		formService
				.openForm(
						formToOpen,
						String.valueOf(selectedTrip.getTripId() + "_"
								+ selectedTrip.getRouteId() + "_"
								+ selectedPlace.getPlaceID()));
		
	}

	private void createDataToDisplayOnForm(String formToOpen) {
		// Only the exact name "Feedback Form" prepares feedback data from selectedPlace; any other
		// name prepares nothing.
		if (formToOpen != null && !formToOpen.trim().equals("") && formToOpen.equals("Feedback Form"))
			FormDataCongfiguration.createFeedbackFormData(this, selectedPlace);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts are computed before the icon and the sync step use them. startSyncing(false)
		// never opens the no-network dialog on resume, and the list is reloaded from the database
		// on every resume.
		computePendingData();
		updateStatusIcon();
		startSyncing(false);
		initialiseTripList();
		Intent intent = new Intent(TripActivity.this,
				ServiceRefreshRoutes.class);
		// The binding is undone in onPause whenever bindService succeeded here.
		mBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Recomputes the counts itself, so the broadcast receivers and onClick always see fresh
	 * numbers. The toggle is checked while anything is pending; for example, 0 forms and 2
	 * requests give checked.
	 */
	private void updateStatusIcon() {
		computePendingData();
		if (noOfPendingForms <= 0 && noOfPendingRequests <= 0) {
			AppLogging.getInstance().log(TripActivity.class, Level.INFO,
					"Displaying complete status image.");
			toggleBtnFormSyncStatus.setChecked(false);
		} else {
			AppLogging.getInstance().log(TripActivity.class, Level.INFO,
					"Displaying pending status image.");
			toggleBtnFormSyncStatus.setChecked(true);
		}
		toggleBtnFormSyncStatus.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPause() {
		// The context menu is dismissed so it is not left open over a paused activity. The service
		// is unbound only if binding succeeded, which keeps bind and unbind paired.
		if (this.iconContextMenu != null) {
			iconContextMenu.dismiss();
		}
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Mirrors the registrations in onCreate; the null checks cover an onCreate that stopped
		// before a registration.
		if (updateInTripModelBR != null) {
			unregisterReceiver(updateInTripModelBR);
		}
		if (formSubmissionStatusBroadcastReceiver != null) {
			unregisterReceiver(formSubmissionStatusBroadcastReceiver);
		}
		if (tripStatusBroadcastReceiver != null) {
			unregisterReceiver(tripStatusBroadcastReceiver);
		}
		if (tripDataObserver != null) {
			TripActivity.this.getContentResolver().unregisterContentObserver(
					tripDataObserver);
		}
		appLogging.log(TripActivity.class, Level.INFO, "Destroying activity");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any open context menu is dismissed before the configuration changes.
		if (iconContextMenu != null) {
			iconContextMenu.dismiss();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Any broadcast with the place-model update action reloads the list from the database.
	 */
	public class UpdateInTripModelBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			appLogging.log(TripActivity.class, Level.INFO,
					"Some update in trip list received");
			initialiseTripList();
		}

	}

	
	/**
	 * Stores the pending flag in preferences, then refreshes the icon. The icon's state comes from
	 * the recomputed counts, not from this flag.
	 */
	public class FormSubmissionStatusBroadcastReceiver extends
			BroadcastReceiver {

		private static final String FORM_SUBMISSION_STATUS_INTENT_FILTER = "DT_FORM_SUBMISSION_STATUS_BROADCAST";
		private static final String INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS = "INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS";

		public FormSubmissionStatusBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogging.getInstance().log(
					FormSubmissionStatusBroadcastReceiver.class, Level.INFO,
					"In FormSubmissionStatusBroadcastReceiver");
			if (intent != null) {
				boolean pendingStatus = intent.getBooleanExtra(
						INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS, false);
				AppLogging.getInstance().log(
						FormSubmissionStatusBroadcastReceiver.class,
						Level.INFO, "Pending status received - " + pendingStatus);
				FormSubmissionPreferences.setFormSubmissionPendingStatus(
						context, pendingStatus);
				updateStatusIcon();

			}

		}

	}

	/**
	 * The received sync status is only logged; the icon is refreshed from the recomputed counts.
	 */
	public class TripStatusBroadcastReceiver extends BroadcastReceiver {

		private static final String TRIP_SYNC_STATUS_INTENT_FILTER = "REQUEST_SYNC_STATUS_BROADCAST";

		public TripStatusBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AppLogging
					.getInstance()
					.log(TripStatusBroadcastReceiver.class, Level.INFO,
							"In TripStatusBroadcastReceiver");
			if (intent != null) {
				boolean pendingStatus = intent.getBooleanExtra(
						"INTENT_EXTRA_REQUEST_SYNC_STATUS", false);
				AppLogging
						.getInstance()
						.log(TripStatusBroadcastReceiver.class, Level.INFO,
								"Pending status received - " + pendingStatus);
				updateStatusIcon();
			}
		}

	}

	/**
	 * Handles replies from ServiceRefreshRoutes sent through mMessenger. These what codes must
	 * match the ones the service sends, and only MSG_TRIP_REFRESHED reloads the list.
	 */
	class IncomingHandler extends Handler {

		static final int MSG_CLIENT_REGISTERED = 1;
		static final int MSG_CLIENT_UNREGISTERED = 2;
		static final int MSG_TRIP_REFRESHED = 3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLIENT_REGISTERED:
				AppLogging.getInstance().log(TripActivity.class, Level.INFO,
						"Client Registered.");
				break;
			case MSG_CLIENT_UNREGISTERED:
				AppLogging.getInstance().log(TripActivity.class, Level.INFO,
						"Client Unregistered.");
				break;
			case MSG_TRIP_REFRESHED:
				AppLogging.getInstance().log(TripActivity.class, Level.INFO,
						"Trips Refreshed Message.");
				initialiseTripList();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDatabaseOperationCompleted(Object operationTag,
			Object returnedResult) {
		// Only the METADATA_FETCH_TRIPS tag is handled. The returned vector replaces tripVector,
		// fills the list and, unless the subtype is 2, sets the header count; for example, 3
		// routes give "(3 <R.string.trips>)".
		synchronized (lock) {
			if (operationTag.equals(METADATA_FETCH_TRIPS)) {
				if (tripVector == null) {
					tripVector = new Vector<Route>();
				}
				tripVector = (Vector<Route>) returnedResult;
				populateTripListView(tripVector);
				if (TeampPilotApplication.getApplicationSubType() != 2) {
					setHeader(getString(R.string.my_trips),
							tripVector == null ? 0 : tripVector.size());
				}
			}

		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Records the clicked trip and place before the menu is built from them. Returning false
		// leaves the click unconsumed.
		if (tripAdapter != null) {
			selectedTrip = (Route) tripAdapter.getGroup(groupPosition);
			selectedPlace = (Place) tripAdapter.getChild(groupPosition,
					childPosition);
		}
		showContextMenu();

		return false;
	}

	/**
	 * mService is set on connection. mBound takes the result of bindService and is cleared on
	 * disconnection or in onPause.
	 */
	Messenger mService = null;
	boolean mBound;
	/**
	 * The handler is built while the activity's fields are initialised, so it runs on the main
	 * thread's looper, where initialiseTripList may touch views.
	 */
	Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * On connection, registers this client by sending MSG_CLIENT_REGISTERED with replyTo set to
	 * mMessenger, which gives the service a way to reply. A RemoteException is ignored.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			try {
				Message msg = Message.obtain(null,
						IncomingHandler.MSG_CLIENT_REGISTERED);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.lg_sf_img_btn_refresh) {
			refreshTrips();
		} else if (viewId == R.id.lg_sf_toggle_btn_form_submission) {
			// Clicking a ToggleButton flips its checked state, so updateStatusIcon first puts it
			// back to the state the counts dictate. The toast shows the request and form counts,
			// and startSyncing(true) may then open the no-network dialog.
			updateStatusIcon();
			if (noOfPendingForms <= 0 && noOfPendingRequests <= 0) {
				showToast(getString(R.string.msg_status_and_forms_synced, "trip"));
			} else {
				showToast(getString(R.string.msg_status_and_forms_pending_1,
						"Trip")
						+ getString(
								R.string.msg_status_and_forms_pending_2,
								noOfPendingRequests)
						+ getString(R.string.msg_status_and_forms_pending_3,
								noOfPendingForms));
			}
			startSyncing(true);
		}

	}

	/**
	 * When online, starts the form uploader only if forms are pending and the request sync only if
	 * requests are pending. When offline, the dialog appears only if showDialog is set and
	 * something is pending.
	 */
	private void startSyncing(boolean showDialog) {
		boolean isConnected = General.isNetworkAvailable(this);
		if (isConnected) {
			if (noOfPendingForms > 0)
				com.syrelio.mpilot_sf.Utils.General.startFormUploaderService(this);
			if (noOfPendingRequests > 0)
				BasicUtils.checkAndStartRequestSyncService(this,
						200L);
		} else {
			if ((noOfPendingForms > 0 || noOfPendingRequests > 0)
					&& showDialog) {
				showNoNetworkAvailableDialog();
			}
		}
	}

	/**
	 * Both counts are read synchronously from storage on each call.
	 */
	private void computePendingData() {
		noOfPendingRequests = new NetworkRequestTableOperations()
				.getPendingRequestsCount(this);
		noOfPendingForms = Collect.getNoOfPendingForms(this);
	}

}
