/*
 * Exercises the route list under Robolectric. openRoutes opens My routes from the home screen and
 * waits for the single route; each test then acts through the row menu or the action bar popup.
 * Results are checked in the server state once queued requests are sent. The second test edits the
 * server's routes and puts them back, so the first test still finds route 301 with its three
 * places.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.models.routemodel.Route;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Needs the backend stand-in (route 301 of employee 301 in stubs/server/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Test
    public void startsTheServersRouteFromTheHomeScreenAndEndsItWithAComment() throws Exception {
        RouteActivity routes = openRoutes();
        ListView list = (ListView) routes.findViewById(R.id.lg_sf_route_list);
        // The route the server holds carries three places.
        assertEquals(3, ((Route) list.getAdapter().getItem(0)).getPlaces().size());

        shadowOf(list).performItemClick(0);
        // Entry 0 of a new route's menu starts the route and opens its places.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(PlaceListActivity.class.getName(), shadowOf(routes).getNextStartedActivity().getComponent().getClassName());
        TestHost.fix(18.5074, 73.8077);
        // The server's status becomes 1 only after a fix is given and the queued requests are
        // sent.
        TestHost.sendQueuedRequests();
        assertEquals("1", route301().getString("status"));

        // the route in progress offers details and End
        shadowOf(list).performItemClick(0);
        // Once the route is in progress, entry 1 of its menu is End, which opens the comment
        // dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.lg_sf_edttxt_end_route_comments)).setText("All shelves checked");
        comment.findViewById(R.id.lg_sf_btn_end_route_confirm).performClick();
        assertEquals("Route ended.", ShadowToast.getTextOfLatestToast());
        // Ending also waits for a fix; afterwards the server holds status 2 and the typed comment.
        TestHost.fix(18.5106, 73.8265);
        TestHost.sendQueuedRequests();
        JSONObject route = route301();
        assertEquals("2", route.getString("status"));
        assertEquals("All shelves checked", route.getString("comment"));
    }

    @Test
    public void refreshListsTheServersRoutesWhenNoneHasPlaces() throws Exception {
        RouteActivity routes = openRoutes();
        ListView list = (ListView) routes.findViewById(R.id.lg_sf_route_list);

        // the back office adds a route and leaves neither with places; the quick-action refresh lists both
        JSONObject state = TestHost.serverState();
        // A deep copy made through the JSON text, kept to put the routes back afterwards.
        JSONArray seeded = new JSONArray(state.getJSONArray("routes").toString());
        // put returns the same object, so the route inside state has its places emptied in place.
        JSONObject route = state.getJSONArray("routes").getJSONObject(0).put("places", new JSONArray());
        // The added route 302 is a copy of that emptied route with a new id and title, so neither
        // route has places.
        state.getJSONArray("routes").put(new JSONObject(route.toString()).put("rId", "302").put("title", "Kothrud follow-up"));
        TestHost.backOffice(state);
        // The second action bar item opens a popup whose first child is the refresh entry.
        routes.getActionBars().getItem(1).getItemView().performClick();
        ((ViewGroup) shadowOf(routes.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        Dialog refreshing = ShadowDialog.getLatestDialog();
        assertTrue(refreshing.isShowing());
        // The progress dialog shows at once and hides when the refresh ends.
        TestHost.waitFor(() -> !refreshing.isShowing());
        // The server is restored before the count is asserted, so a failing assertion still leaves
        // it as the other test needs.
        TestHost.backOffice(TestHost.serverState().put("routes", seeded)); // the seeded route again for the other test
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The user opens My routes from the home screen, which lists the server's one route. */
    private static RouteActivity openRoutes() {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_routes).performClick();
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) routes.findViewById(R.id.lg_sf_route_list);
        // Waits for the adapter to hold exactly one route.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return routes;
    }

    private static JSONObject route301() throws Exception {
        // Route 301 is the first entry of the server's routes array.
        return TestHost.serverState().getJSONArray("routes").getJSONObject(0);
    }
}
