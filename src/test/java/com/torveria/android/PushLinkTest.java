package com.torveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ScheduledFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

@RunWith(PushLinkTest.LegacyHttpHost.class)
public class PushLinkTest {

    /**
     * The host's part for the exception report, which goes through Apache's DefaultHttpClient: a
     * device has the whole org.apache.http.legacy library, while Robolectric's android-all holds a
     * few org.apache.http classes that would shadow the rest of httpclient's; this host loads them
     * all from httpclient.
     */
    public static class LegacyHttpHost extends RobolectricTestRunner {
        public LegacyHttpHost(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    // also named by class: Robolectric keys its sandboxes on the classes, not the packages
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
        }
    }

    private Thread.UncaughtExceptionHandler systemHandler;

    @Before
    public void keepTheSystemHandler() {
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stopPushLink() throws Exception {
        // PushLink has no stop: end its schedule so it checks no more after this test.
        Field schedule = PushLink.class.getDeclaredField("scheduledFuture");
        schedule.setAccessible(true);
        ((ScheduledFuture<?>) schedule.get(null)).cancel(true);
        schedule.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
    }

    @Test
    public void offersTheNewBuildInTheStatusBarAndReportsAnException() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushLink.start(app, R.drawable.sf_icon, 3600, "pl-smart-field-key", true);
        TestHost.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification offer = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New version of Smart Field", shadowOf(offer).getContentTitle().toString());
        String build = new String(Files.readAllBytes(app.getFileStreamPath(app.getPackageName() + ".apk").toPath()), "UTF-8");
        assertEquals("Smart Field 3.1 (build 31) package", build);
        // the installer gets the private file through a content URI it may read
        Intent install = shadowOf(offer.contentIntent).getSavedIntent();
        assertEquals("content", install.getData().getScheme());
        try (Cursor offered = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(offered.moveToFirst());
            assertEquals(build.length(), offered.getLong(offered.getColumnIndex(OpenableColumns.SIZE)));
        }

        PushLink.addUserInfoForExceptionNotification("employee", "101");
        PushLink.sendExceptionNotification(new IllegalStateException("check-in failed"));
        TestHost.waitFor(() -> TestHost.serverState().toString().contains("check-in failed"));
        assertTrue(TestHost.serverState().toString().contains("employee"));
    }
}
