/*
 * Drives the number-verification screen in Robolectric as the app would open it for a result. It
 * then follows the OTP screen that this screen starts, the SMS that completes the OTP, and the
 * result passed back to the first screen. A second test checks what the user-info button shows for
 * an unregistered device and for a registered one. Both tests rely on TestHost to build a device
 * application and to poll for replies that arrive off the main thread. openForResult sets the
 * calling package before setup, so the screen sees a caller from its first lifecycle call.
 */
package com.syrelio.smart_field.otpbaseverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.ui.MainWithServiceActivity;
import com.syrelio.smart_field.utils.BasicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The number's OTP verification and the user info, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerifyNumberActivityTest {

    @Test
    public void theOtpOfTheSmsVerifiesTheNumberAndOpensTheMainScreen() throws Exception {
        VerifyNumberActivity verify = openForResult(TestHost.newDevice(TestHost.KNOWN_DEVICE));
        EditText number = verify.findViewById(R.id.number);
        number.setText("987654321");
        verify.findViewById(R.id.btn_send).performClick();
        // A nine-digit number fails the local check: the field gets an error and, as the next line
        // shows, no screen is started.
        assertEquals("Please enter valid number", number.getError().toString());
        assertNull(shadowOf(verify).getNextStartedActivity());

        number.setText("9876543210"); // the number of the known device in stubs/server/seed.json
        verify.findViewById(R.id.btn_send).performClick();
        // Sending is asynchronous, so the test polls with peek, which leaves the intent queued for
        // getNextStartedActivity to take.
        TestHost.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        Intent otpScreen = shadowOf(verify).getNextStartedActivity();
        // The OTP screen is built from the exact intent the verify screen started, so it gets
        // whatever extras were put there.
        EnterOtpActivity enterOtp = Robolectric.buildActivity(EnterOtpActivity.class, otpScreen).setup().get();
        ((EditText) enterOtp.findViewById(R.id.otp_value)).setText("12345");
        enterOtp.findViewById(R.id.btn_verify).performClick();
        // A five-digit entry is refused with a field error and the screen stays open.
        assertEquals("Please enter valid otp", ((EditText) enterOtp.findViewById(R.id.otp_value)).getError().toString());

        TestHost.receiveOtpSms(); // the receiver fills the OTP in and verifies it
        // The screen finishes once the OTP filled in from the SMS is accepted, so the test waits
        // for that before checking the toast and the stored flag.
        TestHost.waitFor(enterOtp::isFinishing);
        assertEquals("OTP verified successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(BasicUtils.isVerified(enterOtp));
        assertEquals(MainWithServiceActivity.class.getName(), shadowOf(enterOtp).getNextStartedActivity().getComponent().getClassName());
        // Robolectric does not route results between activities, so the OTP screen's result code
        // and intent are handed to the verify screen by hand.
        shadowOf(verify).receiveResult(otpScreen, shadowOf(enterOtp).getResultCode(), shadowOf(enterOtp).getResultIntent());
        assertEquals("SUCCESS", shadowOf(verify).getResultIntent().getStringExtra("STATUS"));
        // The verify screen passes STATUS=SUCCESS on to its own caller and finishes.
        assertTrue(verify.isFinishing());
    }

    @Test
    public void theUserInfoOfAKnownDeviceShowsItsEmployeeAnUnknownOneTheServersMessage() {
        // An unknown device id gets the server's message in the error view, which only becomes
        // visible once the reply arrives.
        VerifyNumberActivity unknown = openForResult(TestHost.newDevice("358240059999990"));
        unknown.findViewById(R.id.btn_user_info).performClick();
        TextView error = unknown.findViewById(R.id.error_msg);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Device is not registered", error.getText().toString());

        VerifyNumberActivity known = openForResult(TestHost.newDevice(TestHost.KNOWN_DEVICE));
        known.findViewById(R.id.btn_user_info).performClick();
        // For the registered device, the reply opens a dialog fragment tagged fragment_user_info
        // on the platform fragment manager, and its view is read only after it exists.
        TestHost.waitFor(() -> known.getFragmentManager().findFragmentByTag("fragment_user_info") != null);
        View info = ((DialogFragment) known.getFragmentManager().findFragmentByTag("fragment_user_info")).getView();
        assertEquals("Asha Rao", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // The dialog echoes the device id that was sent in the request.
        assertEquals(TestHost.KNOWN_DEVICE, ((TextView) info.findViewById(R.id.android_id_value)).getText().toString());
    }

    /** The screen as the device check opens it: started for a result, so Android names the app as its caller. */
    private static VerifyNumberActivity openForResult(Application app) {
        // The controller is built but not yet set up, so the calling package can be set before
        // onCreate runs.
        ActivityController<VerifyNumberActivity> controller = Robolectric.buildActivity(VerifyNumberActivity.class);
        // The calling package is set to the app's package, so getCallingPackage returns it as the
        // screen's caller.
        shadowOf((Activity) controller.get()).setCallingPackage(app.getPackageName());
        return controller.setup().get();
    }
}
