/*
 * Fetches routes and their places from the server for the employee and customer ids held in shared
 * preferences, and mirrors them into the local database. initialize posts those ids, and the
 * NetworkCommunicator then calls back onPreExecute and onPostExecute on this object, which parses
 * the JSON into Route objects that each hold their Place list. On success, places and routes are
 * saved by two separate asynchronous database operations whose completions both arrive at
 * onDatabaseOperationCompleted. The caller's listener is told only once both saved flags are set,
 * and a null result then means success. A parse or server error goes straight to the listener as a
 * CommunicationResult instead.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DatabaseOperationPlace;
import com.syrelio.smart_field.database.DatabaseOperationRoute;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own network callback and database callback. The parsed vectors and the saved flags
 * live in fields that are only ever set, never reset, so one instance serves one refresh.
 */
public class RouteRefreshService extends BaseCommunicationModel implements BaseNetworkProcessListener, TaskDatabaseOperationListener {
    private static final String TAG = "RouteRefreshService";

    /**
     * Appended to the base URL to form the request endpoint.
     */
    private String serverController = "route";
    /**
     * Filled by getRouteInfoParsed on a code 200 response and handed to the database saves in
     * onPostExecute.
     */
    private Vector<Route> routeVector;
    /**
     * Rebuilt by getPlaceInfoParsed for each route. The route then keeps that vector as its
     * places, so each route ends up with its own list.
     */
    private Vector<Place> placeVector;
    private NetworkProcessListener networkProcessListener;
    private NetworkCommunicator networkCommunicator;
    private String loadingMessage;
    private Object metaData;
    private String applicationBaseUrl = "";
    /**
     * Set by onDatabaseOperationCompleted, the place flag also when there are no places to save;
     * both must be true before the listener is told the refresh finished.
     */
    private boolean isRoutesDataSaved = false;
    private boolean isPlacesDataSaved = false;

    public RouteRefreshService() {

    }

    /**
     * Registers this object as the base class's network listener so the communicator's callbacks
     * land here. metaData travels with the request and is echoed back to the listener.
     */
    public RouteRefreshService(Context context, Object metaData, String loadingMessage, NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.metaData = metaData;
        this.networkProcessListener = networkProcessListener;
        this.loadingMessage = loadingMessage;
        BasicUtils.startUsingNetworkFeature(context, RouteRefreshService.class);
        applicationBaseUrl = "https://tracking.example:8243/lg/";
        // Taken from the base class, but replaced by a new communicator in initialize.
        networkCommunicator = super.getNetworkCommunicator();
        super.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {

        HashMap<String, String> postData = new HashMap<>();
        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);
        dbSharedPreferences.getString("IMEI_NO", "-1");
        // Missing preference values default to -1, so the request is still sent, with employeeId
        // and customerId of "-1".
        String employeeId = String.valueOf(dbSharedPreferences.getInt("LOGIN_EMP_ID", -1));
        String customerId = String.valueOf(dbSharedPreferences.getInt("CUSTOMER_ID", -1));

        postData.put("employeeId", employeeId);
        postData.put("customerId", customerId);

        // A fresh communicator for each call, with this object as its callback.
        networkCommunicator = new NetworkCommunicator(this, postData, metaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);
    }

    @Override
    public void onPreExecute(Object metaData) {
        // Without a connection the request is cancelled before it runs and no loading animation
        // starts. The listener still gets onPreExecute either way.
        if (!General.isNetworkAvailable(context)) {
            networkCommunicator.cancel(true);
        } else {
            if (loadingMessage != null && !loadingMessage.trim().equals(""))
                super.startLoadingAnimation(loadingMessage);
        }
        networkProcessListener.onPreExecute(this.metaData);

    }

    @Override
    public void onCancelled(Object metaData) {
        // Stops the animation in case onPreExecute started it, then passes the communicator's
        // metaData on.
        super.cancelLoadingAnimation();
        if (networkProcessListener != null)
            networkProcessListener.onCancelled(metaData);
    }

    @Override
    public void onPostExecute(String result, Object metaData) {
        AppLogging.getInstance().log(RouteRefreshService.class, Level.INFO, "Route response - " + result);


        // A null result means the response parsed as code 200 and routeVector is filled. Anything
        // else is an error to report.
        CommunicationResult communicationResult = getRouteInfoParsed(result);

        if (communicationResult == null) {
            // Example: two routes with three and zero places start one place save and one route
            // save. An empty routes array skips saving and reports null straight away.
            if (routeVector != null && routeVector.size() > 0) {

                // Started before the route save. Either save may finish first, which is why both
                // flags are tracked.
                addPlacesInDatabase(routeVector);

                // This metadata string is what onDatabaseOperationCompleted compares to tell this
                // save apart from the place save.
                new DatabaseOperationRoute(context, routeVector, this, context.getString(R.string.metadata_saving_route_in_local)).execute();
            } else {
                super.cancelLoadingAnimation();
                if (networkProcessListener != null)
                    networkProcessListener.onPostExecute(communicationResult, metaData);
            }
        } else {
            super.cancelLoadingAnimation();
            if (networkProcessListener != null)
                networkProcessListener.onPostExecute(communicationResult, metaData);
        }

    }

    @Override
    public void onDatabaseOperationCompleted(Object metadata, Object data) {
        AppLogging.getInstance().log(RouteRefreshService.class, Level.INFO, ">>>>>>>>>>>>>> route data saved in database");

        // The animation stops on the first completion, not when both saves are done.
        super.cancelLoadingAnimation();
        // Needs a non-null metadata. A value matching neither string sets no flag.
        if (metadata.equals(context.getString(R.string.metadata_saving_place_in_local))) {
            AppLogging.getInstance().log(RouteRefreshService.class, Level.INFO, ">>>>>>>>>>>>>> place saved in database");
            isPlacesDataSaved = true;
        } else if (metadata.equals(context.getString(R.string.metadata_saving_route_in_local))) {
            AppLogging.getInstance().log(RouteRefreshService.class, Level.INFO, ">>>>>>>>>>>>>> Route saved in database");
            isRoutesDataSaved = true;
        }

        // Only the completion that sets the second flag gets past this check. It reports with the
        // constructor's metaData rather than the one passed in.
        if (isPlacesDataSaved && isRoutesDataSaved) {
            if (networkProcessListener != null)
                networkProcessListener.onPostExecute(null, this.metaData);
        }

    }

    /**
     * Returns null on success with routeVector filled, or an error result otherwise. The
     * response's integer code selects the branch.
     */
    private CommunicationResult getRouteInfoParsed(String result) {
        CommunicationResult communicationResult = null;

        try {
            JSONObject errorObj = new JSONObject(result);
            JSONArray routeArray = null;
            // A missing or non-integer code throws and ends in the generic error below.
            int routeCode = errorObj.getInt("code");

            if (routeCode == 200) {
                // Routes sit under result.routes. Each must carry rId, status, priority, title,
                // date and schedule, or getString throws and the whole response becomes the
                // generic error.
                routeArray = new JSONObject(new String(result)).getJSONObject("result").getJSONArray("routes");

                if (routeArray == null) {
                    CommunicationResult placeResult = new CommunicationResult();
                    placeResult.setSuccessOrError("ERROR");
                    placeResult.setErrorMessage("No Route data are available!");
                    return placeResult;
                }

                int size = routeArray.length();
                routeVector = new Vector<Route>();
                for (int i = 0; i < size; i++) {
                    JSONObject singleRoute = routeArray.getJSONObject(i);

                    String routeId = singleRoute.getString("rId");
                    String routeStatus = singleRoute.getString("status");
                    String routePriority = singleRoute.getString("priority");
                    String routeTitle = singleRoute.getString("title");
                    String routeDate = singleRoute.getString("date");
                    String schedule = singleRoute.getString("schedule");
                    String startTime = null;
                    // startTime is optional and stays unset when absent.
                    if (singleRoute.has("startTime")) {
                        startTime = singleRoute.getString("startTime");;
                    }

                    Route route = new Route();
                    // An empty string leaves the field unset. Non-numeric text throws
                    // NumberFormatException, which is caught below as the generic error.
                    if(routeDate != null && routeDate.trim().length() > 0) {
                        route.setDate(Long.parseLong(routeDate));
                    }
                    if(routeStatus != null && routeStatus.trim().length() > 0) {
                        route.setRouteStatus(Integer.parseInt(routeStatus));
                    }
                    if(routePriority != null && routePriority.trim().length() > 0) {
                        route.setRoutePriority(Integer.parseInt(routePriority.trim()));
                    }
                    if(routeId != null && routeId.trim().length() > 0) {
                        // The trimmed id is also what getPlaceInfoParsed stamps on every place of
                        // this route. For example, " 12 " becomes "12" and route id 12.
                        routeId = routeId.trim();
                        route.setRouteId(Integer.parseInt(routeId));
                    }
                    if(startTime != null && startTime.trim().length() > 0) {
                        route.setStartTime(Long.parseLong(startTime.trim()));
                    }

                    route.setRouteTitle(routeTitle);
                    route.setRouteSchedule(schedule);

                    // Re-serialises this route so that its places array is parsed separately. A
                    // failure there aborts the whole parse with that error, and routes parsed so
                    // far are not saved because the result is non-null.
                    CommunicationResult placeResult = getPlaceInfoParsed(singleRoute.toString(), routeId);
                    if (placeResult != null) {
                        return placeResult;
                    }

                    route.setPlaces(placeVector);
                    routeVector.add(route);
                }

            } else if (routeCode == 800) {
                // Code 800 reports an error, keeps the server's message if one was sent, and also
                // wipes the local route and place tables.
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                communicationResult.setErrorCode(routeCode);
                if (errorObj.has("message")) {
                    communicationResult.setErrorMessage(errorObj.getString("message"));
                }
                // Clear locally stored routes and places
                try {
                    // The selection id != -1 matches every row except one with id -1. A failed
                    // delete is only logged, and the error result is still returned.
                    context.getContentResolver().delete(TaskContentProvider.ROUTE_CONTENT_URI,
                            "id!=?", new String[]{"-1"});

                    context.getContentResolver().delete(TaskContentProvider.PLACE_CONTENT_URI,
                            "id!=?", new String[]{"-1"});
                } catch (Exception e) {
                    Log.v(TAG,"Exception in clearing Database");
                    AppLogging.getInstance().log(RouteRefreshService.class,Level.ERROR,"Exception in deleting database");
                    AppLogging.getInstance().log(RouteRefreshService.class,e);
                }

            } else {
                // Any other code becomes an error carrying the server's code and message.
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                if (errorObj.has("code")) {
                    communicationResult.setErrorCode(errorObj.getInt("code"));
                }
                if (errorObj.has("message")) {
                    communicationResult.setErrorMessage(errorObj.getString("message"));
                }
            }

        } catch (Exception e) {
            AppLogging.getInstance().log(RouteRefreshService.class,Level.ERROR,e.getMessage());
            AppLogging.getInstance().log(RouteRefreshService.class,e);

            // Covers malformed JSON, missing keys and number-parsing failures alike.
            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }

        return communicationResult;
    }

    /**
     * Parses one route's places array into the placeVector field. It returns null on success, or
     * an error result if any entry lacks a key or holds a bad number.
     */
    private CommunicationResult getPlaceInfoParsed(String placesResult, String routeId) {
        CommunicationResult communicationResult = null;

        try {
            JSONArray placeJSONArray = new JSONObject(placesResult).getJSONArray("places");

            if (placeJSONArray == null) {
                CommunicationResult placeResult = new CommunicationResult();
                placeResult.setSuccessOrError("ERROR");
                placeResult.setErrorMessage("No places assigned to you!");
                return placeResult;
            }

            int size = placeJSONArray.length();
            placeVector = new Vector<Place>();
            for (int i = 0; i < size; i++) {
                JSONObject placeJSONObject = placeJSONArray.getJSONObject(i);

                // Each place needs pId, name, address, lat, lon, order, comment and status. lat
                // and lon are kept as strings on the Address.
                String placeId = placeJSONObject.getString("pId");
                String placeName = placeJSONObject.getString("name");
                String placeAddress = placeJSONObject.getString("address");
                String placeLatitude = placeJSONObject.getString("lat");
                String placeLongitude = placeJSONObject.getString("lon");
                String orderInRoute = placeJSONObject.getString("order");
                String comment = placeJSONObject.getString("comment");
                String status = placeJSONObject.getString("status");


                Address address = new Address();
                address.setTitle(placeName);
                address.setAddress(placeAddress);
                address.setLatitude(placeLatitude);
                address.setLongitude(placeLongitude);

                Place place;
                // An empty pId builds the place without an id.
                if (placeId != null && placeId.trim().length() > 0) {
                    place = new Place(address, Integer.parseInt(placeId));
                } else {
                    place = new Place(address);
                }

                place.setComment(comment);
                if (status != null && status.trim().length() > 0) {
                    place.setPlaceStatus(Integer.parseInt(status.trim()));
                }
                // routeId arrives trimmed whenever it was non-empty, so it matches the id set on
                // the Route.
                place.setRouteId(routeId);
                place.setOrderInRoute(orderInRoute);

                placeVector.add(place);

            }
        } catch (Exception e) {
            AppLogging.getInstance().log(RouteRefreshService.class,Level.ERROR,e.getMessage());
            AppLogging.getInstance().log(RouteRefreshService.class,e);

            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }

        return communicationResult;
    }

    /**
     * Gathers the places of every route into one vector, so they are stored in a single batch
     * save.
     */
    private void addPlacesInDatabase(Vector<Route> routeVector) {
        Vector<Place> placeVector = new Vector<>();

        if (routeVector != null && routeVector.size() > 0) {
            for (Route route : routeVector) {
                if (route.getPlaces() != null && route.getPlaces().size() > 0) {
                    placeVector.addAll(route.getPlaces());
                }
            }
        }

        if (placeVector.size() > 0) {
            new DatabaseOperationPlace(context, placeVector, this, context.getString(R.string.metadata_saving_place_in_local)).execute();
        } else {
            // With no places nothing is saved and no callback comes, so the flag is set here and
            // the route save alone completes the pair.
            isPlacesDataSaved = true;
        }
    }

    private int getPendingRequestsCount() {
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null, null);
        int pendingData = 0;
        if(cursor != null) {
            pendingData = cursor.getCount();
            cursor.close();
        }
        return pendingData;
    }

}
