/*
 * Fetches the logged-in employee's site surveys for a start and end time window from the server's
 * getSurvey endpoint and caches them locally. initialize builds a POST request from
 * shared-preference identifiers and the two times, and the base class then calls back
 * onPreExecute, followed by onPostExecute or onCancelled. onPostExecute parses the JSON into
 * siteSurveyVector and either hands it to DatabaseOperationSiteSurvey, waiting for
 * onDatabaseOperationCompleted, or reports an error at once, clearing stored surveys when the code
 * is 404. On the pre- and post-execute paths the outer NetworkProcessListener receives the
 * constructor's metadata, and a null CommunicationResult means success.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DatabaseOperationSiteSurvey;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.site_survey_model.SiteSurvey;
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

public class SiteSurveyRefreshService extends BaseCommunicationModel
        implements BaseNetworkProcessListener,
        TaskDatabaseOperationListener {
    private static final String TAG = "SiteSurveyRefreshService";
    /**
     * This error code triggers wiping the local site-survey table. It is used both for an empty
     * task array in a 200 reply and for a server reply whose code is 404.
     */
    private static final int ERROR_NO_SITE_SURVEY_DATA = 404;
    private NetworkCommunicator networkCommunicator;
    private String serverController = "getSurvey";
    private String applicationBaseUrl = "";
    private NetworkProcessListener networkProcessListener;
    private Vector<SiteSurvey> siteSurveyVector;
    /**
     * This tag is passed to NetworkCommunicator, and onPostExecute ignores any reply whose
     * metadata string differs from it.
     */
    private String networkCommunicationMetadata = "metadata_getting_site_survey_details";
    /**
     * This tag goes with the database insert; onDatabaseOperationCompleted forwards success only
     * when the completed operation carries this value.
     */
    private String databaseMetadata = "metadata_storing_site_survey_data";
    /**
     * The caller's own tag, echoed back to networkProcessListener in place of the internal tags
     * above.
     */
    private Object metadata;
    private String loadingMessage;
    private long startDate, endDate;


    /**
     * startDate and endDate are sent unchanged as the stTime and endTime request values, and
     * showLoadingAnimation decides whether the base class shows progress at all.
     */
    public SiteSurveyRefreshService(Context context, Object metaData, String loadingMessage,
                                    NetworkProcessListener networkProcessListener,
                                    boolean showLoadingAnimation, long startDate, long endDate) {
        this.context = context;
        this.metadata = metaData;
        this.networkProcessListener = networkProcessListener;
        this.loadingMessage = loadingMessage;
        this.startDate = startDate;
        this.endDate = endDate;

        BasicUtils.startUsingNetworkFeature(context, SiteSurveyRefreshService.class);/*Enabling Mobile Packet Data*/

        applicationBaseUrl = "https://tracking.example:8243/lg/";

        this.networkCommunicator = super.getNetworkCommunicator();
        // Registers this object as the base class's callback target, so network callbacks arrive
        // in the overrides below.
        super.setBaseNetworkProcessListener(this);
        super.setNetworkAnimationRequired(showLoadingAnimation);
    }


    /*Calling Network Request*/
    @Override
    public void initialize() {

        HashMap<String, String> params = new HashMap<String, String>();

        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(context);

        // Missing identifiers are sent as -1 or an empty string rather than left out, so the
        // request always carries all five parameters.
        int employeeId = dbSharedPreferences.getInt("LOGIN_EMP_ID", -1);
        String userId = dbSharedPreferences.getString("userId", "");
        int customerId = dbSharedPreferences.getInt("CUSTOMER_ID",
                -1);

        String currentTime = String.valueOf(startDate);

        params.put("employeeId", String.valueOf(employeeId));
        params.put("userId", userId);
        params.put("customerId", String.valueOf(customerId));
        params.put("stTime", currentTime);
        params.put("endTime", String.valueOf(endDate));

        // A new communicator is created for each call, replacing the one taken from the base class
        // in the constructor, and it tags its callbacks with networkCommunicationMetadata.
        networkCommunicator = new NetworkCommunicator(this, params,
                this.networkCommunicationMetadata,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);

        /* Executing the Network Call (Passing URl )*/
        networkCommunicator.execute(applicationBaseUrl + serverController);

    }


    @Override
    public void onCancelled(Object metaData) {
        // Stops the progress indicator and passes the cancellation on with the metadata received
        // here, not the caller's stored metadata.
        super.cancelLoadingAnimation();

        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metaData);
        }
    }

    @Override
    public void onPostExecute(String json, Object metaData) {

        // Replies belonging to other requests are dropped without stopping the animation or
        // notifying the listener.
        if (metaData == null || !(metaData instanceof String)
                || !((String) metaData).equals(this.networkCommunicationMetadata)) {
            return;
        }

        /*Parsing Json Result*/
        CommunicationResult communicationResult = getSiteSurveyInfoParsed(json);

        /* If the service call succeeded*/
        if (communicationResult == null) {
            /*Saving the site survey data into Database*/
            if (siteSurveyVector != null) {
                // On success with parsed surveys the animation keeps running, and the listener is
                // notified only from onDatabaseOperationCompleted once the insert finishes.
                new DatabaseOperationSiteSurvey().insertAllSiteSurveyDetails(super.context, siteSurveyVector,
                        this, this.databaseMetadata);
            } else {
                // No vector was built, so success is reported directly with a null result.
                super.cancelLoadingAnimation();
                if (networkProcessListener != null) {
                    networkProcessListener.onPostExecute(communicationResult, this.metadata);
                }
            }
        } else {
            /*If no site survey data exists, clearing the stored site surveys*/
            if (communicationResult.getErrorCode() == ERROR_NO_SITE_SURVEY_DATA) {
                try {
                    // The selection id!=? with -1 matches every row whose id is not -1, which
                    // clears the cached surveys. A failure here is only logged, and the error is
                    // still reported below.
                    context.getContentResolver().delete(TaskContentProvider.SITE_SURVEY_DETAILS_URI,
                            "id!=?", new String[] {"-1"});
                } catch (Exception e) {
                    appLogging.log(SiteSurveyRefreshService.class, e);
                }
            }
            super.cancelLoadingAnimation();
            if (networkProcessListener != null) {
                networkProcessListener.onPostExecute(communicationResult, this.metadata);
            }
        }
    }


    /**
     * Returns null on success and fills siteSurveyVector as a side effect; any other outcome,
     * including malformed JSON, comes back as an ERROR result. A 200 reply with an empty taskarray
     * becomes error 404 with a localized message, so the caller clears the stored surveys.
     */
    private CommunicationResult getSiteSurveyInfoParsed(String info) {
        CommunicationResult communicationResult = null;
        try {

            appLogging.log(SiteSurveyRefreshService.class,
                    Level.INFO, "data received in taskinfo info parsed - " + info);

            JSONObject initialJsonObject = new JSONObject(info);

            int errorCode = initialJsonObject.getInt("code");
            if (errorCode == 200) {

                // Parses the same text a second time to read the result payload; it holds the same
                // content as initialJsonObject.
                JSONObject rootJsonObject = new JSONObject(new String(info));

                JSONObject result = rootJsonObject.getJSONObject("result");

                JSONArray taskArrayJsonObjectArray = result.getJSONArray("taskarray");

                if (taskArrayJsonObjectArray == null || taskArrayJsonObjectArray.length() == 0) {
                    communicationResult = new CommunicationResult();
                    communicationResult.setSuccessOrError("ERROR");

                    communicationResult.setErrorMessage(context.getString(R.string.msg_no_site_survey_details));
                    communicationResult.setErrorCode(ERROR_NO_SITE_SURVEY_DATA);
                    return communicationResult;
                }

                int treasureHuntsCount = taskArrayJsonObjectArray.length();
                // A fresh vector is made on each successful parse, so surveys from an earlier call
                // are not carried over.
                siteSurveyVector = new Vector<SiteSurvey>();

                /*Parsing JSONArray - site surveys*/
                for (int i = 0; i < treasureHuntsCount; i++) {

                    SiteSurvey siteSurvey = null;
                    JSONObject siteSurveyInfoJsonObject = taskArrayJsonObjectArray.getJSONObject(i);
                    int surveyId = -1;
                    String siteSurveyAddress = null;
                    double latitude = 0, longitude = 0;
                    long surveyDate = -1;

                    // Every field is optional, and an absent key leaves the defaults above in
                    // place: -1 for id and time, a null address and 0 for the coordinates.
                    if (siteSurveyInfoJsonObject.has("activityId")) {
                        surveyId = siteSurveyInfoJsonObject.getInt("activityId");
                    }
                    // The literal text null is treated as absent, so JSON nulls never become the
                    // address string; lat and lon are checked the same way.
                    if (siteSurveyInfoJsonObject.has("addr") &&
                            !(siteSurveyInfoJsonObject.getString("addr").equals("null"))) {
                        siteSurveyAddress = siteSurveyInfoJsonObject.getString("addr");
                    }
                    if (siteSurveyInfoJsonObject.has("time")) {
                        surveyDate = siteSurveyInfoJsonObject.getLong("time");
                    }
                    if (siteSurveyInfoJsonObject.has("lat") &&
                            !(siteSurveyInfoJsonObject.getString("lat").equals("null"))) {
                        latitude = siteSurveyInfoJsonObject.getDouble("lat");
                    }
                    if (siteSurveyInfoJsonObject.has("lon") &&
                            !(siteSurveyInfoJsonObject.getString("lon").equals("null")))
                        longitude = siteSurveyInfoJsonObject.getDouble("lon");

                    // Entries without an activityId are skipped entirely, so the vector can hold
                    // fewer surveys than the array has entries; for example, three entries with
                    // one id missing give two surveys.
                    if (surveyId != -1) {

                        siteSurvey = new SiteSurvey();
                        siteSurvey.setSurveyId(String.valueOf(surveyId));

                        Address address = new Address();
                        if (siteSurveyAddress != null)
                            address.setAddress(siteSurveyAddress);
                        // A coordinate of exactly 0 cannot be told apart from a missing one, so it
                        // is left unset.
                        if (latitude != 0)
                            address.setLatitude(String.valueOf(latitude));
                        if (longitude != 0)
                            address.setLongitude(String.valueOf(longitude));

                        siteSurvey.setSurveyAddress(address);

                        if (surveyDate != -1)
                            siteSurvey.setSurveyTime(surveyDate);
                    }

                    if (siteSurvey != null)
                        siteSurveyVector.add(siteSurvey);
                }

            } else if (errorCode == 404) {
                // The 404 branch and the other-code branch build the same kind of result, but the
                // 404 code carried here makes onPostExecute delete the stored surveys.
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                if (initialJsonObject.has("code")) {
                    communicationResult.setErrorCode(initialJsonObject.getInt("code"));
                }
                if (initialJsonObject.has("status")) {
                    communicationResult.setErrorMessage(initialJsonObject.getString("status"));
                }
            } else {
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                if (initialJsonObject.has("code")) {
                    communicationResult.setErrorCode(initialJsonObject.getInt(
                            "code"));
                }
                if (initialJsonObject.has("status")) {
                    communicationResult.setErrorMessage(initialJsonObject.getString(
                            "status"));
                }
            }
        } catch (Exception e) {
            appLogging.log(SiteSurveyRefreshService.class, Level.ERROR, e.getMessage());
            appLogging.log(SiteSurveyRefreshService.class, e);
            // Unlike the server-error branches, this one sets no error code, only a generic
            // message.
            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }

        return communicationResult;
    }

    @Override
    public void onPreExecute(Object metaData) {
        // Without connectivity the request is cancelled before it runs and no animation is
        // started. The listener still receives onPreExecute in both cases.
        if (!General.isNetworkAvailable(super.context)) {
            this.networkCommunicator.cancel(true);
        } else {
            // A null or blank loading message suppresses the progress display.
            if (this.loadingMessage != null && !this.loadingMessage.trim().equals(""))
                super.startLoadingAnimation(this.loadingMessage);
        }

        if (networkProcessListener != null) {
            networkProcessListener.onPreExecute(this.metadata);
        }
    }

    @Override
    public void onDatabaseOperationCompleted(Object metaData, Object result) {
        appLogging.log(SiteSurveyRefreshService.class,
                Level.INFO, ">>>>>>>>>>>>>> site saved in database");
        // The animation stops for any completed database operation, but success is forwarded only
        // for this service's insert, with a null result meaning success.
        super.cancelLoadingAnimation();
        if (metaData.equals(this.databaseMetadata))
            if (networkProcessListener != null) {
                networkProcessListener.onPostExecute(null, this.metadata);
            }
    }
}
