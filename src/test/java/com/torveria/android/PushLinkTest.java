package com.torveria.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.ScheduledFuture;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushLinkTest {

    private SSLSocketFactory deviceTrust;
    private Thread.UncaughtExceptionHandler systemHandler;

    @Before
    public void trustTheStandInsPushLinkHost() throws Exception {
        deviceTrust = HttpsURLConnection.getDefaultSSLSocketFactory();
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (FileInputStream cert = new FileInputStream("stubs/server/pushlink-cert.pem")) {
            trusted.setCertificateEntry("push-link.com", CertificateFactory.getInstance("X.509").generateCertificate(cert));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    @After
    public void stopPushLink() throws Exception {
        // PushLink has no stop: end its schedule so it checks no more after this test.
        Field schedule = PushLink.class.getDeclaredField("scheduledFuture");
        schedule.setAccessible(true);
        ((ScheduledFuture<?>) schedule.get(null)).cancel(true);
        schedule.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        HttpsURLConnection.setDefaultSSLSocketFactory(deviceTrust);
    }

    @Test
    public void updateCheckDownloadsTheNewBuildAndOffersItInTheStatusBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushLink.start(app, R.drawable.sf_icon, 3600, "pl-smart-field-key", true);
        TestHost.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification offer = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New version of Smart Field", shadowOf(offer).getContentTitle().toString());
        String build = new String(Files.readAllBytes(app.getFileStreamPath(app.getPackageName() + ".apk").toPath()), "UTF-8");
        assertEquals("Smart Field 3.1 (build 31) package", build);
    }
}
