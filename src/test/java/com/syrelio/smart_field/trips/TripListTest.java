/*
 * Checks the trip list of delivery tracking (sub type 2): the first opening fetches trips from the
 * server, later openings read the stored ones, and the bound refresh service fetches them on a
 * timer. The TripPreferences refresh flag chooses between fetch and stored read; the tests set it
 * to false to reach the stored path. It also checks the no-network dialog of a manual refresh, and
 * the start and end trip flags the app keeps in step with the statuses of the start and end
 * points.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.RouteDatabaseOperation;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.services.ServiceRefreshRoutes;
import com.syrelio.smart_field.settings.TripPreferences;
import com.syrelio.smart_field.ui.TripActivity;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The delivery-tracking trip list (sub type 2): its first fetch, the bound refresh service and a refresh while offline. */
@RunWith(RobolectricTestRunner.class)
public class TripListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held so a test can run the bound service's start command itself.
     */
    private ServiceRefreshRoutes refreshService;

    @Before
    public void deliveryTrackingWithTheRefreshServiceBound() {
        TestHost.login(); // employee 101, whose trip 9001 the server gives
        refreshService = TripScreens.deliveryTracking();
    }

    private static ExpandableListAdapter tripsShown(TripActivity activity) {
        // Null until the list has loaded, so tests poll it with waitFor.
        return TripScreens.list(activity).getExpandableListAdapter();
    }

    @Test
    public void theFirstOpeningListsTheTripsOfTheServerWithTheirPlaces() {
        TripActivity activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        // The first opening fetches off the main thread, so the test waits for the adapter.
        TestHost.waitFor(() -> tripsShown(activity) != null);

        ExpandableListAdapter trips = tripsShown(activity);
        Route trip = (Route) trips.getGroup(0);
        assertEquals("Morning delivery run", trip.getTripName());
        assertEquals(9001, trip.getTripId());
        // The trip's two places are listed start first, then end.
        assertEquals(2, trips.getChildrenCount(0));
        assertEquals(Place.PLACE_TYPE_START, ((Place) trips.getChild(0, 0)).getPlaceType());
        assertEquals(Place.PLACE_TYPE_END, ((Place) trips.getChild(0, 1)).getPlaceType());
        // later openings read the stored trips
        assertFalse(TripPreferences.getIsTripRefreshRequired(app));
    }

    @Test
    public void laterOpeningsShowTheStoredTripsUntilTheBoundServiceRefreshesThem() {
        // Set to false so the screen reads stored trips instead of fetching them; none are stored
        // yet, as the null adapter below shows.
        TripPreferences.setIsTripRefreshRequired(app, false);
        // Called directly with a null intent, which starts the service's refresh timer.
        refreshService.onStartCommand(null, 0, 1);
        TripActivity activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // No trips are stored, so there is no adapter and the empty-list text shows.
        assertNull(tripsShown(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lg_sf_txt_no_items_in_list).getVisibility());

        // five minutes on, the service fetches the trips and tells the screen
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        TestHost.waitFor(() -> tripsShown(activity) != null);
        assertEquals("Morning delivery run", ((Route) tripsShown(activity).getGroup(0)).getTripName());
    }

    @Test
    public void aRefreshWithoutNetworkShowsTheNoNetworkDialog() {
        TripPreferences.setIsTripRefreshRequired(app, false);
        TripActivity activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        // Connectivity is removed after setup, so only the refresh click sees no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        activity.findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        // Runs the posted work so the dialog is shown before it is read.
        ShadowLooper.idleMainLooper();

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_message_dialog_message);
        assertEquals(activity.getString(R.string.error_message_no_network_available), message.getText().toString());
    }

    /**
     * Updates one place row by id through the provider; as the last test shows, such an update
     * also updates the trip flags.
     */
    private void setPlaceStatus(int placeId, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        app.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, "id=?", new String[] {String.valueOf(placeId)});
    }

    @Test
    public void theTripFlagsFollowTheStartAndEndPointsOfTheStoredTrips() {
        Robolectric.buildActivity(TripActivity.class).setup();
        // Waits until the first fetch has stored the routes, so the updates below find trips.
        TestHost.waitFor(() -> new RouteDatabaseOperation().getRoutesSynchronousFromCriteria(app, null, null, null, true) != null);
        // Statuses and flags are reset so the assertions after see only the effect of the updates
        // that follow.
        setPlaceStatus(9101, 0);
        setPlaceStatus(9102, 0);
        PreferenceUtils.saveStartTripStatus(false);
        PreferenceUtils.saveEndTripStatus(false);

        // Status 4 on the start point sets the start flag only.
        setPlaceStatus(9101, 4);
        assertTrue("started at the start point", PreferenceUtils.getStartTripStatus());
        assertFalse(PreferenceUtils.getEndTripStatus());
        // Status 5 on the end point clears the start flag and sets the end flag.
        setPlaceStatus(9102, 5);
        assertFalse(PreferenceUtils.getStartTripStatus());
        assertTrue("ended at the end point", PreferenceUtils.getEndTripStatus());

        // All routes are deleted, so the next status update finds no trip and leaves both flags
        // false.
        app.getContentResolver().delete(TaskContentProvider.ROUTE_CONTENT_URI, null, null);
        setPlaceStatus(9101, 0);
        assertFalse("no trips, no flags", PreferenceUtils.getStartTripStatus() || PreferenceUtils.getEndTripStatus());
    }
}
