/*
 * Builds the dashboard from layout_welcome. For each feature button it either hides the button or
 * records the screen the button opens and sets this activity as its click listener. onCreate first
 * picks the task screen and the task button's label from the application sub type, then calls
 * offer once per button. onClick looks up the pressed button in the screens map and starts that
 * screen. Only the language screen is started for a result, and onActivityResult rebuilds the
 * activity when that screen returns OK.
 */
package com.syrelio.smart_field.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * The home screen after login. It offers the features the login switched on (the flags
 * TeampPilotApplication holds), each opening that feature's screen; the language choice is always
 * offered.
 */
public class WelcomeActivity extends GDActivity implements View.OnClickListener {

    /**
     * Tells onActivityResult that a returning result belongs to the language screen.
     */
    private static final int REQUEST_CODE_SELECT_LANGUAGE = 1002;

    /**
     * The screen each offered button opens, by button id.
     */
    private HashMap<Integer, Class<?>> screens = new HashMap<Integer, Class<?>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.layout_welcome);
        getActionBars().setType(ActionBar.Type.Dashboard);
        setTitle(getString(R.string.app_name));
        AppLogging.getInstance().log(WelcomeActivity.class, Level.INFO, "WelcomeActivity displayed.");

        // The task screen and its name follow the sub type, as for a task alert.
        Button tasksButton = (Button) findViewById(R.id.lg_sf_btn_home_tasks);
        Class<?> tasksScreen;
        // For example, sub type 2 opens TripActivity and labels the button my_trips; any value
        // other than 1 or 2 falls through to TaskListActivity.
        switch (TeampPilotApplication.getApplicationSubType()) {
            case 1:
                tasksScreen = ServiceOrderListActivity.class;
                tasksButton.setText(getString(R.string.my_service_orders));
                break;
            case 2:
                tasksScreen = TripActivity.class;
                tasksButton.setText(getString(R.string.my_trips));
                break;
            default:
                tasksScreen = TaskListActivity.class;
                tasksButton.setText(getString(R.string.my_tasks));
                break;
        }
        // The label is set even when isTasksRequired is false, but offer then hides the button.
        offer(R.id.lg_sf_btn_home_tasks, TeampPilotApplication.isTasksRequired, tasksScreen);
        offer(R.id.lg_sf_btn_home_routes, TeampPilotApplication.isRouteRequired, RouteActivity.class);
        offer(R.id.lg_sf_btn_home_attendance, TeampPilotApplication.isAttendanceRequired, OfficeListActivity.class);
        offer(R.id.lg_sf_btn_home_issues, TeampPilotApplication.isViewIssuesRequired, IssueListActivity.class);
        offer(R.id.lg_sf_btn_home_site_survey, TeampPilotApplication.isSiteSurveyRequired, SiteSurveyActivity.class);
        offer(R.id.lg_sf_btn_home_site_collection, TeampPilotApplication.isSiteCollectionRequired, SiteCollectionActivity.class);
        offer(R.id.lg_sf_btn_home_unscheduled_activities, TeampPilotApplication.isUnscheduledActivitiesAllowed, SitesActivity.class);
        offer(R.id.lg_sf_btn_home_offline_travel, TeampPilotApplication.isTravelReimbursementRequired, OfflineTravelActivity.class);
        offer(R.id.lg_sf_btn_home_scan_equipments, TeampPilotApplication.isBarcodeScanningRequired, ScanEquipmentsBarcodeActivity.class);
        // Passing true keeps the language button visible and mapped whatever the login switched
        // on.
        offer(R.id.lg_sf_btn_home_language, true, SelectLanguageActivity.class);
    }

    /**
     * A feature that is off has its button hidden.
     */
    private void offer(int buttonId, boolean isRequired, Class<?> screen) {
        View button = findViewById(buttonId);
        if (isRequired) {
            // Only offered buttons enter the map, so a hidden button has no entry and no listener.
            screens.put(buttonId, screen);
            button.setOnClickListener(this);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A view with no entry gives null, and the click does nothing.
        Class<?> screen = screens.get(v.getId());
        if (screen != null) {
            Intent intent = new Intent(this, screen);
            // Class objects are compared by identity, which is enough because each class has a
            // single Class object.
            if (screen == SelectLanguageActivity.class) {
                startActivityForResult(intent, REQUEST_CODE_SELECT_LANGUAGE);
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * A newly chosen language shows once the screen is built again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request code leaves the screen as it is.
        if (requestCode == REQUEST_CODE_SELECT_LANGUAGE && resultCode == RESULT_OK) {
            // recreate runs onCreate again on a new instance, which reads the feature flags again
            // and fills a fresh screens map.
            recreate();
        }
    }
}
