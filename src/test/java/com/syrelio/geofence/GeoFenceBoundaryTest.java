/*
 * Checks GeoFenceBoundary, reached through getInstance, which gathers several accurate fixes
 * before deciding whether the device is inside a fence. One run feeds one wide sample and then
 * four accurate ones and expects a single INSIDE_GEOFENCE only after the fourth. A second run on
 * the same instance gets no fixes and must end with LOCATION_NOT_RECEIVED once
 * REQUEST_FOR_LOCATION_TIMEOUT_IN_BOUNDARY_CONDITION has passed. The listener records only the
 * result codes.
 */
package com.syrelio.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.syrelio.geofence.constants.Constants;
import com.syrelio.geofence.geofence.GeoFenceBoundary;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceBoundaryTest {

    private static Location at(String provider, double lat, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(79.084573);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void decidesFromFourAccurateSamplesOrReportsNoLocationWhenItsTimeRunsOut() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        GeoFenceRequest request = new GeoFenceRequest();
        // The fence point's accuracy, 200 m, acts as the fence radius.
        request.setGeoFencePoint(at("fence", 21.084140, 200f));
        final List<Integer> events = new ArrayList<>();
        GeoFenceListener listener = (result, location) -> events.add(result);
        GeoFenceBoundary boundary = GeoFenceBoundary.getInstance(application);

        // About 50 m from the centre; a sample as wide as the fence would not count.
        boundary.startCheckingGeoFence(listener, request);
        // This 250 m sample is not followed by an idle here; the looper idle in the first loop
        // pass delivers it together with the first 20 m sample.
        shadowOf(locationManager).simulateLocation(at(LocationManager.GPS_PROVIDER, 21.084590, 250f));
        for (int i = 0; i < 4; i++) {
            // Checked before each accurate sample, so no event may appear after the first three;
            // 21.084590 - 21.084140 = 0.00045° of latitude, roughly 50 m.
            assertEquals(Collections.emptyList(), events);
            shadowOf(locationManager).simulateLocation(at(LocationManager.GPS_PROVIDER, 21.084590, 20f));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The fourth 20 m sample brings exactly one event, INSIDE_GEOFENCE.
        assertEquals(Collections.singletonList(Constants.GeoFenceEvents.INSIDE_GEOFENCE), events);

        events.clear();
        // The same instance accepts a new check once the previous one has ended.
        boundary.startCheckingGeoFence(listener, request);
        ShadowLooper.idleMainLooper(Constants.GeoFenceConstants.REQUEST_FOR_LOCATION_TIMEOUT_IN_BOUNDARY_CONDITION, TimeUnit.MILLISECONDS);
        // With no fixes, advancing the clock by the boundary timeout gives exactly one
        // LOCATION_NOT_RECEIVED.
        assertEquals(Collections.singletonList(Constants.GeoFenceEvents.LOCATION_NOT_RECEIVED), events);
    }
}
