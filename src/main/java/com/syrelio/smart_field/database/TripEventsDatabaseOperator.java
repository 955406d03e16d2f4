/*
 * Reads and writes trip event rows through the content resolver at
 * TaskContentProvider.TRIP_EVENTS_URI, mapping between TripEventsModel objects and the trip_events
 * columns named in TripEventsTable. Writes go through getContentValues and reads go through
 * getTripEvents, which turns a cursor into a Vector and closes it. Both sides pair the same
 * columns with the same fields, so a field added to one must be added to the other. The single-row
 * methods catch and log exceptions and return -1 or null, while the bulk insert, list delete,
 * latest-trip lookups and deleteAdditionalData let exceptions from the resolver call propagate.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.TripEventsModel;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.utils.DateTimeUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Level;

public class TripEventsDatabaseOperator {
    /**
     * Context used only to reach the content resolver. The synchronized methods lock on this
     * operator instance, so they only serialize calls made through the same operator object.
     */
    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    public TripEventsDatabaseOperator(Context context) {
        this.context = context;
    }

    /**
     * Returns the row id parsed from the returned Uri, taking element 1 of its string split on
     * "/". It stays -1 when the resolver returns null, that element is empty, or parsing throws,
     * since the exception is caught and logged.
     */
    synchronized public int insert(TripEventsModel tripEventsModel){
        int result = -1;

        try{
            ContentValues contentValues = getContentValues(tripEventsModel);
            Uri uri = context.getContentResolver().insert(TaskContentProvider.TRIP_EVENTS_URI, contentValues);
            if(uri != null){
                String [] temp = uri.toString().split("/");
                if(temp != null && temp.length > 1){
                    if(temp[1].length() > 0)
                        result = Integer.parseInt(temp[1].trim());
                }
            }

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return result;
    }

    /**
     * Rewrites every mapped column of the row whose _id equals the model's dbId and returns the
     * count the resolver reports, or -1 if an exception was caught.
     */
    synchronized public int update(TripEventsModel tripEventsModel){
        int rowsAffected = -1;

        try{
            ContentValues contentValues = getContentValues(tripEventsModel);
            String where = TripEventsTable.COLUMN_ID + "=?";
            String[] whereArgs = new String[]{String.valueOf(tripEventsModel.dbId)};

            rowsAffected = context.getContentResolver().update(TaskContentProvider.TRIP_EVENTS_URI, contentValues, where, whereArgs);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return rowsAffected;
    }

    synchronized public int updateSyncStatus(TripEventsModel tripEventsModel, int syncStatus){
        int rowsAffected = -1;

        try{
            // The caller's model is changed before the write, so it keeps the new syncStatus even
            // when the update fails or matches no row.
            tripEventsModel.syncStatus = syncStatus;
            ContentValues contentValues = getContentValues(tripEventsModel);
            String where = TripEventsTable.COLUMN_ID + "=?";
            String[] whereArgs = new String[]{String.valueOf(tripEventsModel.dbId)};

            rowsAffected = context.getContentResolver().update(TaskContentProvider.TRIP_EVENTS_URI, contentValues, where, whereArgs);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return rowsAffected;
    }

    /**
     * A null model throws inside the try, so the call logs and returns -1 instead of failing.
     */
    synchronized public int delete(TripEventsModel tripEventsModel){
        int rowsAffected = -1;

        try{
            String where = TripEventsTable.COLUMN_ID + "=?";
            String [] whereArgs = new String[]{String.valueOf(tripEventsModel.dbId)};
            rowsAffected = context.getContentResolver().delete(TaskContentProvider.TRIP_EVENTS_URI, where, whereArgs);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return rowsAffected;
    }

    synchronized public int delete(int rowId) {
        int rowsAffected = -1;

        try{
            String where = TripEventsTable.COLUMN_ID + "=?";
            String [] whereArgs = new String[]{String.valueOf(rowId)};
            rowsAffected = context.getContentResolver().delete(TaskContentProvider.TRIP_EVENTS_URI, where, whereArgs);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return rowsAffected;
    }

    /**
     * Newest first by intent_received_timestamp; returns null, not an empty Vector, when there are
     * no rows or the query fails.
     */
    public Vector<TripEventsModel> getAllTripEvents(){
        Vector<TripEventsModel> tripEventsModelVector = null;

        try{
            Cursor cursor = context.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, null, null, TripEventsTable.COLUMN_INTENT_RECEIVED_TIMESTAMP + " desc");
            tripEventsModelVector = getTripEvents(cursor);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return tripEventsModelVector;
    }

    /**
     * No sort order is given; returns null when no row has the given sync status or the query
     * fails.
     */
    public Vector<TripEventsModel> getTripEventsBySyncStatus(int syncStatus){
        Vector<TripEventsModel> tripEventsModelVector = null;

        try{
            String where = TripEventsTable.COLUMN_SYNC_STATUS + "=?";
            String [] whereArgs = new String[] {String.valueOf(syncStatus)};
            Cursor cursor = context.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, where, whereArgs, null);
            tripEventsModelVector = getTripEvents(cursor);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return tripEventsModelVector;
    }

    /**
     * Same null-on-empty rule; rows match on event_type only, whatever their employee code or work
     * order.
     */
    public Vector<TripEventsModel> getTripEventsByEventType(int eventType){
        Vector<TripEventsModel> tripEventsModelVector = null;

        try{
            String where = TripEventsTable.COLUMN_EVENT_TYPE + "=?";
            String [] whereArgs = new String[] {String.valueOf(eventType)};
            Cursor cursor = context.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, where, whereArgs, null);
            tripEventsModelVector = getTripEvents(cursor);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return tripEventsModelVector;
    }

    /**
     * Takes the first row of the result; null when no row has that _id.
     */
    public TripEventsModel getTripEventsById(int tripEventsId){
        TripEventsModel tripEventsModel = null;

        try{
            String where = TripEventsTable.COLUMN_ID + "=?";
            String [] whereArgs = new String[]{String.valueOf(tripEventsId)};
            Cursor cursor = context.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, where, whereArgs, null);
            Vector<TripEventsModel> tripEventsModelVector = getTripEvents(cursor);
            if(tripEventsModelVector != null && tripEventsModelVector.size() > 0)
                tripEventsModel = tripEventsModelVector.get(0);

        }catch (Exception e){appLogging.log(TripEventsDatabaseOperator.class, e);}

        return tripEventsModel;
    }

    /**
     * A null cursor returns null without work. An empty cursor also yields null, and that early
     * return still closes the cursor through finally. Any failure while reading discards the rows
     * already read and returns null.
     */
    private Vector<TripEventsModel> getTripEvents(Cursor cursor) {
        Vector<TripEventsModel> tripEvents = null;

        if(cursor != null){
            try{
                if(cursor.getCount() <= 0)
                    return null;

                tripEvents = new Vector<TripEventsModel>();
                if(cursor.moveToFirst()){
                    do{
                        TripEventsModel model = new TripEventsModel();

                        // Columns are looked up by name, so the projection must include each of
                        // these. requestTimestamp is filled from intent_received_timestamp and
                        // workOrderId from displayable_task_id, matching how getContentValues
                        // writes them.
                        model.dbId = cursor.getInt(cursor.getColumnIndex(TripEventsTable.COLUMN_ID));
                        model.employeeCode = cursor.getString(cursor.getColumnIndex(TripEventsTable.COLUMN_BPID));
                        model.intentTimestamp = cursor.getLong(cursor.getColumnIndex(TripEventsTable.COLUMN_INTENT_TIMESTAMP));
                        model.requestTimestamp = cursor.getLong(cursor.getColumnIndex(TripEventsTable.COLUMN_INTENT_RECEIVED_TIMESTAMP));
                        model.eventType = cursor.getInt(cursor.getColumnIndex(TripEventsTable.COLUMN_EVENT_TYPE));
                        model.syncStatus = cursor.getInt(cursor.getColumnIndex(TripEventsTable.COLUMN_SYNC_STATUS));
                        model.workOrderId = cursor.getString(cursor.getColumnIndex(TripEventsTable.COLUMN_DISPLAYABLE_TASK_ID));

                        tripEvents.add(model);

                    }while (cursor.moveToNext());
                }

            }catch (Exception e){
                appLogging.log(TripEventsDatabaseOperator.class, e);
                tripEvents = null;
            }
            finally {
                if(cursor != null)
                    cursor.close();
            }
        }

        return tripEvents;
    }

    /**
     * Returns null for a null model. A dbId of -1 leaves _id out so the autoincrement key is
     * assigned on insert; any other value is written, so update also sets _id to the value it
     * matches on.
     */
    private ContentValues getContentValues(TripEventsModel tripEventsModel){
        ContentValues contentValues = null;

        if(tripEventsModel != null){
            contentValues = new ContentValues();
            contentValues.put(TripEventsTable.COLUMN_BPID, tripEventsModel.employeeCode);
            contentValues.put(TripEventsTable.COLUMN_SYNC_STATUS, tripEventsModel.syncStatus);
            contentValues.put(TripEventsTable.COLUMN_INTENT_TIMESTAMP, tripEventsModel.intentTimestamp);
            contentValues.put(TripEventsTable.COLUMN_INTENT_RECEIVED_TIMESTAMP, tripEventsModel.requestTimestamp);
            contentValues.put(TripEventsTable.COLUMN_EVENT_TYPE, tripEventsModel.eventType);
            contentValues.put(TripEventsTable.COLUMN_DISPLAYABLE_TASK_ID, tripEventsModel.workOrderId);
            if(tripEventsModel.dbId != -1)
                contentValues.put(TripEventsTable.COLUMN_ID, tripEventsModel.dbId);

        }

        return contentValues;
    }

    /**
     * Scans the list in its given order and returns the requestTimestamp of the first event with
     * type 1 for that work order, or -1. With a list from getAllTripEvents, which is sorted newest
     * first, that is the latest matching event.
     */
    public static long getTripEventStartedTime(Vector<TripEventsModel> tripEventsList, String displayableTaskId){
        long tripStartedTime = -1;

        if(displayableTaskId != null && !displayableTaskId.trim().equals("") && tripEventsList != null && tripEventsList.size() > 0){
            for(TripEventsModel tripEvent : tripEventsList){
                if(tripEvent != null && tripEvent.workOrderId.equals(displayableTaskId) && tripEvent.eventType == 1){
                    tripStartedTime = tripEvent.requestTimestamp;
                    break;
                }
            }
        }

        return tripStartedTime;
    }

    /**
     * Same scan as getTripEventStartedTime, but it matches event type 2.
     */
    public static long getTripEventEndedTime(Vector<TripEventsModel> tripEventsList, String displayableTaskId){
        long tripEndedTime = -1;

        if(displayableTaskId != null && !displayableTaskId.trim().equals("") && tripEventsList != null && tripEventsList.size() > 0){
            for(TripEventsModel tripEvent : tripEventsList){
                if(tripEvent != null && tripEvent.workOrderId.equals(displayableTaskId) && tripEvent.eventType == 2){
                    tripEndedTime = tripEvent.requestTimestamp;
                    break;
                }
            }
        }

        return tripEndedTime;
    }

    /**
     * The sort string ends with limit 1, which becomes part of the SQL, so at most one row comes
     * back: the newest type 1 event for this employee code and work order. Blank or null arguments
     * skip the query and return null.
     */
    public TripEventsModel getLatestStartTrip(String employeeCode, String displayableTaskId){
        TripEventsModel tripEventsModel = null;

        if(employeeCode != null && !employeeCode.trim().equals("") && displayableTaskId != null && !displayableTaskId.trim().equals("")){
            String where = TripEventsTable.COLUMN_BPID + "=? and " + TripEventsTable.COLUMN_DISPLAYABLE_TASK_ID + "=? and " + TripEventsTable.COLUMN_EVENT_TYPE + "=?";
            String [] whereArgs = new String []{employeeCode, displayableTaskId, String.valueOf(1)};
            Cursor cursor = context.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, where, whereArgs, TripEventsTable.COLUMN_INTENT_RECEIVED_TIMESTAMP + " desc limit 1");
            Vector <TripEventsModel> tripEventsModelVector = getTripEvents(cursor);
            if(tripEventsModelVector != null)
                tripEventsModel = tripEventsModelVector.get(0);
        }

        return tripEventsModel;
    }

    /**
     * Returns -1 when getLatestStartTrip finds nothing or its arguments are blank.
     */
    public long getLatestStartTripTime(String employeeCode, String displayableTaskId){
        long tripStartTime = -1;

        TripEventsModel model = getLatestStartTrip(employeeCode, displayableTaskId);
        if(model != null)
            tripStartTime = model.requestTimestamp;

        return tripStartTime;
    }

    /**
     * Mirrors getLatestStartTrip but queries event type 2.
     */
    public TripEventsModel getLatestEndTrip(String employeeCode, String displayableTaskId){
        TripEventsModel tripEventsModel = null;

        if(employeeCode != null && !employeeCode.trim().equals("") && displayableTaskId != null && !displayableTaskId.trim().equals("")){
            String where = TripEventsTable.COLUMN_BPID + "=? and " + TripEventsTable.COLUMN_DISPLAYABLE_TASK_ID + "=? and " + TripEventsTable.COLUMN_EVENT_TYPE + "=?";
            String [] whereArgs = new String []{employeeCode, displayableTaskId, String.valueOf(2)};
            Cursor cursor = context.getContentResolver().query(TaskContentProvider.TRIP_EVENTS_URI, null, where, whereArgs, TripEventsTable.COLUMN_INTENT_RECEIVED_TIMESTAMP + " desc limit 1");
            Vector <TripEventsModel> tripEventsModelVector = getTripEvents(cursor);
            if(tripEventsModelVector != null)
                tripEventsModel = tripEventsModelVector.get(0);
        }

        return tripEventsModel;
    }

    /**
     * Returns -1 when getLatestEndTrip finds nothing or its arguments are blank.
     */
    public long getLatestEndTripTime(String employeeCode, String displayableTaskId){
        long tripEndTime = -1;

        TripEventsModel model = getLatestEndTrip(employeeCode, displayableTaskId);
        if(model != null)
            tripEndTime = model.requestTimestamp;

        return tripEndTime;
    }

    /**
     * Builds one ContentValues per model in list order and sends them all in a single bulkInsert;
     * a null or empty list does nothing. The new row ids are not read back; only the count is
     * logged.
     */
    public void insert(ArrayList<TripEventsModel> tripEventsModels){
        if(tripEventsModels != null && tripEventsModels.size() > 0){
            ContentValues contentValues[] = new ContentValues[tripEventsModels.size()];
            int i = 0;
            for(TripEventsModel tripEventsModel : tripEventsModels){
                contentValues[i] = getContentValues(tripEventsModel);
                i++;
            }

            int rowsInserted = context.getContentResolver().bulkInsert(TaskContentProvider.TRIP_EVENTS_URI, contentValues);
            appLogging.log(TripEventsDatabaseOperator.class, Level.INFO, "No. of Trip Events inserted - " + rowsInserted);
        }
    }

    /**
     * Builds one placeholder per id joined with or; for [4, 9] the clause is "_id=? or _id=?" with
     * args {"4", "9"}. All ids go into one statement, unlike the 999-item batches in
     * deleteAdditionalData. A null or empty list returns 0 without calling the provider.
     */
    public int delete(ArrayList<Integer> deleteList){
        int rowsAffected = 0;

        if(deleteList != null && deleteList.size() > 0){
            final int size = deleteList.size();
            String whereArgs[] = new String[size];
            String where = "";
            for(int i=0;i<size;i++){
                if(i > 0)
                    where += " or ";
                where = where + TripEventsTable.COLUMN_ID + "=?";
                whereArgs[i] = String.valueOf(deleteList.get(i));
            }

            rowsAffected = context.getContentResolver().delete(TaskContentProvider.TRIP_EVENTS_URI, where, whereArgs);
        }

        return rowsAffected;
    }

    /**
     * With a non-empty task list, each stored event whose work order matches no task's displayable
     * id is deleted. When validate is set, only those with an intentTimestamp below fromTime are
     * deleted. With a null or empty list, validate deletes every row below fromTime and otherwise
     * deletes every row. Returns the total the provider reports deleted.
     */
    public int deleteAdditionalData(Vector <Task> tasks, boolean validate){
        int rowsAffected = 0;

        if(tasks != null && tasks.size() > 0){
            Vector <TripEventsModel> tripEventsData = getAllTripEvents();
            if(tripEventsData != null && tripEventsData.size() > 0){
                Vector <TripEventsModel> deleteData = new Vector<TripEventsModel>();
                long fromTime = 0;
                // fromTime is the millis of the Calendar that DateTimeUtility.nullifyTime returns
                // for now. If it returns null, fromTime stays 0, and validate then spares any
                // event with a non-negative intentTimestamp.
                Calendar calendar = DateTimeUtility.nullifyTime(System.currentTimeMillis());
                if(calendar != null)
                    fromTime = calendar.getTimeInMillis();

                boolean deleteFlag;
                for(TripEventsModel tripEventsModel : tripEventsData){
                    deleteFlag = false;
                    for(Task task : tasks){
                        if(task == null || tripEventsModel == null)
                            continue;

                        // A match marks the event as kept. The loop goes on after a match, but
                        // later tasks can only set the flag, never clear it.
                        if(task.getDisplayableTaskId().equals(tripEventsModel.workOrderId))
                            deleteFlag = true;
                    }

                    if(!deleteFlag){
                        if(validate){
                            if(tripEventsModel.intentTimestamp < fromTime)
                                deleteData.add(tripEventsModel);
                        }
                        else{
                            deleteData.add(tripEventsModel);
                        }
                    }
                }

                final int size = deleteData.size();
                appLogging.log(TripEventsDatabaseOperator.class, Level.INFO, "Task size while deleting data - " + size);
                int rowsDeleted = 0;
                // Deletes in batches to stay within the bound-argument limit per statement
                int IN_QUERY_MAX_LIMIT = 999;
                int i = 0, noOfTimesQueryRun = 0;
                int data = size;
                // Splits the total into chunks of at most 999. For 2100 rows, data goes from 2100
                // to 1101 to 102 to 0, giving chunks of 999, 999 and 102. i is not reset between
                // chunks, so it walks deleteData continuously.
                while(data > 0){
                    noOfTimesQueryRun = IN_QUERY_MAX_LIMIT;
                    if(data > IN_QUERY_MAX_LIMIT){
                        data = data - IN_QUERY_MAX_LIMIT;
                    }else{
                        noOfTimesQueryRun = data;
                        data = 0;
                    }

                    String whereArgs[] = new String[noOfTimesQueryRun];
                    String where = "";
                    for(int j=0;j<noOfTimesQueryRun;j++){
                        if(j > 0)
                            where += " or ";
                        where = where + TripEventsTable.COLUMN_ID + "=?";
                        // Rows are deleted by _id, so only the rows collected in deleteData go.
                        whereArgs[j] = String.valueOf(deleteData.get(i).dbId);
                        i++;
                    }
                    rowsDeleted = context.getContentResolver().delete(TaskContentProvider.TRIP_EVENTS_URI, where, whereArgs);
                    appLogging.log(TripEventsDatabaseOperator.class, Level.INFO, "No. of rows deleted from trip events table - " + rowsDeleted);
                    rowsAffected += rowsDeleted;
                }
            }
        }
        else{
            if(validate){
                long fromTime = 0;
                Calendar calendar = DateTimeUtility.nullifyTime(System.currentTimeMillis());
                if(calendar != null)
                    fromTime = calendar.getTimeInMillis();

                // Without tasks to match against, the age filter is applied directly in SQL, so no
                // rows are read first.
                String where = TripEventsTable.COLUMN_INTENT_TIMESTAMP + "<?";
                String [] whereArgs = new String[]{" "+fromTime};
                rowsAffected = context.getContentResolver().delete(TaskContentProvider.TRIP_EVENTS_URI, where, whereArgs);
            }
            else {
                // A null where clause removes every trip event row.
                rowsAffected = context.getContentResolver().delete(TaskContentProvider.TRIP_EVENTS_URI, null, null);
            }
        }

        appLogging.log(TripEventsDatabaseOperator.class, Level.INFO, "Total no. of rows deleted from trip events table - " + rowsAffected);
        return rowsAffected;
    }
}
