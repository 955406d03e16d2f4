/*
 * Runs HTTP GET or POST requests as an Android AsyncTask and reports the outcome to the listener
 * held by a BaseCommunicationModel. onPreExecute notifies the listener and cancels the task when
 * no active network is found. doInBackground requests each URL passed to execute in turn,
 * appending every response line to one string, and repeats the whole set up to four times when
 * retries are enabled, stopping at the first attempt in which all URLs succeed. If every attempt
 * fails, the last exception kind is turned into an error code and message and the task cancels
 * itself, so onCancelled sends a map of metadata, URL, message and code instead of onPostExecute
 * sending the text. HTTPS URLs use a client whose TLS sockets come from a platform SSLContext.
 */
package com.syrelio.mpilot_sf.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.log4j.Level;

public class NetworkCommunicator extends AsyncTask<String, Void, String> {

    public static final String TAG="NetworkCommunicator";

    /**
     * Caller data passed back unchanged to every listener callback.
     */
    Object metaData;
    /**
     * Parameters sent as the GET query string or as the POST form body; may be null.
     */
    HashMap<String, String> requestParameters;
    connection_types connectionTypes;
    /**
     * When true, doInBackground makes up to 4 attempts instead of 1.
     */
    boolean retry_required = false;
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Last URL built for a request, reported by onCancelled; for POST it holds the URL-encoded
     * form of the address.
     */
    String requestUrl="";
    /**
     * Message and code reported by onCancelled; they stay at their initial empty message and -1
     * when the task is cancelled from outside before any failure is recorded.
     */
    String cancelledMessage="";
    int errorType=-1;

    /**
     * Keys of the map handed to the listener's onCancelled.
     */
    public static final String CANCELLED_METADATA="CANCELLED_METADATA";
    public static final String CANCELLED_URL="CANCELLED_URL";
    public static final String CANCELLED_MESSAGE="CANCELLED_MESSAGE";
    public static final String ERROR_TYPE="ERROR_TYPE";

    /**
     * Values stored in errorType, one per failure kind, including the no-network check in
     * onPreExecute.
     */
    public static final int CONNECTION_TIMEOUT_ERROR_CODE=1001;
    public static final int UNKNOWN_HOST_ERROR_CODE=1002;
    public static final int IO_EXCEPTION_ERROR_CODE=1003;
    public static final int NO_NETWORK_ERROR_CODE=1004;

    /**
     * Texts paired with the codes above and sent as the cancelled message.
     */
    public static final String CONNECTION_TIMEOUT_MSG="Unable to connect. Please check your settings and try again !";
    public static final String UNKNOWN_HOST_MSG="Connection Error Occurred. Please try again !";
    public static final String IO_EXCEPTION_MSG="Unable to Connect Server. Please Try Again !";
    public static final String NO_NETWORK_MSG = "Internet connection is not available, Please check your network settings and try again !";


    /**
     * Records which catch branch ran in the most recent failed attempt.
     */
    public enum exception_types {
        NO_EXCEPTION,
        CONNECTION_TIMEOUT,
        UNKNOWN_HOST,
        IO_EXCEPTION
    }

    public enum connection_types {
        HTTP_GET_CONNECTION,
        HTTP_POST_CONNECTION
    }

    ;
    BaseCommunicationModel baseCommunicationModel;

    /**
     * @param model           Base communication model will be the parent class implemented
     *                        for extending the Network communicator.
     * @param requestParams   Request parameters as a hashmap, can be null in case of GET calls.
     * @param metaData        Additional data handling.
     * @param connectionTypes connection types as defined in <strong><i>connection_types</i></strong>
     */
    public NetworkCommunicator(BaseCommunicationModel model, HashMap<String, String> requestParams, Object metaData, connection_types connectionTypes) {
        this.baseCommunicationModel = model;
        this.requestParameters = requestParams;
        this.connectionTypes = connectionTypes;
        this.metaData = metaData;
    }

    /**
     * Same as the four-argument constructor, plus the retry switch.
     */
    public NetworkCommunicator(BaseCommunicationModel model, HashMap<String, String> requestParams, Object metaData, connection_types connectionTypes, boolean retry_required) {

        this.baseCommunicationModel = model;
        this.requestParameters = requestParams;
        this.connectionTypes = connectionTypes;
        this.metaData = metaData;
        this.retry_required = retry_required;
    }


    /**
     * Builds fresh parameters for each URL with 180000 ms (3 minutes) for connecting, for waiting
     * on socket data and for obtaining a pooled connection.
     */
    private HttpParams setConnectionTimeoutParameters() {
        long networkTimeOut = 180000;
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, (int) networkTimeOut);
        HttpConnectionParams.setSoTimeout(httpParameters, (int) networkTimeOut);
        ConnManagerParams.setTimeout(httpParameters, networkTimeOut);
        AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Network connection time out - " + networkTimeOut);

        return httpParameters;
    }


    /**
     * Runs on the background thread; the value returned becomes onPostExecute's argument unless
     * the task is cancelled.
     */
    protected String doInBackground(String... params) {
        int retryAttempts;
        if (retry_required) {
            retryAttempts = 4;
        } else {
            retryAttempts = 1;
        }
        AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "No. of retries - " + retryAttempts);
        boolean isSuccessful = false;
        IOException tempExeptionObject = null;
        String result = "";
        exception_types exceptionModel = exception_types.NO_EXCEPTION;
        // Each attempt restarts the whole URL list and empties result, so text read in a failed
        // attempt is not kept.
        for (int noOfRetries = 0; noOfRetries < retryAttempts; noOfRetries++) {
            Log.v(TAG, " NO. OF RETRIES :: " + noOfRetries);
            result = "";
            try {
                // URLs are handled in order; an IOException on any of them ends the attempt,
                // skipping the rest.
                for (String param : params) {
                    AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Url - " + param);
                    DefaultHttpClient httpClient;
                    HttpParams httpParameters = setConnectionTimeoutParameters();
                    // Only a leading "https" after trimming chooses the TLS client; the request
                    // itself still uses the untrimmed string.
                    if (param.trim().startsWith("https")) {
                        httpClient = getNewHttpClient(httpParameters);
                    } else {
                        httpClient = new DefaultHttpClient(httpParameters);
                    }
                    HttpUriRequest httpRequestObject = null;
                    switch (connectionTypes) {
                        case HTTP_GET_CONNECTION: {
                            AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "GET connection type");

                            /** FORMATTING URL FOR HTTP GET CALL WHEN REQUEST PARAMETERS ARE NOT NULL */
                            if (requestParameters != null) {
                                StringBuffer stringBuffer = new StringBuffer("");
                                String urlString = param;
                                stringBuffer.append(urlString);

                                // Keys are read into an array and appended from last to first: the
                                // first appended gets '?', every later one '&'. Example: an array
                                // of [a, b] with values 1 and 2 gives url?b=1&a=2. Values are
                                // URL-encoded and a null value becomes empty; HashMap iteration
                                // decides the array order.
                                int totalKeysFound = requestParameters.size();
                                String[] requestKeysArray = new String[totalKeysFound];
                                requestParameters.keySet().toArray(requestKeysArray);

                                for (int i = totalKeysFound - 1; i >= 0; i--) {
                                    if (i == (totalKeysFound - 1)) {
                                        stringBuffer.append("?" + requestKeysArray[i] + "=" + (requestParameters.get(requestKeysArray[i]) != null ? URLEncoder.encode(requestParameters.get(requestKeysArray[i])) : ""));
                                    } else {
                                        stringBuffer.append("&" + requestKeysArray[i] + "=" + (requestParameters.get(requestKeysArray[i]) != null ? URLEncoder.encode(requestParameters.get(requestKeysArray[i])) : ""));
                                    }
                                }

                                urlString = stringBuffer.toString();
                                param = urlString;
                            }
                            // The full query URL is kept for the cancel report.
                            requestUrl = param;
                            httpRequestObject = new HttpGet(param);
                            break;
                        }

                        case HTTP_POST_CONNECTION: {
                            AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "POST connection type");
                            /** FORMATTING URL FOR HTTP POST CALL WHEN REQUEST PARAMETERS ARE NOT NULL */
                            if (requestParameters != null) {
                                try {
                                    // Only the reported URL is encoded; the request itself goes to
                                    // the unencoded address. An encoding failure is just logged.
                                    requestUrl = URLEncoder.encode(param, "UTF-8");
                                } catch (UnsupportedEncodingException unsupportedMessage) {
                                    appLogging.log(NetworkCommunicator.class, unsupportedMessage);
                                }
                                HttpPost httpPost = new HttpPost(param);
                                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                                // The body is the map sent as UTF-8 form fields.
                                for (Map.Entry<String, String> entry : requestParameters.entrySet()) {
                                    nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                                }
                                try {
                                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                                } catch (Exception exception) {
                                    appLogging.log(NetworkCommunicator.class, exception);
                                }

                                httpRequestObject = httpPost;
                            }
                            break;
                        }
                    }

                    try {
                        HttpResponse httpResponse = httpClient.execute(httpRequestObject);
                        HttpEntity httpEntity = httpResponse.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String bufferedStrChunk;
                        // The response text of every url in this attempt is appended to the same result
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            result = result + bufferedStrChunk;
                        }
                    } finally {
                        // Releases the per-URL client's connections whether reading succeeded or
                        // threw; a new client is created for the next URL.
                        httpClient.getConnectionManager().shutdown();
                    }
                }

                // Reached only when every URL in the attempt completed; the break skips the
                // remaining attempts and the cancel check below.
                isSuccessful = true;
                break;
            } catch (ConnectException connectException) {
                exceptionModel = exception_types.CONNECTION_TIMEOUT;
                tempExeptionObject = connectException;
                AppLogging.getInstance().log(NetworkCommunicator.class, tempExeptionObject);
            } catch (UnknownHostException unknownHostException) {
                exceptionModel = exception_types.UNKNOWN_HOST;
                tempExeptionObject = unknownHostException;
                AppLogging.getInstance().log(NetworkCommunicator.class, tempExeptionObject);
            } catch (IOException ioException) {
                exceptionModel = exception_types.IO_EXCEPTION;
                tempExeptionObject = ioException;
                AppLogging.getInstance().log(NetworkCommunicator.class, tempExeptionObject);
            }
            // Checked only after a failed attempt, so a cancel from outside stops further retries
            // and returns an empty string.
            if (isCancelled()) {
                return "";
            }
        }

        // exceptionModel reflects only the last attempt, e.g. two connect failures followed by an
        // unknown host give UNKNOWN_HOST_ERROR_CODE.
        if (!isSuccessful) {
            appLogging.log(NetworkCommunicator.class, tempExeptionObject);

            switch (exceptionModel) {
                case CONNECTION_TIMEOUT: {
                    errorType = CONNECTION_TIMEOUT_ERROR_CODE;
                    cancelledMessage=CONNECTION_TIMEOUT_MSG;
                    break;
                }
                case UNKNOWN_HOST: {
                    errorType = UNKNOWN_HOST_ERROR_CODE;
                    cancelledMessage=UNKNOWN_HOST_MSG;
                    break;
                }
                case IO_EXCEPTION: {
                    errorType = IO_EXCEPTION_ERROR_CODE;
                    cancelledMessage=IO_EXCEPTION_MSG;
                    break;
                }
            }

            // cancel(false) does not interrupt this thread; because the task is now cancelled,
            // AsyncTask calls onCancelled instead of onPostExecute.
            cancel(false);

        } else {
            Log.v(TAG, " HIT SUCCESSFULLY EXECUTED");
            AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Hit successfully executed.");
        }

        return result;
    }


    /**
     * Runs on the main thread both after self-cancel on failure and after the no-network cancel,
     * sending the listener a map under the constant keys; errorType is boxed to an Integer.
     */
    protected void onCancelled() {
        super.onCancelled();
        HashMap<String, Object> cancelledParameters=new HashMap<>();
        cancelledParameters.put(CANCELLED_METADATA,metaData);
        cancelledParameters.put(CANCELLED_URL, requestUrl);
        cancelledParameters.put(CANCELLED_MESSAGE,cancelledMessage);
        cancelledParameters.put(ERROR_TYPE,errorType);
        AppLogging.getInstance().log(NetworkCommunicator.class, Level.INFO, "Request cancelled - " + cancelledMessage + ", Request - " + requestUrl);
        baseCommunicationModel.getBaseNetworkProcessListener().onCancelled(cancelledParameters);
    }

    /**
     * Hands the concatenated response text and the metadata to the listener; the text is "" when
     * no lines were read.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        baseCommunicationModel.getBaseNetworkProcessListener().onPostExecute(result, metaData);
    }


    protected void onPreExecute() {
        super.onPreExecute();
        // The listener is told the request starts before connectivity is checked, so it sees
        // onPreExecute even when the task is cancelled right after.
        baseCommunicationModel.getBaseNetworkProcessListener().onPreExecute(metaData);

        /** CHECKING NETWORK CONNECTIVITY HERE */
        if (!isNetworkAvailable(baseCommunicationModel.getContext())) {
            errorType = NO_NETWORK_ERROR_CODE;
            cancelledMessage=NO_NETWORK_MSG;
            // With the task cancelled here, the listener receives onCancelled with the no-network
            // code and message rather than onPostExecute.
            cancel(true);
        }
    }

    /**
     * True whenever the system reports any active network info; its connected state is not
     * inspected.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
            return true;
        else {
            return false;
        }
    }


    /**
     * Builds a client with its own scheme registry and a thread-safe connection manager. Loading
     * the key store with nulls creates it empty before it is handed to the socket factory. Any
     * exception during setup returns a DefaultHttpClient built without the given params.
     */
    public DefaultHttpClient getNewHttpClient(HttpParams params) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            // A null params object gets the same 180000 ms timeouts as
            // setConnectionTimeoutParameters.
            if (params == null) {
                params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 180000);
                HttpConnectionParams.setSoTimeout(params, 180000);
                ConnManagerParams.setTimeout(params, 180000);
            }
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            // Plain sockets for http on port 80 and the custom TLS factory for https on 443, used
            // as the default ports when a URL names none.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Overrides both createSocket forms so new and layered sockets come from sslContext instead of
     * the parent factory's own context.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        /**
         * SSLContext.getInstance can throw NoSuchAlgorithmException, which is why the constructor
         * declares it for this field initialiser.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Default trust managers of the platform validate the server certificate chain
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }
}
