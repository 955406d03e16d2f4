package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void opensTheScreenOfAFeatureThatIsOnAndHidesOneThatIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putBoolean("KEY_IS_ROUTE_REQUIRED", true);
        preferences.putBoolean("KEY_IS_ATTENDANCE_REQUIRED", false);
        TeampPilotApplication.initializeCustomerSpecificParameters(app);

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.lg_sf_btn_home_attendance).getVisibility());
        View routes = activity.findViewById(R.id.lg_sf_btn_home_routes);
        assertEquals(View.VISIBLE, routes.getVisibility());
        routes.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteActivity.class.getName(), started.getComponent().getClassName());
    }
}
