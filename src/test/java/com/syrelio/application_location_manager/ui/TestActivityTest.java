/*
 * Checks that TestActivity writes each location fix it receives to the log file while it is alive,
 * and writes nothing once it has been destroyed. The test starts the activity, feeds it three GPS
 * fixes from the shadowed LocationManager, and destroys the activity just before the third. It
 * advances the main looper three minutes after each fix so the activity's next request can go out.
 * It then reads the file written by the root logger's FileAppender and looks for each latitude
 * there.
 */
package com.syrelio.application_location_manager.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void logsEachFixOfItsContinuousRequestUntilItIsDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the activity is built, so it can register
        // for updates during setup().
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // setup() takes the activity through create, start and resume, so its location request is
        // active before the first fix arrives.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();

        for (double lat : new double[]{21.135449, 21.138891, 21.141272}) {
            // The third latitude is only simulated after the activity has been paused, stopped and
            // destroyed, so any line it produced would mean a listener outlived the activity.
            if (lat == 21.141272) {
                controller.pause().stop().destroy();
            }
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(79.068761);
            fix.setAccuracy(18f);
            fix.setTime(System.currentTimeMillis());
            // The fix gets both a wall-clock time and an elapsed-realtime stamp taken at the
            // moment it is sent.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            // The screen asks for a fix at most every three minutes.
            ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        }

        // Stays empty if the root logger has no FileAppender, and then the first assertTrue fails
        // with an empty message.
        String log = "";
        for (Object appender : Collections.list(Logger.getRootLogger().getAllAppenders())) {
            if (appender instanceof FileAppender) {
                // When several file appenders exist, the file of the last one found is the one
                // checked.
                log = new String(Files.readAllBytes(new File(((FileAppender) appender).getFile()).toPath()), "UTF-8");
            }
        }
        // The log text is passed as the assertion message, so a failure prints everything that was
        // logged; the expected prefix is the log line's text followed by Location's toString form.
        assertTrue(log, log.contains("Location found - Location[gps 21.135449"));
        assertTrue(log, log.contains("Location found - Location[gps 21.138891"));
        // Checks the whole log for the bare latitude, so the third fix must not appear in any line
        // at all.
        assertFalse(log, log.contains("21.141272"));
    }
}
