/*
 * Sends location fixes to LocationReceiver and runs the AutoCheckInService it starts, checking the
 * outcome on the trip places that TripScreens sets up. fixAt sends the broadcast, idles the main
 * looper so the receiver runs, and builds the service from the intent the receiver queued. Most
 * tests log in and open trips before sending the fix. They then check place 9102's status, the
 * choice screen shown for two nearby places, a service with no places stored, and a fix at 0, 0.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.receivers.LocationReceiver;
import com.syrelio.smart_field.services.AutoCheckInService;
import com.syrelio.smart_field.ui.CheckInPlacesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Place auto check-in from a fix handed to LocationReceiver, through AutoCheckInService. */
@RunWith(RobolectricTestRunner.class)
public class AutoCheckInTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fix reaches LocationReceiver; the host runs the service it starts. */
    private AutoCheckInService fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(15f);
        fix.setTime(System.currentTimeMillis());
        // The fix is passed under the extra key that the receiver reads.
        app.sendBroadcast(new Intent(app, LocationReceiver.class).putExtra("INTENT_EXTRA_LOCATION", fix));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = TripScreens.startedService(AutoCheckInService.class);
        return Robolectric.buildService(AutoCheckInService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void aFixAtAPointChecksItIn() {
        TestHost.login();
        TripScreens.openTrips();

        fixAt(TripScreens.END[0], TripScreens.END[1]);

        // A fix exactly on END checks in place 9102, whose status becomes 4.
        assertEquals(4, TripScreens.place("status", 9102));
    }

    @Test
    public void aFixNearTwoPointsLetsTheUserChoose() {
        TestHost.login();
        // A 3000 radius brings both START and END within reach of a fix halfway between them.
        new DBSharedPreferences(app).putFloat("KEY_CHECK_IN_LOCATION_RADIUS_THRESHOLD", 3000f);
        TripScreens.openTrips();

        // Each coordinate is the mean of START's and END's, so the fix lies midway between the two
        // places.
        fixAt((TripScreens.START[0] + TripScreens.END[0]) / 2, (TripScreens.START[1] + TripScreens.END[1]) / 2);

        ActivityController<CheckInPlacesActivity> screen = Robolectric.buildActivity(CheckInPlacesActivity.class,
                TripScreens.started(CheckInPlacesActivity.class)).setup();
        CheckInPlacesActivity choose = screen.get();
        ListView places = choose.findViewById(R.id.lg_sf_lst_places);
        assertEquals(2, places.getAdapter().getCount());
        // Pausing and resuming must refill the list instead of appending to it, so the count stays
        // at 2.
        screen.pause().resume(); // the list is shown once again, not twice
        assertEquals(2, places.getAdapter().getCount());
        // Picks position 1, the second entry, which the test expects to be place 9102.
        places.performItemClick(null, 1, 0);
        choose.findViewById(R.id.lg_sf_btn_ok).performClick();
        assertEquals(4, TripScreens.place("status", 9102));
    }

    @Test
    public void aFixWithNoPlacesStoredChecksNothingIn() {
        TestHost.login();
        // Delivery tracking is set up here instead of open trips, so no places are stored for the
        // fix to match.
        TripScreens.deliveryTracking();

        AutoCheckInService service = fixAt(TripScreens.END[0], TripScreens.END[1]);

        // With nothing to check in, the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFixWithoutCoordinatesChecksNothingIn() {
        TestHost.login();
        TripScreens.openTrips();
        int before = TripScreens.place("status", 9102);

        // A latitude and longitude of 0 count as a fix without coordinates.
        fixAt(0, 0);

        // The status read before the fix must be unchanged.
        assertEquals(before, TripScreens.place("status", 9102));
    }
}
