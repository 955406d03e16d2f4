/*
 * Builds a location request from GSM cell data and a Wi-Fi scan, posts it to a unified location
 * endpoint, and turns the JSON reply into a CommunicationResult for the caller's
 * NetworkProcessListener. initialize() reads the serving cell and registers a signal-strength
 * listener. If Wi-Fi is disabled it sends a cell-only request at once; it then starts a Wi-Fi scan
 * whose callback rebuilds the request with access points and sends it again.
 * callGetUnifiedLocation posts the shared locationRequest through a NetworkCommunicator, whose
 * results come back to onPreExecute, onPostExecute or onCancelled here. The cell fields and
 * cellTowerSignalStr are written by the cell step and the listener, and read whenever a request is
 * built.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.mpilot_sf.Utils.secure.Encryption;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.ApplicationConstants;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;
import com.syrelio.smart_field.utils.WiFiManagerX;
import com.syrelio.smart_field.utils.WiFiScannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own BaseNetworkProcessListener so that network results pass through this class,
 * which parses them before they reach the caller's listener.
 */
public class UnifiedLocationService extends BaseCommunicationModel implements BaseNetworkProcessListener {

    private static final String TAG = UnifiedLocationService.class.getSimpleName();

    /**
     * Cell identity values kept between the cell lookup and the later request builds; they stay 0
     * when no cell location is available.
     */
    int cellID, locationID, mnc, mcc, simState;
    WiFiScannerListener mListenerWiFi;
    boolean isForEveryHourLogin = false;
    String serverController = "unifiedlocation";
    String  applicationBaseUrl = "";
    TelephonyManager tm;
    private Vector<ActivityFormMappingModel> activityFormMappingModels = null;
    private CommunicationResult communicationResult =  null;
    NetworkCommunicator networkCommunicator;
    /**
     * Request body shared by both build paths; the Wi-Fi callback replaces it with a new object,
     * while the Wi-Fi-disabled path adds keys to the existing one.
     */
    JSONObject locationRequest = new JSONObject();
    WiFiManagerX wiFiManager;
    MyPhoneStateListener psListener;
    /**
     * Readable summary text that is rewritten after each scan; it is never put into the request.
     */
    String wifiInfo = ApplicationConstants.WIFI_INFO_WITHNULL;
    /**
     * Stays at the default until MyPhoneStateListener reports a reading, and the request omits the
     * signal key while it still equals the default.
     */
    int cellTowerSignalStr = ApplicationConstants.DEFAULT_SIGNAL_STRENGTH;
    String telephonyInfo;
    boolean isTelephony = false, isWiFi = false;

    private String PARAM_LAT = "lat";
    private String PARAM_LON = "lng";
    private String PARAM_ADDRESS = "address";
    private String PARAM_ERROR_MARGIN = "errorMargin";
    private String PARAM_TIME_STAMP = "timestamp";
    private DBSharedPreferences settings;
    NetworkProcessListener networkProcessListener;
    String imeiNo;
    private int batteryStat;
    private String versionNo,bpid;
    Object metaData;

    /**
     * Reads the IMEI, battery state, BPID and version from storage or resources once, then
     * registers this object as the base class's process listener so that network callbacks come
     * here.
     */
    public UnifiedLocationService(Context context, Object metaData, NetworkProcessListener networkProcessListener) {
        this.context = context;
        settings = new DBSharedPreferences(context);
        this.networkProcessListener = networkProcessListener;
        BasicUtils.startUsingNetworkFeature(this.context, UnifiedLocationService.class);
        imeiNo = settings.getString("IMEI_NO", "");
        this.metaData = metaData;
        applicationBaseUrl = "https://location.example:8243/lg/";
        batteryStat = settings.getInt("BATTERY_STATE", -1);
        versionNo = context.getString(R.string.version_no);
        bpid = settings.getString("KEY_BPID","");
        networkCommunicator = super.getNetworkCommunicator();
        // Registration must come after the communicator is fetched so that the base class routes
        // its results to this instance.
        super.setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {
        // All work starts here; nothing is sent before initialize() is called.
        callUnifiedJsonObject();
    }

    @Override
    public void onCancelled(Object metaData) {
        // Stops signal-strength updates so that the listener registered in callUnifiedJsonObject
        // does not keep firing after the request ends.
        if (tm != null && psListener != null)
            tm.listen(psListener, PhoneStateListener.LISTEN_NONE);
        if(networkProcessListener != null)
            networkProcessListener.onCancelled(metaData);

    }
    @Override
    public void onPostExecute(String resultStr, Object metaData) {
        // Unregisters the phone-state listener before parsing, just as onCancelled does.
        if (tm != null && psListener != null)
            tm.listen(psListener, PhoneStateListener.LISTEN_NONE);
        // Kept in the field so that onDatabaseOperationCompleted can later forward the same
        // result.
        communicationResult = getUnifiedInfoParsed(resultStr, context);

        TeampPilotApplication.initializeCustomerSpecificParameters(context.getApplicationContext());
        networkProcessListener.onPostExecute(communicationResult, metaData);

    }

    @Override
    public void onPreExecute(Object metaData) {
        if(networkProcessListener != null)
            networkProcessListener.onPreExecute(metaData);
    }

    /**
     * Returns null when resultStr is null, when there is no "code" key, or when the code is "200"
     * but there is no "location" object. A "200" reply with a location gives SUCCESS holding a
     * LocalizedLocation. Any other code gives ERROR with error code 400 and the "status" text.
     * Malformed JSON gives ERROR with a generic message.
     */
    private CommunicationResult getUnifiedInfoParsed(String resultStr, Context context) {

        appLogging.log(UnifiedLocationService.class, Level.INFO, "UnifiedInfoParsed : " +resultStr);
        JSONObject jsonData;
        CommunicationResult communicationResult = null;

        if (resultStr != null) {
            try {
                jsonData = new JSONObject(resultStr);

                if(jsonData.has("code")){
                    String codeStr = jsonData.getString("code");
                    // The code is compared as a string, so a reply holding {"code":"200"} or a
                    // numeric 200 (read back by getString as "200") both count as success.
                    if(codeStr.equals("200")){
                        if (jsonData.has("location")) {
                            JSONObject obj = jsonData.getJSONObject("location");
                            LocalizedLocation location = new LocalizedLocation("UNIFIED_PROVIDER");
                            // The location is created with the provider name and flag 0 before any
                            // field is set. Missing lat, lng or timestamp keys simply leave those
                            // fields unset.
                            location.setIsUnifiedLocation(0);

                            if (obj.has(PARAM_LAT)) {
                                location.setLatitude(obj.getDouble(PARAM_LAT));
                            }

                            if (obj.has(PARAM_LON)) {
                                location.setLongitude(obj.getDouble(PARAM_LON));
                            }


                            if (obj.has(PARAM_TIME_STAMP)) {
                                location.setTime(obj.getLong(PARAM_TIME_STAMP));
                            }


                            // The location id is the current time in milliseconds as a string, so
                            // two results parsed in the same millisecond share an id.
                            location.setLocId("" + System.currentTimeMillis());
                            communicationResult = new CommunicationResult();
                            communicationResult.setSuccessOrError("SUCCESS");
                            communicationResult.setSuccessMsg(location);
                        }
                    }else{
                        communicationResult = new CommunicationResult();
                        communicationResult.setSuccessOrError("ERROR");
                        if(jsonData.has("code")) {
                            // The code key is already known to be present here, so every non-200
                            // code sets error code 400.
                            communicationResult.setErrorCode(400);
                        }
                        if(jsonData.has("status")) {
                            communicationResult.setErrorMessage(jsonData.getString("status"));
                        }
                    }
                }


            } catch (JSONException e) {
                appLogging.log(UnifiedLocationService.class, Level.ERROR, e.getMessage());
                appLogging.log(UnifiedLocationService.class, e);
                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
            }
        }
        return communicationResult;

    }

    public void onDatabaseOperationCompleted(Object context, Object result){
        // Acts only when the first argument equals the activity-form-details metadata string, then
        // forwards whatever result onPostExecute last stored, which may be null.
        if (context.equals(this.context.getString(R.string.metadata_store_activity_form_details))) {
            TeampPilotApplication.initializeCustomerSpecificParameters(this.context);

            if(networkProcessListener != null)
                networkProcessListener.onPostExecute(communicationResult,metaData);
        }
    }

    /**
     * Order matters: the cell data and signal listener are set up first, so the request builders,
     * which run either right away or in the scan callback, can read cellID, locationID, mcc, mnc
     * and simState.
     */
    private void callUnifiedJsonObject(){
        appLogging.log(UnifiedLocationService.class,Level.DEBUG,"Making Unified Json Object");
        try {
            GsmCellLocation location;
            tm = (TelephonyManager) Collect.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            location = (GsmCellLocation) tm.getCellLocation();
            simState = tm.getSimState();
            // Unregisters any previous listener before replacing it, so repeated calls do not
            // leave an older listener receiving updates.
            if (psListener != null)
                tm.listen(psListener, PhoneStateListener.LISTEN_NONE);
            psListener = new MyPhoneStateListener();
            tm.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            if (location != null) {
                cellID = location.getCid();
                locationID = location.getLac();

                // Reduces the ids modulo 65535, e.g. a cell id of 70000 becomes 70000 % 65535 =
                // 4465. Java's % keeps the sign, so a negative id stays negative.
                cellID = cellID % 65535;
                locationID = locationID % 65535;

                String networkOperator = tm.getNetworkOperator();
                mcc = 0;
                mnc = 0;
                // The operator string is split with the first three digits as MCC and the rest as
                // MNC, e.g. "40445" gives mcc 404 and mnc 45. An empty string leaves both at 0.
                if(networkOperator != null && networkOperator.trim().length() >0) {
                    mcc = Integer.parseInt(networkOperator.substring(0, 3));
                    mnc = Integer.parseInt(networkOperator.substring(3));
                }
                // When no SIM is present, the summary leaves out the ids even though they were
                // read.
                if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                    telephonyInfo = "Cell Tower Details:\n";
                    telephonyInfo += "\n No Sim Card present.";

                } else {
                    telephonyInfo = "Cell Tower Details:\n";
                    telephonyInfo += "\n Cell ID:" + cellID;
                    telephonyInfo += "\n Location ID:" + locationID;
                    telephonyInfo += "\n Mobile Country Code:" + mcc;
                    telephonyInfo += "\n Mobile Network Code:" + mnc;
                }
                isTelephony = true;

            } else {
                telephonyInfo = "Cell Tower Details:\n";
                telephonyInfo += "\n Not Found.";

            }
        } catch (Exception e) {
        }

        WifiManager wifiManager = null;

        if(Collect.getApplicationContext() != null) {
            wifiManager = (WifiManager) Collect.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // When Wi-Fi is off, a request with an empty access-point array and at most one cell entry
        // is sent straight away; the scanner below is still created afterwards.
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            JSONObject dataArray = new JSONObject();
            JSONArray cellTowerArray = new JSONArray();
            JSONArray wifiAccessPointArray = new JSONArray();
            try {
                locationRequest.put(ApplicationConstants.GL_JKEY_WIFIACCESSPOINTS, wifiAccessPointArray);

                // The cell entry is added only when a SIM is present; otherwise the celltowers
                // array is sent empty.
                if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                    dataArray.put(ApplicationConstants.GL_JKEY_CELLID, cellID);
                    dataArray.put(ApplicationConstants.GL_JKEY_LAC, locationID);
                    dataArray.put(ApplicationConstants.GL_JKEY_MCC, mcc);
                    dataArray.put(ApplicationConstants.GL_JKEY_MNC, mnc);

                    // The signal strength is included only after the phone-state listener has
                    // delivered a value different from the default.
                    if (cellTowerSignalStr != ApplicationConstants.DEFAULT_SIGNAL_STRENGTH)
                        dataArray.put(ApplicationConstants.GL_JKEY_SIGNAL_STR, cellTowerSignalStr);

                    cellTowerArray.put(dataArray);
                }
                locationRequest.put(ApplicationConstants.GL_JKEY_CELLTOWERS, cellTowerArray);
                locationRequest.put("isAddressNeeded", "N");
                String deviceNo = PreferenceUtils.getLbsIdentity();
                locationRequest.put("destSubscriberIdentity", deviceNo);
                locationRequest.put("srcSubscriberIdentity", deviceNo);

            }catch (JSONException e) {
                appLogging.log(UnifiedLocationService.class, Level.ERROR,"JSON Exception : "+ e.getMessage());
            }
            callGetUnifiedLocation();
        }
        // Runs when WiFiManagerX finishes a scan; wifiList and signalStrength are read in parallel
        // by index, so they must be the same length.
        mListenerWiFi = new WiFiScannerListener() {

            @Override
            public void onScanComplete(ArrayList<String> wifiList,
                                       ArrayList<Integer> signalStrength) {
                try {
                    wifiInfo = "WiFiDetails:\n";

                    for (int i = 0; i < wifiList.size(); i++) {
                        // Only the first five networks (indices 0 to 4) go into the summary text;
                        // with eight networks, entries 1 to 5 are listed.
                        if (i <= 4)
                            wifiInfo += "\n" + (i + 1) + " " + wifiList.get(i)
                                    + " (" + String.valueOf(signalStrength.get(i))
                                    + " dBm)";
                    }
                    // Copies of the scan lists are used below, so the request is built from a
                    // snapshot of the scan results.
                    ArrayList<String> macAddressList = new ArrayList<String>(
                            wifiList);
                    ArrayList<Integer> wiFiDeviceSignalStrength = new ArrayList<Integer>(
                            signalStrength);
                    if (macAddressList.size() > 0)
                        isWiFi = true;
                    locationRequest = new JSONObject();
                    JSONObject dataArray = new JSONObject();
                    JSONArray cellTowerArray = new JSONArray();
                    JSONArray wifiAccessPointArray = new JSONArray();
                    // Limits the access points sent to BSSID_LIST_CEIL; a shorter scan list is
                    // sent in full.
                    int minWifiListSize = macAddressList.size();
                    if (macAddressList.size() > ApplicationConstants.BSSID_LIST_CEIL)
                        minWifiListSize = ApplicationConstants.BSSID_LIST_CEIL;

                    for (int j = 0; j < minWifiListSize; j++) {
                        JSONObject wifiObject = new JSONObject();
                        wifiObject.put(ApplicationConstants.GL_JKEY_MACADDRESS,
                                macAddressList.get(j));
                        wifiObject.put(ApplicationConstants.GL_JKEY_SIGNAL_STR,
                                wiFiDeviceSignalStrength.get(j));
                        wifiAccessPointArray.put(wifiObject);
                    }

                    locationRequest.put(ApplicationConstants.GL_JKEY_WIFIACCESSPOINTS,
                            wifiAccessPointArray);

                    if (simState != TelephonyManager.SIM_STATE_ABSENT) {
                        dataArray.put(ApplicationConstants.GL_JKEY_CELLID, cellID);
                        dataArray.put(ApplicationConstants.GL_JKEY_LAC, locationID);
                        dataArray.put(ApplicationConstants.GL_JKEY_MCC, mcc);
                        dataArray.put(ApplicationConstants.GL_JKEY_MNC, mnc);

                        if (cellTowerSignalStr != ApplicationConstants.DEFAULT_SIGNAL_STRENGTH)
                            dataArray.put(ApplicationConstants.GL_JKEY_SIGNAL_STR,
                                    cellTowerSignalStr);

                        cellTowerArray.put(dataArray);
                    }
                    locationRequest.put(ApplicationConstants.GL_JKEY_CELLTOWERS,
                            cellTowerArray);
                    locationRequest.put("isAddressNeeded",
                            "N");
                    String deviceNo = PreferenceUtils.getLbsIdentity();
                    locationRequest.put(
                            "destSubscriberIdentity",
                            deviceNo);
                    locationRequest.put(
                            "srcSubscriberIdentity",
                            deviceNo);
                    // Each completed scan sends one request built from the current cell fields.
                    callGetUnifiedLocation();


                } catch (Exception e) {
                }

            }

        };
        // Creates the scanner with the callback above and starts receiving; results arrive later
        // through onScanComplete.
        try {
            wiFiManager = new WiFiManagerX(Collect.getApplicationContext(),
                    mListenerWiFi);
            wiFiManager.resumeReceive();
            wiFiManager.getWiFiDeviceMAC();

        } catch (Exception e) {
        }

    }


    /**
     * async call posting the cell tower and WiFi details to the unified location endpoint
     */

    private void callGetUnifiedLocation(){
        // Sends locationRequest as the "breq" argument together with the stored token, decrypted
        // with a key derived from the stored key preference, as a POST to the base URL plus the
        // controller name.
        appLogging.log(UnifiedLocationService.class,Level.DEBUG,"Calling unified with breq : " +locationRequest.toString());
        HashMap<String, String> reqArgs = new HashMap<>();
        reqArgs.put("breq", locationRequest.toString());
        reqArgs.put("token", Encryption.decryptText(Encryption.getSecretKey(PreferenceUtils.getOKey()), PreferenceUtils.getToken()));

        // A new communicator is created for every send, so the cell-only request and the scan
        // request each use their own instance.
        networkCommunicator = new NetworkCommunicator(this,reqArgs,metaData, NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);
        String url =  applicationBaseUrl + serverController;
        networkCommunicator.execute(url);

    }

    /**
     * Updates cellTowerSignalStr with each new GSM signal reading, so the value a request uses is
     * the latest one received before that request is built.
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /* Get the Signal strength from the provider, each time there is an update */
        int gsmStrength = 0;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            gsmStrength = signalStrength.getGsmSignalStrength();
            // Converts the reported GSM value to dBm as 2x − 113, e.g. 15 gives 2·15 − 113 = −83.
            gsmStrength = (2 * gsmStrength) - 113; // -> dBm
            cellTowerSignalStr = gsmStrength;
        }

        /**
         * Returns the last converted value, or 0 before any update has arrived.
         */
        public int getStrength() {
            return gsmStrength;
        }
    }

}
