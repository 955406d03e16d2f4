/*
 * Drives the site collection screen through Robolectric, starting from the welcome screen's
 * button, and waits until the site list has refreshed. It then looks up an unknown id and a known
 * id, records a location fix for the known site, and reads back what the server stored. The search
 * helper serves both lookups: it types an id, presses the shared OK button and waits for either
 * outcome layout. The same button is pressed again once a site is shown, which starts recording
 * its location.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Needs the backend stand-in: collection sites 801 and 802 of customer 9. */
@RunWith(RobolectricTestRunner.class)
public class SiteCollectionActivityTest {

    @Test
    public void recordsTheLocationOfTheSiteFoundByItsIdOnTheServer() throws Exception {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_site_collection).performClick();
        // The activity is built from the intent the welcome click started, so it runs with
        // whatever that intent carries.
        SiteCollectionActivity screen = Robolectric.buildActivity(SiteCollectionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Lookups begin only once the refreshed-sites toast is the latest toast.
        TestHost.waitFor(() -> screen.getString(R.string.sites_refreshed_successfully).equals(ShadowToast.getTextOfLatestToast()));

        search(screen, "twr-999");
        // An unknown id shows the error layout with the no-such-site text rather than site
        // details.
        assertEquals(screen.getString(R.string.no_such_site_exists), ((TextView) screen.findViewById(R.id.lg_sf_txtvw_error_msg)).getText().toString());
        search(screen, "twr-801");
        assertEquals("Tower Wakad", ((TextView) screen.findViewById(R.id.lg_sf_txtvw_site_name)).getText().toString());
        screen.findViewById(R.id.lg_sf_btn_ok_validate_site_id).performClick(); // Record location
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_notification_dialog_button1).performClick(); // Yes
        // The fix is supplied only after the Yes click, and the wait below lasts until the
        // validated toast confirms the save.
        TestHost.fix(18.5990, 73.7655);
        TestHost.waitFor(() -> screen.getString(R.string.site_validated_successfully).equals(ShadowToast.getTextOfLatestToast()));

        // Index 0 is read as the site just validated, so this check depends on the order of
        // collectionSites in the server state.
        JSONObject site = TestHost.serverState().getJSONArray("collectionSites").getJSONObject(0);
        // The fix 18.5990 reads back as the string "18.599", so the trailing zero must not appear
        // in what is stored.
        assertEquals("18.599", site.getString("lat"));
        assertEquals("73.7655", site.getString("lon"));
    }

    private static void search(SiteCollectionActivity screen, String siteId) {
        ((EditText) screen.findViewById(R.id.lg_sf_edttxt_site_id)).setText(siteId);
        screen.findViewById(R.id.lg_sf_btn_ok_validate_site_id).performClick();
        // Waiting on either layout lets one helper handle both found and not-found ids.
        TestHost.waitFor(() -> screen.findViewById(R.id.lg_sf_layout_site_info).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.lg_sf_layout_error).getVisibility() == View.VISIBLE);
    }
}
