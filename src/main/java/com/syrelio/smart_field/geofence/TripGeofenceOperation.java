/*
 * Registers and removes Play services geofences for the delivery places of routes loaded from the
 * local database. Adding builds one fence per place, stores its request id on the place and in the
 * place table, then hands the batch to a static GeofenceComponent whose transition events go to
 * ReceiveTripGeofenceAlertService. Removing collects each place's stored id, clears it on the
 * place and in the database, and asks the same component to drop those ids. setGeofenceForAllTrip
 * always removes a route's fences before re-adding them, and re-adds only for auto check-in
 * routes.
 */
package com.syrelio.smart_field.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.geofence.geofence_components.components.GeofenceComponent;
import com.syrelio.geofence.geofence_components.listener.GeofenceListener;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database.RouteDatabaseOperation;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

public class TripGeofenceOperation {

	public static final String TAG = "TripGeofenceOperation";
	/**
	 * Static and created lazily by the first add or remove, so every instance shares one
	 * component; each call resets its listener and pending intent before use.
	 */
	private static GeofenceComponent geofenceComponent;
	/**
	 * The full request id is prefix_placeId_routeId_tripId. For example, place 7 on route 3, trip
	 * 9 gives "com_syrelio_delivery_tracking_geofence_7_3_9".
	 */
	public static final String GEOFENCE_ID = "com_syrelio_delivery_tracking_geofence";
	/**
	 * 12 h × 60 min × 60 s × 1000 = 43,200,000 ms, which still fits in an int before widening to
	 * long.
	 */
	private static final long EXPIRATION_TIME = 12 * 60 * 60 * 1000;
	/**
	 * 5 × 60 × 1000 = 300,000 ms that the device must stay inside a fence before a dwell
	 * transition fires.
	 */
	private static final int LOITERING_DELAY = (5 * 60 * 1000);
	private Context context;
	/**
	 * Static but reassigned by every constructor, so all instances log through whatever
	 * getInstance last returned.
	 */
	private static AppLogging appLogging;
	/**
	 * Replaced with a fresh list on each addGeofences call, so no fences carry over between calls.
	 */
	private List<Geofence> geofences;
	/**
	 * Replaced with a fresh list on each removeGeofences call.
	 */
	private List<String> geofenceIds;

	/**
	 * Ctor
	 * 
	 * @param context
	 */
	public TripGeofenceOperation(Context context) {
		appLogging = AppLogging.getInstance();
		geofences = new ArrayList<Geofence>();
		geofenceIds = new ArrayList<String>();
		this.context = context;
	}

	/**
	 * Call this method to add geofences for all routes present in database.
	 */
	public void setGeofenceForAllTrip() {
		Vector<Route> routeList = getAllRoutes();
		if (routeList != null) {
			for (Route route : routeList) {
				// Removing first clears stored ids, so routes that are not auto check-in end up
				// with no fences at all.
				removeGeofence(route);
				if (route.isAutoCheckIn()) {
					addGeofences(route.getPlaces());
				}
			}
		}
	}

	/**
	 * This method is used to get all the routes from the database.
	 * 
	 * @return vector of Routes
	 */
	private Vector<Route> getAllRoutes() {
		RouteDatabaseOperation db = new RouteDatabaseOperation();
		return db.getRoutesSynchronousFromCriteria(context, null, null, null, false);

	}

	/**
	 * Call this method to remove geofence for all routes present in database.
	 */
	public void removeGeofenceForAllTrip() {
		Vector<Route> routes = getAllRoutes();
		if (routes != null) {
			for (Route route : routes) {
				removeGeofence(route);
			}
		}
	}

	/**
	 * Call this method to add geofences for the places of provided route.
	 * 
	 * @param route
	 */
	public void addGeofence(Route route) {
		if (route != null) {
			// No auto check-in test here, unlike setGeofenceForAllTrip; the caller decides whether
			// the route qualifies.
			addGeofences(route.getPlaces());
		}
	}

	/**
	 * Call this method to remove geofences from the places of provided route.
	 * 
	 * @param route
	 */
	public void removeGeofence(Route route) {
		if (route != null) {
			removeGeofences(route.getPlaces());
		}
	}

	/**
	 * Call this method to add geofence for all provided places.
	 * 
	 * @param places
	 */
	public void addGeofences(Vector<Place> places) {
		if (places != null) {
			geofences = new ArrayList<Geofence>();
			for (Place place : places) {
				// Places with status 5 are skipped and get neither a fence nor a stored id.
				if (place.getPlaceStatus() == 5) {
					continue;
				}
				Geofence geofence = getGeofence(place);
				if (geofence != null) {
					geofences.add(geofence);
				}
			}
			// The component is called only when at least one place produced a fence.
			if (geofences.size() > 0) {
				setGeofence(geofences);
			}
		}
	}

	private void setGeofence(List<Geofence> geofences) {
		if (geofenceComponent == null) {
			geofenceComponent = new GeofenceComponent(context);
		}
		geofenceComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
		geofenceComponent.setPendingIntent(getTransitionPendingIntent());
		geofenceComponent.addGeofences(geofences, addGeofenceListener);
		/**
		 * Start the geofencing.
		 */
		geofenceComponent.startGeofencing();
	}

	private void removeGeofence(List<String> geofenceIds) {
		if (geofenceComponent == null) {
			geofenceComponent = new GeofenceComponent(context);
		}
		geofenceComponent.setPlayServiceConnectionListener(playServiceConnectionListener);
		geofenceComponent.setPendingIntent(getTransitionPendingIntent());
		geofenceComponent.removeGeofences(geofenceIds, removeGeofenceListener);
	}

	private PendingIntent getTransitionPendingIntent() {
		Intent intent = new Intent(context, ReceiveTripGeofenceAlertService.class);
		int flag;
		// From Android 12 a PendingIntent must declare its mutability; FLAG_MUTABLE lets Play
		// services fill the geofencing event into it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flag = PendingIntent.FLAG_MUTABLE;
		} else {
			flag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		// Request code 0 with the same intent yields the same PendingIntent each time, so adds and
		// removes refer to one intent.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, flag);
		return pendingIntent;
	}

	/**
	 * This function creates the geofence for the place where customer has to
	 * deliver order.
	 * 
	 * @param place
	 * @return Geofence
	 */
	private Geofence getGeofence(Place place) {
		if (place != null) {
			com.syrelio.geofence.geofence_components.components.Geofence geofence = new com.syrelio.geofence.geofence_components.components.Geofence(context);
			geofence.setExpirationTime(EXPIRATION_TIME);
			geofence.setRadius(AppPreferences.getCheckInLocationRadiusThreshold(context));
			// The id is saved on the place and in the database before the address is checked, so a
			// place without coordinates still gets a stored id while this method returns null.
			String geofenceRequestId = GEOFENCE_ID + "_" + place.getPlaceID() + "_" + place.getRouteId() + "_" + place.getTripId();
			place.setGeofenceId(geofenceRequestId);
			updatePlaceGeofenceId(place);
			geofence.setGeofenceRequestId(geofenceRequestId);
			// The dwell transition uses LOITERING_DELAY; enter and exit fire as soon as the
			// boundary is crossed.
			geofence.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT);
			geofence.setLoiteringDelay(LOITERING_DELAY);
			Address address = place.getAddress();
			// Coordinates are stored as strings; parseDouble throws NumberFormatException on
			// non-numeric text, and nothing here catches it, so it propagates out of addGeofences.
			if (address != null && address.getLatitude() != null && !address.getLatitude().equals("") && address.getLongitude() != null && !address.getLongitude().equals("")) {
				geofence.setLatitude(Double.parseDouble(address.getLatitude()));
				geofence.setLongitude(Double.parseDouble(address.getLongitude()));
				return geofence.createGeoFence();
			}
		}
		return null;
	}

	private void updatePlaceGeofenceId(Place place) {
		// Places without an id are skipped, so no database write happens for them.
		if (place != null && place.getGeofenceId() != null) {
			PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
			placeDatabaseOperation.updateGeofenceId(context, place.getGeofenceId(), String.valueOf(place.getPlaceID()), place.getRouteId(), place.getTripId());
		}
	}

	private void deletePlaceGeofence(Place place) {
		if (place != null) {
			PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
			// Rows are matched by place id, route id and trip id, the same key used when the id
			// was stored.
			placeDatabaseOperation.deleteGeofenceId(context, String.valueOf(place.getPlaceID()), place.getRouteId(), place.getTripId());
		}
	}

	/**
	 * Call this method to remove geofence for all provided places.
	 * 
	 * @param places
	 */
	public void removeGeofences(Vector<Place> places) {
		if (places != null) {
			geofenceIds = new ArrayList<String>();
			for (Place place : places) {
				String geofenceId = place.getGeofenceId();
				// Only places with a non-empty stored id are removed; the id is cleared on the
				// place and in the database before the removal request is sent, so a failed
				// removal leaves no record of the fence.
				if (!(geofenceId == null || geofenceId.equals(""))) {
					geofenceIds.add(geofenceId);
					place.setGeofenceId("");
					deletePlaceGeofence(place);
				}
			}
			if (geofenceIds.size() > 0) {
				removeGeofence(geofenceIds);
			}
		}
	}

	private PlayServiceConnectionListener playServiceConnectionListener = new PlayServiceConnectionListener() {

		@Override
		public void onConnected(Bundle connectionHint) {
			appLogging.log(TripGeofenceOperation.class, Level.INFO, "Play service connected");
		}

		@Override
		public void onConnectionSuspended(int cause) {
			appLogging.log(TripGeofenceOperation.class, Level.INFO, "Play service suspended - " + cause);
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
			appLogging.log(TripGeofenceOperation.class, Level.INFO, "Play service connection failed - " + result);

		}
	};

	/**
	 * The add result is only logged; a failed registration is not retried.
	 */
	private GeofenceListener addGeofenceListener = new GeofenceListener() {

		@Override
		public void onResult(Status status) {
			appLogging.log(TripGeofenceOperation.class, Level.INFO, "In onResult status of addGeofenceListener - " + status);
		}
	};

	/**
	 * The removal result is only logged; nothing is restored if it fails.
	 */
	private GeofenceListener removeGeofenceListener = new GeofenceListener() {

		@Override
		public void onResult(Status status) {
			appLogging.log(TripGeofenceOperation.class, Level.INFO, "In onResult status of removeGeofenceListener - " + status);
		}
	};
}
