/*
 * Uploads saved instances on a background thread and reports the outcome to a listener.
 * doInBackground builds the submission URL from DBSharedPreferences, reads each instance's file
 * path from the provider, and uploads it through upload. It then writes the instance's new status
 * back through the provider, which also stamps the date. upload records in mAuthRequestingServer
 * any server that answers 401, and onPostExecute reads it afterwards. The listener and auth must
 * be set before execute, because the background run and the callbacks read them.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.tasks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.Utils.secure.DecryptFileBody;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.listeners.InstanceUploaderListener;
import com.syrelio.mpilot_sf.org.odk.collect.android.preferences.PreferencesActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.utilities.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.log4j.Level;

/**
 * Sends finished instances to the form server's submission URL: a HEAD request for the target,
 * then a multipart POST of the instance XML (xml_submission_file) and its attachments. The result
 * per instance id is "success" or the error text.
 */
public class InstanceUploaderTask extends AsyncTask<Long, Integer, HashMap<String, String>> {

    /**
     * doInBackground compares each result against this value to choose between submitted and
     * submissionFailed.
     */
    public static final String SUCCESS = "success";

    /**
     * When this is null, progress updates and completion are silently dropped.
     */
    private InstanceUploaderListener mStateListener;
    /**
     * Passed to each connection; when it is non-empty, it replaces the host's stored Basic
     * credentials as the Authorization header.
     */
    private String mAuth;
    /**
     * The last URI that answered 401 to HEAD or POST. When it is set, onPostExecute calls
     * authRequest before uploadingComplete.
     */
    private URI mAuthRequestingServer;

    public void setUploaderListener(InstanceUploaderListener listener) {
        mStateListener = listener;
    }

    public void setAuth(String auth) {
        mAuth = auth;
    }

    @Override
    protected HashMap<String, String> doInBackground(Long... ids) {
        Context context = Collect.getApplicationContext();
        DBSharedPreferences settings = new DBSharedPreferences(context);
        // The server URL and the submission path (default "/submission") are joined with no
        // separator added, so a server URL ending in "/" produces a double slash.
        String url = settings.getString(PreferencesActivity.KEY_SERVER_URL, context.getString(R.string.default_server_url))
                + settings.getString(PreferencesActivity.KEY_SUBMISSION_URL, "/submission");
        HashMap<String, String> results = new HashMap<String, String>();
        for (int i = 0; i < ids.length; i++) {
            // Counts from 1: with 3 ids it publishes (1,3), (2,3) and (3,3), including for ids
            // that are then skipped.
            publishProgress(i + 1, ids.length);
            Cursor c = context.getContentResolver().query(
                    ContentUris.withAppendedId(InstanceColumns.CONTENT_URI, ids[i]), null, null, null, null);
            // A null cursor or a missing row skips the id without an entry in results and without
            // a status change, so results can have fewer entries than ids.
            if (c == null) {
                continue;
            }
            String path = c.moveToFirst() ? c.getString(c.getColumnIndex(InstanceColumns.INSTANCE_FILE_PATH)) : null;
            c.close();
            if (path == null) {
                continue;
            }
            // URI.create sits outside upload's try, so a malformed URL throws out of the whole
            // background run.
            String result = upload(context, URI.create(url), new File(path));
            results.put(String.valueOf(ids[i]), result);
            ContentValues values = new ContentValues();
            // Any result other than SUCCESS marks the instance as failed. Because status is
            // present, the provider also resets its date.
            values.put(InstanceColumns.STATUS, SUCCESS.equals(result)
                    ? InstanceProviderAPI.STATUS_SUBMITTED : InstanceProviderAPI.STATUS_SUBMISSION_FAILED);
            context.getContentResolver().update(ContentUris.withAppendedId(InstanceColumns.CONTENT_URI, ids[i]), values, null, null);
            AppLogging.getInstance().log(InstanceUploaderTask.class, Level.INFO, "Instance " + ids[i] + " upload result - " + result);
        }
        return results;
    }

    private String upload(Context context, URI uri, File instanceFile) {
        // A missing file returns an error without any network call, and the instance is then
        // marked failed.
        if (!instanceFile.exists()) {
            return "Error: instance file not found - " + instanceFile;
        }
        try {
            // The HEAD probe lets the server demand credentials, or point elsewhere, before the
            // multipart body is built.
            HttpURLConnection head = WebUtils.openConnection(context, uri.toString(), mAuth);
            head.setRequestMethod("HEAD");
            int status = head.getResponseCode();
            String location = head.getHeaderField("Location");
            head.disconnect();
            // A 401 ends this instance only; later ids are still tried with the same auth.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                mAuthRequestingServer = uri;
                return "Error: HEAD " + status;
            }
            // A 204 with a Location header is resolved against the submission URI; for example,
            // "/alt/submission" replaces the path. Any other status posts to the original URI.
            if (status == HttpURLConnection.HTTP_NO_CONTENT && location != null) {
                uri = uri.resolve(location);
            }

            String boundary = "----odk" + System.currentTimeMillis();
            // The whole multipart body is buffered in memory so that its exact length is known for
            // fixed-length streaming; memory use therefore grows with the attachments.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            addPart(body, boundary, "xml_submission_file", instanceFile, "text/xml", new FileInputStream(instanceFile));
            // Every other regular file in the instance's directory is attached, with its file name
            // as the part name; subdirectories are skipped.
            File[] files = instanceFile.getParentFile().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].equals(instanceFile) && files[i].isFile()) {
                    String type = contentType(files[i].getName());
                    // the camera stores its pictures encrypted when the app asks for that
                    addPart(body, boundary, files[i].getName(), files[i], type, MPilotApplication.isEncryptionRequired()
                            ? new DecryptFileBody(files[i], type).getInputStream() : new FileInputStream(files[i]));
                }
            }
            // The boundary followed by "--" closes the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));

            HttpURLConnection post = WebUtils.openConnection(context, uri.toString(), mAuth);
            post.setRequestMethod("POST");
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            post.setFixedLengthStreamingMode(body.size());
            OutputStream out = post.getOutputStream();
            // Closing in finally releases the stream even if a write fails.
            try {
                body.writeTo(out);
            } finally {
                out.close();
            }
            status = post.getResponseCode();
            post.disconnect();
            // A 401 on POST records the URI but still returns an error string.
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                mAuthRequestingServer = uri;
            }
            // Only 201 and 202 count as success; a 200, for example, becomes "Error: POST 200".
            return status == HttpURLConnection.HTTP_CREATED || status == HttpURLConnection.HTTP_ACCEPTED
                    ? SUCCESS : "Error: POST " + status;
        } catch (UnknownHostException e) {
            // An unknown host gets the localized message plus the host detail; any other failure,
            // including reading a file, becomes "Error: " plus the exception.
            AppLogging.getInstance().log(InstanceUploaderTask.class, e);
            return context.getString(R.string.unknown_host_exception) + " " + e.getMessage();
        } catch (Exception e) {
            AppLogging.getInstance().log(InstanceUploaderTask.class, e);
            return "Error: " + e;
        }
    }

    /**
     * Writes the part header, the full content (readAll closes the stream) and a CRLF. For the
     * main part the field name is xml_submission_file while the filename stays the file's own
     * name.
     */
    private static void addPart(ByteArrayOutputStream body, String boundary, String name, File file, String type,
            InputStream content) throws IOException {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
        body.write(WebUtils.readAll(content));
        body.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Matching ignores case, so "IMG.JPG" gives image/jpeg. Any extension other than jpg, jpeg or
     * png is sent as application/octet-stream.
     */
    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mStateListener != null) {
            // values[0] is the 1-based position and values[1] the total, as published in
            // doInBackground.
            mStateListener.progressUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, String> results) {
        if (mStateListener == null) {
            return;
        }
        // authRequest and uploadingComplete receive the same results map, in that order.
        if (mAuthRequestingServer != null) {
            mStateListener.authRequest(mAuthRequestingServer, results);
        }
        mStateListener.uploadingComplete(results);
    }
}
