/*
 * Registers and unregisters geofences with Google Play services through a GoogleApiClient that is
 * created lazily. addGeofences only queues geofences and a listener; startGeofencing or
 * removeGeofences sets a pending flag, makes sure the client exists and calls
 * checkForGeofenceRequest. That method either sends the request at once or starts a connection,
 * after which onConnected sends it. performGeofenceRequest clears each flag once its request has
 * been issued. Results from Play services and synchronous failures both go back to the caller's
 * GeofenceListener, and a synchronous failure is delivered as a null Status. pendingIntent must be
 * set before startGeofencing because it is passed straight to addGeofences.
 */
package com.syrelio.geofence.geofence_components.components;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.syrelio.application_location_manager.fused_location_components.listener.PlayServiceConnectionListener;
import com.syrelio.geofence.geofence_components.listener.GeofenceListener;
import com.syrelio.logging.AppLogging;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class GeofenceComponent {



    private Context context;
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient googleApiClient;

    /**
     * The intent Play services fires on transitions; it is passed unchanged into each add request.
     */
    private PendingIntent pendingIntent;
    /**
     * Accumulates across addGeofences calls and is kept after sending, so each startGeofencing
     * resubmits the whole list, minus entries pruned by removeGeofences.
     */
    private List<com.google.android.gms.location.Geofence> geofenceList;
    private List<String> geofenceIds;

    /**
     * Pending-work flags shared between the public entry points and onConnected; each stays true
     * until performGeofenceRequest issues its request.
     */
    private boolean addGeofenceRequest = false, removeGeofenceRequest = false;

    private GeofenceListener geofenceAddListener, geofenceRemoveListener;
    private PlayServiceConnectionListener playServiceConnectionListener;

    public GeofenceComponent(Context context){
        this.context = context;
    }

    public PlayServiceConnectionListener getPlayServiceConnectionListener() {
        return playServiceConnectionListener;
    }

    public void setPlayServiceConnectionListener(PlayServiceConnectionListener playServiceConnectionListener) {
        this.playServiceConnectionListener = playServiceConnectionListener;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    /**
     * add geofence requests
     *
     * @param geofenceList
     * @param geofenceListener
     */
    public void addGeofences(List<com.google.android.gms.location.Geofence> geofenceList, GeofenceListener geofenceListener){
        // Created on first use; later calls append to the list instead of replacing it, while the
        // listener is overwritten by the latest one.
        if(this.geofenceList == null){
            this.geofenceList = new ArrayList<com.google.android.gms.location.Geofence>();
        }
        // Nothing is sent to Play services here; startGeofencing must follow.
        this.geofenceList.addAll(geofenceList);
        this.geofenceAddListener = geofenceListener;

    }
    public GeofenceListener getGeofenceAddListener() {
        return geofenceAddListener;
    }

    public GeofenceListener getGeofenceRemoveListener() {
        return geofenceRemoveListener;
    }

    /**
     * remove geofence requests
     *
     * @param geofenceIds
     * @param geofenceListener
     */
    public void removeGeofences(List<String> geofenceIds, GeofenceListener geofenceListener){
        // Null or empty input is rejected before any field changes.
        if(geofenceIds == null || geofenceIds.size() <= 0){
            throw new NullPointerException("No geofence ids added.");
        }
        this.geofenceIds = geofenceIds;
        this.geofenceRemoveListener = geofenceListener;

        // The flag is set before connecting, so either the immediate check or a later onConnected
        // sends the removal.
        this.removeGeofenceRequest = true;
        // The local list is pruned first so a later startGeofencing does not register the removed
        // geofences again.
        removeGeofencesFromGeofenceList();

        initializeGoogleApiClient();
        checkForGeofenceRequest();
    }

    /**
     * Drops geofences whose request ids are being removed from the local geofence list.
     */
    private void removeGeofencesFromGeofenceList() {
        appLogging.log(GeofenceComponent.class, Level.INFO, "Removing geofences from geofence list.");
        if(geofenceList != null && geofenceIds != null){
            List<com.google.android.gms.location.Geofence> geofenceRemoveList = new ArrayList<com.google.android.gms.location.Geofence>();
            for(int i =0;i<geofenceList.size();i++){
                com.google.android.gms.location.Geofence geofence = geofenceList.get(i);
                if(geofence != null){
                    for(int e =0;e<geofenceIds.size();e++){
                        String geofenceId = geofenceIds.get(e);

                        // Ids match after trimming, so " home" matches "home "; a geofence
                        // matching several ids is added to the remove list more than once, which
                        // removeAll tolerates.
                        if(geofence.getRequestId() != null && geofenceId != null && geofence.getRequestId().trim().equals(geofenceId.trim())){
                            appLogging.log(GeofenceComponent.class, Level.INFO, "Removing geofences from geofence list - geofence - " + geofence + ":: geofence id - " + geofenceId);
                            geofenceRemoveList.add(geofence);
                        }
                    }
                }
            }
            try{
                geofenceList.removeAll(geofenceRemoveList);
            }catch (UnsupportedOperationException e){
                appLogging.log(GeofenceComponent.class, Level.INFO, "UnsupportedOperationException while removing geofence from geofence list - " + e.getMessage());
                appLogging.log(GeofenceComponent.class, e);
            }
        }
    }

    /**
     * Removes geofences from the location client.
     */
    private void removeGofenceRequest() {
        appLogging.log(GeofenceComponent.class, Level.INFO, "Removing geofences.");
        try {
            // The removal goes by the stored ids, not the pruned geofence objects; the Status
            // arrives asynchronously in removeGeofencesResultListener.
            PendingResult<Status> status = LocationServices.GeofencingApi
                    .removeGeofences(googleApiClient, geofenceIds);
            status.setResultCallback(removeGeofencesResultListener);
        }catch (IllegalArgumentException e){
            appLogging.log(GeofenceComponent.class, Level.INFO, "IllegalArgumentException while removing geofences - " + e.getMessage());
            appLogging.log(GeofenceComponent.class, e);
            // A synchronous failure is reported as a null Status, so remove listeners must handle
            // null.
            if(removeGeofencesResultListener != null) removeGeofencesResultListener.onResult(null);
        }catch (IllegalStateException e){
            appLogging.log(GeofenceComponent.class, Level.INFO, "IllegalStateException while removing geofences - " + e.getMessage());
            appLogging.log(GeofenceComponent.class, e);
            if(removeGeofencesResultListener != null) removeGeofencesResultListener.onResult(null);
        }
    }


    /**
     * initialize geofence service request
     */
    public void startGeofencing() throws NullPointerException{
        // Throws if addGeofences was never called, or if removeGeofences pruned every entry.
        if(geofenceList == null || geofenceList.size() <= 0){
            throw new NullPointerException("No geofences added.");
        }
        addGeofenceRequest = true;
        initializeGoogleApiClient();
        checkForGeofenceRequest();
    }

    /**
     * When both requests are pending, the add is issued before the remove. Each flag is cleared
     * once its call returns, whether it succeeded or not.
     */
    private void performGeofenceRequest() {
        if(addGeofenceRequest){
            addGeofenceRequest();
            addGeofenceRequest = false;
        }
        if(removeGeofenceRequest){
            removeGofenceRequest();
            removeGeofenceRequest = false;
        }
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            appLogging.log(GeofenceComponent.class, Level.INFO, "Play service connected.");
            // The external listener is told about the connection before the pending requests are
            // sent.
            if(playServiceConnectionListener != null) playServiceConnectionListener.onConnected(bundle);
            performGeofenceRequest();
        }

        @Override
        public void onConnectionSuspended(int i) {
            appLogging.log(GeofenceComponent.class, Level.INFO, "Play service connection suspended.");
            if(playServiceConnectionListener != null) playServiceConnectionListener.onConnectionSuspended(i);
        }
    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            // The pending flags stay set on failure, so a later onConnected or a later entry-point
            // call still sends them.
            appLogging.log(GeofenceComponent.class, Level.INFO, "Connection Failed - " + connectionResult);
            if(playServiceConnectionListener != null) playServiceConnectionListener.onConnectionFailed(connectionResult);
        }
    };

    /**
     * Forwards the add geofences result to the add listener.
     */
    private ResultCallback<Status> addGeofencesResultListener = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {
            // Status is null when addGeofenceRequest caught a synchronous exception.
            if(geofenceAddListener != null) geofenceAddListener.onResult(status);
        }
    };

    private ResultCallback<Status> removeGeofencesResultListener = new ResultCallback<Status>() {
        @Override
        public void onResult(Status status) {
            if(geofenceRemoveListener != null) geofenceRemoveListener.onResult(status);
        }
    };



    /**
     * If the client is connected, the request is sent now. If it is idle, connect() is called and
     * sending waits for onConnected. If it is still connecting, initializeGoogleApiClient makes no
     * change because the client exists, so the request still waits for onConnected.
     */
    private void checkForGeofenceRequest(){
        // Non-null here because both callers run initializeGoogleApiClient first.
        if (googleApiClient.isConnected()) {
            appLogging.log(GeofenceComponent.class, Level.INFO, "Google Api client is connected.");
            performGeofenceRequest();
        }else if(!googleApiClient.isConnecting()){
            appLogging.log(GeofenceComponent.class, Level.INFO, "Google Api client is not in connecting state, so starting connection.");
            googleApiClient.connect();
        }else{
            appLogging.log(GeofenceComponent.class, Level.INFO, "Google Api client is not connected and not in connecting state, so initializing");
            initializeGoogleApiClient();
        }
    }

    /**
     * Adds geo fences
     */
    private void addGeofenceRequest() {
        appLogging.log(GeofenceComponent.class, Level.INFO, "Adding geofences.");

        try{
            // Sends the whole accumulated list with pendingIntent, not just the geofences added
            // since the last call.
            PendingResult<Status> status = LocationServices.GeofencingApi
                    .addGeofences(googleApiClient, geofenceList, pendingIntent);
            status.setResultCallback(addGeofencesResultListener);
        }catch (IllegalArgumentException e){
            appLogging.log(GeofenceComponent.class, Level.INFO, "IllegalArgumentException while adding geofences - " + e.getMessage());
            appLogging.log(GeofenceComponent.class, e);
            if(addGeofencesResultListener != null) addGeofencesResultListener.onResult(null);
        }catch (IllegalStateException e){
            appLogging.log(GeofenceComponent.class, Level.INFO, "IllegalStateException while adding geofences - " + e.getMessage());
            appLogging.log(GeofenceComponent.class, e);
            if(addGeofencesResultListener != null) addGeofencesResultListener.onResult(null);
        }
    }



    /**
     * initialize google api client
     */
    private void initializeGoogleApiClient(){
        // Built once per component and reused, so the callbacks above stay bound to this instance.
        if (googleApiClient == null) {
            appLogging.log(GeofenceComponent.class, Level.INFO, "Initializing google api client.");
            googleApiClient = new GoogleApiClient.Builder(context, connectionCallbacks, connectionFailedListener)
                    .addApi(LocationServices.API)
                    .build();
        }
    }
}
