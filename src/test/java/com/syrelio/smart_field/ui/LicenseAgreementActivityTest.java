/*
 * Tests the licence screen on a fresh known device. The first dialog's OK asks for location
 * access. A refusal shows a second alert, and its OK closes the screen. When location is granted,
 * no dialog remains, and accepting the licence stores the acceptance and moves on to
 * VerifyAndroidIdActivity. okOnLatestDialog presses the newest alert's positive button and idles,
 * so each step's follow-up dialog or finish has happened before the next assertion.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.registration.VerifyAndroidIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence with the location disclaimer, whose OK asks the host for the location permissions. */
@RunWith(RobolectricTestRunner.class)
public class LicenseAgreementActivityTest {

    @Test
    public void withoutLocationTheScreenClosesWithGrantedOnesTheAcceptedLicenceGoesToTheDeviceCheck() {
        Application app = TestHost.newDevice(TestHost.KNOWN_DEVICE);
        // Only fine location is denied, and that alone leads to the critical-permissions alert.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LicenseAgreementActivity refused = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        okOnLatestDialog();
        assertEquals("The app does not have critical permissions needed to run. Please check your permission setting.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        okOnLatestDialog();
        assertTrue(refused.isFinishing());

        // The same app, now with fine location granted, so a second licence screen goes past the
        // permission step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LicenseAgreementActivity licence = Robolectric.buildActivity(LicenseAgreementActivity.class).setup().get();
        okOnLatestDialog();
        // After OK the latest alert is no longer showing, so no refusal alert followed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        licence.findViewById(R.id.lg_sf_btn_accept_license).performClick();

        // Acceptance is stored as a boolean preference and read back through the app's own
        // preference wrapper.
        assertTrue(new DBSharedPreferences(app).getBoolean("LICENCE_ACCEPTED", false));
        assertEquals(VerifyAndroidIdActivity.class.getName(), shadowOf(licence).getNextStartedActivity().getComponent().getClassName());
        assertTrue(licence.isFinishing());
    }

    /**
     * Presses the newest alert's positive button, then idles the main looper so the work it posts
     * runs before the caller checks the result.
     */
    private static void okOnLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
