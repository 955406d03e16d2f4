/*
 * Checks GeoFenceCore's static tests on a fence point whose accuracy, 500 m, is the radius and on
 * user points whose accuracy is their own radius. isPointInsideGeoFence returns an integer code,
 * and the assertions fix which code each case gets. The two boolean helpers are checked against
 * the same points.
 */
package com.syrelio.geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.syrelio.geofence.geofence.GeoFenceCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoFenceCoreTest {

    private static Location at(double lat, double lon, float accuracy) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void decidesInsideBoundaryAndOutsideOfTheFence() {
        // One degree of latitude is about 111 km, so the offsets below are 0.0009° ≈ 100 m,
        // 0.005396° ≈ 600 m and 0.017986° ≈ 2 km.
        Location fence = at(21.084140, 79.084573, 500f);
        // about 100 m north, user accuracy 50 m: the whole circle is inside
        Location near = at(21.085040, 79.084573, 50f);
        // about 600 m north with 200 m accuracy: the circles overlap
        Location edge = at(21.089536, 79.084573, 200f);
        // about 2 km north: apart
        Location far = at(21.102126, 79.084573, 50f);

        // Near: 100 m plus 50 m is within 500 m, giving 0; edge: 600 m is under 500 + 200 but over
        // 500 - 200, giving 3; far: 2 km is beyond 550 m, giving 1; a null user point gives 4.
        assertEquals(0, GeoFenceCore.isPointInsideGeoFence(fence, near));
        assertEquals(3, GeoFenceCore.isPointInsideGeoFence(fence, edge));
        assertEquals(1, GeoFenceCore.isPointInsideGeoFence(fence, far));
        assertEquals(4, GeoFenceCore.isPointInsideGeoFence(fence, null));

        assertTrue(GeoFenceCore.isLocationInsideGeoFence(fence, near));
        // The overlapping edge point counts as neither inside nor outside, so both boolean helpers
        // return false for it.
        assertFalse(GeoFenceCore.isLocationInsideGeoFence(fence, edge));
        assertFalse(GeoFenceCore.isLocationOutsideGeoFence(fence, edge));
        assertTrue(GeoFenceCore.isLocationOutsideGeoFence(fence, far));
    }
}
