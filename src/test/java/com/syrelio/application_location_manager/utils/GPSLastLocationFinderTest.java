/*
 * Exercises GPSLastLocationFinder's timed request window, as seen through a
 * LocationAsServiceListener. Each test calls setLocationServiceActions to open a 30-second window
 * and feeds GPS fixes through the shadowed LocationManager. It then advances the main looper to
 * see whether a fix is reported at once, at the window's end, or not at all (null).
 * accuracyAccepted and lastKnownLocationAge are set directly on the finder to pick which fixes
 * qualify.
 */
package com.syrelio.application_location_manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GPSLastLocationFinderTest {

    /**
     * Length of each request window in milliseconds, passed to setLocationServiceActions and used
     * to advance the looper.
     */
    private static final long WINDOW = 30 * 1000;

    private final List<Location> reported = new ArrayList<>();
    private final List<String> providers = new ArrayList<>();
    /**
     * Records each report; the status argument is ignored, and the location may be null when a
     * window ends without a fix.
     */
    private final LocationAsServiceListener listener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location location, String provider, int status) {
            reported.add(location);
            providers.add(provider);
        }
    };
    private LocationManager locationManager;
    private GPSLastLocationFinder finder;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // A new finder is built for every test, so accuracy and age settings changed in one test
        // do not carry into the next.
        finder = new GPSLastLocationFinder(application);
    }

    /**
     * Takes the fix time as a parameter so the last-known-location test can give a fix an age,
     * here two minutes.
     */
    private static Location fix(double lat, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(79.061637);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }

    private void deliver(Location location) {
        shadowOf(locationManager).simulateLocation(location);
        // The finder's callbacks run on the main looper, so it is idled right after the simulated
        // fix to deliver it before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsTheHostsFixAndNoFixWhenTheWindowEndsWithout() {
        finder.setLocationServiceActions(listener, WINDOW);
        deliver(fix(21.132727, 8, System.currentTimeMillis()));

        assertEquals(1, reported.size());
        assertEquals(21.132727, reported.get(0).getLatitude(), 1e-9);
        assertEquals(LocationManager.GPS_PROVIDER, providers.get(0));

        // The fix ended that window; a new one with no fix reports null once its time is up.
        reported.clear();
        finder.setLocationServiceActions(listener, WINDOW);
        // At 29 s into the 30 s window nothing has been reported; the one-second step that follows
        // reaches the window's end and brings the single null report.
        ShadowLooper.idleMainLooper(WINDOW - 1000, TimeUnit.MILLISECONDS);
        assertTrue(reported.isEmpty());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, reported.size());
        assertNull(reported.get(0));
    }

    @Test
    public void fixesWorseThanTheAcceptedAccuracyWaitForTheWindowsEnd() {
        // With a 20 m limit, the 50 m and 35 m fixes below only become candidates and are not
        // reported when they arrive.
        finder.accuracyAccepted = 20;
        finder.setLocationServiceActions(listener, WINDOW);
        deliver(fix(21.1, 50, System.currentTimeMillis()));
        deliver(fix(21.2, 35, System.currentTimeMillis()));
        assertTrue(reported.isEmpty());

        // At the end the most accurate candidate is reported.
        ShadowLooper.idleMainLooper(WINDOW, TimeUnit.MILLISECONDS);
        assertEquals(1, reported.size());
        // Of the two candidates, the 35 m fix is reported rather than the 50 m one.
        assertEquals(35f, reported.get(0).getAccuracy(), 0f);

        // A fix within the limit is reported at once.
        reported.clear();
        finder.setLocationServiceActions(listener, WINDOW);
        deliver(fix(21.3, 10, System.currentTimeMillis()));
        assertEquals(1, reported.size());
        assertEquals(10f, reported.get(0).getAccuracy(), 0f);
    }

    @Test
    public void aWindowWithoutFixesDoesNotReportTheCandidateOfTheWindowBefore() {
        finder.accuracyAccepted = 20;
        finder.setLocationServiceActions(listener, WINDOW);
        deliver(fix(21.1, 50, System.currentTimeMillis()));
        // This first window ends with its 50 m candidate reported, which is why the list is
        // cleared before the second window opens.
        ShadowLooper.idleMainLooper(WINDOW, TimeUnit.MILLISECONDS);

        reported.clear();
        finder.setLocationServiceActions(listener, WINDOW);
        ShadowLooper.idleMainLooper(WINDOW, TimeUnit.MILLISECONDS);
        // The second window gets no fixes and reports exactly one null, not the 50 m fix kept from
        // the first window.
        assertEquals(1, reported.size());
        assertNull(reported.get(0));
    }

    @Test
    public void lastKnownFixStandsInOnlyWhenYoungerThanTheAcceptedAge() {
        // The last known GPS fix is two minutes old and is the only fix either window sees.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                fix(21.4, 15, System.currentTimeMillis() - 2 * 60 * 1000));

        // A two-minute-old fix is within the five-minute limit, so at the end of the window it is
        // reported in place of a live fix.
        finder.lastKnownLocationAge = 5 * 60 * 1000;
        finder.setLocationServiceActions(listener, WINDOW);
        ShadowLooper.idleMainLooper(WINDOW, TimeUnit.MILLISECONDS);
        assertEquals(1, reported.size());
        assertEquals(21.4, reported.get(0).getLatitude(), 1e-9);

        reported.clear();
        // With a one-minute limit the same two-minute-old fix is too old, so the window ends with
        // null instead.
        finder.lastKnownLocationAge = 60 * 1000;
        finder.setLocationServiceActions(listener, WINDOW);
        ShadowLooper.idleMainLooper(WINDOW, TimeUnit.MILLISECONDS);
        assertEquals(1, reported.size());
        assertNull(reported.get(0));
    }
}
