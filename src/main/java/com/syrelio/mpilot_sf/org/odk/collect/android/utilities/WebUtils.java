package com.syrelio.mpilot_sf.org.odk.collect.android.utilities;

import android.content.Context;
import android.util.Base64;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTP access to the form server: the credentials registered per host, and connections that
 * trust the app's certificate store (raw/prod) as the app's other server calls do.
 */
public final class WebUtils {

    private static final String TRUST_STORE_PASSWORD = "Password";
    private static final Map<String, String> credentials = new ConcurrentHashMap<String, String>();
    private static SSLSocketFactory sslSocketFactory;

    private WebUtils() {
    }

    /**
     * Registers the user name and password sent to the host (HTTP Basic); an empty user name
     * removes them. oKey is the app's key stored with them; the form server is not sent it.
     */
    public static void addCredentials(String oKey, String username, String password, String host) {
        if (host == null) {
            return;
        }
        if (username == null || username.length() == 0) {
            credentials.remove(host.toLowerCase(Locale.ROOT));
        } else {
            credentials.put(host.toLowerCase(Locale.ROOT), Base64.encodeToString(
                    (username + ":" + (password == null ? "" : password)).getBytes(), Base64.NO_WRAP));
        }
    }

    /**
     * A connection with the OpenRosa header and the host's credentials; a non-empty auth is sent
     * as the Authorization header instead.
     */
    public static HttpURLConnection openConnection(Context context, String url, String auth) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        if (connection instanceof HttpsURLConnection && getSslSocketFactory(context) != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(getSslSocketFactory(context));
        }
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("X-OpenRosa-Version", "1.0");
        String basic = credentials.get(target.getHost().toLowerCase(Locale.ROOT));
        if (auth != null && auth.length() > 0) {
            connection.setRequestProperty("Authorization", auth);
        } else if (basic != null) {
            connection.setRequestProperty("Authorization", "Basic " + basic);
        }
        return connection;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static synchronized SSLSocketFactory getSslSocketFactory(Context context) {
        if (sslSocketFactory == null) {
            try {
                KeyStore trustStore = KeyStore.getInstance("BKS");
                InputStream in = context.getResources().openRawResource(R.raw.prod);
                try {
                    trustStore.load(in, TRUST_STORE_PASSWORD.toCharArray());
                } finally {
                    in.close();
                }
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(trustStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                AppLogging.getInstance().log(WebUtils.class, e);
            }
        }
        return sslSocketFactory;
    }
}
