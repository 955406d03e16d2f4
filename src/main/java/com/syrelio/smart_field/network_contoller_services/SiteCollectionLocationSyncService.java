/*
 * Finds the device's current location and posts it, tagged with a site id and the logged-in
 * employee id, to the server's siteUpdate controller. initialize starts a loading animation and a
 * location request to a single provider. When a usable fix arrives, the callback builds the POST
 * parameters and runs a NetworkCommunicator with this object as its communication model; when no
 * usable fix arrives, it shows a notice dialog instead. onPostExecute parses the JSON reply into a
 * CommunicationResult, shows a toast on success and hands the result to the NetworkProcessListener
 * given to the constructor. onCancelled forwards the failure metadata unchanged.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.LocationFinder;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.json.JSONObject;

/**
 * Sends the current location of a collected site to the server.
 */
public class SiteCollectionLocationSyncService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    /**
     * Passed to LocationFinder as its timeout argument, and written to the log at the start of
     * every location request.
     */
    private static final long LOCATION_TIME_OUT = 90000;// 1 min 30 seconds
    private static final String TAG = "LocationSyncService";
    /**
     * Response code for which getLocationSyncResponseParsed deletes the local site row named in
     * the reply, then reports an ERROR result whose error code is this value.
     */
    public  static final int    ERROR_CODE_SITE_ID_NOT_AVAILABLE = 500;

    private String  siteId;
    /**
     * Opaque caller object, handed unchanged to the NetworkCommunicator that posts the location.
     */
    private Object  metadata;

    private NetworkProcessListener networkProcessListener;
    private HashMap<String, Object> params;
    private String loadingMsg;

    private String applicationBaseUrl;
    /**
     * Appended to applicationBaseUrl to form the URL of the location POST.
     */
    private String serverController = "siteUpdate";


    public SiteCollectionLocationSyncService(Context context, String siteId, Object metadata,
                                             String loadingMsg, NetworkProcessListener networkProcessListener) {
        this.context = context;
        this.siteId = siteId;
        this.metadata = metadata;
        this.loadingMsg = loadingMsg;
        this.networkProcessListener = networkProcessListener;
        applicationBaseUrl = "https://track.example:8243/lg/";
        // Takes the base class's communicator for now; the location callback replaces it with a
        // new NetworkCommunicator once a usable fix arrives.
        this.networkCommunicator = super.getNetworkCommunicator();
        // Registers this object with the base class as its BaseNetworkProcessListener; the
        // overrides below forward each event to networkProcessListener.
        super.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {

        // The animation starts before the location request and is swapped or cancelled inside the
        // location callback, so it covers the whole wait for a fix.
        super.startLoadingAnimation(loadingMsg);
        AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "Fetching location of site id - "+siteId);

        fetchAndSyncCurrentUserLocation(context,siteId,this);

    }

    @Override
    public void onCancelled(Object metadata) {
        super.cancelLoadingAnimation();
        // The argument here is the failure map, not the metadata field. The cast throws
        // ClassCastException for any other type, and unboxing ERROR_TYPE throws
        // NullPointerException if that key is absent.
        HashMap<String, Object> communicationFailedResult = (HashMap<String, Object>) metadata;
        String err_msg = (String) communicationFailedResult.get("CANCELLED_MESSAGE");
        int errorType = (Integer) communicationFailedResult.get("ERROR_TYPE");
        // Error type 1002 swaps in the device reboot message. That text is only logged, because
        // the listener receives the original map with its own CANCELLED_MESSAGE.
        if (errorType == 1002) {
            // show device reboot msg
            err_msg = context.getString(R.string.device_reboot_msg);
        }
        AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "Location syncing cancelled message = "+err_msg);
        networkProcessListener.onCancelled(metadata);
    }

    @Override
    public void onPostExecute(String response, Object metadata) {
        AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "Location syncing Response = "+response);
        super.cancelLoadingAnimation();
        // The parser returns a result on every path, including parse failures, so this value is
        // never null. Only a SUCCESS result shows a toast; every result, ERROR included, goes to
        // the listener.
        CommunicationResult communicationResult = getLocationSyncResponseParsed(response, context);
        if (communicationResult != null) {
            if (communicationResult.isSuccessOrError().equals("SUCCESS")) {
                String successMsg = communicationResult.getSuccessMsg().toString();
                Toast.makeText(context, successMsg, Toast.LENGTH_SHORT).show();
            }else
            if (communicationResult.isSuccessOrError().equals("ERROR")) {
            }
        }
        networkProcessListener.onPostExecute(communicationResult, metadata);
    }

    @Override
    public void onPreExecute(Object metadata) {
        // Forwarded without touching the animation, which initialize has already started.
        networkProcessListener.onPreExecute(metadata);
    }

    /**
     * This method is used to fetch current user location using application location provider api.
     * After the location has been found this method sends current site location to the server.
     */
    private void fetchAndSyncCurrentUserLocation(final Context context, final String siteId,
                                                 final BaseCommunicationModel baseCommunicationModel) {

        AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "Location finding time out - "+LOCATION_TIME_OUT);

        LocationProviderFactory factory = new LocationProviderFactory(context);
        LocationProviders[] providers = new LocationProviders[1];
        // Only one provider is asked for a fix: the one the factory returns for index 0.
        providers[0] = factory.getLocationProvider(0);

        LocationFinder alf = new LocationFinder(providers, new LocationAsServiceListener() {
            @Override
            public void serviceLocationUpdate(Location location, String message, int errorCode) {

                // valid location is already found
                if (location != null && message != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                    String imeiNumber = General.getDeviceIMEI(context);
                    DBSharedPreferences dbPrefs = new DBSharedPreferences(context);
                    // If LOGIN_EMP_ID is missing, the default -1 is used and sent as the string
                    // "-1".
                    String employeeId = String.valueOf(dbPrefs.getInt("LOGIN_EMP_ID", -1));

                    AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "site id = "+siteId+" imei = "+imeiNumber+" Location "+location);

                    // Every value is sent as a string: the coordinates through String.valueOf,
                    // errorMargin from the fix's accuracy, locationSource as the provider name and
                    // loctime as the fix's getTime value.
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("employeeId", employeeId);
                    params.put("siteId", siteId);
                    params.put("lat", String.valueOf(location.getLatitude()));
                    params.put("lon", String.valueOf(location.getLongitude()));
                    params.put("errorMargin", String.valueOf(location.getAccuracy()));
                    params.put("locationSource", location.getProvider());
                    params.put("loctime", String.valueOf(location.getTime()));

                    // Cancelling and restarting changes the animation text from the caller's
                    // loadingMsg to the syncing-site-location message for the upload.
                    baseCommunicationModel.cancelLoadingAnimation();
                    baseCommunicationModel.startLoadingAnimation(context.getString(R.string.syncing_site_location));

                    // Assigns the inherited networkCommunicator field. Here metadata is the outer
                    // field, because the callback has no parameter of that name.
                    networkCommunicator = new NetworkCommunicator(baseCommunicationModel, params,
                            metadata, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
                    networkCommunicator.execute(applicationBaseUrl + serverController);
                } else {
                    // No request is made on this path, so networkProcessListener gets no callback
                    // from it; the user only sees the dialog.
                    Log.i(TAG, "location is not found by all requesting  providers");
                    AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "Location not found by all requested providers.");
                    baseCommunicationModel.cancelLoadingAnimation();

                    showNotificationDialog(context.getString(R.string.record_site_location)
                            , context.getString(R.string.site_location_could_not_be_retrieved));
                }
            }
        }, LOCATION_TIME_OUT, context, null, null, true);
        alf.performLocationRequest();
    }

    public void showNotificationDialog(String title, String message){

        AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, Level.INFO, "Notification dialog displayed.");

        final Dialog dialog = new Dialog(context);
        // No title bar and a transparent window background, so only the inflated custom layout is
        // drawn.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup mDialogLayout =  (ViewGroup)inflater.inflate(R.layout.lg_sf_alert_dialog_layout, null);
        ViewGroup buttonPanel = (ViewGroup)mDialogLayout.findViewById(R.id.lg_sf_button_panel);
        // Only button1 is wired, and all it does is dismiss the dialog.
        Button updateBtn = ((Button)buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button1));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The content must be set before the dialog.findViewById calls below, because they search
        // the content view and would otherwise find nothing.
        dialog.setContentView(mDialogLayout);

        ((TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle)).setText(title);

        ((TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message)).setText(message);
        dialog.show();
    }


    /**
     * This method is used to parse response from the server after sending current user location
     */
    private CommunicationResult getLocationSyncResponseParsed(String data, Context context) {

        CommunicationResult ssDetailsCommResult = null;
        try {
            // Reads the integer code first. A reply that is not JSON, or that lacks the code key,
            // throws and ends in the catch block.
            JSONObject jsonResponse = new JSONObject(data);

            int code = jsonResponse.getInt(context.getString(R.string.tag_code));
            // Code 200 gives SUCCESS with a fixed success message from resources; the server's
            // status text is not read.
            if (code == 200) {
                ssDetailsCommResult = new CommunicationResult();
                ssDetailsCommResult.setSuccessOrError("SUCCESS");
                ssDetailsCommResult.setSuccessMsg(context.getString(R.string.site_data_sent_successfully));
            } else if (code == ERROR_CODE_SITE_ID_NOT_AVAILABLE) {
                // here site is removed from local database that does not have site id present in the server database.
                if (jsonResponse.has("siteId")) {
                    // The reply's siteId is read as a long, so a non-numeric value throws and the
                    // whole reply is reported as invalid. This local variable shadows the siteId
                    // field.
                    String siteId = String.valueOf(jsonResponse.getLong("siteId"));
                    // Deletes every row in SITE_COLLECTION_URI whose site_id equals the server's
                    // value. A reply without siteId skips the delete but still reports ERROR.
                    context.getContentResolver().delete(TaskContentProvider.SITE_COLLECTION_URI, "site_id=?", new String[]{siteId});
                }
                ssDetailsCommResult = new CommunicationResult();
                ssDetailsCommResult.setSuccessOrError("ERROR");
                // The code key is present here, because getInt above succeeded, so the error code
                // is set to 500.
                if (jsonResponse.has(context.getString(R.string.tag_code))) {
                    int errorCode = jsonResponse.getInt(context.getString(R.string.tag_code));
                    ssDetailsCommResult.setErrorCode(errorCode);
                }
                if (jsonResponse.has(context.getString(R.string.tag_status))) {
                    String errorMessage = jsonResponse.getString(context.getString(R.string.tag_status));
                    ssDetailsCommResult.setErrorMessage(errorMessage);
                }
            } else {
                // Any other code gives ERROR carrying that code and, if present, the status text
                // as the error message.
                ssDetailsCommResult = new CommunicationResult();
                ssDetailsCommResult.setSuccessOrError("ERROR");
                if (jsonResponse.has(context.getString(R.string.tag_code))) {
                    int errorCode = jsonResponse.getInt(context.getString(R.string.tag_code));
                    ssDetailsCommResult.setErrorCode(errorCode);
                }
                if (jsonResponse.has(context.getString(R.string.tag_status))) {
                    String errorMessage = jsonResponse.getString(context.getString(R.string.tag_status));
                    ssDetailsCommResult.setErrorMessage(errorMessage);
                }
            }
        } catch (Exception exception) {

            // A parse failure still returns a result with a fixed invalid-data message; no error
            // code is set on it.
            ssDetailsCommResult = new CommunicationResult();
            ssDetailsCommResult.setSuccessOrError("ERROR");
            ssDetailsCommResult.setErrorMessage("Data received from server is invalid!");
            AppLogging.getInstance().log(SiteCollectionLocationSyncService.class, exception);
        }

        return ssDetailsCommResult;
    }

}
