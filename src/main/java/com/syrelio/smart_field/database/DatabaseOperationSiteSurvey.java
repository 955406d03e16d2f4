/*
 * Stores and reads site survey records through the task content provider. Two AsyncTask instances
 * held in fields do the background work: one replaces all survey rows with a given vector, and the
 * other loads every row ordered by survey time. Both report to a TaskDatabaseOperationListener
 * along with the caller's metadata. Each public async method passes its arguments through execute
 * as an untyped Object array, which doInBackground unpacks by position.
 * getSiteSurveySynchronousFromCriteria runs a filtered query on the calling thread, and every read
 * goes through populateSiteSurveyDetails to turn a cursor into SiteSurvey objects.
 */
package com.syrelio.smart_field.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.site_survey_model.SiteSurvey;

import java.util.Vector;

import org.apache.log4j.Level;

public class DatabaseOperationSiteSurvey {

    /**
     * Android lets an AsyncTask instance execute only once, so each DatabaseOperationSiteSurvey
     * object supports one insertAllSiteSurveyDetails call; a second call throws
     * IllegalStateException.
     */
    private AsyncTask insertSiteSurveyAsyncTask = new AsyncTask() {

        private Vector<SiteSurvey> mSiteSurveyVector;
        private Context mContext = null;
        private TaskDatabaseOperationListener mListener = null;
        private Object mMetadata;

        @Override
        protected Object doInBackground(Object[] objects) {

            // Only exactly four values, in the order context, vector, listener, metadata, are
            // unpacked; any other count leaves the vector null, and the check below returns early.
            // A first value that is not a Context throws.
            if (objects.length == 4){

                if (objects[0] instanceof Context){

                    mContext = (Context) objects[0];

                }else{

                    throw new IllegalArgumentException();

                }

                // A second or third value of the wrong type is ignored rather than rejected,
                // leaving the vector or the listener null.
                if (objects[1] instanceof Vector){

                    mSiteSurveyVector = (Vector<SiteSurvey>) objects[1];

                }

                if (objects[2] instanceof TaskDatabaseOperationListener){

                    mListener = (TaskDatabaseOperationListener) objects[2];

                }

                mMetadata = objects[3];

            }

            if(mSiteSurveyVector == null || mSiteSurveyVector.size() == 0){

                return null;

            }

            if(mSiteSurveyVector.size() > 0 ){

                // A null selection deletes every survey row, so the vector's surveys replace the
                // table contents.
                mContext.getContentResolver().delete(TaskContentProvider.SITE_SURVEY_DETAILS_URI, null, null);

                ContentValues siteSurveyContentValues[] = new ContentValues[mSiteSurveyVector.size()];

                int i = 0;

                for(SiteSurvey siteSurvey : mSiteSurveyVector){

                    String xformId = siteSurvey.getSurveyId();

                    Address address = siteSurvey.getSurveyAddress();

                    // Each survey needs a non-null Address here, or this call throws on the worker
                    // thread.
                    String title = address.getAddress();

                    String latitude = address.getLatitude();

                    String longitude = address.getLongitude();

                    long timeStamp = siteSurvey.getSurveyTime();

                    siteSurveyContentValues[i] = new ContentValues();
                    siteSurveyContentValues[i].put("id", xformId);
                    siteSurveyContentValues[i].put("address", title);
                    siteSurveyContentValues[i].put("survey_time", timeStamp);
                    siteSurveyContentValues[i].put("lat", latitude);
                    siteSurveyContentValues[i].put("lon", longitude);

                    i++;

                }

                // The count reported by bulkInsert is logged so it can be compared with the vector
                // size.
                int numSiteSurveyInserted = mContext.getContentResolver().bulkInsert(TaskContentProvider.SITE_SURVEY_DETAILS_URI, siteSurveyContentValues);

                AppLogging.getInstance().log(DatabaseOperationSiteSurvey.class, Level.INFO, "No. of Site Survey Details inserted - " + numSiteSurveyInserted);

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
            if(mListener != null){

                mListener.onDatabaseOperationCompleted(mMetadata, null);

            }
        }
    };

    private AsyncTask allSiteSurveyAsyncTask = new AsyncTask() {

        private Context mContext = null;
        private Object mMetadata;
        private TaskDatabaseOperationListener mTaskDatabaseOperationListener = null;


        @Override
        protected Object doInBackground(Object[] objects) {

            // Only exactly three values, in the order context, listener, metadata, are used; with
            // any other count nothing is queried and the listener stays null, so no callback
            // follows.
            if (objects.length == 3){

                if (objects[0] instanceof Context){

                    mContext = (Context) objects[0];

                }else{

                    throw new IllegalArgumentException();

                }

                if (objects[1] instanceof TaskDatabaseOperationListener){

                    mTaskDatabaseOperationListener = (TaskDatabaseOperationListener) objects[1];

                }

                mMetadata = objects[2];

                // Rows come back oldest first by survey_time.
                Cursor cursor = mContext.getContentResolver().query(TaskContentProvider.SITE_SURVEY_DETAILS_URI,
                        null, null, null, "survey_time ASC");

                return populateSiteSurveyDetails(cursor, mContext);

            }else{

                return null;

            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            Vector<SiteSurvey> siteSurveyVector;

            // A null result from a wrong argument count reaches the listener as null, while an
            // empty table yields an empty vector.
            if (o instanceof Vector){

                siteSurveyVector = (Vector<SiteSurvey>) o;

            }else{

                siteSurveyVector = null;

            }

            if (mTaskDatabaseOperationListener != null){

                mTaskDatabaseOperationListener.onDatabaseOperationCompleted(mMetadata, siteSurveyVector);

            }
        }
    };

    public void insertAllSiteSurveyDetails(Context context, Vector<SiteSurvey> siteSurveyVector, TaskDatabaseOperationListener taskDatabaseOperationListener, Object metadata){

        insertSiteSurveyAsyncTask.execute(context, siteSurveyVector, taskDatabaseOperationListener, metadata);

    }

    public void getAllSiteSurveyDetails(Context context, TaskDatabaseOperationListener taskDatabaseOperationListener, Object metadata){

        allSiteSurveyAsyncTask.execute(context, taskDatabaseOperationListener, metadata);

    }

    /**
     * Blocks the calling thread until both the query and the cursor walk finish; selection and
     * selectionArgs follow ContentResolver rules, for example "id=?" with args {"x1"} returns only
     * that survey.
     */
    public Vector<SiteSurvey> getSiteSurveySynchronousFromCriteria(Context context, String selection, String selectionArgs[], String orderBy){

        Cursor cursor = context.getContentResolver().query(TaskContentProvider.SITE_SURVEY_DETAILS_URI,
                null, selection, selectionArgs, orderBy);

        return populateSiteSurveyDetails(cursor, context);

    }

    /**
     * Walks the cursor from the first row to the last, building one SiteSurvey with its own
     * Address per row; a null or empty cursor gives an empty vector. The finally block closes the
     * cursor on every path, including when a column lookup throws, so the caller must not use the
     * cursor afterwards.
     */
    private Vector<SiteSurvey> populateSiteSurveyDetails(Cursor cursor, Context context){

        Vector<SiteSurvey> siteSurveyVector = new Vector<>();

        try{
            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToFirst()){

                    do{

                        SiteSurvey siteSurvey = new SiteSurvey();

                        String xformId = cursor.getString(cursor.getColumnIndex("id"));
                        siteSurvey.setSurveyId(xformId);

                        long timeStamp = cursor.getLong(cursor.getColumnIndex("survey_time"));
                        siteSurvey.setSurveyTime(timeStamp);

                        String address = cursor.getString(cursor.getColumnIndex("address"));
                        String latitude = cursor.getString(cursor.getColumnIndex("lat"));
                        String longitude = cursor.getString(cursor.getColumnIndex("lon"));

                        Address addr = new Address();

                        addr.setAddress(address);
                        addr.setLatitude(latitude);
                        addr.setLongitude(longitude);

                        siteSurvey.setSurveyAddress(addr);

                        siteSurveyVector.add(siteSurvey);

                    }while (cursor.moveToNext());
                }
            }
        }finally{
            if(cursor != null) {
                cursor.close();
            }
        }

        return siteSurveyVector;
    }

}
