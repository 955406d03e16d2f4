/*
 * Walks the splash screen through its launch checks. The first test follows the PIN path end to
 * end: the splash starts the set-PIN screen, then the unlock screen, each for a result, and only
 * after both return does it start the licence screen. The second test builds a fresh, already
 * unlocked splash for each blocking case and reads the dialog or intent that splash produces.
 * child and returnResult play the part of the host: they build each child screen from the intent
 * the splash started and pass its result back.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launch gate: the in-app PIN where the device has no secure lock, then the requirement checks. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void aPinIsSetTwiceAlikeThenUnlocksTheAppOnToTheLicence() {
        TestHost.newDevice(TestHost.KNOWN_DEVICE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // no device lock: the splash asks for an app PIN
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_dialog_negative_button).performClick();
        SetInAppLockPinActivity setPin = (SetInAppLockPinActivity) child(splash, SetInAppLockPinActivity.class, 103);
        setPin.findViewById(R.id.btn_set_pin).performClick();
        // Pressing set with both fields empty stores nothing and keeps the screen open.
        assertNull("an empty PIN is refused", PreferenceUtils.getInAppPin());
        assertFalse(setPin.isFinishing());
        type(setPin, R.id.text_new_pin, "2580");
        // The confirmation swaps two digits, so the screen answers with the mismatch toast. Only
        // the matching retype below finishes it with RESULT_OK.
        type(setPin, R.id.text_pin_confirmation, "2508");
        setPin.findViewById(R.id.btn_set_pin).performClick();
        assertEquals("PIN do not match", ShadowToast.getTextOfLatestToast());
        type(setPin, R.id.text_pin_confirmation, "2580");
        setPin.findViewById(R.id.btn_set_pin).performClick();
        returnResult(splash, setPin);

        // Once the PIN is stored, the splash requests the unlock screen under code 102. A wrong
        // PIN keeps that screen open with a toast.
        InAppUnlockActivity unlock = (InAppUnlockActivity) child(splash, InAppUnlockActivity.class, 102);
        type(unlock, R.id.text_enter_pin, "2581");
        unlock.findViewById(R.id.btn_set_pin).performClick();
        assertEquals("You Have Entered Invalid Pin", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        type(unlock, R.id.text_enter_pin, "2580");
        unlock.findViewById(R.id.btn_set_pin).performClick();
        returnResult(splash, unlock);

        // first start: the splash shows for 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LicenseAgreementActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noStorageAnUpdateOrARootedDeviceStopTheStart() {
        Application app = TestHost.newDevice(TestHost.KNOWN_DEVICE);
        // A PIN stored in advance sends each new splash straight to the unlock screen, which
        // unlockedSplash answers.
        PreferenceUtils.saveInAppPin("2580");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, the start stops at the app's own message dialog.
        assertEquals("An SD card is required.", message(unlockedSplash(), R.id.lg_sf_message_dialog_message));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted again so that only the stored newer version blocks. This message is
        // read through the platform's message id, not the app's.
        new DBSharedPreferences(app).putString("LATEST_APP_VERSION", "1.1");
        assertTrue(message(unlockedSplash(), android.R.id.message).startsWith("A new version of Smart Field is available"));

        // With the test-keys build tag set, the splash's next started screen is an uninstall
        // request, even though the newer version is still stored.
        ShadowBuild.setTags("test-keys");
        Intent uninstall = shadowOf(unlockedSplash()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
    }

    /** A splash the user has unlocked with the app PIN. */
    private static SplashActivity unlockedSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The unlock screen itself is never built: a RESULT_OK with no data is enough for the
        // splash to go on to its checks.
        ShadowActivity.IntentForResult unlock = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(InAppUnlockActivity.class.getName(), unlock.intent.getComponent().getClassName());
        shadowOf(splash).receiveResult(unlock.intent, Activity.RESULT_OK, null);
        return splash;
    }

    private static String message(SplashActivity splash, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing. The id picks the message view, since
        // the two dialogs checked above use different ids.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The screen the splash started for a result, as the host opens it. */
    private static Activity child(Activity parent, Class<? extends Activity> type, int requestCode) {
        // Checking both the class and the request code pins the PIN order: 103 for setting, then
        // 102 for unlocking.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** The finished screen's result goes back to the one that asked for it. */
    private static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // The child was built from the intent the parent started, so passing that same intent back
        // matches the parent's own request.
        shadowOf(parent).receiveResult(child.getIntent(), Activity.RESULT_OK, null);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
