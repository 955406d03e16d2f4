/*
 * Checks GeoFence.checkForGeoFenceFromCurrentLocation end to end against a 200 m fence. The helper
 * builds a fresh GeoFence, starts the check, feeds one GPS fix through the shadowed
 * LocationManager and idles the main looper. It then returns the result codes the listener
 * received. The test expects exactly one event per check: INSIDE_GEOFENCE for a nearby fix and
 * OUTSIDE_GEOFENCE for a distant one.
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
import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceTest {

    private static Location at(String provider, double lat, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(79.084573);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Runs a GeoFence check of a 200 m fence while the host's GPS reports the given fix. The
     * host's network provider is off, so its finder answers "no fix" at once.
     */
    private static List<Integer> checkWithGpsFix(Location gpsFix) {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions are granted again on every call, so each check runs the same way whatever
        // the order of the calls.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);

        GeoFenceRequest request = new GeoFenceRequest();
        request.setGeoFencePoint(at("fence", 21.084140, 200f));
        final List<Integer> events = new ArrayList<>();
        GeoFence geoFence = new GeoFence(request, new GeoFenceListener() {
            @Override
            public void onGeoFenceReceived(int result, Location location) {
                events.add(result);
            }
        }, application);

        // The check has to be started before the fix is simulated, so that its request is
        // registered to receive it.
        geoFence.checkForGeoFenceFromCurrentLocation();
        shadowOf(locationManager).simulateLocation(gpsFix);
        // One idle delivers the GPS fix and the network finder's immediate answer, so the single
        // result is ready on return.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void saysInsideForAFixWithinTheRadiusAndOutsideBeyondIt() {
        // about 50 m north of the centre, 10 m accuracy
        List<Integer> near = checkWithGpsFix(at(LocationManager.GPS_PROVIDER, 21.084590, 10f));
        assertEquals(1, near.size());
        assertEquals(Constants.GeoFenceEvents.INSIDE_GEOFENCE, (int) near.get(0));

        // about 2 km north
        List<Integer> far = checkWithGpsFix(at(LocationManager.GPS_PROVIDER, 21.102126, 10f));
        assertEquals(1, far.size());
        assertEquals(Constants.GeoFenceEvents.OUTSIDE_GEOFENCE, (int) far.get(0));
    }
}
