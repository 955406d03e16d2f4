// Stand-in for Play services' GeofencingApi (the Play services app is not here): keeps the app's fences,
// takes fixes from the host's LocationManager, decides enter, dwell and exit from the distance to each
// fence and sends the app's PendingIntent with the event, which GeofencingEvent.fromIntent reads back.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /** A registered fence, the intent it reports to, and whether the last fix was inside (null before any fix). */
    private static final class Fence {
        final GeofenceRecord geofence;
        final PendingIntent pendingIntent;
        final long addedAt = SystemClock.elapsedRealtime();
        Boolean inside;
        long enteredAt;

        Fence(GeofenceRecord geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }

        boolean reports(int transition) {
            return (geofence.transitionTypes & transition) != 0;
        }
    }

    /**
     * The fences live only in this object, so they last only as long as the app's process; Play
     * services keeps an app's fences outside the app's process until they expire, are removed or
     * the device restarts.
     */
    private final List<Fence> fences = new ArrayList<Fence>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private LocationManager locationManager;
    private boolean listening;

    private final android.location.LocationListener fixListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            onLocationOff();
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
            PendingIntent pendingIntent) {
        attach(client);
        if (geofences == null || geofences.isEmpty()) {
            throw new IllegalArgumentException("No geofence has been added to this request.");
        }
        // Play services geofencing runs on network location; with it off no fence can be added.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return new PendingResult<Status>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
        // Any number of fences is taken here, unlike Play services, which allows at most 100 per
        // app and answers more with GEOFENCE_TOO_MANY_GEOFENCES.
        for (Geofence geofence : geofences) {
            removeFence(geofence.getRequestId());
            fences.add(new Fence((GeofenceRecord) geofence, pendingIntent));
        }
        if (!listening) {
            for (String provider : PROVIDERS) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
                }
            }
            listening = true;
        }
        return new PendingResult<Status>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        attach(client);
        for (String requestId : geofenceRequestIds) {
            removeFence(requestId);
        }
        if (fences.isEmpty()) {
            stopListening();
        }
        return new PendingResult<Status>(new Status(GeofenceStatusCodes.SUCCESS));
    }

    /** The fences belong to the running application; a new one (e.g. a new test's) starts with none. */
    private void attach(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context application = client.getContext().getApplicationContext();
        if (application != context) {
            fences.clear();
            listening = false;
            context = application;
            locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private void removeFence(String requestId) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext();) {
            if (it.next().geofence.requestId.equals(requestId)) {
                it.remove();
            }
        }
    }

    private void stopListening() {
        if (listening) {
            locationManager.removeUpdates(fixListener);
            listening = false;
        }
    }

    private synchronized void onFix(Location location) {
        long now = SystemClock.elapsedRealtime();
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<PendingIntent, ArrayList<String>>();
        float[] distance = new float[1];
        for (Iterator<Fence> it = fences.iterator(); it.hasNext();) {
            Fence fence = it.next();
            GeofenceRecord geofence = fence.geofence;
            if (geofence.expirationDuration >= 0 && now - fence.addedAt >= geofence.expirationDuration) {
                it.remove();
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude,
                    geofence.longitude, distance);
            boolean inside = distance[0] <= geofence.radius;
            // The first fix reports only an entry (the initial trigger is enter); later fixes report changes.
            if (fence.inside == null ? inside : inside != fence.inside) {
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                if (fence.reports(transition)) {
                    add(inside ? entered : exited, fence);
                }
                if (inside) {
                    fence.enteredAt = now;
                    if (fence.reports(Geofence.GEOFENCE_TRANSITION_DWELL)) {
                        scheduleDwell(fence, location);
                    }
                }
            }
            fence.inside = inside;
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private void scheduleDwell(final Fence fence, final Location location) {
        final long enteredAt = fence.enteredAt;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (GeofencingApi.this) {
                    if (fences.contains(fence) && Boolean.TRUE.equals(fence.inside) && fence.enteredAt == enteredAt) {
                        Map<PendingIntent, ArrayList<String>> dwelled = new LinkedHashMap<PendingIntent, ArrayList<String>>();
                        add(dwelled, fence);
                        send(dwelled, Geofence.GEOFENCE_TRANSITION_DWELL, location);
                    }
                }
            }
        }, fence.geofence.loiteringDelay);
    }

    private static void add(Map<PendingIntent, ArrayList<String>> events, Fence fence) {
        ArrayList<String> requestIds = events.get(fence.pendingIntent);
        if (requestIds == null) {
            requestIds = new ArrayList<String>();
            events.put(fence.pendingIntent, requestIds);
        }
        requestIds.add(fence.geofence.requestId);
    }

    /** One event per intent and transition, naming every fence it concerns. */
    private void send(Map<PendingIntent, ArrayList<String>> events, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<String>> event : events.entrySet()) {
            Intent intent = new Intent();
            intent.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            intent.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, event.getValue());
            intent.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
            send(event.getKey(), intent);
        }
    }

    private void send(PendingIntent pendingIntent, Intent intent) {
        try {
            pendingIntent.send(context, 0, intent);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent can't be told anything more: its fences go.
            for (Iterator<Fence> it = fences.iterator(); it.hasNext();) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
    }

    /** With network location off, Play services drops every fence and tells each intent GEOFENCE_NOT_AVAILABLE. */
    private synchronized void onLocationOff() {
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        List<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();
        for (Fence fence : fences) {
            if (!pendingIntents.contains(fence.pendingIntent)) {
                pendingIntents.add(fence.pendingIntent);
            }
        }
        fences.clear();
        stopListening();
        for (PendingIntent pendingIntent : pendingIntents) {
            send(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE,
                    GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }
}
