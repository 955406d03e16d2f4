/*
 * Replaces the whole site collection table through the task content provider on an AsyncTask
 * worker thread. The constructor stores the sites, context, listener and metadata. doInBackground
 * wipes the table and inserts one row per site. onPostExecute then reports back to the listener on
 * the UI thread with the stored metadata and a null result.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.sitemodel.Site;

import java.util.Vector;

import org.apache.log4j.Level;

public class DatabaseOperationSiteCollection extends AsyncTask{


    private Context mContext;
    private Object mMetadata;

    Vector<Site> mSiteVector;
    private String mSiteType;

    private TaskDatabaseOperationListener mListener = null;

    public DatabaseOperationSiteCollection(Context context, Vector<Site> siteVector, String siteType,
                                           TaskDatabaseOperationListener taskDatabaseOperationListener, Object metaData){
        mSiteVector = siteVector;
        mSiteType = siteType;
        mContext = context;
        mListener = taskDatabaseOperationListener;
        mMetadata = metaData;
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // A null or empty vector returns before the delete, so existing rows stay in place, and
        // onPostExecute still notifies the listener.
        if(mSiteVector == null || mSiteVector.size() == 0){

            AppLogging.getInstance().log(DatabaseOperationSiteCollection.class, Level.INFO, "Site are not available. Aborting.");

            return null;
        }

        if (mSiteVector != null && mSiteVector.size()>0) {

            AppLogging.getInstance().log(DatabaseOperationSiteCollection.class, Level.INFO, "Deleting sites data from database.");

            // The selection "_id!=?" with -1 matches every row whose _id is not -1, emptying the
            // table before the inserts so that rows do not pile up across runs.
            mContext.getContentResolver().delete(TaskContentProvider.SITE_COLLECTION_URI, "_id!=?",
                    new String[]{String.valueOf(-1)});

            AppLogging.getInstance().log(DatabaseOperationSiteCollection.class, Level.INFO, "Inserting sites data in database.");

            for(Site site : mSiteVector){

                ContentValues values = new ContentValues();

                values.put("site_id", site.getServerDatabaseSiteId());
                values.put("name", site.getSiteName());
                values.put("lat", site.getLatitude());
                values.put("lon", site.getLongitude());
                values.put("address", site.getAddress());
                // The value from getSiteId goes into site_second_name, while site_id holds the
                // server database id.
                values.put("site_second_name", site.getSiteId());

                mContext.getContentResolver().insert(TaskContentProvider.SITE_COLLECTION_URI, values);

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
        if (mListener != null){

            // The result passed here is always null; the metadata is what lets the caller tell
            // which request finished.
            mListener.onDatabaseOperationCompleted(mMetadata, null);

        }
    }
}
