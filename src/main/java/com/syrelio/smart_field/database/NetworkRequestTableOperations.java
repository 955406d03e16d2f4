/*
 * Deletes queued network requests through the task content provider and counts the requests still
 * pending. Deleting is a two-step path. deleteRequestWithCascadeCheck reads the row's request type
 * and mapping-table id by _id. performRequestTypeSpecificActions then removes dependent travel
 * data for travel requests before removing the request row itself. The two count methods only
 * query, count and close the cursor, and return 0 when the provider gives no cursor or counting
 * fails.
 */
package com.syrelio.smart_field.database;

import android.content.Context;
import android.database.Cursor;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelDatabaseOperation;

import org.apache.log4j.Level;

public class NetworkRequestTableOperations {

    /**
     * Logger held per instance and used by the count methods; the delete path fetches the same
     * singleton again on each call.
     */
    AppLogging appLogging = AppLogging.getInstance();

    public void deleteRequestWithCascadeCheck(Context context, String requestId) {
        AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "Deleting mapping id table data of request id" + " - " + requestId);
        String[] targetColumns = {NetworkRequestTable.C_REQUEST_TYPE, NetworkRequestTable.C_MAPPING_TABLE_ID};
        String selection = NetworkRequestTable.COLUMN_ID + "=?";
        String[] selectionArgs = new String[]{requestId};
        // Both stay null when no row has this _id or the provider returns no cursor. A null type
        // later turns the whole delete into a no-op, the request row included.
        String requestType = null;
        String mappingTableId = null;
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                targetColumns, selection, selectionArgs, null);
        if (cursor != null) {
            // _id is the primary key, so at most one row matches and only the first is read.
            if (cursor.moveToFirst()) {
                requestType = cursor.getString(cursor.getColumnIndex(NetworkRequestTable.C_REQUEST_TYPE));
                mappingTableId = cursor.getString(cursor.getColumnIndex(NetworkRequestTable.C_MAPPING_TABLE_ID));
            }
            cursor.close();
        }

        //Deleting data of request depending on request type
        performRequestTypeSpecificActions(context, requestId, requestType, mappingTableId);
    }

    private void performRequestTypeSpecificActions(Context context, String requestId, String requestType, String mappingTableId) {
        AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "Performing request specific actions.");
        AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "Request Id - " + requestId);
        AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "Request Type - " + requestType);
        AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "MappingTableId - " + mappingTableId);
        // A request whose type could not be read is left untouched; nothing is deleted for it.
        if (requestType != null) {

            /**
             * For travel requests, travel data is deleted depending on the travel type:
             * travel management mode with end type 1 deletes all data of its travel management id,
             * location tracking mode deletes all non viewable travel data.
             */
            if (requestType.equals("TravelRe")) {
                AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "Deleting travel mode dependent rows.");
                TravelDatabaseOperation travelDatabaseOperation = new TravelDatabaseOperation();
                // mappingTableId keys the travel data of this request. For travel type 0 with an
                // end type other than 1, and for travel types other than 0 and 1, only the request
                // row below is deleted.
                int travelType = travelDatabaseOperation.getTravelType(context, mappingTableId);
                if (travelType == 0) {
                    int travelEndType = travelDatabaseOperation.getTravelEndType(context, mappingTableId);
                    if (travelEndType == 1) {
                        String travelManagementId = travelDatabaseOperation.getTravelManagementId(context, mappingTableId);
                        AppLogging.getInstance().log(NetworkRequestTableOperations.class, Level.INFO, "Delete all travel related data mapped with travel management id - " + travelManagementId);
                        travelDatabaseOperation.deleteTravelDataByTravelManagementId(context, travelManagementId);
                        // Travel status rows carrying the same travel management id are removed as
                        // well, after the travel data deleted just above.
                        context.getContentResolver().delete(TaskContentProvider.TRAVEL_STATUS_URI, "travel_management_id" + "=?", new String[]{travelManagementId});
                    }
                } else if (travelType == 1) {
                    travelDatabaseOperation.deleteAllNonViewableTravelData(context);
                }
            }
            // The request row of every type goes last, after its dependent data. If an earlier
            // delete throws, the request row stays in the table.
            context.getContentResolver().delete(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, NetworkRequestTable.COLUMN_ID + "=?", new String[]{requestId});
        }
    }

    /**
     * Counts every row of the request table with no filter. The count stays 0 if the provider
     * returns no cursor or getCount throws, and an opened cursor is closed in every case.
     */
    public int getPendingRequestsCount(Context context) {
        int count = 0;
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                null, null, null, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
                appLogging.log(NetworkRequestTableOperations.class, Level.INFO, "No. of pending requests - " + count);
            } catch (Exception e) {
                appLogging.log(NetworkRequestTableOperations.class, Level.INFO, "Some error occurred while getting no. of pending requests");
                appLogging.log(NetworkRequestTableOperations.class, e);
            } finally {
                cursor.close();
            }
        }
        return count;
    }

    public int getLocationPendingRequestsCount(Context context) {
        int count = 0;
        // Only rows whose locationStatus is exactly the text getting are counted, so rows with any
        // other or a null locationStatus are left out.
        String selection = NetworkRequestTable.C_LOCATION_STATUS + "=?";
        String[] selectionArgs = {"getting"};
        Cursor cursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
                null, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                count = cursor.getCount();
                appLogging.log(NetworkRequestTableOperations.class, Level.INFO, "No. of pending requests for location - " + count);
            } catch (Exception e) {
                appLogging.log(NetworkRequestTableOperations.class, Level.INFO, "Some error occurred while getting no. of pending requests for location");
                appLogging.log(NetworkRequestTableOperations.class, e);
            } finally {
                cursor.close();
            }
        }
        return count;
    }
}
