/*
 * Runs one HTTP GET or POST per URL on an Android background thread and hands the joined response
 * text, or an error code and message, to a listener taken from the communication model.
 * onPreExecute notifies the listener and cancels the task early when no active network exists.
 * doInBackground builds each request from the parameter map, the headers, any files and the device
 * time zone, then executes it and reads the body, repeating the whole URL list when retries are
 * requested. Failures are sorted into exception_types and translated into errorType and
 * cancelledMessage, and the task then cancels itself so that onCancelled, not onPostExecute,
 * delivers them. URLs starting with https use a client built by getNewHttpClient, whose socket
 * factory trusts a BKS keystore loaded from an app raw resource.
 */
package com.syrelio.smart_field.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.log4j.Level;
import org.json.JSONObject;

/**
 * Takes server URLs as the execute arguments and yields the response text; the Void progress type
 * means no progress updates are published.
 */
public class NetworkCommunicator extends AsyncTask<String, Void, String>

{
    /**
     * Keys of the map passed to the listener's onCancelled, filled from metaData, requestUrl,
     * cancelledMessage and errorType.
     */
    public static final String CANCELLED_MESSAGE = "CANCELLED_MESSAGE";
    public static final String CANCELLED_METADATA = "CANCELLED_METADATA";
    public static final String CANCELLED_URL = "CANCELLED_URL";
    public static final String ERROR_TYPE = "ERROR_TYPE";
    public static final String TAG = "NetworkCommunicator";
    /**
     * Codes 1001 to 1006 each pair with the user-facing message below them; onPreExecute and the
     * final switch in doInBackground copy one pair into errorType and cancelledMessage.
     */
    public static final int CONNECTION_TIMEOUT_ERROR_CODE = 1001;
    public static final String CONNECTION_TIMEOUT_MSG = "Unable to connect. Please check your settings and try again!";
    public static final int UNKNOWN_HOST_ERROR_CODE = 1002;
    public static final String UNKNOWN_HOST_MSG = "Connection error occurred. Please try again!";
    public static final int IO_EXCEPTION_ERROR_CODE = 1003;
    public static final String IO_EXCEPTION_MSG = "Unable to connect to server. Please try again!";
    public static final int NO_NETWORK_ERROR_CODE = 1004;
    public static final String NO_INTERNET_CONNECTION_MSG = "Your device is not connected to internet. Please check your WiFi / Packet Data settings.";
    public static final int UNHANDLED_EXCEPTION_ERROR_CODE = 1005;
    public static final String UNHANDLED_EXCEPTION_MESSAGE = "Unknown error occurred. Please try again!";
    public static final int HTTP_STATUS_LINE_ERROR_CODE = 1006;
    public static final String HTTP_STATUS_LINE_ERROR_MESSAGE = "Server not available. Please try later!";
    /**
     * Used twice: as the retry count of the client-level retry handler, and plus one as the number
     * of whole-list passes when retryRequired is true.
     */
    private static final int HTTP_MAX_RETRIES = 3;
    /**
     * Message handed to the listener on failure; stays empty on success.
     */
    String cancelledMessage = "";
    /**
     * Stays -1 unless a failure is classified; written on the worker thread or in onPreExecute and
     * read in onCancelled on the UI thread.
     */
    int errorType = -1;
    /**
     * Extra request headers, applied to GET requests and to non-multipart POST requests; null
     * means none.
     */
    HashMap<String, String> headers;
    /**
     * Opaque tag returned to the listener in every callback; in the non-multipart POST branch it
     * must be non-null because it is compared against fixed strings to choose a JSON body.
     */
    Object metaData;
    connection_types connectionTypes;
    HashMap<String, String> requestParameters;
    BaseCommunicationModel baseCommunicationModel;
    /**
     * When true, doInBackground makes up to HTTP_MAX_RETRIES + 1 = 4 passes over the URL list;
     * otherwise it makes one.
     */
    boolean retryRequired = false;
    /**
     * Last URL sent, including any query string built for a GET, reported to the listener on
     * cancel.
     */
    String requestUrl = "";
    private AppLogging appLogging = AppLogging.getInstance();
    /**
     * When non-null, a POST is sent as a multipart body carrying these files.
     */
    private Vector<File> files;
    /**
     * Shared by every client this task creates; with requestSentRetryEnabled set to true, requests
     * already sent are also retried, up to 3 times inside one execute call.
     */
    private HttpRequestRetryHandler httpRequestRetryHandler = new DefaultHttpRequestRetryHandler(HTTP_MAX_RETRIES, true);

    /**
     * Leaves retryRequired false, so the outer loop makes a single pass; the client-level retry
     * handler still applies.
     */
    public NetworkCommunicator(BaseCommunicationModel baseCommunicationModel, HashMap<String, String> requestParameters,
                               Object metaData, connection_types connectionType) {
        this.baseCommunicationModel = baseCommunicationModel;
        this.requestParameters = requestParameters;
        this.connectionTypes = connectionType;
        this.metaData = metaData;
    }

    /**
     * Same as the other constructor but also sets retryRequired.
     */
    public NetworkCommunicator(BaseCommunicationModel baseCommunication, HashMap<String, String> requestParameters,
                               Object metaData, connection_types connectionType, boolean retryRequired) {
        this.baseCommunicationModel = baseCommunication;
        this.requestParameters = requestParameters;
        this.connectionTypes = connectionType;
        this.metaData = metaData;
        this.retryRequired = retryRequired;
    }

    /**
     * Builds params giving 60000 ms (60 s) each for connecting, for waiting on socket reads and
     * for obtaining a connection from the manager; a fresh set is made for each URL.
     */
    private HttpParams setConnectionTimeoutParameters() {
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        ConnManagerParams.setTimeout(httpParameters, timeoutSocket);

        return httpParameters;

    }

    /**
     * Call before execute; doInBackground reads this field when it builds a POST.
     */
    public void setFiles(Vector<File> files) {
        this.files = files;
    }

    /**
     * Call before execute; the headers are read while each request is built.
     */
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * Runs on a worker thread. Each pass of the outer loop sends every URL in params in order and
     * appends all bodies into one response, so two URLs yield their texts joined with no
     * separator; a pass that finishes without exception ends the loop. An exception aborts the
     * rest of the pass, is classified, and starts the next pass if any remain. On failure it
     * cancels the task and still returns whatever response holds, which AsyncTask then passes to
     * onCancelled rather than onPostExecute.
     */
    @Override
    protected String doInBackground(String... params) {

        // Only the classification from the last failing pass survives the retries and decides the
        // error code.
        exception_types exceptionType = exception_types.NO_EXCEPTION;
        InputStream inputStream;
        StringBuilder response = new StringBuilder("");
        boolean responseOk = true;
        int noOfRetries = 1;

        HttpGet httpGet;
        String line;

        int index;
        Exception exception = null;
        int length;
        HttpEntity httpEntity = null;

        // Declared outside the loops; each case of the switch assigns it before execute.
        HttpUriRequest httpRequestBase = null;

        if (retryRequired)
            noOfRetries = HTTP_MAX_RETRIES + 1;

        for (int retries = 0; retries < noOfRetries; retries++) {
            Log.v(TAG, " NO. OF RETRIES :: " + retries);
            responseOk = true;
            // Cleared so that text from a failed pass is not carried into the next one.
            response.setLength(0);
            try {
                length = params.length;

                // The first failure in a pass leaves the remaining URLs of that pass unsent.
                for (index = 0; index < length; index++) {
                    String serverUrl = params[index];

                    // Resolve the host only to log its name and address
                    try {
                        // Failures here are only logged and swallowed, so the request still goes
                        // ahead and any real failure surfaces from execute.
                        InetAddress inetAddress = InetAddress.getByName(new URI(serverUrl).getHost());
                        if (inetAddress != null) {
                            appLogging.log(NetworkCommunicator.class, Level.INFO, "InetAddress host name - " + inetAddress.getHostName());
                            appLogging.log(NetworkCommunicator.class, Level.INFO, "InetAddress host address - " + inetAddress.getHostAddress());
                        } else {
                            appLogging.log(NetworkCommunicator.class, Level.INFO, "InetAddress is null");
                        }
                    } catch (UnknownHostException e) {
                        appLogging.log(NetworkCommunicator.class, Level.INFO, "UnknownHostException in call to InetAddress");
                        appLogging.log(NetworkCommunicator.class, e);
                    } catch (Exception e) {
                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Exception in call to InetAddress");
                        appLogging.log(NetworkCommunicator.class, e);
                    }

                    DefaultHttpClient httpClient = null;
                    HttpParams httpParams = setConnectionTimeoutParameters();
                    // URLs whose trimmed text starts with https get the keystore-backed client;
                    // all others get a plain client with the same timeouts.
                    if (!serverUrl.trim().startsWith("https")) {
                        httpClient = new DefaultHttpClient(httpParams);
                    } else {
                        httpClient = getNewHttpClient(httpParams);
                    }
                    httpClient.setHttpRequestRetryHandler(httpRequestRetryHandler);

                    switch (connectionTypes) {
                        case HTTP_GET_CONNECTION:
                            StringBuffer getRequestUrl = null;

                            // With a null map the URL is sent unchanged and no time zone is added.
                            if (requestParameters != null) {

                                getRequestUrl = new StringBuffer("");

                                getRequestUrl.append(serverUrl);
                                String[] requestKeys = new String[requestParameters
                                        .size()];
                                requestParameters.keySet()
                                        .toArray(requestKeys);

                                int i = requestKeys.length - 1;

                                for (int k = i; k >= 0; k--) {

                                    if (k == i) {
                                        // Logs the URL before the first parameter is added, that
                                        // is, the base URL alone.
                                        appLogging.log(NetworkCommunicator.class, Level.DEBUG, String.valueOf(getRequestUrl));
                                        getRequestUrl.append("?"
                                                + requestKeys[k]
                                                + "="
                                                + requestParameters
                                                .get(requestKeys[k]));
                                    } else {
                                        getRequestUrl.append("&"
                                                + requestKeys[k]
                                                + "="
                                                + requestParameters
                                                .get(requestKeys[k]));
                                    }

                                    // Checked against the URL built so far, which already contains
                                    // the base URL. It only affects logging: for such URLs the
                                    // signature, client and channel parameters are still sent, but
                                    // their names and values are not logged.
                                    boolean isGoogleMapUrl = getRequestUrl.toString().contains("maps.google");
                                    if (isGoogleMapUrl && (requestKeys[k].equals("signature")
                                            || (requestKeys[k].equals("client") || requestKeys[k].equals("channel")))) {
                                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Avoiding parameter");
                                    } else {
                                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Parameter - " + requestKeys[k]);
                                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Parameter - " + requestParameters.get(requestKeys[k]));
                                    }
                                }

                                // The device time-zone ID is appended after all parameters, so the
                                // example above ends with &tz= followed by the ID.
                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                try {
                                    String timeZone = tz.getID();
                                    if (timeZone != null) {
                                        getRequestUrl
                                                .append("&tz=" + timeZone);
                                        Log.v(TAG, "timezone found - " + timeZone);
                                    }

                                } catch (Exception e) {
                                    Log.v(TAG, " exception in getting timezone - " + e.getMessage());
                                    appLogging.log(NetworkCommunicator.class, Level.ERROR, e.getMessage());
                                    appLogging.log(NetworkCommunicator.class, e);
                                }
                                serverUrl = getRequestUrl.toString();

                            }

                            // Recorded for onCancelled before the request runs, so a failure
                            // reports the full URL with its query.
                            requestUrl = serverUrl;

                            appLogging.log(NetworkCommunicator.class, Level.INFO, "Request Url - " + requestUrl);

                            httpGet = new HttpGet(serverUrl);
                            // Headers are read from the field for each URL, so every URL in the
                            // pass gets the same headers.
                            HashMap<String, String> tHeaders = headers;
                            if (tHeaders != null && tHeaders.size() > 0) {
                                Set<String> keys = tHeaders.keySet();
                                if (keys != null && keys.size() > 0) {

                                    for (String key : keys) {

                                        httpGet.addHeader(key, headers.get(key));
                                    }
                                }
                            }
                            httpRequestBase = httpGet;

                            break;

                        case HTTP_POST_CONNECTION:

                            // Files take priority: with a non-null list the multipart body is
                            // built and the case ends here, so the header and JSON handling below
                            // is not reached. requestParameters must be non-null, because its
                            // entries are iterated unconditionally.
                            if (files != null) {
                                requestUrl = serverUrl;
                                appLogging.log(NetworkCommunicator.class, Level.INFO, requestUrl);
                                HttpPost httpPost = new HttpPost(requestUrl);
                                MultipartEntity multipartHttpEntity = new MultipartEntity();
                                Iterator<Map.Entry<String, String>> iterator = requestParameters.entrySet().iterator();
                                HttpPost request = httpPost;
                                while (iterator.hasNext()) {

                                    Map.Entry<String, String> parameterEntry = iterator.next();
                                    String paramValue = parameterEntry.getValue();
                                    // Each parameter becomes a UTF-8 text part named by its key.
                                    StringBody paramBody = new StringBody(paramValue, Charset.forName("UTF-8"));
                                    multipartHttpEntity.addPart(parameterEntry.getKey(), paramBody);

                                    appLogging.log(NetworkCommunicator.class, Level.INFO, "Parameter - "
                                            + parameterEntry.getKey() + " : "
                                            + parameterEntry.getValue());
                                }
                                // The time-zone part is added after the parameters and before any
                                // file.
                                TimeZone tz = Calendar.getInstance().getTimeZone();
                                try {
                                    String timeZone = tz.getID();
                                    if (timeZone != null) {
                                        StringBody timeZoneBody = new StringBody(timeZone, Charset.forName("UTF-8"));

                                        multipartHttpEntity.addPart("tz", timeZoneBody);
                                        Log.v(TAG, "timezone found - " + timeZone);
                                    }

                                } catch (Exception e) {
                                    Log.v(TAG, " exception in getting timezone - " + e.getMessage());
                                    appLogging.log(NetworkCommunicator.class, Level.ERROR, e.getMessage());
                                    appLogging.log(NetworkCommunicator.class, e);
                                }

                                // getMimeType never returns null, so each file in the list becomes
                                // a part named after the file name.
                                for (File file : files) {

                                    String mimeType;
                                    mimeType = getMimeType(file);
                                    if (mimeType != null) {
                                        FileBody fileBody = new FileBody(file, mimeType);
                                        multipartHttpEntity.addPart(file.getName(), fileBody);

                                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Syncing file - " + file.getName() + " of size - "
                                                + file.length());
                                    }
                                }

                                request.setEntity(multipartHttpEntity);
                                httpRequestBase = request;
                                break;
                            }

                            // With a null parameter map httpRequestBase is left null and is passed
                            // to execute as it is.
                            if (requestParameters != null) {

                                requestUrl = serverUrl;
                                appLogging.log(NetworkCommunicator.class, Level.INFO, requestUrl);
                                HttpPost httpPost = new HttpPost(requestUrl);
                                HashMap<String, String> postHeaders = headers;
                                if (postHeaders != null && postHeaders.size() > 0) {
                                    Set<String> keys = postHeaders.keySet();
                                    if (keys != null && keys.size() > 0) {

                                        for (String key : keys) {

                                            httpPost.addHeader(key, headers.get(key));
                                        }
                                    }
                                }
                                // These three metaData values select a JSON object body built from
                                // the parameters, with no time zone added. Any other value sends a
                                // URL-encoded form with tz appended.
                                if (metaData.equals("VERIFY_ANDROID_ID")
                                        || (metaData.equals("REGISTRATION") || metaData.equals("GET_USER_INFO"))) {


                                    JSONObject jsonObjSend = new JSONObject();
                                    Iterator<Map.Entry<String, String>> mapIterator = requestParameters.entrySet().iterator();
                                    while (mapIterator.hasNext()) {
                                        Map.Entry<String, String> parameterEntry = mapIterator.next();

                                        jsonObjSend.put(parameterEntry.getKey(), parameterEntry.getValue());
                                        appLogging.log(NetworkCommunicator.class, Level.INFO, " JSON Parameter - "
                                                + parameterEntry.getKey() + " : "
                                                + parameterEntry.getValue());

                                    }

                                    // The JSON text is encoded as UTF-8 in the entity.
                                    StringEntity se = new StringEntity(jsonObjSend.toString(), "UTF-8");
                                    try {

                                        httpPost.setEntity(se);

                                    } catch (Exception e) {
                                        appLogging.log(NetworkCommunicator.class, e);
                                    }
                                }
                                else {
                                    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                                    Iterator<Map.Entry<String, String>> iterator = requestParameters.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, String> parameterEntry = iterator.next();

                                        parameters.add(new BasicNameValuePair(parameterEntry.getKey(), parameterEntry
                                                .getValue()));

                                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Parameter - "
                                                + parameterEntry.getKey() + " : "
                                                + parameterEntry.getValue());
                                    }
                                    TimeZone tz = Calendar.getInstance().getTimeZone();
                                    try {
                                        String timeZone = tz.getID();
                                        if (timeZone != null) {
                                            parameters.add(new BasicNameValuePair("tz", timeZone));
                                            Log.v(TAG, "timezone found - " + timeZone);
                                        }

                                    } catch (Exception e) {
                                        Log.v(TAG, " exception in getting timezone - " + e.getMessage());
                                        appLogging.log(NetworkCommunicator.class, Level.ERROR, e.getMessage());
                                        appLogging.log(NetworkCommunicator.class, e);
                                    }

                                    try {
                                        // Form body of key=value pairs URL-encoded as UTF-8, with
                                        // tz last.
                                        httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));

                                    } catch (Exception e) {
                                        appLogging.log(NetworkCommunicator.class, e);
                                    }

                                }

                                httpRequestBase = httpPost;

                            } else {
                                httpRequestBase = null;
                            }

                            break;
                    }

                    try {
                        // The retry handler may repeat the request internally before any exception
                        // reaches the catch blocks below.
                        HttpResponse httpResponse = httpClient
                                .execute(httpRequestBase);
                        StatusLine statusLine = httpResponse.getStatusLine();
                        int statusCode = statusLine.getStatusCode();

                        // Any status other than 200, including other 2xx codes, counts as a
                        // failure.
                        if (statusCode != 200) {

                            exceptionType = exception_types.HTTP_STATUS_LINE_ERROR;
                            appLogging.log(NetworkCommunicator.class, Level.INFO, "Status line Code - " + statusCode);
                            responseOk = false;
                            // This break leaves the URL loop, and the break after that loop then
                            // ends the retry loop too, so a non-200 status is not retried; the
                            // finally block still shuts the client down.
                            break;
                        }

                        httpEntity = httpResponse.getEntity();

                        inputStream = httpEntity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(inputStream));

                        try {
                            // readLine drops line terminators, so a multi-line body is stored as
                            // one joined line.
                            while ((line = bufferedReader.readLine()) != null) {
                                response.append(line);

                            }
                        } finally {
                            bufferedReader.close();
                        }

                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Response Bytes length - " + String.valueOf(response.toString().getBytes().length));
                        appLogging.log(NetworkCommunicator.class, Level.INFO, "Response  - " + String.valueOf(response.toString()));
                    } finally {
                        // Each client serves one URL; shutting its connection manager down here
                        // releases the connection whether the body was read, a non-200 status
                        // broke out, or an exception was thrown.
                        httpClient.getConnectionManager().shutdown();
                    }
                }
                // No exception was thrown, so no further retries are made
                break;
            } catch (ConnectException e) {
                // Connection refusals and both kinds of timeout map to CONNECTION_TIMEOUT. These
                // IOException subclasses must be caught before IOException, or their clauses would
                // be unreachable and would not compile.
                exception = e;
                exceptionType = exception_types.CONNECTION_TIMEOUT;
                responseOk = false;
            } catch (ConnectTimeoutException e) {
                exception = e;
                exceptionType = exception_types.CONNECTION_TIMEOUT;
                responseOk = false;
            } catch (SocketTimeoutException e) {
                exception = e;
                exceptionType = exception_types.CONNECTION_TIMEOUT;
                responseOk = false;
            } catch (UnknownHostException e) {
                // UnknownHostException is also an IOException, so it is caught here before the
                // general clause below.
                exception = e;
                exceptionType = exception_types.UNKNOWN_HOST;
                responseOk = false;
            } catch (IOException e) {
                // Any other I/O failure, including one while reading the body.
                exception = e;
                exceptionType = exception_types.IO_EXCEPTION;
                responseOk = false;
            } catch (IllegalArgumentException e) {
                // Both remaining clauses map to UNHANDLED_EXCEPTION.
                exception = e;
                exceptionType = exception_types.UNHANDLED_EXCEPTION;
                responseOk = false;
            } catch (Exception e) {
                exception = e;
                exceptionType = exception_types.UNHANDLED_EXCEPTION;
                responseOk = false;
            }


            // Reached only after a failed pass, since a successful pass breaks out of the loop
            // earlier.
            appLogging.log(NetworkCommunicator.class, exception);

            // A cancel made elsewhere stops further passes and returns empty text without setting
            // error fields.
            if (isCancelled()) {
                return "";
            }
            responseOk = false;

        }

        // responseOk is false after any failed pass or a non-200 status.
        if (!responseOk) {
            if(exception != null) {
                appLogging.log(NetworkCommunicator.class,Level.ERROR,""+exception.getMessage());
                appLogging.log(NetworkCommunicator.class, exception);
            }
            // Example: a SocketTimeoutException on the last pass sets errorType to 1001 and
            // cancelledMessage to the connection message.
            switch (exceptionType) {
                case CONNECTION_TIMEOUT:
                    errorType = CONNECTION_TIMEOUT_ERROR_CODE;
                    cancelledMessage = CONNECTION_TIMEOUT_MSG;
                    break;
                case UNKNOWN_HOST:
                    errorType = UNKNOWN_HOST_ERROR_CODE;
                    cancelledMessage = UNKNOWN_HOST_MSG;
                    break;
                case IO_EXCEPTION:
                    errorType = IO_EXCEPTION_ERROR_CODE;
                    cancelledMessage = IO_EXCEPTION_MSG;
                    break;
                case UNHANDLED_EXCEPTION:
                    errorType = UNHANDLED_EXCEPTION_ERROR_CODE;
                    cancelledMessage = UNHANDLED_EXCEPTION_MESSAGE;
                    break;
                case HTTP_STATUS_LINE_ERROR:
                    errorType = HTTP_STATUS_LINE_ERROR_CODE;
                    cancelledMessage = HTTP_STATUS_LINE_ERROR_MESSAGE;
                    break;
                default:
                    break;
            }

            // Cancelling after the fields are written makes AsyncTask deliver the result to
            // onCancelled, which reads them; onPostExecute is not called for this task.
            // mayInterruptIfRunning is false because the running thread is this one.
            cancel(false);

        } else {
            Log.v(TAG, " HIT SUCCESSFULLY EXECUTED");
        }

        return response.toString();
    }

    /**
     * Returns application/zip only for an existing regular file whose name ends in .zip
     * (case-sensitive); anything else, including a missing file or a directory, gets
     * application/octet-stream.
     */
    private String getMimeType(File file) {

        String contentType = "application/octet-stream";
        if (file != null && file.exists() && !file.isDirectory()) {
            if (file.getName().endsWith(".zip")) {
                contentType = "application/zip";
            }
        }

        return contentType;
    }

    /**
     * Runs on the UI thread after cancel, either from onPreExecute when there is no network or
     * from doInBackground after a failure. ERROR_TYPE is stored as a boxed Integer; -1 means no
     * classification was made, as when another caller cancelled the task.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        HashMap<String, Object> results = new HashMap<String, Object>();
        results.put(CANCELLED_METADATA, metaData);
        results.put(CANCELLED_URL, requestUrl);
        results.put(CANCELLED_MESSAGE, cancelledMessage);

        results.put(ERROR_TYPE, errorType);

        // The listener is optional; without one the result map is built and dropped.
        if (baseCommunicationModel.getBaseNetworkProcessListener() != null)
            baseCommunicationModel.getBaseNetworkProcessListener().onCancelled(results);
    }

    /**
     * Called only when the task was not cancelled, so result holds the response text of every URL
     * in the last pass.
     */
    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);
        if (baseCommunicationModel.getBaseNetworkProcessListener() != null)
            baseCommunicationModel.getBaseNetworkProcessListener().onPostExecute(result, metaData);

    }

    /**
     * Runs on the UI thread before doInBackground. The listener is told first, so it hears
     * onPreExecute even when the network check then cancels the task; errorType and
     * cancelledMessage are set before cancel so onCancelled can report them. Without a context the
     * network check is skipped.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (baseCommunicationModel.getBaseNetworkProcessListener() != null)
            baseCommunicationModel.getBaseNetworkProcessListener().onPreExecute(metaData);


        if (baseCommunicationModel.getContext() != null) {

            if (!isNetworkAvailable(baseCommunicationModel.getContext())) {
                errorType = NO_NETWORK_ERROR_CODE;
                cancelledMessage = NO_INTERNET_CONNECTION_MSG;
                cancel(true);
            }
        }

    }

    /**
     * True whenever the system reports an active network; the server itself is not probed.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Builds a client for https URLs whose SSL socket factory trusts the certificates in the BKS
     * keystore loaded from the prod raw resource, with browser-compatible hostname checks. Any
     * exception during setup returns a DefaultHttpClient built with no arguments, which uses
     * neither httpParameters nor the keystore.
     */
    public DefaultHttpClient getNewHttpClient(HttpParams httpParameters) {
        try {
            KeyStore trustStore;
            // The dev trust store is opened but not used
            baseCommunicationModel.getContext().getResources()
                    .openRawResource(R.raw.dev).close();
            // The stream is closed in the finally block whether or not loading succeeds.
            InputStream inputStream = baseCommunicationModel.getContext().getResources().openRawResource(R.raw.prod);

            trustStore = KeyStore.getInstance("BKS");
            try {
                // A load failure is only logged, and setup continues with the keystore as it
                // stands.
                trustStore.load(inputStream, "Password"
                        .toCharArray());

            } catch (Exception e) {
                AppLogging.getInstance().log(NetworkCommunicator.class, e);
            } finally {
                inputStream.close();

            }
            SSLSocketFactory sf = new SSLSocketFactory(trustStore);

            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            // Only callers passing null get 180000 ms (3 min) timeouts; doInBackground always
            // passes its 60 s params.
            if (httpParameters == null) {

                int timeoutConnection = 180000;
                httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 180000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                ConnManagerParams.setTimeout(httpParameters, timeoutSocket);

            }

            // Written into the passed params object itself, which the returned client also uses.
            HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");

            // Plain http on port 80 and https on port 443 with the keystore-backed factory; the
            // thread-safe manager holds this client's connections until doInBackground shuts it
            // down.
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http",
                    PlainSocketFactory
                            .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParameters, registry);
            return new DefaultHttpClient(ccm, httpParameters);

        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Chooses the request branch in doInBackground.
     */
    public enum connection_types {
        HTTP_GET_CONNECTION, HTTP_POST_CONNECTION
    }


    /**
     * Failure classes set by doInBackground's catch blocks and status check; each one except
     * NO_EXCEPTION maps to one error code and one message.
     */
    public enum exception_types {
        NO_EXCEPTION, CONNECTION_TIMEOUT, UNKNOWN_HOST, IO_EXCEPTION, UNHANDLED_EXCEPTION, HTTP_STATUS_LINE_ERROR
    }

    /**
     * SSL socket factory whose sockets come from a TLS SSLContext initialised with trust managers
     * built from the given keystore. As a non-static inner class, each instance holds a reference
     * to its enclosing task.
     */
    public class MySSLSocketFactory extends SSLSocketFactory {
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public MySSLSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(truststore);

            // No key managers are supplied, so no client certificate is offered, and a null random
            // source selects the default one.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException, UnknownHostException {
            // Wraps an already connected socket in TLS using this factory's context.
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same context; the caller connects it.
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
