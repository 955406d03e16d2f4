/*
 * Records a task check-in, place check-in, route start or comment as a pending network-request
 * row, then gets a location fix and writes it into that row. startCheckInProcess must run first:
 * it inserts the row with locationStatus "getting", changes the stored task, place or route
 * status, and registers this object with LocationModel. serviceLocationUpdate later receives the
 * fix. For tasks and places whose re-read status needs it, a geofence check around the target's
 * coordinates decides between two outcomes: fill the row and confirm the status, or send the
 * previous status to TaskStatusUpdateBroadcastReceiver. The callbacks share instance fields set
 * earlier: the inserted row URI, the check-in time, the previous status and the received fix.
 */
package com.syrelio.smart_field.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.receivers.PlaceCheckInBroadcastReceiver;
import com.syrelio.smart_field.receivers.TaskStatusUpdateBroadcastReceiver;
import com.syrelio.smart_field.settings.AppPreferences;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.Serializable;

import org.apache.log4j.Level;

/**
 * Implements LocationAsServiceListener so that LocationModel can deliver the check-in fix to
 * serviceLocationUpdate.
 */
public class CheckInManager implements LocationAsServiceListener {

    private static final long LOCATION_TIME_OUT = 1000 * 60 * 1 + 1000 * 30;

    private static final String TAG = "CheckInManager";

    public static final float TASK_VICINITY_THRESHOLD = 500;
    public static  final float PLACE_VICINITY_THRESHOLD = 400;

    private Context mContext;

    private String mComments;
    /**
     * -1 means no task id was given. Only the (Context, long) constructor sets another value, and
     * startCheckInProcess tests this before the object and comment cases.
     */
    private long mTaskId = -1;

    /**
     * Task, Place or Route being handled; each method's instanceof chain picks the request type
     * and which table's status is touched. An object of any other type gets a row with no
     * requestType.
     */
    private Object object;
    /**
     * Wall-clock time taken in startCheckInProcess; stored as requestTime, and reused as a place's
     * check_in_time and in the place status broadcast.
     */
    private long checkInTime;
    /**
     * Task status read just before it is set to 10; sent in the status-update broadcast when the
     * geofence check does not confirm the check-in.
     */
    private int taskPreviousStatus;
    /**
     * Place status read just before it is set to 10; plays the same role as taskPreviousStatus for
     * places.
     */
    private int placePreviousStatus;

    /**
     * URI returned by the request-row insert. serviceLocationUpdate and the geofence listeners
     * read the row id from it, so they depend on startCheckInProcess having inserted a row.
     */
    private Uri resultUri = null;
    private String checkInCheckOutPairId;
    private LocationFinder locationFinder;
    /**
     * Last fix passed to serviceLocationUpdate; injectInNormalLocationQueue reads it, so it must
     * be assigned before that call.
     */
    private Location location;

    private static boolean isGettingLocation;
    /**
     * Set to 6 only for a Task object, otherwise left at 0; copied into the queued fix and the
     * task broadcast.
     */
    private int locationType;

    /**
     * Checks in a task known only by id. startCheckInProcess writes this task's status directly,
     * because updateTaskStatus acts only on a Task object.
     */
    public CheckInManager(Context mContext, long mTaskId){
        this.mContext = mContext;
        this.mTaskId = mTaskId;
    }

    public CheckInManager(Context mContext, Object object){

        if (object != null) {
            this.mContext = mContext;
            if (object != null)
                this.object = object;
        }
    }

    /**
     * Adds a free-text comment; only a comment with at least one non-whitespace character produces
     * a CIL request.
     */
    public CheckInManager(Context mContext, String mComments){
        this.mContext = mContext;
        this.mComments = mComments;
    }

    /**
     * Inserts one network-request row, then applies the status side effects and starts location
     * finding only if the provider returned a URI. A null insert result ends the process with
     * nothing else changed.
     */
    public void startCheckInProcess(){
        DBSharedPreferences sharedPreferences = new DBSharedPreferences(mContext);
        String batteryState = sharedPreferences.getString("BATTERY_STATE","");

        ContentValues values = new ContentValues();
        // The same timestamp later becomes a place's check_in_time, so the request row and the
        // place record carry one value.
        checkInTime = System.currentTimeMillis();
        values.put("requestTime", checkInTime);

        // "getting" marks the row as waiting for a fix; updateDatabase matches only rows still in
        // this state.
        values.put("locationStatus", "getting");
        values.put("battery_status", batteryState);


        // The cases are exclusive and checked in this order: task id, then object, then non-blank
        // comment. If none applies, the row is inserted without requestType or any target id.
        if(mTaskId != -1) {
            values.put("requestType", "CIT");
            values.put("taskId", String.valueOf(mTaskId));
            values.put("taskStatus", 9);
            AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Task Checking in");

        }else if(object != null){
            if(object instanceof Task){
                Task task = (Task)object;
                values.put("requestType", "CIT");
                values.put("taskId", task.getTaskId());
                values.put("taskStatus", 9);
                // Only the Task case sets locationType, which later tags the queued fix and the
                // task broadcast.
                locationType = 6;
                AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Task Checking in");
            }
            else if(object instanceof Place){
                Place place = (Place)object;
                values.put("requestType", "CIP");
                values.put("placeId", String.valueOf(place.getPlaceID()));
                values.put("routeId", String.valueOf(place.getRouteId()));
                values.put("tripId", String.valueOf(place.getTripId()));
                values.put("placeStatus", 4);
                AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Place Checking in");
                Log.v(TAG, "Place Checking in");
            }
            else if(object instanceof Route){
                Route route = (Route)object;
                values.put("requestType", "SR");
                values.put("routeId", String.valueOf(route.getRouteId()));
                values.put("tripId", String.valueOf(route.getTripId()));
                AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Start Route");
                Log.v(TAG, "Start Route");

            }

        }else if(mComments != null && mComments.trim().length() > 0){
            values.put("requestType", "CIL");
            values.put("comments",mComments);
            AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Adding Comment");
            Log.v(TAG, "Adding Comment");
        }

        // Whether this returns a URI decides all the work that follows.
        resultUri = mContext.getContentResolver().insert(
                TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                values
        );

        if (resultUri != null){
            // Bare task id: status 9 and the checked-in flag are written at once. No previous
            // status is kept for this path.
            if(mTaskId != -1){
                ContentValues taskValues = new ContentValues();
                taskValues.put("status", 9);
                mContext.getContentResolver().update(TaskContentProvider.TASK_CONTENT_URI,
                        taskValues,
                        "id=?",
                        new String[]{String.valueOf(mTaskId)});
                TaskPreferences.setCheckedInStatus(mContext,true);
            }
            if(object != null){
                // The previous status is saved before the change so that an unconfirmed geofence
                // check can report it. The database and the in-memory Task are both set to 10, so
                // later reads agree.
                if(object instanceof Task){
                    Task task = (Task)object;
                    taskPreviousStatus = task.getTaskStatus();
                    updateTaskStatus(10);
                    task.setTaskStatus(10);

                }
                if(object instanceof Place){
                    Place place = (Place)object;
                    placePreviousStatus = place.getPlaceStatus();
                    updatePlaceStatus(10);
                    place.setPlaceStatus(10);
                }
                else if(object instanceof Route){
                    Route route = (Route)object;

                    ContentValues routeValues = new ContentValues();
                    routeValues.put("status", 1);
                    routeValues.put("route_start_time",String.valueOf(System.currentTimeMillis()));
                    mContext.getContentResolver().update(
                            TaskContentProvider.ROUTE_CONTENT_URI,
                            routeValues,
                            "id=?",
                            new String[]{String.valueOf(route.getRouteId())});
                }
            }else if(mComments != null && mComments.trim().length() > 0){
                // A comment check-in stores the text and sets the checked-in flag, with no status
                // table touched.
                TaskPreferences.setCheckInPlaceComments(mContext,mComments);
                TaskPreferences.setCheckedInStatus(mContext,true);
            }

            AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Starting location finding process.");
            Log.v(TAG, "Starting location finding process.");

            // Every branch calls startLocationModel, so all request types wait for a fix in the
            // same way.
            if(object != null){
                if(object instanceof Task)
                    startLocationModel();
                else if(object instanceof Place){
                    startLocationModel();
                }
                else
                    startLocationModel();
            } else {
                startLocationModel();
            }


        }
    }

    private void startLocationModel(){
      // LocationModel is a shared instance; this manager is passed as the listener, and the fix
      // arrives later in serviceLocationUpdate.
      LocationModel  locationModel = LocationModel.getInstance(mContext);
     locationModel.startFindingLocation(this);
    }

    /**
     * Copies the check-in fix into the local location table and then starts the bulk location sync
     * service; a null fix queues nothing. For example, a fix time of 12345 gives locId "12345".
     */
    private void injectInNormalLocationQueue() {
        if(location != null){
            DBSharedPreferences sharedPreferences = new DBSharedPreferences(mContext);
            LocalizedLocation localizedLocation = new LocalizedLocation(location.getProvider());
            localizedLocation.set(location);
            // The battery state is read here as an int, while startCheckInProcess reads the same
            // key as a string.
            localizedLocation.setBatteryState(sharedPreferences.getInt("BATTERY_STATE",-1));
            localizedLocation.setSyncStatus(1);
            localizedLocation.setLocId(String.valueOf(localizedLocation.getTime()));
            localizedLocation.setBpid(sharedPreferences.getString("KEY_BPID", ""));
            localizedLocation.setLocationType(locationType);
            localizedLocation.setIsUnifiedLocation(1);

            LocalLocationDatabaseOperation.getInstance().performRequiredActions(mContext,localizedLocation);
            BasicUtils.checkAndStartBulkLocationSyncService(mContext,200);

        }
    }

    private void checkGeoFenceAlert(Place place) {
        GeoFenceRequest request = new GeoFenceRequest();
        request.setGeoFencePoint(getGeoFencePointLocation(place));
        GeoFence geoFence = new GeoFence(request, geoFenceListener,mContext);
        geoFence.checkForGeoFenceFromCurrentLocation();
    }

    private Location getGeoFencePointLocation(Place place) {
        Location geoFencePoint = new Location("");
        geoFencePoint.setAccuracy(AppPreferences.getCheckInLocationRadiusThreshold(mContext));
        geoFencePoint.setLatitude(Double.parseDouble(place.getAddress().getLatitude()));
        geoFencePoint.setLongitude(Double.parseDouble(place.getAddress().getLongitude()));
        return geoFencePoint;
    }

    @Override
    public void serviceLocationUpdate(Location location, String provider, int type) {
        AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Location for check in - "+String.valueOf(location));
        // The second "/"-separated segment is taken as the request row id; for example, "x/12"
        // splits into ["x", "12"] and gives id "12". If that segment is missing or empty, no row
        // is updated, but request sync still starts.
        String[] arr = resultUri.toString().split("/");
        if(arr!= null && arr.length > 1 && arr[1].length() > 0){
            this.location = location;
            ContentValues values = getContentValue(location);
            if(object != null){
                if(object instanceof Task){
                    Task task = (Task)object;
                    // Status is re-read from the database, not taken from the Task, which was
                    // already set to 10. Statuses 0 and 2 skip the geofence, queue the fix and
                    // fill the row without touching the task status.
                    int currentStatus = getTaskCurrentStatus(task.getTaskId());
                    if(currentStatus == 0
                            || currentStatus == 2){
                        injectInNormalLocationQueue();
                        updateDatabase(values, arr[1].trim());
                    }
                    else if (location != null) {
                        // If either coordinate is exactly 0, the task is treated as having no
                        // position and the check-in is accepted without a geofence. Otherwise the
                        // fence radius is carried as the point's accuracy, taken from the check-in
                        // radius preference.
                        if(task.getLatitude() != 0  && task.getLongitude() != 0) {
                            Location geoFencePoint = new Location("");
                            geoFencePoint.setLatitude(task.getLatitude());
                            geoFencePoint.setLongitude(task.getLongitude());
                            geoFencePoint.setAccuracy(AppPreferences.getCheckInLocationRadiusThreshold(mContext));
                            // The row stays in "getting" until taskGeoFenceListener answers.
                            checkGeoFenceAlert(geoFencePoint,location, taskGeoFenceListener);
                        }else {
                            injectInNormalLocationQueue();
                            updateTaskStatus(9);
                            updateDatabase(values, arr[1].trim());
                        }
                    }else {
                            injectInNormalLocationQueue();
                        updateTaskStatus(9);
                        updateDatabase(values, arr[1].trim());
                    }

                }
                else if(object instanceof Place){
                    Place place = (Place)object;
                    int currentStatus = getPlaceCurrentStatus(
                            String.valueOf(place.getPlaceID()),
                            place.getRouteId(),
                            place.getTripId());
                    // Place statuses 6 and 5 fill the row but leave the place status unchanged and
                    // queue no fix.
                    if(currentStatus == 6
                            || currentStatus == 5){
                        updateDatabase(values, arr[1].trim());
                    }
                    else if (location != null){
                        Address address = place.getAddress();

                        // Missing or blank coordinates skip the geofence and confirm the place
                        // with status 4, which also stamps check_in_time.
                        if(address != null && address.getLatitude() != null
                                && address.getLatitude().trim().length() > 0 && address.getLongitude() != null
                                && address.getLongitude().trim().length() > 0){
                            // Coordinates that are non-blank but not numeric make parseDouble
                            // throw NumberFormatException.
                            double lat = Double.parseDouble(address.getLatitude());
                            double lon = Double.parseDouble(address.getLongitude());
                            Location geoFencePoint = new Location("");
                            geoFencePoint.setLatitude(lat);
                            geoFencePoint.setLongitude(lon);
                            geoFencePoint.setAccuracy(AppPreferences.getCheckInLocationRadiusThreshold(mContext));
                            checkGeoFenceAlert(geoFencePoint,location, placeGeoFenceListener);
                        }else {

                                updatePlaceStatus(4);
                                updateDatabase(values, arr[1].trim());

                        }
                    }else{
                        // No fix: the place is still confirmed with status 4, and the row is
                        // marked notFound.
                        updatePlaceStatus(4);
                        updateDatabase(values, arr[1].trim());
                    }

                }
                else {
                    // Route and other objects have no status check; the row is filled directly.
                    updateDatabase(values, arr[1].trim());
                }
            }else
                updateDatabase(values, arr[1].trim());

        }
        // Request sync is started on every call, even when no row id could be read.
        BasicUtils.checkAndStartRequestSyncService(mContext,200);

    }

    /**
     * The fix already received is passed as the default location, so the fence test uses that fix.
     * The outcome arrives in listener.onGeoFenceReceived.
     */
    private void checkGeoFenceAlert(Location geoFencePoint, Location currentLocation, GeoFenceListener listener) {
        GeoFenceRequest request = new GeoFenceRequest();
        request.setGeoFencePoint(geoFencePoint);
        request.setDefaultLocation(currentLocation);
        GeoFence geoFence = new GeoFence(request, listener,mContext);
        geoFence.checkForGeoFenceFromCurrentLocation();
    }

    private GeoFenceListener geoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceReceived(int event, Location location) {
            ContentValues values = getContentValue(location);
            String[] arr = resultUri.toString().split("/");
            if(arr!= null && arr.length > 1 && arr[1].length() > 0){
                if(object instanceof Place){
                    Place place = (Place)object;
                    switch (event) {
                        case 0:
                            AppLogging.getInstance().log(CheckInManager.class, Level.INFO, "Point is Inside GeoFence");
                            updateDatabase(values, arr[1].trim());
                            break;
                        case 1:
                            AppLogging.getInstance().log(CheckInManager.class, Level.INFO,"Point is outSide GeoFence");
                            alertConfirmationForCheckIn(place,location,arr[1].trim());
                            break;
                            case 3:
                                AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"Point is outSide GeoFence");
                                AppLogging.getInstance().log(CheckInManager.class, Level.INFO,"Point is outSide GeoFence");
                                updateDatabase(values, arr[1].trim());
                                break;
                            case 4:
                                AppLogging.getInstance().log(CheckInManager.class, Level.INFO,"Point is outSide GeoFence");
                                updateDatabase(values, arr[1].trim());
                                break;
                        default:
                            break;
                    }
                }
              BasicUtils.checkAndStartRequestSyncService(mContext,200);
            }
        }
    };

    /**
     * Finishes a task check-in after the geofence test. Event 0 confirms the check-in. Events 1, 3
     * and 4 leave the row in "getting" and the task status as it is, and hand the decision to the
     * status-update broadcast.
     */
    private GeoFenceListener taskGeoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceReceived(int event, Location location) {
            AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"GeoFenceEvent - "+event);
            if(object instanceof Task){
                Task task = (Task)object;
                // Status is read again when the callback runs; statuses 2 and 0 override the
                // geofence result, as in serviceLocationUpdate.
                int currentStatus = getTaskCurrentStatus(task.getTaskId());
                String[] arr = resultUri.toString().split("/");
                if(arr!= null && arr.length > 1 && arr[1].length() > 0){
                    ContentValues values = getContentValue(location);

                    if(currentStatus == 2
                            || currentStatus == 0){
                        injectInNormalLocationQueue();
                        updateDatabase(values, arr[1].trim());

                    }else
                    switch (event) {


                        // Inside the fence: the same outcome as a task without coordinates, giving
                        // status 9, a queued fix and a filled row.
                        case 0:
                            Log.v(TAG, "Point is Inside GeoFence");
                            injectInNormalLocationQueue();
                            updateTaskStatus(9);

                            updateDatabase(values, arr[1].trim());
                            break;
                        // Outside the fence: no row update here; the broadcast carries the row id,
                        // the fix and the previous status.
                        case 1:
                            Log.v(TAG, "Point is outSide GeoFence");
                            revertTaskStatus(arr[1].trim(), location, null);
                            break;
                        case 3:
                            Log.v(TAG, "Geofence boundary condition");
                            revertTaskStatus(arr[1].trim(), location, null);

                            break;
                        case 4:

                            Log.v(TAG, "Location Not Received");

                            revertTaskStatus(arr[1].trim(), location, null);
                            break;
                        default:
                            break;
                    }

                }
                // Runs for every event once object is a Task, including when no row id could be
                // read.
                BasicUtils.checkAndStartRequestSyncService(mContext,200);
            }


        }
    };
    /**
     * Finishes a place check-in after the geofence test, using the same event handling as the task
     * listener but with place statuses.
     */
    private GeoFenceListener placeGeoFenceListener = new GeoFenceListener() {
        @Override
        public void onGeoFenceReceived(int event, Location location) {
            AppLogging.getInstance().log(CheckInManager.class,Level.INFO,"GeoFenceEvent - "+event);
            if(object instanceof Place){
            Place place = (Place)object;
            int currentStatus = getPlaceCurrentStatus(
                    String.valueOf(place.getPlaceID()),
                    place.getRouteId(),
                    place.getTripId());
            String[] arr = resultUri.toString().split("/");
            if(arr!= null && arr.length > 1 && arr[1].length() > 0){
            ContentValues values = getContentValue(location);

            // Place statuses 6 and 5 fill the row whatever the geofence event is.
            if(currentStatus == 6
                    || currentStatus == 5){
                updateDatabase(values, arr[1].trim());
            }else
            switch (event){
                case 0:
                    Log.v(TAG, "Point is Inside GeoFence");
                    // Status 4 also writes check_in_time from checkInTime inside
                    // updatePlaceStatus.
                    updatePlaceStatus(4);

                    updateDatabase(values, arr[1].trim());
                    break;
                case 1:
                    Log.v(TAG, "Point is outSide GeoFence");
                    // Places reuse the task status-update broadcast, not
                    // PlaceCheckInBroadcastReceiver.
                    revertPlaceStatus(arr[1].trim(),location,null);
                    break;
                case 3:
                    Log.v(TAG, "Geofence boundary condition");
                    revertPlaceStatus(arr[1].trim(),location,null);

                    break;
                case 4:

                    Log.v(TAG, "Location Not Received");
                    revertPlaceStatus(arr[1].trim(),location,null);
                    break;
                default:
                    break;
            }
            }
            BasicUtils.checkAndStartRequestSyncService(mContext,200);
        }
    }
    };

    private void alertConfirmationForCheckIn(Place place, Location location, String requestId) {
        Intent intent = new Intent(mContext, PlaceCheckInBroadcastReceiver.class);
        intent.putExtra(mContext.getString(R.string.intent_parcelable_extra_location),location);
        intent.putExtra(mContext.getString(R.string.intent_extra_column_id), Integer.parseInt(requestId));
        intent.putExtra(mContext.getString(R.string.intent_selected_place_to_update), place);
        intent.putExtra(mContext.getString(R.string.intent_extra_place_status),placePreviousStatus);
        mContext.sendBroadcast(intent);
    }

    /**
     * Builds the row update for the fix. A fix gives lat, lon, accuracy, provider, "found" and
     * check_in_state 1. A null fix gives only "notFound" and check_in_state 3, so the row always
     * leaves the "getting" state.
     */
    private ContentValues getContentValue(Location location) {
        ContentValues values = new ContentValues();
        if(location != null) {
            values.put("lat", location.getLatitude());
            values.put("lon", location.getLongitude());
            values.put("locationStatus", "found");
            values.put("accuracy", location.getAccuracy());
            values.put("provider", location.getProvider());
            values.put("check_in_state", 1);

            // A fix time of 0 or less is replaced by the current time, so locTime is always
            // positive when a fix exists.
            if (location.getTime() > 0)
                values.put("locTime", location.getTime());
            else
                values.put("locTime",java.util.Calendar.getInstance().getTime().getTime());
        }else {
            values.put("check_in_state", 3);
            values.put("locationStatus", "notFound");
        }
        return values;
    }



    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Matching on locationStatus "getting" means only the first fill takes effect. After it, the
     * row is "found" or "notFound", so any later call for the same id updates zero rows.
     */
    private void updateDatabase(ContentValues values,String requestId) {
        String selection = "locationStatus=? AND _id=?";
        String[] selectionArgs = { "getting",requestId};

        mContext.getContentResolver().update(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Delegates to TaskDatabaseOperation for the status stored now, not the status held on the
     * Task object.
     */
    private int getTaskCurrentStatus(long taskId){
        TaskDatabaseOperation operation = new TaskDatabaseOperation();
        return operation.getTaskCurrentStatus(mContext,taskId);

    }
    /**
     * Delegates to PlaceDatabaseOperation using place, route and trip ids together.
     */
    private int getPlaceCurrentStatus(String placeId,String routeId,String tripId){
        PlaceDatabaseOperation operation = new PlaceDatabaseOperation();
        return operation.getPlaceCurrentStatus(mContext,placeId,routeId,tripId);

    }

    /**
     * Acts only when object is a Task. requestId must be numeric, because the broadcast parses it
     * as an int.
     */
    private void revertTaskStatus(String requestId, Location location,String dialogMessage) {

        if(object instanceof Task){
            alertConfirmationForTaskStatusUpdate((Task)object, location,requestId,dialogMessage);
        }
    }

    /**
     * Acts only when object is a Place, and sends it through the same task status-update
     * broadcast.
     */
    private void revertPlaceStatus(String requestId, Location location,String dialogMessage) {

        if(object instanceof Place){
            alertConfirmationForTaskStatusUpdate((Place)object, location,requestId,dialogMessage);
        }
    }

    private void deleteTheRequestExisting(String requestId) {
        String selection = "_id =? ";
        String[] selectionArgs = {String.valueOf(requestId)};

        mContext.getContentResolver().delete(
                TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                selection,
                selectionArgs
        );
    }

    /**
     * Has no effect unless object is a Task, so the bare task-id path never reaches here. After
     * the row update, it broadcasts the task-model update action so that listeners reload.
     */
    private void updateTaskStatus(int status) {
        if(object instanceof Task) {
            Task task = (Task) object;

            ContentValues values = new ContentValues();
            values.put("status", status);

            String selection = "id =? ";
            String[] selectionArgs = {String.valueOf(task.getTaskId())};

            mContext.getContentResolver().update(
                    TaskContentProvider.TASK_CONTENT_URI,
                    values,
                    selection,
                    selectionArgs
            );
            Intent intent = new Intent();
            intent.setAction(mContext.getString(R.string.intent_filter_update_in_task_model));
            mContext.sendBroadcast(intent);
        }

    }

    /**
     * Has no effect unless object is a Place. After the row update, it broadcasts the place-model
     * update action.
     */
    private void updatePlaceStatus(int status) {
        if(object instanceof Place) {
            Place place = (Place) object;

            ContentValues values = new ContentValues();
            values.put("status", status);
            // Only status 4 stamps check_in_time, with the time recorded when the check-in started
            // rather than the time of confirmation.
            if(status == 4){
                values.put("check_in_time", checkInTime);
            }

            // Application type 1 with subtype 2 matches places by trip as well as route. Other
            // types match on id and route only, so rows for any trip of that route are updated.
            if(TeampPilotApplication.getApplicationType() == 1
                    && TeampPilotApplication.getApplicationSubType() == 2){

                String selection = "id =? and route_id =? and trip_id =?";
                String[] selectionArgs = {String.valueOf(place.getPlaceID()),place.getRouteId(),place.getTripId()};

                mContext.getContentResolver().update(
                        TaskContentProvider.PLACE_CONTENT_URI,
                        values,
                        selection,
                        selectionArgs
                );
            }else{

                String selection = "id =? and route_id =?";
                String[] selectionArgs = {String.valueOf(place.getPlaceID()),place.getRouteId()};

                mContext.getContentResolver().update(
                        TaskContentProvider.PLACE_CONTENT_URI,
                        values,
                        selection,
                        selectionArgs
                );
            }

            Intent intent = new Intent();
            intent.setAction(mContext.getString(R.string.intent_filter_update_in_place_model));
            mContext.sendBroadcast(intent);
        }

    }

    /**
     * Sends an explicit broadcast to TaskStatusUpdateBroadcastReceiver with the fix, the row id,
     * the Task or Place and its previous status. Task adds locationType, and Place adds
     * checkInTime. Both put the previous status under the task-status extra key.
     */
    private void alertConfirmationForTaskStatusUpdate(Serializable serializable, Location location, String requestId,String dialogMessage) {
        Intent intent = new Intent(mContext, TaskStatusUpdateBroadcastReceiver.class);
        intent.putExtra(mContext.getString(R.string.intent_parcelable_extra_location),location);
        // A non-numeric requestId makes Integer.parseInt throw NumberFormatException before
        // anything is sent.
        intent.putExtra(mContext.getString(R.string.intent_extra_column_id), Integer.parseInt(requestId));
        intent.putExtra(mContext.getString(R.string.intent_selected_task_to_update), serializable);
       if(serializable instanceof Task) {
           intent.putExtra(mContext.getString(R.string.intent_extra_task_status), taskPreviousStatus);
           intent.putExtra("INTENT_EXTRA_LOCATION_TYPE",locationType);
       }
       else if(serializable instanceof Place){
           intent.putExtra(mContext.getString(R.string.intent_extra_task_status),placePreviousStatus);
           intent.putExtra(mContext.getString(R.string.intent_extra_place_check_in_time),checkInTime);

       }
        // Every caller in this class passes null here.
        intent.putExtra(mContext.getString(R.string.intent_extra_dialog_message),dialogMessage);
        mContext.sendBroadcast(intent);
    }


}
