/*
 * Tests the trip map screen. Each test reaches the map the way a user does: open the trip list,
 * tap a point, choose the map entry, then build ShowTripOnMap from the intent the app started. The
 * tests then read markers, info windows and polylines from the GoogleMap that the screen's map
 * fragment hands out. One helper edits the first server trip's points through the back office and
 * puts the seeded trips back before the map screen opens. The other helper works on the seeded
 * trip and can first take the network away. The last two tests skip the server: one has no network
 * and one gets an empty Route.
 */
package com.syrelio.smart_field.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.ui.PlaceDirectionActivity;
import com.syrelio.smart_field.ui.ShowTripOnMap;
import com.syrelio.smart_field.ui.TripActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The trip on the map, with the route the direction service gives, and directions to one of its points. */
@RunWith(RobolectricTestRunner.class)
public class TripMapTest {

    /**
     * Gets the screen's map through getMapAsync. The callback runs on the main looper and cannot
     * assign a local variable, so the AtomicReference carries the map out of the lambda. If the
     * callback has still not run after the idle, the result is null.
     */
    private static GoogleMap map(FragmentActivity screen) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.lg_sf_map)).getMapAsync(map::set);
        // Runs the posted getMapAsync callback now. Without this idle, map.get() would still be
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return map.get();
    }

    /**
     * Logs in and opens the trip list first, so the trips load while the network is still up. The
     * network is taken away only before the map entry is chosen, so only ShowTripOnMap runs
     * offline. Index 1 is the second child of the first group, which TripScreens.choose taps at
     * list position 2.
     */
    private static ShowTripOnMap tripOnMap(boolean offline) {
        TestHost.login();
        TripActivity trips = TripScreens.openTrips();
        if (offline) {
            // With no active network info, the connectivity manager reports no connection.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        TripScreens.choose(trips, 1, R.string.show_trip_on_map);
        // The intent passes through a parcel first, so the screen reads its extras as a separately
        // started component would.
        return Robolectric.buildActivity(ShowTripOnMap.class, TripScreens.started(ShowTripOnMap.class)).setup().get();
    }

    /** The seeded trip's points, as the logged-in app's server has them. */
    private static JSONArray seededPoints() throws JSONException {
        TestHost.login();
        return TestHost.serverState().getJSONArray("trips").getJSONObject(0).getJSONArray("tasks");
    }

    /** The trip on the map once the back office gave it these points; the server has the seeded trip again afterwards. */
    private static ShowTripOnMap tripOnMap(JSONArray points) throws JSONException {
        JSONObject state = TestHost.serverState();
        // Serialising to text and parsing again gives a deep copy. Edits to the live trips array
        // below therefore do not reach it.
        JSONArray seeded = new JSONArray(state.getJSONArray("trips").toString());
        // Only the first trip's point list is replaced. The trip's other fields stay as seeded.
        state.getJSONArray("trips").getJSONObject(0).put("tasks", points);
        TestHost.backOffice(state);
        TripActivity trips = TripScreens.openTrips();
        TestHost.backOffice(TestHost.serverState().put("trips", seeded)); // before the map asks the server for directions
        // Here the first point (index 0) is chosen, so the map opens on the first point of the
        // edited list.
        TripScreens.choose(trips, 0, R.string.show_trip_on_map);
        return Robolectric.buildActivity(ShowTripOnMap.class, TripScreens.started(ShowTripOnMap.class)).setup().get();
    }

    @Test
    public void theTripIsDrawnAlongItsRouteAndAPointGivesDirectionsFromTheDevice() {
        ShowTripOnMap onMap = tripOnMap(false);
        GoogleMap map = map(onMap);
        // The route polyline appears only after the direction service answers, so the test waits
        // for it instead of asserting at once.
        TestHost.waitFor(() -> !map.getPolylines().isEmpty());

        // Two markers, one each for the seeded start and end points. The second point was tapped
        // in the list, so its marker is the one with the open info window.
        assertEquals(2, map.getMarkers().size());
        // the map opens on the point it was chosen for
        assertEquals(map.getMarkers().get(1), map.getInfoWindowMarker());
        assertEquals("Yerawada store", ((TextView) map.getInfoWindow().findViewById(R.id.lg_sf_txt_place_title)).getText().toString());

        // Tapping the info window starts PlaceDirectionActivity; TripScreens.started takes that
        // intent from the started activities.
        map.performInfoWindowClick(map.getMarkers().get(1));
        PlaceDirectionActivity directions = Robolectric.buildActivity(PlaceDirectionActivity.class,
                TripScreens.started(PlaceDirectionActivity.class)).setup().get();
        // The device location is set only after the directions screen is set up, so that screen's
        // directions start from START.
        TripScreens.at(TripScreens.START);
        ListView steps = directions.findViewById(R.id.lg_sf_lstRouteSteps);
        // The step list has no adapter until the directions reply arrives. More than one step
        // shows that a real route came back.
        TestHost.waitFor(() -> steps.getAdapter() != null);
        assertTrue(steps.getAdapter().getCount() > 1);
        // The directions screen has its own map under the same fragment id, and it also draws the
        // route.
        assertTrue(!map(directions).getPolylines().isEmpty());
    }

    @Test
    public void aPointTheBackOfficeHasNotLocatedIsLeftOffTheMap() throws Exception {
        // Reorders the points so that a new point, order "2" with empty lat and lon, sits between
        // the first point and the old second point, which moves to order "3".
        JSONArray points = seededPoints();
        points.getJSONObject(1).put("order", "3");
        // The new point copies the first point's JSON, then overrides its id, name, order and type
        // and blanks its coordinates.
        points.put(new JSONObject(points.getJSONObject(0).toString()).put("taskId", "9103").put("name", "Kharadi store")
                .put("order", "2").put("pointType", 0).put("lat", "").put("lon", ""));
        ShowTripOnMap onMap = tripOnMap(points);
        GoogleMap map = map(onMap);
        TestHost.waitFor(() -> !map.getPolylines().isEmpty());

        // Three points but only two markers: the point with empty coordinates gets none.
        assertEquals(2, map.getMarkers().size());
        // The map opens on the first point. Next skips the unlocated order-2 point and lands on
        // the order-3 point, whose title is checked.
        onMap.findViewById(R.id.lg_sf_btnNext).performClick();
        assertEquals("Yerawada store", ((TextView) map.getInfoWindow().findViewById(R.id.lg_sf_txt_place_title)).getText().toString());
    }

    @Test
    public void aTripOfOnePointGetsItsRouteThere() throws Exception {
        JSONArray points = seededPoints();
        // Removing index 1 leaves only the first seeded point.
        points.remove(1);
        ShowTripOnMap onMap = tripOnMap(points);
        GoogleMap map = map(onMap);
        // Lets all pending work finish. This test has no marker count to wait for, only the
        // outcome that the screen stays open with a drawn route.
        TestHost.settle();

        assertTrue(!onMap.isFinishing());
        assertTrue(!map.getPolylines().isEmpty());
    }

    @Test
    public void withoutNetworkTheMapSaysSoAndClosesOnOk() {
        ShowTripOnMap onMap = tripOnMap(true);
        // Idling runs the screen's network check, which shows the message dialog.
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_message_dialog_message);
        assertEquals(onMap.getString(R.string.error_message_no_network_available), message.getText().toString());
        // Button 1 is the dialog's OK, which closes the map screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        assertTrue(onMap.isFinishing());
    }

    @Test
    public void aTripWithoutPointsClosesTheMapWithAMessage() {
        // Delivery tracking is set up without the trip list: the screen gets a new, empty Route
        // directly as its intent extra.
        TripScreens.deliveryTracking();
        ShowTripOnMap onMap = Robolectric.buildActivity(ShowTripOnMap.class, new Intent(RuntimeEnvironment.getApplication(),
                ShowTripOnMap.class).putExtra(ShowTripOnMap.INTENT_DATA_ROUTE, new Route())).setup().get();
        // Idling runs the empty-route check, which finishes the screen and shows the toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(onMap.isFinishing());
        assertEquals(onMap.getString(R.string.msg_no_delivery_points_in_trip), ShadowToast.getTextOfLatestToast());
    }
}
