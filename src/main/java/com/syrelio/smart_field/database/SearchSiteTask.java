/*
 * Looks up one site in the site collection on a background thread and reports it to a listener.
 * The id given to the constructor is matched against the site_second_name column. The first
 * matching row is copied into the site field, which onPostExecute then passes to the listener with
 * the caller's metadata.
 */
package com.syrelio.smart_field.database;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.sitemodel.Site;

import org.apache.log4j.Level;

public class SearchSiteTask extends AsyncTask {

    private String siteId;
    private Site site;
    private Context mContext;
    private TaskDatabaseOperationListener mListener;
    private Object mMetadata;

    public SearchSiteTask(Context context, String siteId, TaskDatabaseOperationListener listener, Object metadata) {
        this.siteId = siteId;
        mContext = context;
        mListener = listener;
        mMetadata = metadata;
    }

    @Override
    protected Object doInBackground(Object... objects) {

        // A null, empty or blank id is logged and ends the search, so the listener later receives
        // null.
        if (siteId == null || siteId.trim().length() == 0) {
            AppLogging.getInstance().log(SearchSiteTask.class, Level.INFO, "Site id is not available.");
            return null;
        }
        if (siteId != null && siteId.trim().length() > 0) {
            // Only the first matching row is used; if several rows share the id, the rest are
            // ignored.
            Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.SITE_COLLECTION_URI, null, SiteCollectionTable.COLUMN_SITE_SECOND_NAME + "=?", new String[]{siteId}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    site = new Site();
                    // The searched value becomes the site id, while site_id is read as the server
                    // database id.
                    site.setSiteId(cursor.getString(cursor.getColumnIndex(SiteCollectionTable.COLUMN_SITE_SECOND_NAME)));
                    site.setSiteName(cursor.getString(cursor.getColumnIndex(SiteCollectionTable.COLUMN_SITE_NAME)));
                    site.setServerDatabaseSiteId(cursor.getLong(cursor.getColumnIndex(SiteCollectionTable.COLUMN_SITE_ID)));
                    site.setAddress(cursor.getString(cursor.getColumnIndex(SiteCollectionTable.COLUMN_SITE_ADDRESS)));
                    site.setLatitude(cursor.getDouble(cursor.getColumnIndex(SiteCollectionTable.COLUMN_SITE_LAT)));
                    site.setLongitude(cursor.getDouble(cursor.getColumnIndex(SiteCollectionTable.COLUMN_SITE_LON)));
                    AppLogging.getInstance().log(SearchSiteTask.class, Level.INFO, "Available site - " + site);
                } else {
                    AppLogging.getInstance().log(SearchSiteTask.class, Level.INFO, "No site available for site id - " + siteId);
                }
                cursor.close();
            } else {
                AppLogging.getInstance().log(SearchSiteTask.class, Level.INFO, "No site available for site id - " + siteId);
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread. site is null when no row matched, the cursor was null or the id was
     * blank.
     */
    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (mListener != null)
            mListener.onDatabaseOperationCompleted(mMetadata, site);
    }
}
