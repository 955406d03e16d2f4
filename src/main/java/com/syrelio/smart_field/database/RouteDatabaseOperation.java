/*
 * Loads routes, each with its ordered list of places, from the content provider's route and place
 * URIs, and turns the rows into Route and Place objects. Two AsyncTask objects built in the
 * constructor run the query off the main thread and pass the result, with the caller's metadata,
 * to a TaskDatabaseOperationListener on the main thread. getRoutesSynchronousFromCriteria does the
 * same work on the calling thread. All three paths end in populateRoutes, which calls
 * getPlacesForRoute once per route row and can drop routes whose places are all completed.
 */
package com.syrelio.smart_field.database;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.util.Vector;

/**
 * <h>RouteDatabaseOperation.java</h> Task database operation using async task
 *
 */
public class RouteDatabaseOperation {

    /**
     * Built once in the constructor and never replaced. Android throws IllegalStateException on a
     * second execute of the same AsyncTask, so each instance serves one getAllRoutes call and one
     * getRoutesFromCriteria call.
     */
    private AsyncTask allRouteAsyncTask;
    private AsyncTask routeFromCriteriaAsyncTask;


    public RouteDatabaseOperation() {


        allRouteAsyncTask = new AsyncTask<Object, Void, Vector<Route>>() {

            private Context mContext;
            private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
            private Object mMetadata;
            private Boolean ignoreCompletedRoute;

            @Override
            protected Vector<Route> doInBackground(Object... params) throws IllegalArgumentException {

                // The arguments arrive as one untyped array in the order getAllRoutes passes them:
                // context, listener, metadata, flag. Any other count returns null before the
                // listener field is set, so onPostExecute then reports nothing.
                if (params.length == 4) {

                    Object object = params[0];

                    // The context is required because the query goes through its ContentResolver.
                    // The listener and flag are taken only if they have the right type, and the
                    // metadata is passed back to the listener unchanged.
                    if (object instanceof Context) {

                        mContext = (Context) object;
                    } else {

                        throw new IllegalArgumentException();
                    }

                    object = params[1];

                    if (object instanceof TaskDatabaseOperationListener) {

                        mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) object;
                    }

                    mMetadata = params[2];

                    object = params[3];

                    // If the fourth argument is not a Boolean, the field stays null, and unboxing
                    // it for populateRoutes throws NullPointerException on the background thread.
                    if (object instanceof Boolean) {
                        ignoreCompletedRoute = (Boolean) object;
                    }

                    // No selection is given, so every route row is read, ordered by route start
                    // time ascending.
                    Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ROUTE_CONTENT_URI, null, null, null, RouteTable.COLUMN_ROUTE_START_TIME + " ASC");

                    return populateRoutes(cursor, mContext, ignoreCompletedRoute);
                } else {

                    return null;
                }
            }

            @Override
            protected void onPostExecute(Vector<Route> routes) {
                super.onPostExecute(routes);

                // Runs on the main thread. routes is null when the query returned no rows, and an
                // empty Vector when rows existed but every one was skipped as completed.
                if (mTaskDatabaseOperationListener != null) {

                    mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, routes);
                }
            }
        };
        // Handles arguments the same way as the all-routes task, but the caller supplies the
        // selection, its arguments and the sort order.
        routeFromCriteriaAsyncTask = new AsyncTask<Object, Void, Vector<Route>>() {

            private Context mContext;
            private TaskDatabaseOperationListener mTaskDatabaseOperationListener;
            private Object mMetadata;
            private String mSelection;
            private String[] mSelectionArgs;
            private String mSortOrder;
            private Boolean ignoreCompletedRoute;

            @Override
            protected Vector<Route> doInBackground(Object... params) throws IllegalArgumentException {

                // Takes seven arguments in the order getRoutesFromCriteria passes them. Any typed
                // value that is missing or of another type stays null and is handed to the
                // provider as null.
                if (params.length == 7) {

                    Object object = params[0];

                    if (object instanceof Context) {

                        mContext = (Context) object;
                    } else {

                        throw new IllegalArgumentException();
                    }

                    object = params[1];

                    if (object instanceof TaskDatabaseOperationListener) {

                        mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) object;
                    }

                    mMetadata = params[2];

                    object = params[3];

                    if (object instanceof String) {

                        mSelection = (String) object;
                    }

                    object = params[4];

                    if (object instanceof String[]) {

                        mSelectionArgs = (String[]) object;
                    }

                    object = params[5];

                    if (object instanceof String) {

                        mSortOrder = (String) object;
                    }

                    object = params[6];

                    if (object instanceof Boolean) {

                        ignoreCompletedRoute = (Boolean) object;
                    }

                    Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.ROUTE_CONTENT_URI, null, mSelection, mSelectionArgs, mSortOrder);

                    return populateRoutes(cursor, mContext, ignoreCompletedRoute);
                } else {

                    return null;
                }
            }

            @Override
            protected void onPostExecute(Vector<Route> routes) {
                super.onPostExecute(routes);

                if (mTaskDatabaseOperationListener != null) {

                    mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, routes);
                }
            }
        };
    }

    /**
     * Queues the all-routes load; when the flag is true, routes whose places are all completed are
     * left out.
     */
    public void getAllRoutes(Context context, TaskDatabaseOperationListener listener, Object metadata, Boolean ignoreCompletedRoute) {

        allRouteAsyncTask.execute(context, listener, metadata, ignoreCompletedRoute);
    }

    public void getRoutesFromCriteria(Context context, TaskDatabaseOperationListener listener, Object metadata, String selection, String[] selectionArgs, String sortOrder, Boolean ignoreCompletedRoute) {

        routeFromCriteriaAsyncTask.execute(context, listener, metadata, selection, selectionArgs, sortOrder, ignoreCompletedRoute);
    }

    /**
     * Blocks the calling thread for the route query plus one place query per route. The result
     * follows the same null and empty rules as the asynchronous loads.
     */
    public Vector<Route> getRoutesSynchronousFromCriteria(Context context, String selection, String[] selectionArgs, String sortOrder, boolean ignoreCompletedRoute) {

        Cursor cursor = context.getContentResolver().query(TaskContentProvider.ROUTE_CONTENT_URI, null, selection, selectionArgs, sortOrder);

        return populateRoutes(cursor, context, ignoreCompletedRoute);
    }

    /**
     * Static and synchronized, so the lock is the class object and route building from every
     * instance and thread runs one call at a time. The cursor is owned here and closed in the
     * finally block even when a column read throws.
     */
    private static synchronized Vector<Route> populateRoutes(Cursor cursor, Context context, boolean ignoreCompletedRoute) {

        Vector<Route> routes = null;
        try {

            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    routes = new Vector<Route>();

                    do {

                        Route route = new Route();
                        route.setRouteId(cursor.getInt(cursor.getColumnIndex(RouteTable.COLUMN_ROUTE_ID)));
                        route.setTripId(cursor.getInt(cursor.getColumnIndex(RouteTable.COLUMN_TRIP_ID)));
                        route.setRouteTitle(cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_ROUTE_TITLE)));
                        route.setRouteStatus(cursor.getInt(cursor.getColumnIndex(RouteTable.COLUMN_STATUS)));
                        route.setRoutePriority(cursor.getInt(cursor.getColumnIndex(RouteTable.COLUMN_PRIORITY)));
                        route.setDate(cursor.getLong(cursor.getColumnIndex(RouteTable.COLUMN_DATE)));
                        route.setRouteSchedule(cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_ROUTE_SCHEDULE)));
                        route.setStartTime(cursor.getLong(cursor.getColumnIndex(RouteTable.COLUMN_ROUTE_START_TIME)));
                        route.setTripName(cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_TRIP_NAME)));
                        route.setAutoCheckIn(cursor.getInt(cursor.getColumnIndex(RouteTable.COLUMN_IS_AUTO_CHECK_IN)) > 0);

                        String startAddressString = cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_START_ADDRESS));
                        String startAddressLatitude = cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_START_LATITUDE));
                        String startAddressLongitude = cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_START_LONGITUDE));
                        String endAddressString = cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_END_ADDRESS));
                        String endAddressLatitude = cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_END_LATITUDE));
                        String endAddressLongitude = cursor.getString(cursor.getColumnIndex(RouteTable.COLUMN_END_LONGITUDE));

                        // An Address is attached to the route only when at least one of its three
                        // parts is non-empty. The same object is set again for each part present,
                        // so a row with only a latitude yields an address holding just that
                        // latitude, and a row with all three empty leaves the start address unset.
                        Address startAddress = new Address();
                        if (startAddressString != null && !startAddressString.equals("")) {
                            startAddress.setAddress(startAddressString);
                            route.setStartAddress(startAddress);
                        }
                        if (startAddressLatitude != null && !startAddressLatitude.equals("")) {
                            startAddress.setLatitude(startAddressLatitude);
                            route.setStartAddress(startAddress);
                        }
                        if (startAddressLongitude != null && !startAddressLongitude.equals("")) {
                            startAddress.setLongitude(startAddressLongitude);
                            route.setStartAddress(startAddress);
                        }

                        Address endAddress = new Address();
                        if (endAddressString != null && !endAddressString.equals("")) {
                            endAddress.setAddress(endAddressString);
                            route.setEndAddress(endAddress);
                        }
                        if (endAddressLatitude != null && !endAddressLatitude.equals("")) {
                            endAddress.setLatitude(endAddressLatitude);
                            route.setEndAddress(endAddress);
                        }
                        if (endAddressLongitude != null && !endAddressLongitude.equals("")) {
                            endAddress.setLongitude(endAddressLongitude);
                            route.setEndAddress(endAddress);
                        }

                        // Ids are turned into strings because they become selection arguments.
                        // This issues a separate place query for every route row.
                        Vector<Place> places = getPlacesForRoute(String.valueOf(route.getRouteId()), String.valueOf(route.getTripId()), context);


                        route.setPlaces(places);

                        // Example with the flag true: a route with 5 places and 5 completed is
                        // skipped, and one with 4 completed is kept. With the flag false, every
                        // route is kept.
                        if (!(ignoreCompletedRoute && (route.getTotalNoOfPlaces() == route.getNoOfPlaceCompleted())))
                            routes.add(route);
                    } while (cursor.moveToNext());

                    cursor.close();
                }

            }
        } finally {

            // Runs on every exit, including when the cursor has no rows and the loop is never
            // reached.
            if (cursor != null)
                cursor.close();
        }

        return routes;
    }

    /**
     * Reads the places of one route sorted by order_in_route_new ascending, and returns null when
     * none match.
     */
    private static Vector<Place> getPlacesForRoute(String routeId, String tripId, Context context) {
        Cursor cursor;
        // For application type 1 with subtype 2, places must match both route id and trip id.
        // Otherwise route id alone selects them, so places with that route id from every trip are
        // returned.
        if (TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2) {
            String selection = PlaceTable.COLUMN_ROUTE_ID + "=? and " + PlaceTable.COLUMN_TRIP_ID + " =?";
            String[] selectionArgs = new String[]{routeId, tripId};
            cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, null, selection, selectionArgs, PlaceTable.COLUMN_ORDER_IN_ROUTE_NEW + " ASC");
        } else {
            String selection = PlaceTable.COLUMN_ROUTE_ID + "=?";
            String[] selectionArgs = new String[]{routeId};
            cursor = context.getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, null, selection, selectionArgs, PlaceTable.COLUMN_ORDER_IN_ROUTE_NEW + " ASC");
        }

        Vector<Place> places = null;

        try {
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {

                    places = new Vector<Place>();

                    do {

                        Place place = new Place();
                        place.setPlaceID(cursor.getInt(cursor.getColumnIndex(PlaceTable.COLUMN_PLACE_ID)));

                        Address address = new Address();
                        address.setTitle(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_TITLE)));
                        address.setAddress(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_ADDRESS)));
                        address.setLatitude(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_LATITUDE)));
                        address.setLongitude(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_LONGITUDE)));

                        place.setAddress(address);

                        place.setPlaceStatus(cursor.getInt(cursor.getColumnIndex(PlaceTable.COLUMN_STATUS)));
                        place.setComment(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_COMMENT)));

                        place.setRouteId(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_ROUTE_ID)));
                        place.setTripId(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_TRIP_ID)));
                        // The order comes from the integer column filled during upgrade and is
                        // then handed to Place as a string.
                        place.setOrderInRoute(String.valueOf(cursor.getInt(cursor.getColumnIndex(PlaceTable.COLUMN_ORDER_IN_ROUTE_NEW))));
                        place.setFsrStatus(cursor.getInt(cursor.getColumnIndex(PlaceTable.COLUMN_FSR_STATUS)));

                        place.setClientName(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_CLIENT_NAME)));
                        place.setCustomerContactNo(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_CLIENT_CONTACT_NO)));
                        place.setDisplayableId(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_DISPLAYABLE_ID)));
                        place.setCheckInTime(cursor.getLong(cursor.getColumnIndex(PlaceTable.COLUMN_CHECK_IN_TIME)));
                        place.setCheckOutTime(cursor.getLong(cursor.getColumnIndex(PlaceTable.COLUMN_CHECK_OUT_TIME)));
                        place.setGeofenceId(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_GEOFENCE_ID)));
                        place.setClientEmailId(cursor.getString(cursor.getColumnIndex(PlaceTable.COLUMN_CLIENT_EMAIL_ID)));
                        place.setPlaceType(cursor.getInt(cursor.getColumnIndex(PlaceTable.COLUMN_PLACE_TYPE)));

                        places.add(place);
                    } while (cursor.moveToNext());

                    cursor.close();
                }

            }
        } finally{

            if (cursor != null)
                cursor.close();
        }

        return places;

    }


}
