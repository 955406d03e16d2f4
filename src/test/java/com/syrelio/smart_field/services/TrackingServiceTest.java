/*
 * Checks that TrackingService stores a location it receives while a trip is running. The test
 * grants the location permissions, sets the custom tracking rule and the started-trip flag, starts
 * the service, and hands the shadow LocationManager one GPS fix. After twenty seconds of virtual
 * time it reads back the last stored location, expecting the same coordinates and sync status 1.
 */
package com.syrelio.smart_field.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syrelio.smart_field.app_rules.TrackingRules;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {

    @Test
    public void storesTheFixTheHostGivesForTheBulkSync() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Tracking follows the trip, and a trip is running.
        new DBSharedPreferences(app).putInt("KEY_LOCATION_TRACKING_RULE", TrackingRules.RULE_LOCATION_TRACKING_CUSTOM);
        PreferenceUtils.saveStartTripStatus(true);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // The service must start before the fix is simulated, so its location request is in place
        // when the fix arrives.
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.145800);
        fix.setLongitude(79.088155);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // The location model keeps the best fix until its window ends.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        LocalizedLocation stored = LocalLocationDatabaseOperation.getInstance().getLastLocation(app);
        assertNotNull(stored);
        // The 1e-9 tolerance requires the coordinates to be stored without rounding.
        assertEquals(21.145800, stored.getLatitude(), 1e-9);
        assertEquals(79.088155, stored.getLongitude(), 1e-9);
        // The new fix is left at status 1, since no sync has run in this test.
        assertEquals(1, stored.getSyncStatus());
    }
}
