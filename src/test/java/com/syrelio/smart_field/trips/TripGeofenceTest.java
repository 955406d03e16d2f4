package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.geofence.ReceiveTripGeofenceAlertService;
import com.syrelio.smart_field.ui.CheckInPlacesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Auto check-in and check-out at the fences of an auto check-in trip's points, from the host's fixes. */
@RunWith(RobolectricTestRunner.class)
public class TripGeofenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedInWithNetworkLocationOn() {
        TestHost.login();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** The device moves to the point; the host runs the fence alert the Play services stand-in sent. */
    private static void moveTo(double[] point) {
        TripScreens.at(point);
        alert();
    }

    /** The host runs each fence alert the Play services stand-in sent, in turn, on the service's worker thread. */
    private static void alert() {
        for (Intent alert; (alert = TripScreens.startedService(ReceiveTripGeofenceAlertService.class, false)) != null; ) {
            ReceiveTripGeofenceAlertService service = Robolectric.buildService(ReceiveTripGeofenceAlertService.class, alert)
                    .create().startCommand(0, 1).get();
            TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void enteringAPointsFenceChecksItInAndLeavingChecksItOut() {
        TripScreens.openTrips();
        int start = TripScreens.place("status", 9101);

        moveTo(TripScreens.END);
        assertEquals(4, TripScreens.place("status", 9102));
        // entering the start point while the end point is still checked in checks nothing in
        moveTo(TripScreens.START);
        assertEquals(start, TripScreens.place("status", 9101));
        // the end point was left without a filled feedback form: pending
        assertEquals(6, TripScreens.place("status", 9102));
    }

    @Test
    public void aFixInsideTwoFencesLetsTheUserChooseThePlace() {
        // a customer whose check-in radius reaches both points of the trip
        new DBSharedPreferences(app).putFloat("KEY_CHECK_IN_LOCATION_RADIUS_THRESHOLD", 3000f);
        TripScreens.openTrips();
        int start = TripScreens.place("status", 9101);

        TripScreens.at(new double[] {(TripScreens.START[0] + TripScreens.END[0]) / 2, (TripScreens.START[1] + TripScreens.END[1]) / 2});
        alert();

        CheckInPlacesActivity choose = Robolectric.buildActivity(CheckInPlacesActivity.class,
                TripScreens.started(CheckInPlacesActivity.class)).setup().get();
        ListView places = choose.findViewById(R.id.lg_sf_lst_places);
        assertEquals(2, places.getAdapter().getCount());
        places.performItemClick(null, 1, 0);
        choose.findViewById(R.id.lg_sf_btn_ok).performClick();
        assertEquals(4, TripScreens.place("status", 9102));
        assertEquals(start, TripScreens.place("status", 9101));
    }
}
