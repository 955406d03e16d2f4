package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The device login of MainWithServiceActivity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void aLoginStoresTheLoggedInStateAndTheFeatureFlagsOfTheReply() {
        // employee 101's customer has routes on and the call manager off
        TestHost.login();
        DBSharedPreferences preferences = new DBSharedPreferences(RuntimeEnvironment.getApplication());

        assertEquals(101, preferences.getInt("LOGIN_EMP_ID", -1));
        assertEquals(7, preferences.getInt("CUSTOMER_ID", -1));
        assertEquals("BP1001", preferences.getString("KEY_BPID", ""));
        assertTrue(TeampPilotApplication.isRouteRequired);
        assertFalse(TeampPilotApplication.isCallManagerRequired);
    }

    @Test
    public void aLoginRefusedForAnUnknownDeviceLogsOutWithTheServersMessage() {
        ShadowActivity activity = shadowOf(TestHost.openMainScreen("358240059999990"));
        TestHost.waitFor(() -> activity.peekNextStartedActivity() != null);

        Intent next = activity.getNextStartedActivity();
        assertEquals(GeneralDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("INTENT_EXTRA_MESSAGE").contains("not registered"));
        assertEquals("FALSE", new DBSharedPreferences(RuntimeEnvironment.getApplication()).getString("IS_ALREADY_LOGGED_IN", "FALSE"));
    }
}
