/*
 * Downloads the site list with an HTTP POST, parses it into Site objects and inserts them into the
 * local site table. It reports progress to a NetworkProcessListener and to the user through toasts
 * and a dialog. initialize clears the stored-sites preference; the base class then calls
 * onPreExecute and either onPostExecute or onCancelled, and a finished insert ends in
 * onDatabaseOperationCompleted, which sets the preference again. When the request yields no sites
 * or fails, the code checks whether sites already exist locally: if so the caller gets
 * onPostExecute, otherwise the user sees a dialog and the caller gets no onPostExecute. siteVector
 * carries the parsed sites from the parser to the insert step.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DatabaseOperationSiteCollection;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.sitemodel.Site;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.settings.SiteCollectionPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSiteService extends BaseCommunicationModel implements
        BaseNetworkProcessListener, TaskDatabaseOperationListener {

    private static final String TAG = "GetSiteService";

    private String siteType, applicationBaseUrl;
    private Object metaData;
    private NetworkProcessListener networkProcessListener;
    private String loadingMsg;
    private String serverController = "getSitesForUpdate";
    /**
     * Sites parsed from the latest reply that had code 200 and an otherSites array; null until
     * such a reply arrives.
     */
    private Vector<Site> siteVector = null;

    private NetworkCommunicator networkCommunicator;

    /**
     * The listener must not be null, because every callback below calls it without checking.
     */
    public GetSiteService(Context context, String siteType, String loadingMsg,
                          Object metaData, NetworkProcessListener listener) {
        this.context = context;
        this.siteType = siteType;
        this.loadingMsg = loadingMsg;
        this.metaData = metaData;
        applicationBaseUrl = "https://track.example:8243/lg/";
        networkProcessListener = listener;
        networkCommunicator = super.getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }


    /**
     * Because the stored-sites flag is cleared before the request, it stays false after any
     * cancel, error or empty reply, and only a finished insert sets it back to true.
     */
    @Override
    public void initialize() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The IMEI and siteType are read for the log line below.
        String imeiNumber = BasicUtils.getIMEINumber(context);

        SiteCollectionPreferences.setIsSitesStored(context, false);

        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);

        AppLogging.getInstance()
                .log(GetSiteService.class, Level.INFO,
                        "GetSiteService url - "
                                + (applicationBaseUrl + serverController));

        AppLogging.getInstance()
                .log(GetSiteService.class, Level.INFO,
                        "Parameters siteType - "
                                + siteType
                                + ", imei - "
                                + imeiNumber);
    }

    /**
     * Expects metaData to be a HashMap holding CANCELLED_MESSAGE and, when no sites are stored
     * locally, an Integer ERROR_TYPE; another type or a missing ERROR_TYPE throws here. The caller
     * always gets onCancelled first. With local sites it then also gets onPostExecute with a null
     * result, the same value a finished insert reports.
     */
    @Override
    public void onCancelled(Object metaData) {
        super.cancelLoadingAnimation();
        networkProcessListener.onCancelled(metaData);

        super.cancelLoadingAnimation();

        HashMap<String, Object> data = (HashMap<String, Object>) metaData;
        String cancelMessage = (String) data.get("CANCELLED_MESSAGE");

        AppLogging.getInstance()
                .log(GetSiteService.class, Level.INFO,
                        "Network request for getting sites is cancelled. Cancel Message - " + cancelMessage);

        if (isSitesPresentLocally() == true) {

            super.cancelLoadingAnimation();
            networkProcessListener.onPostExecute(null, metaData);

        } else {
            super.cancelLoadingAnimation();
            int errorType = ((Integer) data.get("ERROR_TYPE")).intValue();

            // For error type 1002 the cancel message is replaced by the device-reboot string
            // before the dialog shows it.
            if (errorType == 1002) {
                cancelMessage = context
                        .getString(R.string.device_reboot_msg);
            }

            showNotificationDialog(context.getString(R.string.app_name),
                    cancelMessage);
        }

    }

    /**
     * Parses the reply, then either starts the database insert or settles the outcome at once,
     * depending on the result and on whether sites are already stored.
     */
    @Override
    public void onPostExecute(String jsonResult, Object metaData) {

        AppLogging.getInstance()
                .log(GetSiteService.class, Level.INFO,
                        "Network request for site type - "
                                + siteType + " is executed.");


        // Getting the result and saving it to database
        CommunicationResult communicationResult = getSiteInfoParsed(siteType,
                jsonResult, context);

        if (communicationResult == null) {

            // Only a non-empty site list is inserted, and the animation stays up until
            // onDatabaseOperationCompleted. The metadata string passed here is what that callback
            // compares against to recognise the end of the insert.
            if (siteVector != null && siteVector.size() > 0) {

                // Inserting sites to database
                new DatabaseOperationSiteCollection(context, siteVector,
                        siteType,
                        this,
                        context.getString(R.string.metadata_insert_sites))
                        .execute();

                AppLogging.getInstance()
                        .log(GetSiteService.class, Level.INFO,
                                "Sites insertion operation started. SiteType - "
                                        + siteType);

            } else {

                // A code-200 reply whose otherSites array is empty lands here with a null result,
                // because the parser sets a fresh, empty siteVector in that case.
                super.cancelLoadingAnimation();

                // With sites already stored, the user gets a toast and the caller gets the null
                // result. Without them, only a dialog is shown and the caller's listener gets
                // nothing further.
                if (isSitesPresentLocally() == true) {

                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.INFO,
                                    "Sites present locally. SiteType - "
                                            + siteType);

                    Toast.makeText(context,
                            context
                                    .getString(R.string.sites_update_error_msg),
                            Toast.LENGTH_LONG).show();

                    networkProcessListener.onPostExecute(communicationResult,
                            metaData);

                } else {

                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.INFO,
                                    "Sites not present locally. SiteType - "
                                            + siteType);

                    showNotificationDialog(
                            context.getString(R.string.app_name),
                            context.getString(R.string.no_sites_available));
                }
            }

        } else {
            // Error replies follow the same split: the caller receives the error result only when
            // older sites are still stored; otherwise the error message goes into a dialog.
            super.cancelLoadingAnimation();

            if (isSitesPresentLocally() == true) {

                AppLogging.getInstance()
                        .log(GetSiteService.class, Level.INFO,
                                "Sites present locally. SiteType - "
                                        + siteType);

                Toast.makeText(context,
                        context.getString(R.string.sites_update_error_msg),
                        Toast.LENGTH_LONG).show();

                networkProcessListener.onPostExecute(communicationResult,
                        metaData);

            } else {

                AppLogging.getInstance()
                        .log(GetSiteService.class, Level.INFO,
                                "Sites not present locally. SiteType - "
                                        + siteType);

                showNotificationDialog(context.getString(R.string.app_name),
                        communicationResult.getErrorMessage());
            }
        }
    }

    @Override
    public void onPreExecute(Object metaData) {
        // The animation starts on every request, which is why each ending path calls
        // cancelLoadingAnimation.
        super.startLoadingAnimation(loadingMsg);
        networkProcessListener.onPreExecute(metaData);
    }

    /**
     * Only a String result equal to the insert metadata counts as a finished insert. Any other
     * result just stops the animation, and the caller is not notified.
     */
    @Override
    public void onDatabaseOperationCompleted(Object result, Object metaData) {
        super.cancelLoadingAnimation();

        if (result != null && result instanceof String) {

            String message = (String) result;

            if (message.equals(context.getString(R.string.metadata_insert_sites))) {
                Toast.makeText(context,
                        context.getString(R.string.sites_refreshed_successfully),
                        Toast.LENGTH_LONG).show();

                AppLogging.getInstance()
                        .log(GetSiteService.class, Level.INFO,
                                "Sites inserted successfully");

                // Setting the flag only here marks the refresh as complete. The caller then gets a
                // null result with the metadata given to the constructor, not the callback's
                // argument.
                SiteCollectionPreferences.setIsSitesStored(context, true);
                networkProcessListener.onPostExecute(null, this.metaData);
            }
        }
    }

    /**
     * Counts the rows of the site table, querying only _id. A null cursor from the provider counts
     * as no sites, and the cursor is closed before returning.
     */
    private boolean isSitesPresentLocally() {

        Cursor cursor = context.getContentResolver().query(
                TaskContentProvider.SITE_COLLECTION_URI,
                new String[]{"_id",}, null, null, null);

        if (cursor != null) {
            boolean isSitePresent = (cursor.getCount() > 0);
            cursor.close();
            return isSitePresent;
        }
        return false;
    }

    /**
     * Returns null when the code is 200 and otherSites is present, leaving the parsed sites in
     * siteVector; every other outcome returns an ERROR result. Example: code 200, threshold 0.5
     * and result.otherSites holding one object with siteId 7, lat "12.5" and lon "77.1". This
     * stores threshold 0.5, builds one Site with server id 7, latitude 12.5 and longitude 77.1,
     * and returns null.
     */
    public CommunicationResult getSiteInfoParsed(String siteTypePassed,
                                                 String data, Context context) {
        CommunicationResult communicationResult = null;
        try {

            Log.i(TAG, "Data received in site info parsed - \n" + data);

            JSONArray siteData = null;

            JSONObject json = new JSONObject(data);
            // The code key is named by a string resource. A reply without it throws here and ends
            // with the invalid-data result.
            int errorResponseCode = json.getInt(context
                    .getString(R.string.tag_code));

            AppLogging.getInstance()
                    .log(GetSiteService.class, Level.INFO,
                            "Response Code - " + errorResponseCode);

            if (errorResponseCode == 200) {

                // Reading threshold value and storing it in preference
                if (json.has("threshold")) {
                    // The threshold is stored as soon as it is read, so it is kept even if later
                    // parsing of the same reply fails.
                    double thresholdValue = json.getDouble("threshold");
                    SiteCollectionPreferences.setSiteLocationThresholdValue(context, thresholdValue);

                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.INFO,
                                    "Threshold value - " + thresholdValue);
                }

                // A code-200 reply must carry a result object; without one, getJSONObject throws
                // and the invalid-data error is returned.
                JSONObject result = json.getJSONObject("result");

                if (result.has("otherSites")) {
                    siteData = result.getJSONArray("otherSites");
                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.INFO,
                                    "Other sites data in response.");

                } else {

                    // With no otherSites key the result is ERROR with the sites-not-available
                    // message, and siteVector is left unchanged.
                    communicationResult = new CommunicationResult();
                    communicationResult
                            .setSuccessOrError("ERROR");
                    communicationResult
                            .setErrorMessage(context
                                    .getString(R.string.sites_not_available));
                }

                if (siteData != null) {

                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.INFO,
                                    "Sites data is not null.");

                    // A new vector is built for each parsed list, so an empty array gives an empty
                    // vector and onPostExecute skips the insert.
                    siteVector = new Vector<>();
                    for (int index = 0; index < siteData.length(); index++) {

                        JSONObject siteJsonObject = siteData.getJSONObject(index);
                        Site site = new Site();

                        // siteId becomes the server database id, while siteDisplayId is stored
                        // through setSiteId; absent keys leave the Site defaults.
                        if (siteJsonObject.has("siteId")) {
                            site.setServerDatabaseSiteId(siteJsonObject
                                    .getLong("siteId"));
                        }

                        if (siteJsonObject.has("siteName")) {
                            site.setSiteName(siteJsonObject
                                    .getString("siteName"));
                        }

                        if (siteJsonObject.has("lat")) {
                            // Coordinates are read as text and then parsed. A value that is not a
                            // number throws NumberFormatException, and the whole reply becomes the
                            // invalid-data error.
                            site.setLatitude(Double.parseDouble
                                    (siteJsonObject.getString("lat")));
                        }

                        if (siteJsonObject.has("lon")) {
                            site.setLongitude(Double.parseDouble
                                    (siteJsonObject.getString("lon")));
                        }

                        if (siteJsonObject.has("address")) {
                            site.setAddress(siteJsonObject
                                    .getString("address"));
                        }

                        if (siteJsonObject.has("siteDisplayId")) {
                            site.setSiteId(siteJsonObject
                                    .getString("siteDisplayId"));
                        }

                        Log.v(TAG, "Site - " + site.toString());

                        siteVector.add(site);
                    }
                } else {
                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.INFO,
                                    "Sites data is null.");
                }
            } else if (errorResponseCode == 404) {

                // Deleting all site data from site table
                context.getContentResolver().delete
                        (TaskContentProvider.SITE_COLLECTION_URI, "_id!=?", new String[]{"-1"});

                // Only 404 clears the table. Like any other non-200 code it returns ERROR with the
                // code and, when present, the status text as the message, so a 404 without a
                // status carries no message.
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");

                if (json.has(context.getString(R.string.tag_code))) {
                    communicationResult.setErrorCode(json.getInt(context.getString(R.string.tag_code)));
                }

                if (json.has(context.getString(R.string.tag_status)) == true) {
                    String sr = json.getString(context.getString(R.string.tag_status));
                    communicationResult.setErrorMessage(sr);

                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.ERROR, "Response Error - " + sr);
                }
            } else {

                // Any other non-200 code leaves stored sites untouched; onPostExecute then decides
                // what to do based on isSitesPresentLocally.
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");

                if (json.has(context.getString(R.string.tag_code))) {
                    communicationResult.setErrorCode(json.getInt(context.getString(R.string.tag_code)));
                }

                if (json.has(context.getString(R.string.tag_status)) == true) {
                    String sr = json.getString(context.getString(R.string.tag_status));
                    communicationResult.setErrorMessage(sr);

                    AppLogging.getInstance()
                            .log(GetSiteService.class, Level.ERROR, "Response Error - " + sr);
                }
            }

        } catch (Exception e) {

            // JSON errors, unparsable coordinates and a failing delete all end here, each reported
            // with the same invalid-data message and no error code.
            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult
                    .setErrorMessage("Data received from server is invalid!");

            AppLogging.getInstance()
                    .log(GetSiteService.class, e);
        }

        return communicationResult;
    }

    /**
     * Builds a plain dialog from the alert layout, with no title bar and a transparent window
     * background so only the layout's own shape shows. The OK button only dismisses it and sends
     * nothing back to the caller.
     */
    public void showNotificationDialog(String title, String message) {
        AppLogging.getInstance()
                .log(GetSiteService.class, Level.INFO,
                        "Notification dialog displayed.");

        final Dialog notificationDialog = new Dialog(context);
        notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notificationDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        LayoutInflater notificationInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewGroup notificationLayout = (ViewGroup) notificationInflater
                .inflate(R.layout.lg_sf_alert_dialog_layout, null);

        ViewGroup buttonPanel = (ViewGroup) notificationLayout
                .findViewById(R.id.lg_sf_button_panel);

        Button buttonOk = (Button) buttonPanel
                .findViewById(R.id.lg_sf_notification_dialog_button1);

        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notificationDialog.dismiss();
            }
        });

        // The content view must be set before the two findViewById calls on the dialog, because
        // those calls search that content for the title and message views.
        notificationDialog.setContentView(notificationLayout);

        ((TextView) notificationDialog
                .findViewById(R.id.lg_sf_message_dialog_alertTitle))
                .setText(title);

        ((TextView) notificationDialog
                .findViewById(R.id.lg_sf_message_dialog_message))
                .setText(message);

        notificationDialog.show();
    }
}
