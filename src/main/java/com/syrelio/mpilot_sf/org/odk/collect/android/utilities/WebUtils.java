package com.syrelio.mpilot_sf.org.odk.collect.android.utilities;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;

/**
 * HTTP access to the form server: the credentials registered per host and a client trusting the
 * app's certificate store (raw/prod), as the app's other server calls do.
 */
public final class WebUtils {

    public static final String OPEN_ROSA_VERSION_HEADER = "X-OpenRosa-Version";
    public static final String OPEN_ROSA_VERSION = "1.0";
    private static final String TRUST_STORE_PASSWORD = "Password";

    private static final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

    private WebUtils() {
    }

    /**
     * Registers the user name and password sent when the host asks for authentication; an empty
     * user name removes them. oKey is the app's key stored with them; the form server is not sent it.
     */
    public static void addCredentials(String oKey, String username, String password, String host) {
        if (host == null) {
            return;
        }
        credentialsProvider.setCredentials(new AuthScope(host, AuthScope.ANY_PORT),
                username == null || username.length() == 0 ? null : new UsernamePasswordCredentials(username, password));
    }

    /**
     * A client with the OpenRosa header; a non-empty auth is sent as the Authorization header.
     */
    public static CloseableHttpClient createHttpClient(Context context, String auth) {
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader(OPEN_ROSA_VERSION_HEADER, OPEN_ROSA_VERSION));
        if (auth != null && auth.length() > 0) {
            headers.add(new BasicHeader("Authorization", auth));
        }
        HttpClientBuilder builder = HttpClientBuilder.create().setDefaultHeaders(headers)
                .setDefaultCredentialsProvider(credentialsProvider);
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
            builder.setSSLContext(sslContext);
        } catch (Exception e) {
            AppLogging.getInstance().log(WebUtils.class, e);
        }
        return builder.build();
    }
}
