/*
 * Runs the device check screen for the two outcomes the tests expect from it. The deviceCheck
 * helper builds VerifyAndroidIdActivity, polls until it has started its next screen, and returns
 * that intent. For a known device the intent must open VerifyNumberActivity. For an unknown device
 * the same intent is fed into RegistrationActivity, whose form is then filled in and submitted.
 * Each TestHost.newDevice call comes before deviceCheck, so the check runs for that device.
 */
package com.syrelio.smart_field.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.otpbaseverification.VerifyNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The device check against the backend stand-in: a known device goes on to the OTP, an unknown one registers. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAndroidIdActivityTest {

    @Test
    public void aKnownDeviceGoesOnToItsNumberAnUnknownOneRegistersFirst() {
        TestHost.newDevice(TestHost.KNOWN_DEVICE);
        assertEquals(VerifyNumberActivity.class.getName(), deviceCheck().getComponent().getClassName());

        // a device the stand-in doesn't know, registered for employee BP1001 (stubs/server/seed.json)
        TestHost.newDevice("358240057777770");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, deviceCheck()).setup().get();
        EditText number = registration.findViewById(R.id.number_value);
        // Nine digits: the first click is expected to be refused with a field error, and the same
        // field is then given ten digits.
        number.setText("987654321");
        ((EditText) registration.findViewById(R.id.bpid_value)).setText("BP1001");
        registration.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter valid number", number.getError().toString());

        number.setText("9876543210");
        registration.findViewById(R.id.btn_register).performClick();
        ShadowActivity shadow = shadowOf(registration);
        // The registration answer arrives asynchronously, so the test polls until a next activity
        // is queued; peek leaves that intent in place for the get below.
        TestHost.waitFor(() -> shadow.peekNextStartedActivity() != null);
        // The toast text is matched exactly, spelling included, so it must change together with
        // the app's message.
        assertEquals("Registration Succesful", ShadowToast.getTextOfLatestToast());
        assertEquals(VerifyNumberActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // isFinishing confirms that the registration screen closed itself after starting the OTP
        // screen.
        assertTrue(registration.isFinishing());
    }

    /** The screen the device check opens once the stand-in has answered. */
    private static Intent deviceCheck() {
        // setup runs create, start and resume; the check's answer shows only as a started
        // activity, hence the wait that follows.
        Activity check = Robolectric.buildActivity(VerifyAndroidIdActivity.class).setup().get();
        TestHost.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the queued intent, so each call of this helper builds a
        // fresh check.
        return shadowOf(check).getNextStartedActivity();
    }
}
