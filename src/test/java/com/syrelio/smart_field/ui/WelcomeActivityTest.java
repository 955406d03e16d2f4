/*
 * Checks that the home screen from TestHost.home() shows each feature button and that a click on
 * it opens its own screen, with buttons and screens held in two arrays matched by index.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void theTaskModeLoginsHomeScreenOpensEveryFeatureItsCustomerHas() {
        WelcomeActivity home = TestHost.home();
        int[] buttons = {R.id.lg_sf_btn_home_tasks, R.id.lg_sf_btn_home_routes, R.id.lg_sf_btn_home_attendance,
                R.id.lg_sf_btn_home_issues, R.id.lg_sf_btn_home_site_survey, R.id.lg_sf_btn_home_site_collection,
                R.id.lg_sf_btn_home_unscheduled_activities, R.id.lg_sf_btn_home_offline_travel,
                R.id.lg_sf_btn_home_scan_equipments, R.id.lg_sf_btn_home_language};
        // Same order as buttons: entry i is the activity that button i must start, so adding a
        // feature means adding to both arrays at the same index.
        Class<?>[] screens = {ServiceOrderListActivity.class, RouteActivity.class, OfficeListActivity.class,
                IssueListActivity.class, SiteSurveyActivity.class, SiteCollectionActivity.class, SitesActivity.class,
                OfflineTravelActivity.class, ScanEquipmentsBarcodeActivity.class, SelectLanguageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            View button = home.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass checks only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
