/*
 * Downloads the list of unscheduled sites from the server, merges each with locally stored state
 * and saves them through SiteDatabaseOperation. initialize posts to a controller named by a string
 * resource, and onPreExecute starts the loading animation. onPostExecute runs getSiteInfoParsed.
 * That method fills the siteVector field and returns null when the reply holds a site list, or
 * returns an ERROR CommunicationResult otherwise. A null result with sites starts the database
 * insert. onDatabaseOperationCompleted then marks unscheduled sites as stored and reports a null
 * result to the caller's listener, so null there means success.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database.SiteDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.sitemodel.Site;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.settings.UnscheduledActivityPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class contains site related network operations
 */
public class SiteService extends BaseCommunicationModel implements BaseNetworkProcessListener,
        TaskDatabaseOperationListener {

    private static final String TAG = "SiteService";

    /**
     * Shadows the base class's networkCommunicator; initialize replaces this class's own field.
     */
    private NetworkCommunicator     networkCommunicator;

    private String  applicationBaseUrl;
    /**
     * The caller's object. It is passed to the communicator and, after a successful insert,
     * returned to the listener in place of the metadata the database callback receives.
     */
    private Object  metaData;
    private String  serverController;
    private String  loadingMsg;

    private NetworkProcessListener networkProcessListener;

    /**
     * Filled by getSiteInfoParsed as a side effect and read by onPostExecute. It stays null until
     * a reply containing the site list key is parsed.
     */
    private Vector<Site>    siteVector = null;

    public SiteService(Context context,String loadingMsg, Object metaData,
                       NetworkProcessListener networkProcessListener){
        this.context = context;
        this.loadingMsg = loadingMsg;
        this.metaData = metaData;
        applicationBaseUrl = "https://track.example:8243/lg/";
        // The controller path comes from a string resource; initialize appends it to
        // applicationBaseUrl.
        this.serverController = this.context.getString(R.string.un_schedule_site_list_controller);
        this.networkProcessListener = networkProcessListener;
        networkCommunicator = super.getNetworkCommunicator();
        super.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {

        HashMap<String, String> params = new HashMap<String, String>();
        String imeiNumber = BasicUtils.getIMEINumber(context);
        // The POST goes out with an empty parameter map. The loading animation is started by
        // onPreExecute, not here.
        networkCommunicator = new NetworkCommunicator(this, params, metaData,
                NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        networkCommunicator.execute(applicationBaseUrl + serverController);

        AppLogging.getInstance().log(SiteService.class, Level.INFO, "SiteService url - "+applicationBaseUrl+serverController);
        AppLogging.getInstance().log(SiteService.class, Level.INFO, "Parameters imei - "+imeiNumber);
    }

    @Override
    public void onCancelled(Object metadata) {
        // The listener is told twice: first onCancelled with the failure map, then onPostExecute
        // with a null result and the same map. The map's CANCELLED_MESSAGE is only logged.
        networkProcessListener.onCancelled(metadata);
        super.cancelLoadingAnimation();
        // Casting throws ClassCastException if the cancel metadata is not a map.
        HashMap<String, Object> communicationFailedResult = (HashMap<String, Object>) metadata;
        String err_msg = (String) communicationFailedResult.get("CANCELLED_MESSAGE");
        AppLogging.getInstance().log(SiteService.class, Level.INFO, "Network request for site is cancelled. Cancel Message - "+err_msg);
        super.cancelLoadingAnimation();
        networkProcessListener.onPostExecute(null, metadata);
    }

    @Override
    public void onPostExecute(String data, Object metadata) {

        AppLogging.getInstance().log(SiteService.class, Level.INFO, "Network request for site is executed.");
        // A null result means the reply held a site list and siteVector has been refreshed. A
        // non-null result is an error to pass on.
        CommunicationResult communicationResult = getSiteInfoParsed(data, context);
        if (communicationResult == null){

            // if Site record present in vector, start Database insertion task
            if (siteVector != null && siteVector.size() > 0){

                // The animation keeps running through the insert until
                // onDatabaseOperationCompleted cancels it. The metadata string tags the operation
                // so that callback can recognise it.
                new SiteDatabaseOperation().insertSiteInDatabase(context, siteVector, this,
                        context.getString(R.string.metadata_insert_sites));

                AppLogging.getInstance().log(SiteService.class, Level.INFO, "Sites insertion operation started.");
            }else{
                super.cancelLoadingAnimation();
                AppLogging.getInstance().log(SiteService.class, Level.INFO, "Sites present locally.");
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                communicationResult.setErrorMessage("No Sites are assigned to you.");
                networkProcessListener.onPostExecute(communicationResult, metadata);
            }
        }else {
            super.cancelLoadingAnimation();
            AppLogging.getInstance().log(SiteService.class, Level.INFO, "Sites present locally.");
            networkProcessListener.onPostExecute(communicationResult, metadata);
        }
    }

    @Override
    public void onPreExecute(Object metadata) {
        // The animation starts before the event is forwarded, so the loading message shows from
        // the moment the request begins.
        super.startLoadingAnimation(loadingMsg);
        networkProcessListener.onPreExecute(metadata);
    }

    @Override
    public void onDatabaseOperationCompleted(Object metadata, Object result) {
        // Any completed operation cancels the animation. Only the insert tagged with
        // metadata_insert_sites sets the stored flag and notifies the listener; other tags produce
        // no callback.
        super.cancelLoadingAnimation();
        if (metadata != null && metadata instanceof String){
            if (metadata.equals(context.getString(R.string.metadata_insert_sites))){
                UnscheduledActivityPreferences.setIsUncheduledSitesStored(context, true);
                // Passes the constructor's metaData, not the database metadata, together with a
                // null result.
                networkProcessListener.onPostExecute(null, this.metaData);
            }
        }
    }

    public CommunicationResult getSiteInfoParsed(String data, Context context) {

        // Local sites are loaded synchronously before parsing, ordered by site_id ascending;
        // getSiteById binary-searches this vector by server database id.
        Vector<Site> siteDBVector =
                new SiteDatabaseOperation().getSitesSynchronousFromCriteria(context, null, null,
                        "site_id ASC");

        CommunicationResult communicationResult = null;

        try {

            Log.i(TAG, "Data received in site info parsed - \n"+data);
            JSONObject jsonResponse = new JSONObject(data);
            // The code is read as a string and then parsed, so a non-numeric code throws
            // NumberFormatException and ends in the invalid-data result.
            String responseCodeStr = jsonResponse.getString(context.getString(R.string.tag_code));
            int codeValue = Integer.parseInt(responseCodeStr);
            AppLogging.getInstance().log(SiteService.class, Level.INFO, "Response Code - "+codeValue);

            // Only 200 continues to the site list. Any other code returns at once an ERROR with
            // that code and, if present, the status text; siteVector is left untouched.
            switch (codeValue) {
                case 200:
                    break;

                default:

                    communicationResult = new CommunicationResult();
                    communicationResult.setSuccessOrError("ERROR");
                    if (jsonResponse.has(context.getString(R.string.tag_code))) {
                        int errorCode = codeValue;
                        communicationResult.setErrorCode(errorCode);
                    }
                    if (jsonResponse.has(context.getString(R.string.tag_status))) {
                        String errorMessage = jsonResponse.getString(context.getString(R.string.tag_status));
                        communicationResult.setErrorMessage(errorMessage);
                        AppLogging.getInstance().log(SiteService.class, Level.ERROR, "Response Error - "+errorMessage);
                    }

                    return communicationResult;
            }

            JSONArray responseList = null;
            // Code 200 without the site list key gives a sites-not-available ERROR. The loop below
            // is then skipped because responseList stays null.
            if (jsonResponse.has(context.getString(R.string.tag_site_list))) {
                responseList = jsonResponse.getJSONArray(context.getString(R.string.tag_site_list));
                AppLogging.getInstance().log(SiteService.class, Level.INFO, "sites data in response.");
            }else{
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                communicationResult.setErrorMessage(context.getString(R.string.sites_not_available));
            }

            if (responseList != null) {

                AppLogging.getInstance().log(SiteService.class, Level.INFO, "Sites data is not null.");
                siteVector = new Vector<Site>();

                for (int i = 0; i < responseList.length(); i++) {

                    JSONObject responseJSonItem = responseList.getJSONObject(i);
                    Site site = new Site();

                    // Every field of an item is optional. Missing text stays null, and a missing
                    // server id or coordinate stays 0 or 0.0, so a site without an id is looked up
                    // as id 0.
                    int serverSiteId = 0;
                    String site_id = null;
                    String site_name = null;
                    String site_id_str = null;
                    String city = null;
                    String state = null;
                    String pincode = null;
                    double latitude = 0.0;
                    double longitude = 0.0;

                    if (responseJSonItem.has(context.getString(R.string.tag_site_id))) {
                        serverSiteId = responseJSonItem.getInt(context.getString(R.string.tag_site_id));
                    }
                    if (responseJSonItem.has(context.getString(R.string.tag_site_second_name))) {
                        site_id = responseJSonItem.getString(context.getString(R.string.tag_site_second_name));
                    }
                    if (responseJSonItem.has(context.getString(R.string.tag_site_name))) {
                        site_name = responseJSonItem.getString(context.getString(R.string.tag_site_name));
                        // Only the site name is trimmed.
                        site_name = site_name.trim();
                    }
                    if (responseJSonItem.has("customId")) {
                        site_id_str = responseJSonItem.getString("customId");
                    }
                    if (responseJSonItem.has("city")) {
                        city = responseJSonItem.getString("city");
                    }
                    if (responseJSonItem.has("state")) {
                        state = responseJSonItem.getString("state");
                    }
                    if (responseJSonItem.has("pinCode")) {
                        pincode = responseJSonItem.getString("pinCode");
                    }
                    if (responseJSonItem.has(context.getString(R.string.tag_lat))) {
                        latitude = responseJSonItem.getDouble(context.getString(R.string.tag_lat));
                    }
                    if (responseJSonItem.has(context.getString(R.string.tag_lon))) {
                        longitude = responseJSonItem.getDouble(context.getString(R.string.tag_lon));
                    }
                    site.setSiteName(site_name);
                    site.setLatitude(latitude);
                    site.setLongitude(longitude);
                    site.setServerDatabaseSiteId(serverSiteId);
                    site.setSiteId(site_id);
                    site.setCustomId(site_id_str);
                    site.setCity(city);
                    site.setState(state);
                    site.setPincode(pincode);

                    // When the server site is already stored locally, its barcode-scanned status
                    // and Fsr status are copied over, so the new records keep the locally held
                    // values.
                    Site dbSite = getSiteById(serverSiteId,siteDBVector);
                    if (dbSite != null) {
                        site.setBarcodeScannedStatus(dbSite.getBarcodeScannedStatus());
                        site.setFsrStatus(dbSite.getFsrStatus());
                    }

                    siteVector.add(site);
                }
            }

            if (responseList == null) {

                AppLogging.getInstance().log(SiteService.class, Level.INFO, "Sites data is null.");
            }

            // Returns null when the list was present, which onPostExecute treats as success;
            // returns the sites-not-available ERROR when it was missing.
            return communicationResult;
        } catch (Exception exception) {

            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Data received from server is invalid!");
            AppLogging.getInstance().log(SiteService.class, exception);
        }
        return communicationResult;
    }

    /**
     * Binary search by server database id; it is correct only when siteDBVector is in ascending
     * order of getServerDatabaseSiteId. Example: with ids 3, 7, 9 and id 9, middle 1 holds 7,
     * which is less than 9, so start becomes 2; middle 2 then matches. Returns null for a null or
     * empty vector or when nothing matches. With duplicate ids, it returns whichever match is
     * probed first.
     */
    private Site getSiteById(long id, Vector<Site> siteDBVector){

        Site dbSite = null;
        if (siteDBVector == null || siteDBVector.size() == 0)return dbSite;

        int start = 0;
        int end = siteDBVector.size() - 1;

        while (start <= end) {
            // Computing start + (end - start) / 2 keeps the midpoint from overflowing int.
            int middle = start + (end - start) / 2;

            if (id < siteDBVector.elementAt(middle).getServerDatabaseSiteId()) {
                end = middle - 1;
            } else if (id > siteDBVector.elementAt(middle).getServerDatabaseSiteId()) {
                start = middle + 1;
            } else {
                dbSite = siteDBVector.elementAt(middle);
                break;
            }
        }

        return dbSite;
    }
}
