/*
 * Sends a batch of queued requests to the server in one POST and then, for each entry of the
 * reply, deletes the matching local rows through the task content provider. The caller builds it
 * with the batch JSON, which must hold a "request" array, and then calls initialize, which adds
 * the decrypted token and starts the network call. The callbacks below forward progress to the
 * caller's listener. When the reply arrives, each "res" entry is paired by position with the
 * request item at the same index, its code selects which local data to delete, and the listener
 * gets an error result, or null when parsing records no error.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.NetworkRequestTableOperations;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkRequestSyncService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private static final String TAG = "BulkRequestSyncService";

    private NetworkProcessListener mListener;
    private NetworkCommunicator networkCommunicator;
    /**
     * Appended to the base URL in initialize to form the endpoint.
     */
    private String serverController = "bulkRequest";
    private String applicationBaseUrl = "";
    /**
     * JSON text of the batch; it is posted as is and parsed again when the reply arrives, so its
     * "request" array order must match the order of the server's "res" entries.
     */
    private String mRequestData;
    /**
     * Given to the communicator and passed to the listener after the reply; onPostExecute uses
     * this stored value, not the metaData argument of the callback.
     */
    private Object mMetaData;

    public BulkRequestSyncService(Context context, String bRequest, Object metaData, NetworkProcessListener listener) {
        this.context = context;
        this.mRequestData = bRequest;
        this.mMetaData = metaData;
        this.mListener = listener;
        BasicUtils.startUsingNetworkFeature(this.context, BulkRequestSyncService.class);
        applicationBaseUrl = "https://track.example:8243/lg/";
        // initialize replaces this with a new communicator, so this instance is not the one that
        // sends the batch.
        networkCommunicator = getNetworkCommunicator();
        // Registers this instance as the base listener; its callbacks below forward to mListener.
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("breq", mRequestData);

        String token = PreferenceUtils.getToken();
        String okey = PreferenceUtils.getOKey();
        // The stored token is kept encrypted and is decrypted with a key built from the stored
        // OKey before it is posted.
        String decryptedToken = Encryption.decryptText(Encryption.getSecretKey(okey), token);

        postParameters.put("token", decryptedToken);

        appLogging.log(BulkRequestSyncService.class, Level.INFO, "sending token in bulkRequest  sync service, Test time: "
                + DateFormat.getDateTimeInstance().format(new Date()));

        // A new communicator is built for each call, so each initialize sends its own POST with
        // these parameters and the stored metadata.
        networkCommunicator = new NetworkCommunicator(this, postParameters,
                mMetaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);

        String currentUrl = applicationBaseUrl + serverController;
        appLogging.log(BulkRequestSyncService.class, Level.INFO, "Initiating network request");
        networkCommunicator.execute(currentUrl);
        appLogging.log(BulkRequestSyncService.class, Level.INFO, currentUrl);

        appLogging.log(BulkRequestSyncService.class, Level.INFO, "mRequestData - " + mRequestData);
    }

    @Override
    public void onCancelled(Object metaData) {
        if (mListener != null)
            mListener.onCancelled(metaData);
    }

    @Override
    public void onPostExecute(String result, Object metaData) {
        appLogging.log(BulkRequestSyncService.class, Level.INFO, result);
        CommunicationResult communicationResult = getBulkRequestSyncResponseParsed(result);
        // Without a listener the outcome is dropped, but the local deletions made while parsing
        // have already happened.
        if (mListener != null)
            mListener.onPostExecute(communicationResult, mMetaData);
    }

    @Override
    public void onPreExecute(Object metaData) {
        if (mListener != null)
            mListener.onPreExecute(metaData);
    }


    /**
     * Returns null unless an error is found. With a "res" array, each failing entry overwrites the
     * result, so the last non-200 entry is reported: codes 200, 404, 606 give an error with code
     * 606 and that entry's status. With only a top-level "code", just a 500 that carries "status"
     * yields an error. Any parse failure, including a "res" array longer than the request array,
     * yields a generic error, and items handled before it keep their deletions.
     */
    private CommunicationResult getBulkRequestSyncResponseParsed(String response) {
        CommunicationResult error = null;
        try {
            appLogging.log(BulkRequestSyncService.class, Level.INFO, "BulkRequestResponse - " + response);
            JSONObject responseMessage = new JSONObject(response);

            /* Retrieve Request data object */
            JSONObject bulkRequestObject = new JSONObject(mRequestData);
            // Request items line up with reply entries by position, so item i of this array is the
            // request that entry i answers.
            JSONArray requestArray = bulkRequestObject.getJSONArray("request");

            if (responseMessage.has("res")) {
                JSONArray jsonArray = responseMessage.getJSONArray("res");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    JSONObject requestItem = requestArray.getJSONObject(i);

                    String requestFor = requestItem.getString("rtp");
                    // The code arrives as a string; a non-numeric value throws and ends the loop
                    // through the catch below.
                    int responseCode = Integer.parseInt(object.getString("code"));

                    /* Perform response code specific action locally */
                    performResponseAction(requestFor, responseCode, requestItem, object);

                    if (responseCode != 200) {
                        error = new CommunicationResult();
                        error.setSuccessOrError("ERROR");
                        error.setErrorMessage(object.getString("status"));
                        error.setErrorCode(responseCode);
                    }
                }

            } else if (responseMessage.has("code")) {
                int responseCode = Integer.parseInt(responseMessage.getString("code"));

                if (responseCode == 500) {
                    if (responseMessage.has("status")) {
                        String errorMessage = responseMessage.getString("status");

                        error = new CommunicationResult(responseCode, errorMessage, mMetaData);
                        error.setSuccessOrError("ERROR");
                    }
                }
            }
        } catch (Exception e) {
            appLogging.log(BulkRequestSyncService.class, Level.ERROR, e.getMessage());
            appLogging.log(BulkRequestSyncService.class, e);
            error = new CommunicationResult();
            error.setSuccessOrError("ERROR");
            error.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }
        return error;
    }

    /**
     * Chooses local cleanup from the request type and code. Handlers that delete by request number
     * read "rno" from the reply entry, while the not-found handlers read task, place, route or
     * office ids from the request item. Example: a "TS" item answered with 404 deletes the task
     * with its site, technician and equipment rows, and an "SR" item with 404 deletes the route
     * and its places. Codes not listed, or listed codes with other types, leave local data
     * untouched.
     */
    private void performResponseAction(String requestFor, int responseCode, JSONObject request, JSONObject response) throws JSONException {
        // STP and ETP are handled only by the trip handler. CIT also falls through to the general
        // switch, so for CIT a 200 or 806 runs a second deletion after the trip handler. A CIT 403
        // skips the trip handler so the task deletion can still read the stored request row.
        if (requestFor != null && (requestFor.equals("STP") || requestFor.equals("ETP")
                || (requestFor.equals("CIT") && responseCode != 403))) {
            handleTripEventsResponse(requestFor, responseCode, request, response);
            if (!requestFor.equals("CIT"))
                return;
        }
        // A JSONException from any handler in this switch propagates to the parser's catch, which
        // stops processing the remaining entries.
        switch (responseCode) {
            case 200:
                actionResponseSuccess(response);
                break;
            case 403:
                actionTaskDeleted(response);
                break;
            case 600:
                // Codes 600 and 606 clear the request only for MATD items.
                if (requestFor.equals("MATD"))
                    actionResponseSuccess(response);
                break;
            case 606:
                if (requestFor.equals("MATD"))
                    actionResponseSuccess(response);
                break;
            case 401:
                // A 401 clears the request only for TravelRe items.
                if (requestFor.equals("TravelRe"))
                    actionResponseSuccess(response);
                break;
            case 602:
                if (requestFor.equals("MATD"))
                    actionOfficeNotFound(request);
                break;
            case 806:
                actionResponseSuccess(response);
                break;
            case 404:
                // Task-related types drop the task, COP and CIP drop the place, ER and SR drop the
                // route; any other type keeps its data.
                if(requestFor.equals("TS") || requestFor.equals("TAR") || requestFor.equals("TA") ||
                        requestFor.equals("TR") || requestFor.equals("ACTUPDATE") || requestFor.equals("TravelRe"))
                    actionTaskNotFound(request);
                else if(requestFor.equals("COP") || requestFor.equals("CIP"))
                    actionPlaceNotFound(request);
                else if(requestFor.equals("ER") || requestFor.equals("SR"))
                    actionRouteNotFound(request);
                break;
            case 1011:
                // Codes 1011 and 1012 clear the request only for TravelRe items.
                if(requestFor.equals("TravelRe"))
                    actionResponseSuccess(response);
                break;
            case 1012:
                if(requestFor.equals("TravelRe"))
                    actionResponseSuccess(response);
                break;
        }
    }

    /**
     * Handles Trip Events response. The listed response codes clear the stored request.
     *
     * @param requestFor
     * @param responseCode
     * @param request
     * @param response
     */
    private void handleTripEventsResponse(String requestFor, int responseCode, JSONObject request, JSONObject response) {
        // Unlike the general switch, a JSONException here is logged and swallowed, so a trip entry
        // without "rno" does not stop the rest of the batch. Only STP, ETP and CIT reach this
        // method, and CIT never with 403.
        switch (responseCode) {
            case 200:
                try {
                    actionResponseSuccess(response);
                } catch (JSONException e) {
                    appLogging.log(BulkRequestSyncService.class, e);
                }
                break;
            case 408:
                try {
                    actionResponseSuccess(response);
                } catch (JSONException e) {
                    appLogging.log(BulkRequestSyncService.class, e);
                }
                break;
            case 403:
                try {
                    actionResponseSuccess(response);
                } catch (JSONException e) {
                    appLogging.log(BulkRequestSyncService.class, e);
                }
                break;
            case 806:
                try {
                    actionResponseSuccess(response);
                } catch (JSONException e) {
                    appLogging.log(BulkRequestSyncService.class, e);
                }
                break;
            case 400:
                try {
                    actionResponseSuccess(response);
                } catch (JSONException e) {
                    appLogging.log(BulkRequestSyncService.class, e);
                }
                break;
            case 401:
                try {
                    actionResponseSuccess(response);
                } catch (JSONException e) {
                    appLogging.log(BulkRequestSyncService.class, e);
                }
                break;
        }
    }

    /**
     * Removes the stored request whose id is the entry's "rno", first through the table helper and
     * then by _id through the content provider. The argument is the reply entry, not the request
     * item.
     */
    private void actionResponseSuccess(JSONObject request) throws JSONException {
        String id = request.getString("rno");

        NetworkRequestTableOperations networkRequestTableOperations = new NetworkRequestTableOperations();
        networkRequestTableOperations.deleteRequestWithCascadeCheck(context, id);

        ContentResolver contentResolver = getContext().getContentResolver();
        String whereClause = "_id=?";
        String[] whereArgs = {id};
        contentResolver.delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, whereClause, whereArgs);
    }

    //delete request and task
    private void actionTaskDeleted(JSONObject request) throws JSONException {
        // The task id must be read before the request row is deleted, since that row is where it
        // is found. With no matching row or a null taskId only the single request is removed;
        // otherwise every request for the task and the task row go too.
        String[] projection = {"taskId"};
        String id = request.getString("rno");
        String selection = "_id=?";
        String[] selectionArgs = {id};
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, projection, selection, selectionArgs, null);
        String taskId = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                taskId = cursor.getString(cursor.getColumnIndex("taskId"));
            }
            cursor.close();
        }

        NetworkRequestTableOperations networkRequestTableOperations = new NetworkRequestTableOperations();
        networkRequestTableOperations.deleteRequestWithCascadeCheck(context, id);

        if (taskId == null)
            return;

        context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, "taskId=?",
                new String[]{taskId});
        //delete task
        context.getContentResolver().delete(TaskContentProvider.TASK_CONTENT_URI, "id=?",
                new String[]{taskId});
    }

    /**
     * Deletes, by the request item's routeId, pending requests, then the route, then its places; a
     * missing routeId throws before anything is deleted.
     */
    private void actionRouteNotFound(JSONObject response) throws JSONException {
        String routeId = response.getString("routeId");

        context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                "routeId=?", new String[]{routeId});

        //delete route
        context.getContentResolver().delete(TaskContentProvider.ROUTE_CONTENT_URI, "id=?",
                new String[]{routeId});

        // delete all places
        context.getContentResolver().delete(TaskContentProvider.PLACE_CONTENT_URI, "route_id=?",
                new String[]{routeId});
    }

    /**
     * Requests are removed first, then the task and its site, technician and equipment rows, all
     * matched on the request item's taskId.
     */
    private void actionTaskNotFound(JSONObject response) throws JSONException {
        String taskId = response.getString("taskId");

        context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                "taskId=?", new String[]{taskId});

        //delete task
        context.getContentResolver().delete(TaskContentProvider.TASK_CONTENT_URI, "id=?",
                new String[]{taskId});
        //delete site
        context.getContentResolver().delete(TaskContentProvider.SITE_CONTENT_URI, "task_id=?",
                new String[]{taskId});
        //delete technician
        context.getContentResolver().delete(TaskContentProvider.TECHNICIAN_CONTENT_URI, "task_id=?",
                new String[]{taskId});
        //delete equipment
        context.getContentResolver().delete(TaskContentProvider.EQUIPMENT_CONTENT_URI, "task_id=?",
                new String[]{taskId});

    }

    /**
     * Clears pending requests for the office and then the office row, both keyed by the request
     * item's officeId.
     */
    private void actionOfficeNotFound(JSONObject response) throws JSONException {
        String officeId = response.getString("officeId");

        context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                "officeId=?", new String[]{officeId});

        context.getContentResolver().delete(TaskContentProvider.OFFICE_CONTENT_URI, "officeId=?",
                new String[]{officeId});
    }

    /**
     * All three ids are read up front, so a request item lacking tripId throws JSONException even
     * when the branch taken does not use it.
     */
    private void actionPlaceNotFound(JSONObject response) throws JSONException {
        String placeId = response.getString("placeId");
        String routeId = response.getString("routeId");
        String tripId = response.getString("tripId");

        // For application type 1 with subtype 2, places are also keyed by trip, so only the place
        // on that trip and its requests are deleted; otherwise every row for that route and place
        // is removed.
        if (TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2) {
            context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                    "routeId=? AND placeId =? AND tripId =?", new String[]{routeId, placeId, tripId});
            context.getContentResolver().delete(TaskContentProvider.PLACE_CONTENT_URI, "route_id =? AND id =? AND trip_id =?",
                    new String[]{routeId, placeId, tripId});
        } else {
            context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                    "routeId=? AND placeId =?", new String[]{routeId, placeId});
            context.getContentResolver().delete(TaskContentProvider.PLACE_CONTENT_URI, "route_id =? AND id =?",
                    new String[]{routeId, placeId});
        }
    }
}
