/*
 * Reads and updates place rows through the task content provider and turns cursor rows into Place
 * objects. Every list query goes through getPlacesSynchronousFromCriteria, which runs the caller's
 * selection and hands the cursor to populatePlaces. getPlaces, getStartPoints and getEndPoints
 * therefore differ only in the selection they build. The single-place lookups and the geofence
 * update pick their filter from the application type. With type 1 and subtype 2, a place is
 * matched by id, route_id and trip_id; otherwise it is matched by id and route_id alone.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.util.Vector;

import org.apache.log4j.Level;

public class PlaceDatabaseOperation {

    /**
     * Returns null, not an empty vector, when the provider gives no cursor or the query matches no
     * rows. With isTobeConsideredStatusFive set, rows with status 5 are dropped from the result.
     */
    public Vector<Place> getPlacesSynchronousFromCriteria(Context context, String selection,
                                                          String[] selectionArgs, String orderBy, boolean isTobeConsideredStatusFive) {
        Vector<Place> placeVector = null;
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, null, selection,
                selectionArgs, orderBy);
        if (cursor != null) {
            placeVector = populatePlaces(cursor, context, isTobeConsideredStatusFive);
        }

        return placeVector;
    }

    /**
     * The finally block closes the cursor on every path, including the early null returns, since
     * it runs after them.
     */
    private static Vector<Place> populatePlaces(Cursor cursor, Context context, boolean isTobeConsideredStatusFive) {
        Vector<Place> places = null;
        Place place = null;
        Address address;
        try {
            // An empty cursor returns null here. A non-empty cursor whose rows are all filtered
            // out returns an empty vector, so callers must handle both.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            if (cursor != null) {
                places = new Vector<Place>();
            }
            if (cursor.moveToFirst()) {
                do {
                    place = new Place();
                    // The query passes a null projection, so all place columns are in the cursor
                    // and each name read below must exist in the place table.
                    place.setPlaceID(cursor.getInt(cursor
                            .getColumnIndex("id")));

                    address = new Address();
                    address.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    address.setAddress(cursor.getString(cursor
                            .getColumnIndex("address")));
                    address.setLatitude(cursor.getString(cursor
                            .getColumnIndex("latitude")));
                    address.setLongitude(cursor.getString(cursor
                            .getColumnIndex("longitude")));
                    place.setAddress(address);

                    place.setPlaceStatus(cursor.getInt(cursor
                            .getColumnIndex("status")));
                    place.setComment(cursor.getString(cursor
                            .getColumnIndex("comment")));

                    place.setRouteId(cursor.getString(cursor
                            .getColumnIndex("route_id")));

                    place.setTripId(cursor.getString(cursor
                            .getColumnIndex("trip_id")));
                    // order_in_route_new is read as an int and stored as its decimal text, so a
                    // value of 12 is set as the string 12.
                    place.setOrderInRoute(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("order_in_route_new"))));
                    place.setFsrStatus(cursor.getInt(cursor
                            .getColumnIndex("fsr_Status")));
                    place.setClientName(cursor.getString(cursor.getColumnIndex("client_name")));
                    place.setCustomerContactNo(cursor.getString(cursor.getColumnIndex("contact_no")));
                    place.setDisplayableId(cursor.getString(cursor.getColumnIndex("displayable_id")));
                    place.setCheckInTime(cursor.getLong(cursor.getColumnIndex("check_in_time")));
                    place.setCheckOutTime(cursor.getLong(cursor.getColumnIndex("check_out_time")));
                    place.setGeofenceId(cursor.getString(cursor.getColumnIndex("geofence_id")));
                    place.setClientEmailId(cursor.getString(cursor.getColumnIndex("client_email_id")));
                    place.setPlaceType(cursor.getInt(cursor.getColumnIndex("place_type")));

                    // places with status 5 are skipped when requested
                    if (isTobeConsideredStatusFive && place.getPlaceStatus() == 5) {
                        continue;
                    }
                    places.add(place);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return places;
    }

    /**
     * The loop overwrites the value for each row, so the status of the last matching row is
     * returned; with no match or no cursor the result is -1.
     */
    public int getPlaceCurrentStatus(Context context, String placeID, String routeID, String tripID) {
        String[] projection = new String[]{"status"};
        String[] selectionArgs;
        String selection;
        Cursor cursor = null;
        int currentPlaceStatus = -1;
        try {

            // Type 1 with subtype 2 adds trip_id to the match. In every other configuration tripID
            // is ignored, so a place id on one route matches its rows in all trips.
            if (TeampPilotApplication.getApplicationType() == 1
                    && TeampPilotApplication.getApplicationSubType() == 2) {
                selection = "id =? and route_id =? and trip_id =?";
                selectionArgs = new String[]{placeID, routeID, tripID};
                cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, projection,
                        selection, selectionArgs, null);

            } else {
                selection = "id =? and route_id =?";
                selectionArgs = new String[]{placeID, routeID};
                cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, projection,
                        selection, selectionArgs, null);

            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        currentPlaceStatus = cursor.getInt(cursor
                                .getColumnIndex("status"));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Nulling the reference after closing stops the finally block from closing it
                // again. The finally still closes the cursor if the query or a read throws.
                cursor = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentPlaceStatus;
    }

    /**
     * Same lookup as getPlaceCurrentStatus but for geofence_id. It returns null when nothing
     * matches, and the last row's value when several rows do.
     */
    public String getPlaceGeofenceId(Context context, String placeID, String routeID, String tripID) {
        String[] projection;
        String[] selectionArgs;
        String selection;
        Cursor cursor = null;
        String geofenceId = null;
        try {

            if (TeampPilotApplication.getApplicationType() == 1
                    && TeampPilotApplication.getApplicationSubType() == 2) {
                projection = new String[]{"geofence_id"};
                selection = "id =? and route_id =? and trip_id =?";
                selectionArgs = new String[]{placeID, routeID, tripID};
                cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, projection,
                        selection, selectionArgs, null);

            } else {
                projection = new String[]{"geofence_id"};
                selection = "id =? and route_id =?";
                selectionArgs = new String[]{placeID, routeID};
                cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, projection,
                        selection, selectionArgs, null);

            }
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        geofenceId = cursor.getString(cursor
                                .getColumnIndex("geofence_id"));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                cursor = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return geofenceId;
    }

    /**
     * Counts places whose status equals the given value, passed as its decimal text, so status 3
     * becomes the argument 3; returns 0 for no match or no cursor.
     */
    public int getNoOfPlacesHavingStatus(Context context, int status) {
        String[] projection, selectionArgs;
        String selection;
        Cursor cursor = null;
        int noOfPlaces = 0;
        try {

            projection = new String[]{"status"};
            selection = "status =? ";
            selectionArgs = new String[]{String.valueOf(status)};
            cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, projection,
                    selection, selectionArgs, null);

            if (cursor != null && cursor.getCount() > 0) {
                noOfPlaces = cursor.getCount();
                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return noOfPlaces;
    }

    /**
     * Writes geofenceId into every row matching the place key chosen by application type. The
     * number of updated rows is only logged and is not returned to the caller.
     */
    public void updateGeofenceId(Context context, String geofenceId, String placeID, String routeID, String tripID) {
        ContentValues values = null;
        values = new ContentValues();
        values.put("geofence_id", geofenceId);
        int value = 0;
        String[] selectionArgs;
        String selection;
        if (TeampPilotApplication.getApplicationType() == 1
                && TeampPilotApplication.getApplicationSubType() == 2) {
            selection = "id =? and route_id =? and trip_id =? ";
            selectionArgs = new String[]{placeID, routeID, tripID};
            value = context.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values,
                    selection, selectionArgs);

            AppLogging.getInstance().log(PlaceDatabaseOperation.class, Level.INFO, "No. of rows updated with geofence id - " + value);
        } else {
            selection = "id =? and route_id =?";
            selectionArgs = new String[]{placeID, routeID};
            value = context.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values,
                    selection, selectionArgs);

            AppLogging.getInstance().log(PlaceDatabaseOperation.class, Level.INFO, "No. of rows updated with geofence id - " + value);
        }
    }

    /**
     * Clears the geofence by storing an empty string rather than SQL NULL, using the same row
     * match as updateGeofenceId.
     */
    public void deleteGeofenceId(Context context, String placeID, String routeID, String tripID) {
        updateGeofenceId(context, "", placeID, routeID, tripID);
    }

    /**
     * Returns null without querying when geofenceIds is null or empty.
     */
    public Vector<Place> getPlaces(Context context, String[] geofenceIds, boolean isTobeConsideredStatusFive) {

        Vector<Place> places = null;
        if (geofenceIds != null && geofenceIds.length > 0) {

            StringBuilder conditions = new StringBuilder();
            int geofenceIdLength = geofenceIds.length;
            String[] selectionArgs = new String[geofenceIdLength];
            // Builds one OR term per id, with the arguments in the same order. For three ids the
            // selection is geofence_id =? or geofence_id =? or geofence_id =?. A duplicate id
            // simply repeats a term.
            for (int i = 0; i < geofenceIdLength; i++) {
                if (i > 0)
                    conditions.append(" or ");
                conditions.append("geofence_id =?");
                selectionArgs[i] = geofenceIds[i];
            }
            AppLogging.getInstance().log(PlaceDatabaseOperation.class, Level.INFO, "Selection - " + conditions.toString());
            places = getPlacesSynchronousFromCriteria(context, conditions.toString(), selectionArgs, null, isTobeConsideredStatusFive);
        }
        return places;
    }

    /**
     * Places with place_type 1. Status-5 places are kept because the filter flag passed is false.
     */
    public Vector<Place> getStartPoints(Context context) {
        return getPlacesSynchronousFromCriteria(context, "place_type =?", new String[]{
                String.valueOf(1)
        }, null, false);
    }

    /**
     * Same as getStartPoints but for place_type 2.
     */
    public Vector<Place> getEndPoints(Context context) {
        return getPlacesSynchronousFromCriteria(context, "place_type =?", new String[]{
                String.valueOf(2)
        }, null, false);
    }
}
