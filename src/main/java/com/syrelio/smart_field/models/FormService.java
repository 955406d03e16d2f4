/*
 * Opens a named ODK form for a record identified by a unique id, either resuming a saved
 * incomplete instance or starting a blank form. openForm(name, id) stores both values and runs the
 * private openForm. That method first asks downloadForms whether the form list still has to be
 * fetched; if so it launches FormDownloadList with the form name and stops. Otherwise it looks up
 * the form-instance mappings for the id and form name, picks the first mapped instance still
 * marked incomplete, and falls back to the form URI map from Collect. The chosen URI is opened in
 * FormEntryActivity for a result.
 */
package com.syrelio.smart_field.models;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.content_providers.PlaceContentProvider;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

public class FormService {

    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;
    private Activity activity;
    private String uniqueIdentifier;
    private String formLanguage;
    private String formToOpen;
    /**
     * Static, so the list set by setFormsToDownload is shared by every FormService and is handed
     * to Collect each time downloadForms runs.
     */
    private static Vector<String> formIds;
    private HashMap<String, Uri> formsMap = null;

    /**
     * The activity field is filled only when the context is an Activity; it is needed to launch
     * both the download list and the form entry screen.
     */
    public FormService(Context context) {
        this.context = context;
        if (context != null && context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    public static void setFormsToDownload(Vector<String> formIds) {
        FormService.formIds = formIds;
    }

    public void setFormLanguage(String formLanguage) {
        this.formLanguage = formLanguage;
    }

    /**
     * Returns true only when the stored flag forms_downloaded_from_server is false, after starting
     * FormDownloadList for a result with the pending form name. The ODK directories are created
     * first in either case. Example: flag false gives true and a started download screen; flag
     * true gives false and no launch.
     */
    public boolean downloadForms() {
        boolean downloadForms = false;
        Collect.setFormsDownloadList(formIds);
        createODKDirectory();
        DBSharedPreferences preferences = new DBSharedPreferences(context);
        boolean formsDownloadedFromServer = preferences.getBoolean("forms_downloaded_from_server", false);
        if (!formsDownloadedFromServer) {
            Intent formsIntent = new Intent(activity.getApplicationContext(), FormDownloadList.class);
            formsIntent.putExtra(context.getString(R.string.form_to_open), formToOpen);
            activity.startActivityForResult(formsIntent, activity.getResources().getInteger(com.syrelio.smart_field.R.integer.activity_download_odk_form_list));
            downloadForms = true;
        }

        return downloadForms;
    }

    /**
     * The private openForm reads both values from fields, so they are stored first; the unique id
     * is also saved in MPilotApplication and read back from there for the instance query.
     */
    public void openForm(String formToOpen, String uniqueIdentifier) {
        this.formToOpen = formToOpen;
        this.uniqueIdentifier = uniqueIdentifier;
        openForm();
    }

    /**
     * If Collect cannot create the directories, the error is logged, a short SD card message is
     * shown and an Activity context is finished; the call itself still returns normally.
     */
    private void createODKDirectory() {
        try {
            Collect.createODKDirs();
            appLogging.log(FormService.class, Level.INFO, "ODK Directory created");
        } catch (RuntimeException e) {
            appLogging.log(FormService.class, e);
            if (context != null) {
                Toast.makeText(context, context.getString(R.string.sd_card_not_mounted), Toast.LENGTH_SHORT).show();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    private void openForm() {
        // A null, empty or blank form name such as "  " skips every lookup and only shows the
        // not-specified message.
        if (formToOpen != null && formToOpen.trim().length() > 0) {
            MPilotApplication.setUniqueIdToMapWithForm(uniqueIdentifier);
            // The form URI map is loaded once per FormService, and only when an activity exists;
            // later calls reuse it.
            if(formsMap == null && activity != null)
                formsMap = Collect.getFormsUriMap(activity);

            // When a download was started, this pass ends here and the form is opened on a later
            // call.
            boolean downloadForms = downloadForms();

            if (downloadForms) {
                return;
            }
            Intent i = null;
            // Mappings are matched on both the stored unique id and the form name.
            String selection = "unique_id=? AND form_name=?";
            String[] selectionArgs = {MPilotApplication.getUniqueIdToMapWithForm(), formToOpen};

            Uri uri = null;
            Cursor cursor = context.getContentResolver().query(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Cursor instanceCursor = null;
                    long instanceId;
                    // The first mapping row whose instance is still incomplete ends the search
                    do {
                        instanceId = cursor.getLong(cursor.getColumnIndex("form_instance_id"));
                        String instanceSelection = "_id=? AND status=?";
                        String[] instanceSelectionArgs = {String.valueOf(instanceId), "incomplete"};
                        // The cursor from the previous mapping row is closed before a new query
                        // replaces it, so only one instance cursor is open at a time.
                        if (instanceCursor != null) {
                            instanceCursor.close();
                        }
                        instanceCursor = context.getContentResolver().query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, instanceSelection, instanceSelectionArgs, null);
                    } while (instanceCursor != null && instanceCursor.getCount() <= 0 && cursor.moveToNext());

                    // After the loop, instanceId holds the last mapping row checked, and the edit
                    // URI is built from it only if that row's query found an incomplete instance.
                    // Example: mapped instances 7 (complete) and 9 (incomplete) give the instance
                    // content URI with id 9 appended.
                    if (instanceCursor != null) {
                        if (instanceCursor.getCount() > 0) {
                            uri = ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI, instanceId);
                        }
                        instanceCursor.close();
                    }
                }
                cursor.close();
            }
            if (uri != null) {
                appLogging.log(FormService.class, Level.INFO, "Form Instance is available for editing.");
                i = new Intent(Intent.ACTION_EDIT, uri);
                if (formLanguage != null && !formLanguage.equals("")) {
                    i.putExtra("Form_Language", formLanguage);
                }
            } else {
                appLogging.log(FormService.class, Level.INFO, "Form Instance is not available for editing.");
                // The blank-form path needs the URI map; a form name absent from the map leaves
                // uri null, so the message is shown and nothing is opened.
                if(formsMap != null) {
                    uri = formsMap.get(formToOpen);
                    i = new Intent(Intent.ACTION_EDIT, uri);
                    if (formLanguage != null && !formLanguage.equals("")) {
                        i.putExtra("Form_Language", formLanguage);
                    }
                    if(uri == null) {
                        Toast.makeText(context, context.getString(com.syrelio.smart_field.R.string.error_msg_form_not_open), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Without a saved instance and without a forms map there is nothing to open.
            if (i == null) {
                Toast.makeText(context, context.getString(com.syrelio.smart_field.R.string.error_msg_form_not_open), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both paths build an ACTION_EDIT intent and then set FormEntryActivity as its
            // explicit target; the request code comes from an integer resource.
            i.setClass(context, FormEntryActivity.class);
            activity.startActivityForResult(i, activity.getResources().getInteger(com.syrelio.smart_field.R.integer.activity_fill_fsr_odk_form));
        } else {
            Toast.makeText(context, context.getString(com.syrelio.smart_field.R.string.form_name_not_specified), Toast.LENGTH_SHORT).show();
        }
    }
}
