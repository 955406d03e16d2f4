package com.syrelio.mpilot_sf.org.odk.collect.android.application;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.logic.FormController;
import com.syrelio.mpilot_sf.org.odk.collect.android.preferences.PreferencesActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.FormsColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;
import org.javarosa.model.xform.XFormsModule;

/**
 * State of the embedded form engine: its folders under the app's files, the downloaded forms and
 * saved instances, the form open for entry, and the values the app hands over before a form is
 * opened (hidden, read-only and prepopulated answers keyed by question path).
 */
public class Collect {

    public static String ODK_ROOT;
    public static String FORMS_PATH;
    public static String INSTANCES_PATH;
    public static String CACHE_PATH;

    private static final int DEFAULT_FONT_SIZE = 21;

    private static Collect singleton;
    private static Context mContext;
    private static FormController formController;
    private static Vector<String> formsDownloadList;
    private static HashMap<String, Object> hiddenValues;
    private static HashMap<String, Object> readOnlyValues;
    private static HashMap<String, Object> prepopulatedValues;
    private static boolean repeatableGroupHeader = false;

    private Collect() {
        // lets JavaRosa read saved instances back
        new XFormsModule().registerModule();
    }

    /**
     * Binds the engine to the application's context and its storage paths.
     */
    public static Collect getInstance(Context context) {
        if (singleton == null) {
            singleton = new Collect();
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ODK_ROOT = mContext.getFilesDir().getAbsolutePath() + File.separator + "odk";
        FORMS_PATH = ODK_ROOT + File.separator + "forms";
        INSTANCES_PATH = ODK_ROOT + File.separator + "instances";
        CACHE_PATH = ODK_ROOT + File.separator + ".cache";
        return singleton;
    }

    public static Context getApplicationContext() {
        return mContext;
    }

    /**
     * Creates the engine's folders; a RuntimeException tells the caller that storage is not usable.
     */
    public static void createODKDirs() {
        for (String path : new String[]{ODK_ROOT, FORMS_PATH, INSTANCES_PATH, CACHE_PATH}) {
            File dir = new File(path);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new RuntimeException("ODK reports :: Cannot create directory: " + path);
            }
            if (!dir.isDirectory()) {
                throw new RuntimeException("ODK reports :: " + path + " exists, but is not a directory");
            }
        }
    }

    public static FormController getFormController() {
        return formController;
    }

    public static void setFormController(FormController controller) {
        formController = controller;
    }

    /**
     * Form display name to the URI of its newest downloaded definition; null while no form is
     * stored, so a screen that kept the map before a download loads it again afterwards.
     */
    public static HashMap<String, Uri> getFormsUriMap(Activity activity) {
        HashMap<String, Uri> formsMap = new HashMap<String, Uri>();
        Cursor c = activity.getContentResolver().query(FormsColumns.CONTENT_URI, null, null, null, FormsColumns._ID + " ASC");
        if (c != null) {
            while (c.moveToNext()) {
                formsMap.put(c.getString(c.getColumnIndex(FormsColumns.DISPLAY_NAME)),
                        ContentUris.withAppendedId(FormsColumns.CONTENT_URI, c.getLong(c.getColumnIndex(FormsColumns._ID))));
            }
            c.close();
        }
        return formsMap.isEmpty() ? null : formsMap;
    }

    /**
     * Form ids FormDownloadList fetches; null or empty fetches every form the server lists.
     */
    public static void setFormsDownloadList(Vector<String> formIds) {
        formsDownloadList = formIds;
    }

    public static Vector<String> getFormsDownloadList() {
        return formsDownloadList;
    }

    public static int getNoOfPendingForms(Context context) {
        return getUnsentFormsIds(context).size();
    }

    /**
     * Ids of the finished instances that have not reached the server yet.
     */
    public static ArrayList<Long> getUnsentFormsIds(Context context) {
        ArrayList<Long> ids = new ArrayList<Long>();
        Cursor c = context.getContentResolver().query(InstanceColumns.CONTENT_URI, null,
                InstanceColumns.STATUS + "=? or " + InstanceColumns.STATUS + "=?",
                new String[]{InstanceProviderAPI.STATUS_COMPLETE, InstanceProviderAPI.STATUS_SUBMISSION_FAILED}, null);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getLong(c.getColumnIndex(InstanceColumns._ID)));
            }
            c.close();
        }
        return ids;
    }

    /**
     * Deletes the given instance files with their folders (attachments) and their rows.
     */
    public static void removeInstances(Vector<String> instancePaths) {
        for (String path : instancePaths) {
            if (path == null) {
                continue;
            }
            File dir = new File(path).getParentFile();
            if (dir != null && dir.getParent() != null && new File(dir.getParent()).equals(new File(INSTANCES_PATH))) {
                deleteRecursive(dir);
            } else {
                new File(path).delete();
            }
            int rows = mContext.getContentResolver().delete(InstanceColumns.CONTENT_URI,
                    InstanceColumns.INSTANCE_FILE_PATH + "=?", new String[]{path});
            AppLogging.getInstance().log(Collect.class, Level.INFO, "Instance removed - " + path + ", rows - " + rows);
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Sets data into every element of the open form's instance with the given name. A geopoint
     * element takes the "Latitude:.. Longitude:.. Accuracy:.." text as its point.
     */
    public static void getElementByNameAndSetData(Context context, FormController controller, String elementName, String data) {
        if (controller == null) {
            return;
        }
        int set = controller.setDataByName(elementName, data);
        AppLogging.getInstance().log(Collect.class, Level.INFO, "Data set in " + set + " element(s) named " + elementName);
    }

    public static void setAutomatedHiddenValuesCollection(HashMap<String, Object> values) {
        hiddenValues = values;
    }

    public static void setAutomatedReadOnlyValuesCollection(HashMap<String, Object> values) {
        readOnlyValues = values;
    }

    public static void setAutomatedPrepopulatedValuesCollection(HashMap<String, Object> values) {
        prepopulatedValues = values;
    }

    public static boolean isHiddenField(String path) {
        return hiddenValues != null && hiddenValues.containsKey(path);
    }

    public static boolean isReadOnlyField(String path) {
        return readOnlyValues != null && readOnlyValues.containsKey(path);
    }

    public static boolean isPrepopulatedField(String path) {
        return prepopulatedValues != null && prepopulatedValues.containsKey(path);
    }

    public static String getValueForHiddenField(String path, int repeatIndex) {
        return valueOf(hiddenValues, path, repeatIndex);
    }

    public static String getValueForReadOnlyField(String path, int repeatIndex) {
        return valueOf(readOnlyValues, path, repeatIndex);
    }

    public static String getValueForPrepopulatedField(String path, int repeatIndex) {
        return valueOf(prepopulatedValues, path, repeatIndex);
    }

    /**
     * A list or array value holds one entry per repeat instance; anything else serves every
     * instance.
     */
    private static String valueOf(HashMap<String, Object> values, String path, int repeatIndex) {
        Object value = values == null ? null : values.get(path);
        if (value instanceof Object[]) {
            value = java.util.Arrays.asList((Object[]) value);
        }
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            int i = repeatIndex < 0 ? 0 : repeatIndex;
            value = i < list.size() ? list.get(i) : null;
        }
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Value the app handed over for a question path, outside repeats.
     */
    public static String getData(String xpath) {
        String value = getValueForHiddenField(xpath, -1);
        if (value == null) {
            value = getValueForReadOnlyField(xpath, -1);
        }
        return value != null ? value : getValueForPrepopulatedField(xpath, -1);
    }

    public static int getQuestionFontsize() {
        try {
            return Integer.parseInt(new DBSharedPreferences(mContext).getString(PreferencesActivity.KEY_FONT_SIZE,
                    String.valueOf(DEFAULT_FONT_SIZE)).trim());
        } catch (Exception e) {
            return DEFAULT_FONT_SIZE;
        }
    }

    public static void configureRepeatableGroupHeader(boolean configure) {
        repeatableGroupHeader = configure;
    }

    public static boolean isRepeatableGroupHeaderConfigured() {
        return repeatableGroupHeader;
    }
}
