/*
 * Moves sites between Site objects and the content provider behind UN_SCHEDULE_SITE_CONTENT_URI.
 * An insert replaces the whole stored set on an AsyncTask worker thread, then calls the listener
 * on the main thread with the caller's metadata and a null result. A read either runs on a fresh
 * AsyncTask and hands the listener a Vector of sites sorted by site id, or runs synchronously with
 * a caller-supplied selection and sort. Both read paths share populateSites, which turns cursor
 * rows into Site objects and closes the cursor.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.sitemodel.Site;

import java.util.Vector;

import org.apache.log4j.Level;

public class SiteDatabaseOperation {

    /**
     * Built once with the object, and an AsyncTask executes at most once, so insertSiteInDatabase
     * can run once per SiteDatabaseOperation; a second call throws IllegalStateException. Its
     * fields are filled from the execute arguments in doInBackground and read back in
     * onPostExecute.
     */
    private AsyncTask insertSiteAsyncTask = new AsyncTask<Object, Void, Object>() {

        Vector<Site> mSiteVector = null;

        private Context mContext = null;

        private TaskDatabaseOperationListener mListener = null;

        private Object mMetadata;

        @Override
        protected Object doInBackground(Object... params) {

            // The arguments are, in order, Context, Vector of Site, listener and metadata; any
            // other count skips all work, and since mListener then stays null no callback fires.
            if (params.length == 4) {

                Object objectContext = params[0];
                if (objectContext instanceof Context) {
                    mContext = (Context) objectContext;
                } else {
                    // A first argument that is not a Context throws on the worker thread, so
                    // onPostExecute and the listener never run.
                    throw new IllegalArgumentException();
                }

                Object objectSiteVector = params[1];
                if (objectSiteVector instanceof Vector<?>) {
                    // A second argument that is not a Vector leaves mSiteVector null, which the
                    // check below turns into an abort.
                    mSiteVector = (Vector<Site>) objectSiteVector;
                }

                Object objectTaskDatabaseOperationListener = params[2];
                if (objectTaskDatabaseOperationListener instanceof TaskDatabaseOperationListener) {
                    mListener = (TaskDatabaseOperationListener) objectTaskDatabaseOperationListener;
                }

                mMetadata = params[3];

                // Site vector is null or have no data.
                if (mSiteVector == null || mSiteVector.size() == 0) {
                    AppLogging.getInstance().log(SiteDatabaseOperation.class,
                            Level.INFO, "Site are not available. Aborting.");
                    // Returning here skips the delete, so an empty or missing list leaves the
                    // stored sites untouched; the listener, already set above, is still called.
                    return null;
                }

                if ((mSiteVector != null) && (mSiteVector.size() > 0)) {

                    AppLogging.getInstance().log(SiteDatabaseOperation.class,
                            Level.INFO, "Deleting sites data from database.");

                    // Delete existing sites before inserting the new ones.
                    mContext.getContentResolver().delete(
                            TaskContentProvider.UN_SCHEDULE_SITE_CONTENT_URI, null, null);

                    AppLogging.getInstance().log(SiteDatabaseOperation.class,
                            Level.INFO, "Inserting sites data in database.");

                    //Insert Sites into database
                    ContentValues[] siteContentValuesArray = new ContentValues[mSiteVector.size()];
                    for (int index = 0; index < mSiteVector.size(); ++index) {

                        Site site = mSiteVector.elementAt(index);

                        ContentValues siteContentValues = new ContentValues();
                        
                        // The server id is stored under COLUMN_SITE_ID and getSiteId under
                        // COLUMN_SITE_SECOND_NAME; populateSites maps them back the same way, so
                        // both methods must change together.
                        siteContentValues.put(SiteTable.COLUMN_SITE_ID, site.getServerDatabaseSiteId());
                        siteContentValues.put(SiteTable.COLUMN_SITE_SECOND_NAME, site.getSiteId());
                        siteContentValues.put(SiteTable.COLUMN_SITE_NAME, site.getSiteName());
                        siteContentValues.put(SiteTable.COLUMN_SITE_LAT, site.getLatitude());
                        siteContentValues.put(SiteTable.COLUMN_SITE_LON, site.getLongitude());
                        siteContentValues.put(SiteTable.COLUMN_SITE_ADDRESS, site.getAddress());
                        // These two keys are literal column names rather than SiteTable constants,
                        // and populateSites reads the same literals, so renaming one means
                        // renaming both.
                        siteContentValues.put("barcode_status", site.getBarcodeScannedStatus());
                        siteContentValues.put("fsr_status", site.getFsrStatus());
                        siteContentValues.put(SiteTable.COLUMN_CUSTOM_ID,site.getCustomId());
                        siteContentValues.put(SiteTable.COLUMN_CITY,site.getCity());
                        siteContentValues.put(SiteTable.COLUMN_STATE,site.getState());
                        siteContentValues.put(SiteTable.COLUMN_PINCODE,site.getPincode());

                        siteContentValuesArray[index] = siteContentValues;
                    }

                    // All rows go in one provider call after the delete above has emptied the URI,
                    // so the stored set ends up matching the given vector.
                    mContext.getContentResolver()
                            .bulkInsert(
                                    TaskContentProvider.UN_SCHEDULE_SITE_CONTENT_URI,
                                    siteContentValuesArray);

                }

            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The result is always null here, so callers learn only that the insert finished;
            // metadata lets them tell calls apart.
            if (mListener != null) {
                mListener.onDatabaseOperationCompleted(mMetadata, null);
            }

        }

    };

    private AsyncTask allSiteAsyncTask;

    /**
     * A new task is built on each call, so getAllSites can be called repeatedly, unlike the single
     * insert task.
     */
    private AsyncTask newAllSiteAsyncTask() {
        return new AsyncTask<Object, Void, Vector<Site>>() {

        private Context mContext;

        private TaskDatabaseOperationListener mTaskDatabaseOperationListener;

        private Object mMetadata;

        @Override
        protected Vector<Site> doInBackground(Object... params) {

            // The arguments are Context, listener and metadata; any other count returns null
            // without querying, and with no listener set no callback fires.
            if (params.length == 3) {

                Object objectContext = params[0];
                if (objectContext instanceof Context) {
                    mContext = (Context) objectContext;
                } else {
                    throw new IllegalArgumentException();
                }

                Object objectTaskDatabaseOperationListener = params[1];
                if (objectTaskDatabaseOperationListener instanceof TaskDatabaseOperationListener) {
                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) objectTaskDatabaseOperationListener;
                }

                mMetadata = params[2];

                // Rows arrive ordered by site_id ascending, and populateSites keeps that order in
                // the Vector.
                Cursor cursor = mContext.getContentResolver().query(
                        TaskContentProvider.UN_SCHEDULE_SITE_CONTENT_URI, null, null,
                        null, SiteTable.COLUMN_SITE_ID + " ASC");

                Vector<Site> vectorSites = populateSites(cursor,mContext);

                return vectorSites;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Vector<Site> vectorSites) {
            super.onPostExecute(vectorSites);

            // Runs on the main thread; when three arguments were passed the vector is never null
            // but may be empty.
            if (mTaskDatabaseOperationListener != null) {

                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata,
                        vectorSites);
            }

        }

    };
    }

    public void insertSiteInDatabase(Context context, Vector<Site> vectorSites,
            TaskDatabaseOperationListener taskDatabaseOperationListener, Object metadata) {

        // Returns at once; the delete and insert happen later on the worker thread.
        insertSiteAsyncTask.execute(context, vectorSites, taskDatabaseOperationListener,
                metadata);
    }

    public void getAllSites(Context context,
            TaskDatabaseOperationListener taskDatabaseOperationListener, Object metadata) {

        // Each call replaces the field, so only the latest read task is held.
        allSiteAsyncTask = newAllSiteAsyncTask();
        allSiteAsyncTask.execute(context, taskDatabaseOperationListener, metadata);
    }

    /**
     * Runs on the calling thread and blocks until the query and mapping finish; selection,
     * selectionArgs and sortOrder go straight to the content resolver, and populateSites closes
     * the cursor.
     */
    public Vector<Site> getSitesSynchronousFromCriteria(Context context,String selection, String[] selectionArgs, String sortOrder){
        Cursor siteDatabaseCursor = context.getContentResolver().query(TaskContentProvider.UN_SCHEDULE_SITE_CONTENT_URI, null, selection, selectionArgs, sortOrder);
        return populateSites(siteDatabaseCursor, context);
    }
    
    /**
     *<br> Scenario :-  Mapping sites data with the siteDatabaseCursor
     *<br> Returns :-  Sites mapped vectorSites
     *<br> Function :-  populateSites (Cursor siteDatabaseCursor, Context context)
     */
    private static Vector<Site> populateSites(Cursor siteDatabaseCursor, Context context){
        // Returned even when nothing matched, so callers get an empty Vector rather than null.
        Vector<Site> vectorSites = new Vector<Site>();
        try{
            // A null cursor or one with zero rows skips mapping; the finally block still closes a
            // non-null empty cursor.
            if (siteDatabaseCursor != null && siteDatabaseCursor.getCount() > 0) {

                if (siteDatabaseCursor.moveToFirst()) {
                    while (true) {

                        Site site = new Site();
                        site.setServerDatabaseSiteId(siteDatabaseCursor.getLong(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_SITE_ID)));
                        // String.valueOf turns a NULL column into the four-letter text null rather
                        // than a null reference, unlike the other text fields read here.
                        site.setSiteId(String.valueOf(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_SITE_SECOND_NAME))));
                        site.setSiteName(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_SITE_NAME)));
                        site.setAddress(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_SITE_ADDRESS)));
                        site.setLatitude(siteDatabaseCursor.getDouble(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_SITE_LAT)));
                        site.setLongitude(siteDatabaseCursor.getDouble(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_SITE_LON)));
                        site.setBarcodeScannedStatus(siteDatabaseCursor.getInt(siteDatabaseCursor.getColumnIndex("barcode_status")));
                        site.setFsrStatus(siteDatabaseCursor.getInt(siteDatabaseCursor.getColumnIndex("fsr_status")));
                        site.setCustomId(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_CUSTOM_ID)));
                        site.setCity(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_CITY)));
                        site.setState(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_STATE)));
                        site.setPincode(siteDatabaseCursor.getString(siteDatabaseCursor.getColumnIndex(SiteTable.COLUMN_PINCODE)));
                        // Add the site to vector.
                        vectorSites.add(site);

                        // The loop ends when moveToNext reports no further row, so each row from
                        // first to last is mapped exactly once.
                        if (!(siteDatabaseCursor.moveToNext())) {
                            break;
                        }

                    }
                }

                // Nulling the local after closing stops the finally block from closing it again;
                // if mapping throws before this point, finally still closes the cursor.
                siteDatabaseCursor.close();
                siteDatabaseCursor = null;

                if (vectorSites.size() > 0) {
                    Site site = vectorSites.elementAt(0);
                }
            }

        }finally{
            if(siteDatabaseCursor!=null){
                siteDatabaseCursor.close();
                siteDatabaseCursor = null;
            }
        }
        return vectorSites;
    }

}
