/*
 * Handles geofence alerts for trip places, treating each triggering geofence request id as a place
 * id and allowing at most one place to be checked in at a time. An enter alert is acted on only
 * when no place has status 4. One matching place is then checked in directly, several are handed
 * to CheckInPlacesActivity to choose from, and none stops the service. An exit alert is acted on
 * only when some place has status 4 and exactly one place matches, and that place is then checked
 * out. Each check-in or check-out inserts a network request row, updates the place's status row
 * and broadcasts a place update. A check-in also asks for a request sync.
 */
package com.syrelio.smart_field.geofence;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database.RouteDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.ui.CheckInPlacesActivity;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

public class ReceiveTripGeofenceAlertService extends IntentService {

  private AppLogging appLogging;
  /**
   * Places loaded for the current alert, plus the times stamped on both the request row and the
   * place row. stopGeofenceService clears the lists and the check-in time.
   */
  private Vector<Place> checkInPlaces;
  private Vector<Place> checkOutPlaces;
  private long checkInTime;
  private long checkOutTime;

  public ReceiveTripGeofenceAlertService() {
    super("ReceiveTripGeofenceAlertService");
    this.appLogging = AppLogging.getInstance();
  }

  @Override protected void onHandleIntent(Intent intent) {
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO,
        "GeofenceBroadcast Received - " + geofencingEvent);

    // Alerts with an error, and alerts without triggering geofences, take no further action here.
    if (!geofencingEvent.hasError()) {
      int transition = geofencingEvent.getGeofenceTransition();
      appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
          "GeofenceBroadcast Received transition type - " + transition);

      List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
      if (triggeringGeofences != null) {
        String geofenceIds[] = new String[triggeringGeofences.size()];
        for (int i = 0; i < triggeringGeofences.size(); i++) {
          geofenceIds[i] = triggeringGeofences.get(i).getRequestId();
          appLogging.log(ReceiveTaskGeofenceAlertService.class, Level.INFO,
              "GeofenceBroadcast Received geofence id - " + geofenceIds[i]);
        }

        switch (transition) {
          case Geofence.GEOFENCE_TRANSITION_ENTER:
            // The checked-in count gates both transitions: an enter while any place is at status 4
            // is dropped, and an exit while none is at status 4 is dropped.
            if (!isAnyPlaceCheckedIn()) {

              // Request ids go to the place lookup unchanged, as place ids, with no prefix
              // stripping.
              checkInPlaces = getPlaces(geofenceIds);
              checkForPlaceCheckIn();
            } else {
              stopGeofenceService();
            }
            break;
          case Geofence.GEOFENCE_TRANSITION_EXIT:
            if (isAnyPlaceCheckedIn()) {
              checkOutPlaces = getPlaces(geofenceIds);
              checkForPlaceCheckOut();
            } else {
              stopGeofenceService();
            }
            break;
          default:
            stopGeofenceService();
            break;
        }
      }
    }
  }

  private void stopGeofenceService() {
    checkInPlaces = null;
    checkOutPlaces = null;
    checkInTime = 0;

    stopSelf();
  }

  private Vector<Place> getPlaces(String[] placeIds) {
    return new PlaceDatabaseOperation().getPlaces(this, placeIds, false);
  }

  private Vector<Route> getAllRoutes() {
    return new RouteDatabaseOperation().getRoutesSynchronousFromCriteria(this, null, null, null,
        false);
  }

  private void checkForPlaceCheckIn() {
    if (checkInPlaces != null && checkInPlaces.size() > 0) {
      appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO,
          "No. of places for checkIn - " + checkInPlaces.size());

      // A single match is checked in at once. With two or more, the choice is left to the activity
      // and the service is not stopped here.
      if (checkInPlaces.size() == 1) {
        performPlaceCheckIn(checkInPlaces.get(0));
      } else {
        displayCheckInPlaceDialog(checkInPlaces);
      }
    } else {
      appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO, "No place for checkIn.");
      stopGeofenceService();
    }
  }

  private void checkForPlaceCheckOut() {
    if (checkOutPlaces != null && checkOutPlaces.size() > 0) {
      appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO,
          "No. of places for check out - " + checkOutPlaces.size());

      // Check-out needs exactly one match, so two or more places are handled like none and only
      // stop the service.
      if (checkOutPlaces.size() == 1) {
        performPlaceCheckOut(checkOutPlaces.get(0));
      } else {
        stopGeofenceService();
      }
    } else {
      appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO, "No place for check out.");
      stopGeofenceService();
    }
  }

  // Status 4 marks a checked-in place
  private boolean isAnyPlaceCheckedIn() {
    PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
    int checkedInPlaceCount =
        placeDatabaseOperation.getNoOfPlacesHavingStatus(this, 4);

    return checkedInPlaceCount > 0;
  }

  private void displayCheckInPlaceDialog(Vector<Place> checkInPlaces) {
    Intent intent = new Intent(this, CheckInPlacesActivity.class);
    intent.putExtra("INTENT_EXTRA_PLACES_LIST", checkInPlaces);
    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK, since there is no
    // calling activity task to join.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void performPlaceCheckIn(Place place) {
    DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);
    // The last stored battery state is copied into the request row.
    String batteryStatus = dbSharedPreferences.getString("BATTERY_STATE", "");

    int currentStatus = getPlaceCurrentStatus(String.valueOf(place.getPlaceID()), place.getRouteId(),
        place.getTripId());
    // A place whose current status is 4, 10 or 5 is left unchanged and the service stops. Any
    // other status goes on to a check-in.
    if (currentStatus == 4
        || currentStatus == 10
        || currentStatus == 5) {

      stopGeofenceService();
    } else {
      // Set before updatePlaceStatus reads it, so the request's requestTime and the place's
      // check_in_time hold the same value.
      checkInTime = System.currentTimeMillis();
      ContentValues values = new ContentValues();
      values.put("requestType", "CIP");
      values.put("requestTime", checkInTime);
      values.put("battery_status", batteryStatus);
      values.put("check_in_state", 4);
      // No location is attached to this request, so the location status is recorded as not found.
      values.put("locationStatus", "notFound");
      values.put("tripId", place.getTripId());
      values.put("routeId", place.getRouteId());
      values.put("placeId", place.getPlaceID());

      values.put("placeStatus", 4);

      Uri uri = getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
      appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO,
          "Inserted Network Request Uri - " + uri);

      updatePlaceStatus(place, 4);
      sendPlaceUpdateBroadcast();

      BasicUtils.checkAndStartRequestSyncService(this, 200);
    }
  }

  private void performPlaceCheckOut(Place place) {
    DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);
    String batteryStatus = dbSharedPreferences.getString("BATTERY_STATE", "");

    int currentStatus = getPlaceCurrentStatus(String.valueOf(place.getPlaceID()), place.getRouteId(),
        place.getTripId());
    // Only a place at status 4 or 10 can be checked out. Status 5 or anything else stops the
    // service.
    if (currentStatus == 4
        || currentStatus == 10) {

      // Set before updatePlaceStatus reads it, so requestTime and check_out_time match.
      checkOutTime = System.currentTimeMillis();
      ContentValues values = new ContentValues();
      values.put("requestType", "COP");
      values.put("requestTime", checkOutTime);
      values.put("battery_status", batteryStatus);
      values.put("check_in_state", 4);
      values.put("locationStatus", "notFound");
      values.put("tripId", place.getTripId());
      values.put("routeId", place.getRouteId());
      values.put("placeId", place.getPlaceID());

      // An FSR status of 1 ends the place at status 5, otherwise at 6. The same value goes to both
      // the place row and the request's placeStatus.
      if (place.getFsrStatus() == 1) {
        updatePlaceStatus(place, 5);
        values.put("placeStatus", 5);
      } else {
        updatePlaceStatus(place, 6);
        values.put("placeStatus", 6);
      }

      Uri uri = getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values);
      appLogging.log(ReceiveTripGeofenceAlertService.class, Level.INFO,
          "Inserted Network Request Uri - " + uri);

      sendPlaceUpdateBroadcast();
    } else {
      stopGeofenceService();
    }
  }

  private void sendPlaceUpdateBroadcast() {
    Intent intent = new Intent();
    intent.setAction(getString(R.string.intent_filter_update_in_place_model));
    sendBroadcast(intent);
  }

  private void updatePlaceStatus(Place place, int status) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("status", status);

    // Status 4 stamps check_in_time and 5 or 6 stamp check_out_time, so callers must set the
    // matching time field before calling. Any other status updates only the status column.
    if (status == 4) { // checkIn
      contentValues.put("check_in_time", checkInTime);
    } else if (status == 6
        || status == 5) { // checkOut
      contentValues.put("check_out_time", checkOutTime);
    }

    // Application type 1 with subtype 2 matches the place row on id, route and trip. Every other
    // type matches on id and route only, so one update may touch that place and route in any trip.
    if (TeampPilotApplication.getApplicationType() == 1
        && TeampPilotApplication.getApplicationSubType() == 2) {
      String[] whereClause = new String[3];
      whereClause[0] = String.valueOf(place.getPlaceID());
      whereClause[1] = place.getRouteId();
      whereClause[2] = place.getTripId();

      getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, contentValues,
          "id =? and route_id =? and trip_id =?", whereClause);
    } else {
      String[] whereClause = new String[2];
      whereClause[0] = String.valueOf(place.getPlaceID());
      whereClause[1] = place.getRouteId();

      getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, contentValues,
          "id =? and route_id =?", whereClause);
    }
  }

  /**
   * Builds location columns for a request row: lat, lon, accuracy and provider with locationStatus
   * found, or only locationStatus notFound when the location is null.
   */
  private ContentValues getLocationContentValue(Location location) {
    final ContentValues values = new ContentValues();
    if (location != null) {
      values.put("lat", location.getLatitude());
      values.put("lon", location.getLongitude());
      values.put("locationStatus", "found");
      values.put("accuracy", location.getAccuracy());
      values.put("provider", location.getProvider());

      // A fix time of zero or less is replaced by the current time, so locTime is always positive
      // for a non-null location.
      if (location.getTime() > 0) {
        values.put("locTime", location.getTime());
      } else {
        long curretTime = Calendar.getInstance().getTime().getTime();
        values.put("locTime", curretTime);
      }
    } else {
      values.put("locationStatus", "notFound");
    }

    return values;
  }

  /**
   * Reads the status of the place row for this place, route and trip. Check-in and check-out both
   * decide from it before writing anything.
   */
  private int getPlaceCurrentStatus(String placeId, String routeId, String tripId) {
    PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
    int currentStatus = placeDatabaseOperation.getPlaceCurrentStatus(this, placeId, routeId, tripId);
    return currentStatus;
  }
}
