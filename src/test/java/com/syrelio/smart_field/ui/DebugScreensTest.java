/*
 * Tests small screens around location, vibration and version. The dashboard lists stored location
 * records, adds a manual CHECK entry on a tap, and adds the locations it polls for every three
 * minutes after a login. The short-span screen logs each location round and asks again a minute
 * later. The about screens show the version, and the mock-location dialog either closes or leads
 * to a main screen that exits. The gpsFix and locationHost helpers build GPS locations and give
 * the location manager, with its permissions granted, whose shadow delivers simulated locations.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    /**
     * Builds a GPS location whose latitude alone varies between calls. Longitude is fixed,
     * accuracy is 10 m, and the time is the current wall-clock time.
     */
    private static Location gpsFix(double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(79.088155);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Grants both location permissions before the screen under test asks for updates, and returns
     * the manager whose shadow can then simulate locations.
     */
    private static LocationManager locationHost() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void fixDashboardListsTheStoredFixesAddsAManualCheckAndTheFixesItFinds() {
        LocationManager locationManager = locationHost();
        LocalizedLocation stored = new LocalizedLocation(gpsFix(21.145800));
        // Stored before the dashboard is built, so its list starts with exactly this one entry.
        LocalLocationDatabaseOperation.getInstance().addLocation(RuntimeEnvironment.getApplication(), stored);

        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter fixes = ((ListView) dashboard.findViewById(R.id.lg_sf_locationListView)).getAdapter();
        assertEquals(1, fixes.getCount());
        assertEquals(21.145800, ((Location) fixes.getItem(0)).getLatitude(), 1e-9);

        // Tapping the view with id cancel appends an entry at index 1 whose provider is "CHECK".
        dashboard.findViewById(R.id.cancel).performClick();
        assertEquals(2, fixes.getCount());
        assertEquals("CHECK", ((Location) fixes.getItem(1)).getProvider());

        // Once logged in it looks for fixes every three minutes.
        dashboard.onDataReceived("1", "LOGIN_REQUEST");
        // The simulated location is handed over now, but the dashboard records it only on its next
        // poll.
        shadowOf(locationManager).simulateLocation(gpsFix(21.146737));
        // Advances the clock to 180100 ms, just past three minutes, so one poll runs and adds the
        // location at index 2 (0 is the stored one, 1 the CHECK entry).
        ShadowLooper.idleMainLooper(3 * 60 * 1000 + 100, TimeUnit.MILLISECONDS);
        assertEquals(21.146737, ((Location) fixes.getItem(2)).getLatitude(), 1e-9);
    }

    @Test
    public void shortSpanScreenReportsEachRoundAndAsksAgainAfterAMinute() {
        LocationManager locationManager = locationHost();
        // Builds the screen, which starts asking for locations through the manager granted above.
        Robolectric.buildActivity(ShortSpanLocationTest.class).setup();
        shadowOf(locationManager).simulateLocation(gpsFix(21.145800));
        // Delivers the simulated location, which produces the first log line.
        shadowOf(Looper.getMainLooper()).idle();
        // A minute later the next round logs its scheduling line, then a null answer, because no
        // new location was simulated.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        StringBuilder log = new StringBuilder();
        // Joins the messages logged under the screen's tag in order, one per line, so the regex
        // can check the whole sequence.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShortSpanLocationTest.TAG)) {
            log.append(item.msg).append('\n');
        }
        // The fix, the next round a minute later, and that round's empty answer.
        assertTrue(log.toString(), log.toString().matches("(?s)Location\\[gps 21\\.1458.*\nschedulingLocationEvents\nnull\n"));
    }

    @Test
    public void testScreenVibratesAndAboutScreensShowTheVersion() {
        Robolectric.buildActivity(TestActivity.class).setup();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Building the test screen alone starts a 200 ms vibration.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());

        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.lg_sf_txtVersion)).getText().toString());
        ImageView logo = about.findViewById(R.id.lg_sf_img_app_name);
        // Checks that the logo drawable was created from the expected resource, not merely that
        // some image is set.
        assertEquals(R.drawable.tp_about_screen_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());

        AboutReliance reliance = Robolectric.buildActivity(AboutReliance.class).setup().get();
        // The second about screen uses its own text view id and shows the same version text.
        assertEquals("Version 1.0", ((TextView) reliance.findViewById(R.id.lg_sf_about_reliance_txtVersion)).getText().toString());
    }

    @Test
    public void mockLocationWarningClosesOnOkAndLeavesThroughTheHomeScreenOnExit() {
        // Button 1 closes the dialog and nothing else.
        MockLocationDialog ok = Robolectric.buildActivity(MockLocationDialog.class).setup().get();
        ok.findViewById(R.id.lg_sf_notification_dialog_button1).performClick();
        assertTrue(ok.isFinishing());

        MockLocationDialog exit = Robolectric.buildActivity(MockLocationDialog.class).setup().get();
        // Button 2 starts MainWithServiceActivity with the EXIT extra and CLEAR_TOP, then finishes
        // this dialog.
        exit.findViewById(R.id.lg_sf_notification_dialog_button2).performClick();
        Intent home = shadowOf(exit).getNextStartedActivity();
        assertEquals(MainWithServiceActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("EXIT", false));
        // Masking with the flag checks only the CLEAR_TOP bit, so other flags on the intent do not
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(exit.isFinishing());
        // the main screen it leads to closes at once, without a login that would open the next screen
        TestHost.device(TestHost.TASK_MODE_DEVICE);
        // The screen is only created with the exit intent, not fully set up. The exit handling has
        // to happen in its creation and the work that follows.
        MainWithServiceActivity main = Robolectric.buildActivity(MainWithServiceActivity.class, home).create().get();
        TestHost.settle();
        assertTrue(main.isFinishing());
        // Nothing was started, so the exit did not go on to another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
