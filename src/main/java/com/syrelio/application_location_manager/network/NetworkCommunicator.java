/*
 * Performs one HTTP exchange on an AsyncTask and reports it through the listener held by the
 * BaseCommunicationModel. The caller builds it with the parameters, metadata and connection type,
 * may set headers, and then executes it with the URL as the first argument. onPreExecute tells the
 * listener first and may cancel when there is no active network. doInBackground builds a client
 * for this task, sends the request, and either returns the body or cancels. AsyncTask then routes
 * the outcome to onPostExecute or, once cancelled, to onCancelled, and every callback gets the
 * same metadata object.
 */
package com.syrelio.application_location_manager.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.application_location_manager.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.logging.AppLogging;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Level;

/**
 * Runs one HTTP request for a BaseCommunicationModel off the UI thread: a GET with the parameters
 * in the query string, or a POST whose JSON body is the "json" parameter. The reply body goes to the
 * model's BaseNetworkProcessListener. Any failure, or a status other than 200, cancels the task, and
 * the listener then gets onCancelled with the request's metadata. HTTPS trusts the app's trust store
 * (raw/prod), as the app's own network layer does.
 */
public class NetworkCommunicator extends AsyncTask<String, Void, String> {

    public static final String TAG = "NetworkCommunicator";
    private static final String JSON_PARAMETER = "json";
    /**
     * Used both as the connect timeout and as the socket read timeout, in milliseconds, so a
     * silent server fails the task after about a minute.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Optional extra request headers; they are only read in doInBackground, so setHeaders must be
     * called before execute.
     */
    HashMap<String, String> headers;
    Object metaData;
    connection_types connectionType;
    HashMap<String, String> requestParameters;
    BaseCommunicationModel baseCommunicationModel;
    private AppLogging appLogging = AppLogging.getInstance();

    public NetworkCommunicator(BaseCommunicationModel baseCommunicationModel, HashMap<String, String> requestParameters,
                               Object metaData, connection_types connectionType) {
        this.baseCommunicationModel = baseCommunicationModel;
        this.requestParameters = requestParameters;
        this.metaData = metaData;
        this.connectionType = connectionType;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The listener hears onPreExecute even when the network check below cancels the task, so a
        // listener that opens a dialog here still gets the onCancelled that closes it.
        BaseNetworkProcessListener listener = baseCommunicationModel.getBaseNetworkProcessListener();
        if (listener != null)
            listener.onPreExecute(metaData);

        // Only the presence of an active network is checked, and the check is skipped without a
        // context; cancel(true) here makes AsyncTask finish through onCancelled instead of
        // onPostExecute.
        if (baseCommunicationModel.getContext() != null && !isNetworkAvailable(baseCommunicationModel.getContext())) {
            appLogging.log(NetworkCommunicator.class, Level.INFO, "No network available");
            cancel(true);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        DefaultHttpClient httpClient = null;
        try {
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
            // The BKS store from the raw resource backs the HTTPS scheme; the stream is closed
            // even when loading fails, and any failure here lands in the catch and cancels the
            // task.
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream inputStream = baseCommunicationModel.getContext().getResources().openRawResource(R.raw.prod);
            try {
                trustStore.load(inputStream, "Password".toCharArray());
            } finally {
                inputStream.close();
            }
            SSLSocketFactory sslSocketFactory = new SSLSocketFactory(trustStore);
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            SchemeRegistry registry = new SchemeRegistry();
            // Plain http uses port 80 and https uses 443 through the trust-store factory; the
            // URL's scheme decides which one handles the request.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sslSocketFactory, 443));
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry), httpParams);

            HttpRequestBase request;
            if (connectionType == connection_types.HTTP_GET_CONNECTION) {
                StringBuilder url = new StringBuilder(params[0]);
                if (requestParameters != null) {
                    String separator = "?";
                    for (Map.Entry<String, String> parameter : requestParameters.entrySet()) {
                        url.append(separator).append(parameter.getKey()).append("=")
                                .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                        separator = "&";
                    }
                }
                request = new HttpGet(url.toString());
            } else {
                // The body is only the value under the json key; other entries of
                // requestParameters are not sent.
                HttpPost httpPost = new HttpPost(params[0]);
                StringEntity entity = new StringEntity(requestParameters.get(JSON_PARAMETER), "UTF-8");
                // A Content-type header set by the caller takes precedence over this one.
                entity.setContentType("application/json");
                httpPost.setEntity(entity);
                request = httpPost;
            }
            if (headers != null) {
                // addHeader appends, so a name given here is sent in addition to any header of
                // that name the request already carries.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    request.addHeader(header.getKey(), header.getValue());
                }
            }
            appLogging.log(NetworkCommunicator.class, Level.INFO, "Request Url - " + request.getURI());

            HttpResponse httpResponse = httpClient.execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Any status other than 200, other 2xx codes such as 201 or 204 included, counts as
            // failure; cancel(false) lets this method return while the null result is routed to
            // onCancelled.
            if (statusCode != 200) {
                appLogging.log(NetworkCommunicator.class, Level.INFO, "Status line Code - " + statusCode);
                cancel(false);
                return null;
            }
            String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            appLogging.log(NetworkCommunicator.class, Level.INFO, "Response  - " + response);
            return response;
        } catch (Exception e) {
            appLogging.log(NetworkCommunicator.class, e);
            cancel(false);
            return null;
        } finally {
            // Each task owns its client, so shutting its connection manager down here releases the
            // connections whether the request succeeded, failed or threw.
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Reached only when the task was not cancelled; result is the decoded body, which may be
        // an empty string.
        BaseNetworkProcessListener listener = baseCommunicationModel.getBaseNetworkProcessListener();
        if (listener != null)
            listener.onPostExecute(result, metaData);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Reached after a cancel from onPreExecute, after a non-200 status or after any exception;
        // only the metadata is passed, so the listener cannot tell these causes apart.
        BaseNetworkProcessListener listener = baseCommunicationModel.getBaseNetworkProcessListener();
        if (listener != null)
            listener.onCancelled(metaData);
    }

    private boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null when there is no default network; a network that
        // exists but is not yet connected still counts as available.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * HTTP_GET_CONNECTION sends the parameters in the query string; any other value,
     * HTTP_JSON_POST_CONNECTION included, takes the POST path.
     */
    public enum connection_types {
        HTTP_GET_CONNECTION, HTTP_JSON_POST_CONNECTION
    }
}
