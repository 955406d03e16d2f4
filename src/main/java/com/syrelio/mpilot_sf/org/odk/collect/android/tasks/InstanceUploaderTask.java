package com.syrelio.mpilot_sf.org.odk.collect.android.tasks;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.listeners.InstanceUploaderListener;
import com.syrelio.mpilot_sf.org.odk.collect.android.preferences.PreferencesActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.utilities.WebUtils;

import java.io.File;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Level;

/**
 * Sends finished instances to the form server's submission URL: a HEAD request for the target,
 * then a multipart POST of the instance XML (xml_submission_file) and its attachments. The result
 * per instance id is "success" or the error text.
 */
public class InstanceUploaderTask extends AsyncTask<Long, Integer, HashMap<String, String>> {

    public static final String SUCCESS = "success";

    private InstanceUploaderListener mStateListener;
    private String mAuth;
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
        String url = settings.getString(PreferencesActivity.KEY_SERVER_URL, context.getString(R.string.default_server_url))
                + settings.getString(PreferencesActivity.KEY_SUBMISSION_URL, "/submission");
        HashMap<String, String> results = new HashMap<String, String>();
        CloseableHttpClient client = WebUtils.createHttpClient(context, mAuth);
        for (int i = 0; i < ids.length; i++) {
            publishProgress(i + 1, ids.length);
            Cursor c = context.getContentResolver().query(
                    ContentUris.withAppendedId(InstanceColumns.CONTENT_URI, ids[i]), null, null, null, null);
            if (c == null) {
                continue;
            }
            String path = c.moveToFirst() ? c.getString(c.getColumnIndex(InstanceColumns.INSTANCE_FILE_PATH)) : null;
            c.close();
            if (path == null) {
                continue;
            }
            String result = upload(context, client, URI.create(url), new File(path));
            results.put(String.valueOf(ids[i]), result);
            ContentValues values = new ContentValues();
            values.put(InstanceColumns.STATUS, SUCCESS.equals(result)
                    ? InstanceProviderAPI.STATUS_SUBMITTED : InstanceProviderAPI.STATUS_SUBMISSION_FAILED);
            context.getContentResolver().update(ContentUris.withAppendedId(InstanceColumns.CONTENT_URI, ids[i]), values, null, null);
            AppLogging.getInstance().log(InstanceUploaderTask.class, Level.INFO, "Instance " + ids[i] + " upload result - " + result);
        }
        try {
            client.close();
        } catch (Exception e) {
            AppLogging.getInstance().log(InstanceUploaderTask.class, e);
        }
        return results;
    }

    private String upload(Context context, CloseableHttpClient client, URI uri, File instanceFile) {
        if (!instanceFile.exists()) {
            return "Error: instance file not found - " + instanceFile;
        }
        try {
            HttpResponse head = client.execute(new HttpHead(uri));
            EntityUtils.consumeQuietly(head.getEntity());
            int status = head.getStatusLine().getStatusCode();
            if (status == 401) {
                mAuthRequestingServer = uri;
                return "Error: " + head.getStatusLine();
            }
            Header location = head.getFirstHeader("Location");
            if (status == 204 && location != null) {
                uri = uri.resolve(location.getValue());
            }

            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            entity.addBinaryBody("xml_submission_file", instanceFile, ContentType.create("text/xml"), instanceFile.getName());
            File[] files = instanceFile.getParentFile().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (!files[i].equals(instanceFile) && files[i].isFile()) {
                    entity.addBinaryBody(files[i].getName(), files[i], contentType(files[i].getName()), files[i].getName());
                }
            }
            HttpPost post = new HttpPost(uri);
            post.setEntity(entity.build());
            HttpResponse response = client.execute(post);
            EntityUtils.consumeQuietly(response.getEntity());
            status = response.getStatusLine().getStatusCode();
            if (status == 401) {
                mAuthRequestingServer = uri;
            }
            return status == 201 || status == 202 ? SUCCESS : "Error: " + response.getStatusLine();
        } catch (UnknownHostException e) {
            AppLogging.getInstance().log(InstanceUploaderTask.class, e);
            return context.getString(R.string.unknown_host_exception) + " " + e.getMessage();
        } catch (Exception e) {
            AppLogging.getInstance().log(InstanceUploaderTask.class, e);
            return "Error: " + e;
        }
    }

    private static ContentType contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return ContentType.create("image/jpeg");
        } else if (lower.endsWith(".png")) {
            return ContentType.create("image/png");
        }
        return ContentType.APPLICATION_OCTET_STREAM;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mStateListener != null) {
            mStateListener.progressUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(HashMap<String, String> results) {
        if (mStateListener == null) {
            return;
        }
        if (mAuthRequestingServer != null) {
            mStateListener.authRequest(mAuthRequestingServer, results);
        }
        mStateListener.uploadingComplete(results);
    }
}
