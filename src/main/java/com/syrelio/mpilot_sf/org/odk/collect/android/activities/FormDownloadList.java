/*
 * Downloads forms from an OpenRosa server in the background and hands a chosen form back to the
 * activity that started it. onCreate shows a plain status text, remembers the form to open and
 * starts DownloadFormsTask. That task calls downloadForms, which fetches and parses the list and
 * calls downloadForm for each wanted entry, using get for HTTP and text for XML fields. Errors
 * travel back as a string, with null meaning success. onPostExecute then either records the
 * download flag and returns RESULT_OK with formToOpen, or shows the text and returns
 * RESULT_CANCELED, and finishes the activity in both cases.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.preferences.PreferencesActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.FormsColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.utilities.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Level;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches the server's form list (OpenRosa xformsList) and the forms named in
 * Collect.getFormsDownloadList (all when none are named), stores them, marks the forms as
 * downloaded and returns the form to open under the extra it was started with.
 */
public class FormDownloadList extends Activity {

    /**
     * Read from the starting intent and echoed back unchanged in the OK result; null when the
     * intent has no such extra.
     */
    private String formToOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView status = new TextView(this);
        status.setText("Downloading forms...");
        status.setPadding(20, 20, 20, 20);
        setContentView(status);
        formToOpen = getIntent().getStringExtra(getString(R.string.form_to_open));
        new DownloadFormsTask().execute();
    }

    private class DownloadFormsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Exceptions from creating the directories or downloading become their toString
                // text, so the activity still ends through onPostExecute with a toast.
                Collect.createODKDirs();
                return downloadForms();
            } catch (Exception e) {
                AppLogging.getInstance().log(FormDownloadList.class, e);
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error == null) {
                // The flag is set only when every wanted form was stored or was already current.
                new DBSharedPreferences(FormDownloadList.this).putBoolean(MPilotApplication.KEY_FORMS_DOWNLOAD_FROM_SERVER, true);
                Intent result = new Intent();
                result.putExtra(getString(R.string.form_to_open), formToOpen);
                setResult(RESULT_OK, result);
            } else {
                Toast.makeText(FormDownloadList.this, error, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Returns null when every wanted form is stored, otherwise the error text.
     */
    private String downloadForms() throws Exception {
        DBSharedPreferences settings = new DBSharedPreferences(this);
        String formListUrl = settings.getString(PreferencesActivity.KEY_SERVER_URL, getString(R.string.default_server_url))
                + settings.getString(PreferencesActivity.KEY_FORMLIST_URL, "/formList");
        WebUtils.addCredentials(settings.getString(PreferencesActivity.KEY_O_KEY, ""),
                settings.getString(PreferencesActivity.KEY_USERNAME, ""),
                settings.getString(PreferencesActivity.KEY_PASSWORD, ""), Uri.parse(formListUrl).getHost());
        String auth = settings.getString(PreferencesActivity.KEY_AUTH, "");
        byte[] list = get(formListUrl, auth);
        if (list == null) {
            return "Form list could not be fetched";
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Matching xform elements by local name in any namespace accepts both namespaced and plain
        // lists.
        NodeList xforms = factory.newDocumentBuilder().parse(new ByteArrayInputStream(list)).getElementsByTagNameNS("*", "xform");
        Vector<String> wanted = Collect.getFormsDownloadList();
        int stored = 0;
        for (int i = 0; i < xforms.getLength(); i++) {
            Element xform = (Element) xforms.item(i);
            String formId = text(xform, "formID");
            // Entries without formID are skipped; a null or empty wanted list takes every form,
            // otherwise only the listed IDs are taken.
            if (formId == null || (wanted != null && !wanted.isEmpty() && !wanted.contains(formId))) {
                continue;
            }
            String error = downloadForm(formId, text(xform, "name"), text(xform, "version"), text(xform, "hash"),
                    text(xform, "downloadUrl"), auth);
            // The first failing form stops the loop, so later forms are not tried, while forms
            // already written stay stored.
            if (error != null) {
                return error;
            }
            stored++;
        }
        // stored also counts forms found current, so this message appears only when no list entry
        // matched; for example, wanted {a} against a list of b and c yields it.
        return stored > 0 ? null : "No forms to download";
    }

    /**
     * Body of a GET answered with 200, else null.
     */
    private byte[] get(String url, String auth) throws IOException {
        HttpURLConnection connection = WebUtils.openConnection(this, url, auth);
        try {
            // Any status other than 200 yields null, which callers turn into their own error text;
            // the connection is disconnected in every case.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppLogging.getInstance().log(FormDownloadList.class, Level.INFO, "GET " + url + " - " + connection.getResponseCode());
                return null;
            }
            return WebUtils.readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String text(Element parent, String name) {
        // Searches all descendants, not only direct children, and takes the first match, trimmed;
        // null when no such element exists.
        NodeList nodes = parent.getElementsByTagNameNS("*", name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private String downloadForm(String formId, String name, String version, String hash, String downloadUrl,
                                String auth) throws IOException {
        // Characters other than letters, digits, underscore, dot and hyphen become underscores, so
        // an ID such as my form/1 is stored as my_form_1.xml.
        File file = new File(Collect.FORMS_PATH, formId.replaceAll("[^\\p{L}\\p{Digit}_.-]", "_") + ".xml");
        // Only hashes in the md5: form are compared; with any other hash, String.valueOf binds the
        // text null, so the form counts as current only if a row holds that text.
        String md5 = hash != null && hash.startsWith("md5:") ? hash.substring(4) : null;
        Cursor c = getContentResolver().query(FormsColumns.CONTENT_URI, null,
                FormsColumns.JR_FORM_ID + "=? AND " + FormsColumns.MD5_HASH + "=?", new String[]{formId, String.valueOf(md5)}, null);
        // A form is skipped only when a row with this ID and hash exists and its file is still on
        // disk.
        boolean current = c != null && c.getCount() > 0 && file.exists();
        if (c != null) {
            c.close();
        }
        if (current) {
            return null;
        }
        byte[] form = downloadUrl == null ? null : get(downloadUrl, auth);
        if (form == null) {
            return (name != null ? name : formId) + " could not be downloaded";
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(form);
        } finally {
            out.close();
        }
        try {
            // BigInteger with signum 1 reads the digest as positive, and %032x restores leading
            // zeros, giving 32 lowercase hex digits; if hashing fails, md5 keeps the server's
            // value from above.
            md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(form)));
        } catch (Exception e) {
            AppLogging.getInstance().log(FormDownloadList.class, e);
        }
        // Deleting every row with this ID before the insert keeps one row per form ID, so a newer
        // download replaces the older entry.
        getContentResolver().delete(FormsColumns.CONTENT_URI, FormsColumns.JR_FORM_ID + "=?", new String[]{formId});
        ContentValues values = new ContentValues();
        values.put(FormsColumns.DISPLAY_NAME, name != null ? name : formId);
        values.put(FormsColumns.JR_FORM_ID, formId);
        values.put(FormsColumns.JR_VERSION, version);
        values.put(FormsColumns.FORM_FILE_PATH, file.getAbsolutePath());
        values.put(FormsColumns.MD5_HASH, md5);
        getContentResolver().insert(FormsColumns.CONTENT_URI, values);
        AppLogging.getInstance().log(FormDownloadList.class, Level.INFO, "Form downloaded - " + name + " (" + formId + ")");
        return null;
    }
}
