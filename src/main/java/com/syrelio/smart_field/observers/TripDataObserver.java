/*
 * Decides whether location tracking should be running whenever the watched content changes, using
 * the trip state of the stored routes. onChange loads every route (no filter criteria, with a demo
 * flag taken from the application subtype) and passes them to checkForLocationTracking. That
 * method records a start and an end trip flag in PreferenceUtils. It then compares them with the
 * values saved before the change. Only when either flag actually changed does it ask BasicUtils
 * whether tracking may continue, and schedule the tracking service to start or halt.
 */
package com.syrelio.smart_field.observers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database.RouteDatabaseOperation;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.Vector;

public class TripDataObserver extends ContentObserver {

    private Context context;
    private AppLogging appLogging;

    public TripDataObserver(Handler handler) {
        super(handler);
        appLogging = AppLogging.getInstance();
    }

    /**
     * Runs on the Handler given to the constructor, and on each notification it fetches the
     * application context again before it queries the database.
     */
    @Override
    public void onChange(boolean selfChange) {
        appLogging.log(TripDataObserver.class, org.apache.log4j.Level.INFO,"In onChange selfChange - " + selfChange);
        this.context = TeampPilotApplication.getTeamPilotApplicationContext();

        RouteDatabaseOperation routeDatabaseOperation = new RouteDatabaseOperation();
        // The demo flag is true only when the application subtype equals 2, and it is passed
        // through to the route query.
        boolean isMyCarDemoAppInstance = TeampPilotApplication.getApplicationSubType()==2;
        Vector<Route> routes = routeDatabaseOperation
                .getRoutesSynchronousFromCriteria(context,null,null,null,isMyCarDemoAppInstance);

        checkForLocationTracking(routes);
    }


    private void checkForLocationTracking(Vector<Route> routes){

        // The flags are read before any writes so the later comparison can detect a real
        // transition rather than a repeated value.
        boolean prevStartTrackingValue = PreferenceUtils.getStartTripStatus();
        boolean prevStopTrackingValue = PreferenceUtils.getEndTripStatus();

        // Routes are checked in order, and each one may overwrite the flags left by an earlier
        // one. A route with start status 4 and end status 2 sets start=true and end=false and
        // stops the loop, so later routes cannot undo it. A route whose end status is 5 sets
        // start=false and end=true and the loop continues. A route whose start status is outside
        // 4–6 and whose end is not 5 writes nothing, so the previous values stay.
        if(routes != null && routes.size() > 0){

            for (Route route : routes){
                Vector<Place> places = route.getPlaces();

                if(places != null && places.size() > 0){
                    Place startedPlace = Place.getStartedPlace(places);
                    Place endedPlace = Place.getEndedPlace(places);

                    // Routes missing either a started or an ended place are skipped entirely and
                    // leave the flags untouched.
                    if(startedPlace != null && endedPlace != null){

                        int startPlaceStatus = startedPlace  !=  null ? startedPlace.getPlaceStatus() : -1;
                        int endPlaceStatus = endedPlace != null ? endedPlace.getPlaceStatus() : -1;

                        boolean startTracking =
                                canStartTracking(startPlaceStatus);

                        boolean stopTracking =
                                canStopTracking(endPlaceStatus);

                        if(startTracking && stopTracking){
                            //Started and Stopped
                            PreferenceUtils.saveStartTripStatus(false);
                            PreferenceUtils.saveEndTripStatus(true);
                        }
                        else if(!startTracking && stopTracking){
                            PreferenceUtils.saveStartTripStatus(false);
                            PreferenceUtils.saveEndTripStatus(true);
                        }
                        else if(startTracking && !stopTracking){
                            // Started Tracking
                            PreferenceUtils.saveStartTripStatus(true);
                            PreferenceUtils.saveEndTripStatus(false);
                            break;
                        }
                    }
                }
            }
        }
        else {
            PreferenceUtils.saveStartTripStatus(false);
            PreferenceUtils.saveEndTripStatus(false);
        }

        boolean afterStartTrackingValue = PreferenceUtils.getStartTripStatus();
        boolean afterStopTrackingValue = PreferenceUtils.getEndTripStatus();

        boolean isTripStatusChanged = prevStartTrackingValue != afterStartTrackingValue
                || prevStopTrackingValue != afterStopTrackingValue;

        // Repeated notifications that produce the same flags do not restart or stop the service.
        if(isTripStatusChanged){
            boolean canContinueTracking = BasicUtils.canContinueTracking(context);

            appLogging.log(TripDataObserver.class, org.apache.log4j.Level.INFO,"Can continueTracking - " + canContinueTracking);

            if (canContinueTracking) {

                // you need to start the service....
                if(!BasicUtils.isMyServiceRunning(context)) {
                    appLogging.log(TripDataObserver.class, org.apache.log4j.Level.INFO,"Starting tracking service.");
                    // The scheduled time is 100 ms after the current wall-clock time, and halting
                    // uses the same offset.
                    BasicUtils.wakeUpServiceSetup(context,(System.currentTimeMillis()+100));
                }
            } else {
                appLogging.log(TripDataObserver.class, org.apache.log4j.Level.INFO,"Stopping tracking service.");
                BasicUtils.haltingServiceSetup(context,(System.currentTimeMillis()+100));
            }
        }
    }

    /**
     * Statuses 4, 5 and 6 all count as started. Because 5 also counts as stopped, a start place in
     * status 5 alone never selects the tracking-only branch.
     */
    private boolean canStartTracking(int status){

        return status==4 || status==6 || status==5;

    }

    private boolean canStopTracking(int status) {
        return status== 5;
    }
}
