/*
 * Runs entry of one form on a screen built in code: a content area above a bar with Back and Next
 * buttons. onCreate either reuses the FormController held by Collect after the activity is
 * recreated, or opens one from the Intent's URI through openForm, which publishes it to Collect.
 * Each move saves the current ODKView's answers into the controller, steps the controller to
 * another screen event and calls showScreen to rebuild the content for that event. saveAndExit
 * writes the instance file, inserts or updates its instance row and, for a new row only, calls
 * mapInstance, then clears the shared controller and finishes.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.Utils.ODKFormActionsUtility;
import com.syrelio.mpilot_sf.Utils.camerautils.CameraActivity;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.constants.PreferenceSettings;
import com.syrelio.mpilot_sf.content_providers.PlaceContentProvider;
import com.syrelio.mpilot_sf.database.FormInstanceMappingTable;
import com.syrelio.mpilot_sf.database.PlaceFormInstanceMappingTable;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.logic.FormController;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.FormsColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.views.ODKView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;
import org.javarosa.form.api.FormEntryController;

/**
 * Fills a form: the Intent's data is a form URI (new instance) or an instance URI (saved answers).
 * Each screen is an ODKView; the last one saves the instance, finished or not, records it in the
 * app's mapping tables and returns FORM_ENTRY_STATUS_COMPLETED or _INCOMPLETE under
 * intent_extra_form_entry_key. Back saves the instance unfinished.
 */
public class FormEntryActivity extends Activity {

    /**
     * Request code that onActivityResult answers; results for any other code are ignored.
     */
    public static final int IMAGE_CAPTURE = 101;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_INSTANCE_URI = "instance_uri";
    private static final String KEY_FORM_NAME = "form_name";
    private static final String KEY_FORM_ID = "form_id";

    /**
     * Same object Collect holds while the form is open; saveAndExit clears Collect's copy before
     * finishing.
     */
    private FormController formController;
    /**
     * Null until a new instance is first saved; saveAndExit inserts a row while it is null and
     * updates that row once it is set.
     */
    private Uri instanceUri;
    private String formName;
    private String jrFormId;
    private FrameLayout mContent;
    /**
     * Null on the beginning, end and new-repeat screens, so the save steps in moveNext,
     * movePrevious, saveAndExit and onSaveInstanceState are skipped there.
     */
    private ODKView mCurrentView;
    private Button mBack;
    private Button mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mContent = new FrameLayout(this);
        // Height 0 with weight 1 makes the content take all height the button bar leaves.
        root.addView(mContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        mBack = addButton(buttons, "<  Back", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePrevious();
            }
        });
        mNext = addButton(buttons, "Next  >", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveNext();
            }
        });
        root.addView(buttons);
        setContentView(root);

        // Restores only when there is a saved state and Collect still holds a controller; if the
        // static controller is gone, the form is opened anew from the Intent.
        if (savedInstanceState != null && Collect.getFormController() != null) {
            formController = Collect.getFormController();
            instanceUri = savedInstanceState.getParcelable(KEY_INSTANCE_URI);
            formName = savedInstanceState.getString(KEY_FORM_NAME);
            jrFormId = savedInstanceState.getString(KEY_FORM_ID);
        } else if (!openForm()) {
            Toast.makeText(this, getString(R.string.error_msg_form_not_open), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showScreen();
    }

    /**
     * Width 0 with weight 1 gives each button in a horizontal bar an equal share; the button is
     * returned so its enabled state can be set later.
     */
    private static Button addButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    /**
     * First row of the query as strings, or null.
     */
    private String[] row(Uri uri, String selection, String[] args, String... columns) {
        // Newest row first, so when several definitions share a JR_FORM_ID the latest one is used.
        Cursor c = getContentResolver().query(uri, columns, selection, args, FormsColumns._ID + " DESC");
        String[] values = null;
        if (c != null) {
            if (c.moveToFirst()) {
                values = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Values are read by position, so they come back in the order the columns were
                    // passed.
                    values[i] = c.getString(i);
                }
            }
            c.close();
        }
        return values;
    }

    /**
     * Returns false when the Intent has no URI, the URI is of neither known type, no row matches,
     * or loading fails; onCreate then shows an error and finishes.
     */
    private boolean openForm() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            return false;
        }
        // The URI's content type decides whether it names a saved instance or a form definition.
        String type = getContentResolver().getType(uri);
        String[] form = null;
        String instancePath = null;
        if (InstanceColumns.CONTENT_ITEM_TYPE.equals(type)) {
            String[] instance = row(uri, null, null, InstanceColumns.INSTANCE_FILE_PATH, InstanceColumns.JR_FORM_ID,
                    InstanceColumns.DISPLAY_NAME);
            if (instance != null) {
                instanceUri = uri;
                instancePath = instance[0];
                // The definition is found through the instance's JR_FORM_ID, not through its own
                // URI.
                form = row(FormsColumns.CONTENT_URI, FormsColumns.JR_FORM_ID + "=?", new String[]{instance[1]},
                        FormsColumns.FORM_FILE_PATH, FormsColumns.JR_FORM_ID, FormsColumns.DISPLAY_NAME);
            }
        } else if (FormsColumns.CONTENT_ITEM_TYPE.equals(type)) {
            form = row(uri, null, null, FormsColumns.FORM_FILE_PATH, FormsColumns.JR_FORM_ID, FormsColumns.DISPLAY_NAME);
        }
        if (form == null) {
            return false;
        }
        jrFormId = form[1];
        formName = form[2];
        if (instancePath == null) {
            // Every character that is not a letter or digit becomes an underscore, then the
            // timestamp follows; "Site Visit #2" gives "Site_Visit__2_" plus the time.
            String name = formName.replaceAll("[^\\p{L}\\p{Digit}]", "_") + "_"
                    + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).format(new Date());
            // Each new instance gets its own folder named like its file; mapInstance later takes
            // that folder name as the transaction id.
            instancePath = Collect.INSTANCES_PATH + File.separator + name + File.separator + name + ".xml";
        }
        try {
            // A new instance path does not exist yet, so load starts a blank instance instead of
            // merging saved answers.
            formController = FormController.load(new File(form[0]), new File(instancePath));
        } catch (Exception e) {
            AppLogging.getInstance().log(FormEntryActivity.class, e);
            return false;
        }
        // FormController.setLanguage leaves the language unchanged when the extra is missing or
        // not one of the form's languages.
        formController.setLanguage(getIntent().getStringExtra(PreferenceSettings.FORM_LANGUAGE));
        // Published so a recreated activity can pick the same controller up in onCreate.
        Collect.setFormController(formController);
        // With the beginning screen turned off, entry starts on the first real screen;
        // movePrevious skips that screen the same way.
        if (!MPilotApplication.getDisplayFormBeginningScreen()) {
            formController.stepToNextScreenEvent();
        }
        AppLogging.getInstance().log(FormEntryActivity.class, Level.INFO, "Form opened - " + formName + ", instance - " + instancePath);
        return true;
    }

    /**
     * A question or field-list event goes into an ODKView and returns early; the beginning, end
     * and new-repeat events get a simple built screen.
     */
    private void showScreen() {
        mContent.removeAllViews();
        mCurrentView = null;
        int event = formController.getEvent();
        // Back is disabled only on the beginning event and Next only on the end event.
        mBack.setEnabled(event != FormEntryController.EVENT_BEGINNING_OF_FORM);
        mNext.setEnabled(event != FormEntryController.EVENT_END_OF_FORM);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setPadding(10, 10, 10, 10);
        TextView text = new TextView(this);
        text.setTextSize(Collect.getQuestionFontsize());
        screen.addView(text);
        if (event == FormEntryController.EVENT_BEGINNING_OF_FORM) {
            text.setText(formController.getFormTitle());
        } else if (event == FormEntryController.EVENT_END_OF_FORM) {
            text.setText("You are at the end of " + formController.getFormTitle() + ".");
            final CheckBox finalized = new CheckBox(this);
            finalized.setText("Mark form as finalized");
            // Checked by default, so saving finalizes the instance unless the box is cleared.
            finalized.setChecked(true);
            screen.addView(finalized);
            addButton(screen, "Save form and exit", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAndExit(finalized.isChecked());
                }
            });
        } else if (event == FormEntryController.EVENT_PROMPT_NEW_REPEAT) {
            text.setText("Add a new \"" + formController.getCaptionPrompt().getLongText() + "\" group?");
            addButton(screen, "Add group", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creates the repeat at the prompt's index and steps into it; Next on this
                    // screen instead steps past the prompt without adding one.
                    formController.newRepeat();
                    formController.stepToNextScreenEvent();
                    showScreen();
                }
            });
        } else {
            // Reached for EVENT_QUESTION and field-list EVENT_GROUP, the other events
            // FormController.settle stops on.
            mCurrentView = new ODKView(this, formController.getQuestionPrompts(), formController.getGroupsForCurrentIndex());
            mContent.addView(mCurrentView);
            return;
        }
        mContent.addView(screen);
    }

    private void moveNext() {
        if (mCurrentView != null) {
            // Constraints are checked here, so an empty required or invalid answer shows its
            // message and keeps the user on this screen.
            int status = formController.saveAnswers(mCurrentView.getAnswers(), true);
            if (status != FormEntryController.ANSWER_OK) {
                Toast.makeText(this, formController.getMessageFor(status, formController.getFailedIndex()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        formController.stepToNextScreenEvent();
        showScreen();
    }

    private void movePrevious() {
        if (mCurrentView != null) {
            // Saved without checks, so going back is never blocked by an invalid answer.
            formController.saveAnswers(mCurrentView.getAnswers(), false);
        }
        // When the beginning screen is hidden and stepping back reaches it, one step forward
        // returns to the first real screen.
        if (formController.stepToPreviousScreenEvent() == FormEntryController.EVENT_BEGINNING_OF_FORM
                && !MPilotApplication.getDisplayFormBeginningScreen()) {
            formController.stepToNextScreenEvent();
        }
        showScreen();
    }

    @Override
    public void onBackPressed() {
        // Back saves the instance as unfinished and exits without validation.
        saveAndExit(false);
    }

    /**
     * Saves the instance; a finished one must pass every required answer and constraint first.
     */
    private void saveAndExit(boolean complete) {
        if (mCurrentView != null) {
            // Keeps the answers of the visible screen, which is needed when this runs from the
            // Back key on a question screen.
            formController.saveAnswers(mCurrentView.getAnswers(), false);
        }
        if (complete) {
            // Walks the whole form; on failure the message is shown and the failing question's
            // screen is rebuilt instead of saving.
            int status = formController.validateAnswers();
            if (status != FormEntryController.ANSWER_OK) {
                Toast.makeText(this, formController.getMessageFor(status, formController.getFailedIndex()), Toast.LENGTH_SHORT).show();
                // jumpToScreenOf lands on the question's field-list group, if there is one, so the
                // whole screen is shown again.
                formController.jumpToScreenOf(formController.getFailedIndex());
                showScreen();
                return;
            }
        }
        // Runs before writeInstance so whatever it puts into the instance is part of the written
        // file.
        ODKFormActionsUtility.addDataToFormInstance(this, formController);
        try {
            // On a write failure the activity stays open with all answers still in the controller.
            formController.writeInstance(complete);
        } catch (Exception e) {
            AppLogging.getInstance().log(FormEntryActivity.class, e);
            Toast.makeText(this, "Form could not be saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(InstanceColumns.STATUS, complete ? InstanceProviderAPI.STATUS_COMPLETE : InstanceProviderAPI.STATUS_INCOMPLETE);
        // Only the first save of a new instance creates a row with name, path and form id; later
        // saves change only the status.
        if (instanceUri == null) {
            values.put(InstanceColumns.DISPLAY_NAME, formName);
            values.put(InstanceColumns.INSTANCE_FILE_PATH, formController.getInstancePath());
            values.put(InstanceColumns.JR_FORM_ID, jrFormId);
            instanceUri = getContentResolver().insert(InstanceColumns.CONTENT_URI, values);
            // Mapping happens only on insert, so each instance is linked once.
            mapInstance(ContentUris.parseId(instanceUri));
        } else {
            getContentResolver().update(instanceUri, values, null, null);
        }
        AppLogging.getInstance().log(FormEntryActivity.class, Level.INFO, "Instance saved - " + instanceUri + ", complete - " + complete);
        ODKFormActionsUtility.performFormSpecificAction(this, formController, complete);
        Intent result = new Intent();
        result.putExtra(getString(R.string.intent_extra_form_entry_key),
                complete ? MPilotApplication.FORM_ENTRY_STATUS_COMPLETED : MPilotApplication.FORM_ENTRY_STATUS_INCOMPLETE);
        setResult(RESULT_OK, result);
        // Cleared so a later onCreate without saved state does not reuse this finished form.
        Collect.setFormController(null);
        finish();
    }

    /**
     * Links a new instance to the record it was opened for: the unique id FormService stored, and
     * the current route and place of the place list.
     */
    private void mapInstance(long instanceId) {
        String uniqueId = MPilotApplication.getUniqueIdToMapWithForm();
        if (uniqueId != null && uniqueId.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(FormInstanceMappingTable.COLUMN_UNIQUE_ID, uniqueId);
            values.put(FormInstanceMappingTable.COLUMN_FORM_INSTANCE_ID, String.valueOf(instanceId));
            values.put(FormInstanceMappingTable.COLUMN_FORM_NAME, formName);
            getContentResolver().insert(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, values);
        }
        String placeId = MPilotApplication.getCurrentPlaceId();
        String routeId = MPilotApplication.getCurrentRouteId();
        if (placeId != null && placeId.length() > 0 && routeId != null && routeId.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(PlaceFormInstanceMappingTable.COLUMN_PLACE_ID, placeId);
            values.put(PlaceFormInstanceMappingTable.COLUMN_ROUTE_ID, routeId);
            values.put(PlaceFormInstanceMappingTable.COLUMN_FORM_INSTANCE_ID, String.valueOf(instanceId));
            values.put(PlaceFormInstanceMappingTable.COLUMN_FORM_NAME, formName);
            values.put(PlaceFormInstanceMappingTable.COLUMN_FORM_TRANSACTION_ID,
                    new File(formController.getInstancePath()).getParentFile().getName());
            getContentResolver().insert(PlaceContentProvider.PLACE_FORM_INSTANCE_MAPPING_URI, values);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing to deliver when the request is not an image capture or no question view is
        // showing.
        if (requestCode != IMAGE_CAPTURE || mCurrentView == null) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            // A canceled or empty result tells the view to stop waiting instead of setting a path.
            mCurrentView.setBinaryData(data.getStringExtra(CameraActivity.INTENT_DATA_IMAGE_FILE_PATH));
        } else {
            mCurrentView.cancelWaitingForBinaryData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Answers go into the controller that Collect keeps, unchecked; only the URI and names go
        // into the Bundle.
        if (mCurrentView != null) {
            formController.saveAnswers(mCurrentView.getAnswers(), false);
        }
        outState.putParcelable(KEY_INSTANCE_URI, instanceUri);
        outState.putString(KEY_FORM_NAME, formName);
        outState.putString(KEY_FORM_ID, jrFormId);
    }
}
