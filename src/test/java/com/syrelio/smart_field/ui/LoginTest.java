package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.utils.BasicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device login of MainWithServiceActivity against the backend stand-in (stubs/server/start.sh;
 * .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void aLoginStoresTheLoggedInStateAndTheFeatureFlagsOfTheReply() throws Exception {
        // the approved device of employee 101 in stubs/server/seed.json, whose customer has routes
        // on and the call manager off
        login("358240051111110");
        DBSharedPreferences preferences = new DBSharedPreferences(RuntimeEnvironment.getApplication());
        for (long end = System.currentTimeMillis() + 60000;
             !"TRUE".equals(preferences.getString("IS_ALREADY_LOGGED_IN", "FALSE")) && System.currentTimeMillis() < end; ) {
            idle();
        }

        assertEquals("TRUE", preferences.getString("IS_ALREADY_LOGGED_IN", "FALSE"));
        assertEquals(101, preferences.getInt("LOGIN_EMP_ID", -1));
        assertEquals(7, preferences.getInt("CUSTOMER_ID", -1));
        assertEquals("BP1001", preferences.getString("KEY_BPID", ""));
        assertTrue(TeampPilotApplication.isRouteRequired);
        assertFalse(TeampPilotApplication.isCallManagerRequired);
    }

    @Test
    public void aLoginRefusedForAnUnknownDeviceLogsOutWithTheServersMessage() throws Exception {
        ShadowActivity activity = login("358240059999990");
        for (long end = System.currentTimeMillis() + 60000; activity.peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
            idle();
        }

        Intent next = activity.getNextStartedActivity();
        assertEquals(GeneralDialogActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("INTENT_EXTRA_MESSAGE").contains("not registered"));
        assertEquals("FALSE", new DBSharedPreferences(RuntimeEnvironment.getApplication()).getString("IS_ALREADY_LOGGED_IN", "FALSE"));
    }

    /** Opens the login screen on a device whose ids all read as the given one. */
    private static ShadowActivity login(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setDeviceId(deviceId);
        shadowOf(telephonyManager).setImei(deviceId);
        // the number was verified by OTP before
        BasicUtils.setVerified(app, true);
        BasicUtils.setAlarmDateForExpireOTP(app);
        return shadowOf(Robolectric.buildActivity(MainWithServiceActivity.class).setup().get());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
