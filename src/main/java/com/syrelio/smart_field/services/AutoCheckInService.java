/*
 * Works out whether the user is at one of the stored places and records a check-in. onStartCommand
 * reads the user location from the intent and loads all places. checkForServiceStop stops at once
 * if the database already holds a place with status 4; otherwise startGeoFencingForNextPlace runs
 * a geofence check on the next place. The geofence listener adds matching places and calls
 * checkForServiceStop again, which moves on through the places one by one. After the last place,
 * one match is checked in directly through a network-request row, a place update, a broadcast and
 * a sync start, while several matches open CheckInPlacesActivity. stopAutoCheckInService resets
 * all shared fields and stops the service.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;

import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.ui.CheckInPlacesActivity;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Level;

public class AutoCheckInService extends Service {

	public static final String TAG = "AutoCheckInService";

	/**
	 * The same key reads the location from the start intent and passes it on to
	 * CheckInPlacesActivity.
	 */
	public static final String INTENT_EXTRA_USER_LOCATION = "INTENT_EXTRA_USER_LOCATION";

	/** Place status meaning the place is checked in. */
	private static final int STATUS_CHECKED_IN = 4;

	/**
	 * placeVector holds every loaded place; checkInPlaces holds only those whose geofence check
	 * returned 0, and stays null until the first match.
	 */
	private Vector<Place> placeVector, checkInPlaces;
	private Location userLocation;
	private AppLogging appLogging = AppLogging.getInstance();
	/**
	 * A value of -1 means no place has been checked yet; it is incremented before use, so the
	 * first check uses index 0.
	 */
	private int currentGeofencedPlacePosition = -1;
	private Place currentGeofencedPlace = null;
	/**
	 * Set in performPlaceCheckIn before updatePlaceStatus reads it, so that order of calls must be
	 * kept.
	 */
	private long checkInTime;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Retrieve User Location
		if (intent != null) {
			Parcelable location = intent
					.getParcelableExtra(INTENT_EXTRA_USER_LOCATION);
			if (location != null && location instanceof Location) {
				userLocation = (Location) location;
				// A zero latitude or longitude counts as no fix; for example, (12.9, 0.0) is
				// discarded and the service stops.
				if (userLocation.getLatitude() == 0
						|| userLocation.getLongitude() == 0) {
					userLocation = null;
				}
			}
		}
		appLogging.log(AutoCheckInService.class, Level.INFO, "User Location - "
				+ userLocation);

		// If User Location is NULL return
		if (userLocation == null) {
			stopAutoCheckInService();
			// START_STICKY is returned even though stopSelf has just been requested.
			return Service.START_STICKY;
		}

		// Retrieve places
		placeVector = populatePlaces();
		appLogging.log(AutoCheckInService.class, Level.INFO, "No. of places - "
				+ (placeVector == null ? 0 : placeVector.size()));

		// If No places return
		if (placeVector == null || placeVector.size() == 0) {
			stopAutoCheckInService();
			return Service.START_STICKY;
		}

		// Start Geofencing for the places
		checkForServiceStop();

		return Service.START_STICKY;
	}

	private void startGeoFencingForNextPlace() {
		// With 3 places the checks use positions 0, 1 and 2; at position 2 the test 2 > 2 fails,
		// and control moves to the check-in decision.
		if ((placeVector.size() - 1) > currentGeofencedPlacePosition) {
			currentGeofencedPlacePosition++;
			currentGeofencedPlace = placeVector
					.get(currentGeofencedPlacePosition);
			Location placeLocation = getLocationForPlace(currentGeofencedPlace);
			if (placeLocation != null) {
				appLogging.log(AutoCheckInService.class, Level.INFO,
						"Performing geofence check.");
				// The place's accuracy field carries the configured check-in radius into the
				// geofence request.
				placeLocation.setAccuracy(AppPreferences
						.getCheckInLocationRadiusThreshold(this));
				GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
				geoFenceRequest.setDefaultLocation(userLocation);
				geoFenceRequest.setGeoFencePoint(placeLocation);
				GeoFence geoFence = new GeoFence(geoFenceRequest,
						geofenceListener, this);
				geoFence.checkForGeoFenceFromCurrentLocation();
			} else {
				// Places without usable coordinates are skipped by recursing straight to the next
				// one, with no geofence callback.
				startGeoFencingForNextPlace();
			}
		} else {
			checkForPlaceCheckIn();
		}
	}

	private void checkForPlaceCheckIn() {
		if (checkInPlaces != null && checkInPlaces.size() > 0) {
			appLogging
					.log(AutoCheckInService.class, Level.INFO,
							"No. of places for checkIn - "
									+ checkInPlaces.size());
			// A single match is checked in without asking; several matches are handed to the user
			// to choose from.
			if (checkInPlaces.size() == 1) {
				performPlaceCheckIn(checkInPlaces.get(0));
			} else {
				displayCheckInPlaceDialog(checkInPlaces);
			}
		} else {
			appLogging.log(AutoCheckInService.class, Level.INFO,
					"No place for checkIn.");
		}
		// The service stops in every branch; with several matches the places and location have
		// already gone into the activity intent.
		stopAutoCheckInService();
	}

	private void stopAutoCheckInService() {
		// Resetting the index to -1 and clearing the lists lets the next start begin from the
		// first place.
		userLocation = null;
		placeVector = null;
		checkInPlaces = null;
		currentGeofencedPlace = null;
		currentGeofencedPlacePosition = -1;
		stopSelf();
	}

	private void displayCheckInPlaceDialog(Vector<Place> places) {
		Intent checkInIntent = new Intent(this, CheckInPlacesActivity.class);
		checkInIntent.putExtra("INTENT_EXTRA_PLACES_LIST",
				places);
		checkInIntent
				.putExtra(INTENT_EXTRA_USER_LOCATION,
						userLocation);
		// A Service context can only start an activity with FLAG_ACTIVITY_NEW_TASK.
		checkInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(checkInIntent);
	}

	private void performPlaceCheckIn(Place place) {
		// Battery level is read from preferences, with an empty string when none is stored.
		String batteryPercentageLevelString = new DBSharedPreferences(this)
				.getString("BATTERY_STATE", "");
		int placeCurrentStatus = getPlaceCurrentStatus(
				String.valueOf(place.getPlaceID()), place.getRouteId(),
				place.getTripId());
		// A place already at status 4 or 5 is not checked in again, and the service stops.
		if (placeCurrentStatus == STATUS_CHECKED_IN
				|| placeCurrentStatus == 5) {
			stopAutoCheckInService();
		} else {
			checkInTime = System.currentTimeMillis();

			// The location columns plus request fields make up one network-request row for the
			// sync service to send later.
			ContentValues checkInContentValues = getLocationContentValue(userLocation);
			checkInContentValues.put("requestType",
					"CIP");
			checkInContentValues.put("requestTime", checkInTime);
			checkInContentValues.put("battery_status",
					batteryPercentageLevelString);
			checkInContentValues.put("check_in_state", STATUS_CHECKED_IN);
			checkInContentValues.put("tripId", place.getTripId());
			checkInContentValues.put("routeId",
					place.getRouteId());
			checkInContentValues.put("placeId",
					place.getPlaceID());
			checkInContentValues.put(
					"placeStatus",
					STATUS_CHECKED_IN);
			Uri insertedUri = getContentResolver()
					.insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
							checkInContentValues);
			appLogging.log(AutoCheckInService.class, Level.INFO,
					"Inserted Network Request Uri - " + insertedUri);

			// The local place row gets status 4 and the checkInTime set above.
			updatePlaceStatus(place, STATUS_CHECKED_IN);

			// The broadcast uses an action taken from a resource string, so receivers of that
			// action can reload place data.
			sendPlaceUpdateBroadcast();

			BasicUtils.checkAndStartRequestSyncService(this, 200L);
		}
	}

	/**
	 * Checks if any place has been checked in.
	 * 
	 * @return {@code TRUE} if a place is checked in, else {@code FALSE}
	 */
	private boolean isAnyPlaceCheckedIn() {
		PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
		// True when at least one place row has status 4.
		return placeDatabaseOperation.getNoOfPlacesHavingStatus(this,
				STATUS_CHECKED_IN) > 0;
	}

	private void sendPlaceUpdateBroadcast() {
		Intent intent = new Intent();
		intent.setAction(getString(R.string.intent_filter_update_in_place_model));
		sendBroadcast(intent);
	}

	private void updatePlaceStatus(Place place, int status) {
		ContentValues dbContentValues = new ContentValues();
		dbContentValues.put("status", status);

		if (status == STATUS_CHECKED_IN) {
			// check_in_time is written only with the checked-in status.
			dbContentValues.put("check_in_time", checkInTime);
		}

		// For application type 1 with subtype 2, the row is matched on trip id as well; otherwise
		// only id and route id are used.
		if (TeampPilotApplication.getApplicationType() == 1
				&& TeampPilotApplication.getApplicationSubType() == 2) {
			String[] selectionArgs = new String[] {
					String.valueOf(place.getPlaceID()), place.getRouteId(),
					place.getTripId() };
			getContentResolver().update(
					TaskContentProvider.PLACE_CONTENT_URI, dbContentValues,
					"id =? and route_id =? and trip_id =?",
					selectionArgs);
		} else {
			String[] selectionArgs = new String[] {
					String.valueOf(place.getPlaceID()), place.getRouteId() };
			getContentResolver().update(
					TaskContentProvider.PLACE_CONTENT_URI, dbContentValues,
					"id =? and route_id =?",
					selectionArgs);
		}
	}

	/**
	 * Builds the content values describing a location.
	 * 
	 * @param location
	 *            the location to describe, may be null.
	 * @return the location information in ContentValues form.
	 */
	private ContentValues getLocationContentValue(Location location) {
		ContentValues values = new ContentValues();

		if (location != null) {
			values.put("lat",
					location.getLatitude());
			values.put("lon",
					location.getLongitude());
			values.put("locationStatus",
					"found");
			values.put("accuracy",
					location.getAccuracy());
			values.put("provider",
					location.getProvider());
			// A location time of zero falls back to the current time.
			if (location.getTime() > 0) {
				values.put("locTime", location.getTime());
			} else {
				values.put("locTime", Calendar
						.getInstance().getTime().getTime());
			}
		} else {
			// Without a location, only locationStatus "notFound" is stored.
			values.put("locationStatus",
					"notFound");
		}
		return values;
	}

	private int getPlaceCurrentStatus(String id, String routeId, String tripId) {
		PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
		return placeDatabaseOperation.getPlaceCurrentStatus(this, id, routeId,
				tripId);

	}

	/**
	 * Each callback ends by continuing the walk, so one place is checked at a time.
	 */
	GeoFenceListener geofenceListener = new GeoFenceListener() {

		@Override
		public void onGeoFenceReceived(int statusCode, Location location) {
			switch (statusCode) {
			// Status 0: the geofence check succeeded, so the place is a check-in candidate
			case 0:
				addCheckInPlace(currentGeofencedPlace);
				// The database check runs again before the next place, so the walk ends if a
				// check-in appeared in the meantime.
				checkForServiceStop();
				break;
			default:
				// A non-zero status leaves this place out but still moves on to the next one.
				checkForServiceStop();
				break;
			}
		}
	};

	private void addCheckInPlace(Place place) {
		if (checkInPlaces == null) {
			checkInPlaces = new Vector<Place>();
		}
		checkInPlaces.add(place);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; the service is only started.
		return null;
	}

	private void checkForServiceStop() {
		if (!isAnyPlaceCheckedIn()) {
			startGeoFencingForNextPlace();
		} else {
			stopAutoCheckInService();
		}
	}

	private Location getLocationForPlace(Place place) {
		Location placeLocation = null;
		if (place != null) {
			Address address = place.getAddress();
			if (address != null) {
				String latitude = address.getLatitude();
				String longitude = address.getLongitude();
				// Null or blank coordinate strings give a null location, so the place is skipped.
				if (latitude != null && longitude != null
						&& !latitude.trim().equals("")
						&& !longitude.trim().equals("")) {
					double lat = Double.parseDouble(latitude);
					double lon = Double.parseDouble(longitude);
					// As with the user location, a zero latitude or longitude counts as no
					// position.
					if (lat != 0 && lon != 0) {
						placeLocation = new Location(
								LocationManager.GPS_PROVIDER);
						placeLocation.setLatitude(lat);
						placeLocation.setLongitude(lon);
					}
				}
			}
		}
		return placeLocation;
	}

	private Vector<Place> populatePlaces() {
		PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
		// Loads places synchronously with null criteria arguments and the flag set to true.
		Vector<Place> placeVector = placeDatabaseOperation
				.getPlacesSynchronousFromCriteria(this, null, null,
						null, true);
		return placeVector;
	}
}
