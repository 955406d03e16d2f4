/*
 * Drives the forms engine end to end inside Robolectric. openForm asks FormService, running on a
 * bare host activity, to open the Feedback Form for a task id. If FormService starts
 * FormDownloadList first, openForm runs it to completion and asks again, then builds
 * FormEntryActivity from the intent FormService started. The tests page through the form with its
 * Next button, answer through widgets found in the view tree, and save. They then check the status
 * extra in the result intent, Collect's pending-form count, the PlaceContentProvider mapping rows
 * for the task id and the saved instance XML. Upload is driven by hand: the test runs
 * ServiceFormUploader from the start intent the app queued and waits for the task's mapping row to
 * disappear.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Button;
import android.widget.RadioButton;

import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.content_providers.PlaceContentProvider;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProvider;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.views.ODKView;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.QuestionWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.StringWidget;
import com.syrelio.mpilot_sf.services.ServiceFormUploader;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.models.FormService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it): it serves the
 * Feedback Form and keeps the submissions in its state file.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsEngineTest {

    private static final String FORM = "Feedback Form";
    /**
     * The question path that keys the prepopulated-values map; the first question page shows its
     * widget.
     */
    private static final String CUSTOMER = "/Feedback_Form/feedback_frm/cust_name";
    private Application app;
    /**
     * A bare activity that FormService starts screens from. Its shadow records each started
     * intent, and openForm takes the intents from there.
     */
    private Activity host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers both providers by authority so that the content resolver reaches them.
        // mappingRows and instancePath query through these registrations.
        Robolectric.setupContentProvider(PlaceContentProvider.class, PlaceContentProvider.FORM_INSTANCE_MAPPING_URI.getAuthority());
        Robolectric.setupContentProvider(InstanceProvider.class, InstanceProviderAPI.AUTHORITY);
        MPilotApplication.setFormDownloadUrl("https://tracking.example:8243/lg/");
        MPilotApplication.initializeOdkApplication(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aDownloadedFormIsFilledFinishedAndUploadedToTheServer() throws Exception {
        HashMap<String, Object> prepopulated = new HashMap<String, Object>();
        prepopulated.put(CUSTOMER, "Asha Rao");
        // Collect takes prepopulated answers from this static map, keyed by question path, so the
        // map is set before the form opens.
        Collect.setAutomatedPrepopulatedValuesCollection(prepopulated);
        FormEntryActivity entry = openForm("task_41");

        next(entry);
        assertEquals("Asha Rao", widget(entry).getAnswer().getDisplayText());
        next(entry);
        ODKView ratingScreen = view(entry);
        // Pressing Next with no rating chosen must leave the same ODKView on screen; assertSame
        // checks this by identity.
        next(entry);
        assertSame("a required question must be answered", ratingScreen, view(entry));
        ((RadioButton) TestHost.find(entry, RadioButton.class, "Good")).setChecked(true);
        next(entry);
        ((StringWidget) widget(entry)).setAnswerText("Quick fix");
        next(entry);
        ((Button) TestHost.find(entry, Button.class, "Save form and exit")).performClick();

        // The entry status is carried in the result-intent extra named by the
        // intent_extra_form_entry_key string. A missing extra would read as -1.
        assertEquals(MPilotApplication.FORM_ENTRY_STATUS_COMPLETED,
                shadowOf(entry).getResultIntent().getIntExtra(app.getString(R.string.intent_extra_form_entry_key), -1));
        // A finished save makes the form pending: one form waits to be sent, and one mapping row
        // links task_41 to the instance.
        assertEquals(1, Collect.getNoOfPendingForms(app));
        assertEquals(1, mappingRows("task_41"));
        String xml = new String(Files.readAllBytes(new File(instancePath()).toPath()), "UTF-8");
        // The three answers must appear in form order as adjacent elements. The choice labelled
        // Good is stored as the value good.
        assertTrue(xml, xml.contains("<cust_name>Asha Rao</cust_name><rating>good</rating><remarks>Quick fix</remarks>"));

        // Saving queued a start of ServiceFormUploader. Robolectric only records started services,
        // so the test builds the service from that intent and runs its start command itself.
        Intent uploader = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFormUploader.class.getName(), uploader.getComponent().getClassName());
        Robolectric.buildService(ServiceFormUploader.class, uploader).create().startCommand(0, 1);
        // The test treats the removal of the task's mapping row as the end of the upload. waitFor
        // runs the main looper while it waits.
        TestHost.waitFor(() -> mappingRows("task_41") == 0);
        assertEquals(0, Collect.getNoOfPendingForms(app));

        // The instanceID element of the saved XML is the key that the server's state must contain
        // after the upload.
        Matcher id = Pattern.compile("<instanceID>(.+?)</instanceID>").matcher(xml);
        assertTrue(id.find());
        String state = TestHost.serverState().toString();
        assertTrue("the server holds the submission", state.contains(id.group(1)));
    }

    @Test
    public void anUnfinishedFormIsReopenedWithItsAnswersUntilItIsFinished() throws Exception {
        FormEntryActivity entry = openForm("task_42");
        next(entry);
        next(entry);
        ((RadioButton) TestHost.find(entry, RadioButton.class, "Poor")).setChecked(true);
        // Leaving with Back saves without finishing, so the result status is incomplete and
        // nothing is pending.
        entry.onBackPressed();
        assertEquals(MPilotApplication.FORM_ENTRY_STATUS_INCOMPLETE,
                shadowOf(entry).getResultIntent().getIntExtra(app.getString(R.string.intent_extra_form_entry_key), -1));
        assertEquals("an unfinished form is not sent", 0, Collect.getNoOfPendingForms(app));

        // Opening the same task again brings back the saved instance: two pages in, the Poor
        // choice is still checked.
        entry = openForm("task_42");
        next(entry);
        next(entry);
        assertTrue(((RadioButton) TestHost.find(entry, RadioButton.class, "Poor")).isChecked());
        next(entry);
        next(entry);
        ((Button) TestHost.find(entry, Button.class, "Save form and exit")).performClick();
        assertEquals(MPilotApplication.FORM_ENTRY_STATUS_COMPLETED,
                shadowOf(entry).getResultIntent().getIntExtra(app.getString(R.string.intent_extra_form_entry_key), -1));
        assertEquals(1, Collect.getNoOfPendingForms(app));
        // Finishing reuses that same instance, so the task still has a single mapping row rather
        // than two.
        assertEquals("the same instance, mapped once", 1, mappingRows("task_42"));
    }

    @Test
    public void appValuesAreLookedUpByQuestionPathAndRepeatIndex() {
        HashMap<String, Object> hidden = new HashMap<String, Object>();
        // A repeated question's value is a list indexed by repeat position: index 1 gives the
        // second entry, and index 2, past the end, gives null.
        hidden.put("/Trade_In_Feedback_Form/prod_imgs_repeat_dialog/grp_prod_imgs_repeat/prod_name", Arrays.asList("LED TV", "Samsung Tab"));
        hidden.put("/Feedback_Form/feedback_frm/tid", "7");
        Collect.setAutomatedHiddenValuesCollection(hidden);
        String repeated = "/Trade_In_Feedback_Form/prod_imgs_repeat_dialog/grp_prod_imgs_repeat/prod_name";
        assertEquals("Samsung Tab", Collect.getValueForHiddenField(repeated, 1));
        assertNull(Collect.getValueForHiddenField(repeated, 2));
        // A single, non-list value answers for any repeat index, so index 3 still yields "7".
        assertEquals("7", Collect.getValueForHiddenField("/Feedback_Form/feedback_frm/tid", 3));
        assertEquals("7", Collect.getData("/Feedback_Form/feedback_frm/tid"));
        assertTrue(!Collect.isReadOnlyField("/Feedback_Form/feedback_frm/tid"));
    }

    /**
     * Opens the form through FormService as the app's screens do: the first time through
     * FormDownloadList, whose result names the form to open.
     */
    private FormEntryActivity openForm(String uniqueId) throws Exception {
        // The form ids handed to FormService as the list to download.
        Vector<String> formIds = new Vector<String>(Arrays.asList("lg_Feedback_Form"));
        FormService.setFormsToDownload(formIds);
        new FormService(host).openForm(FORM, uniqueId);
        // FormService starts either FormDownloadList or, when no download is needed, the entry
        // screen directly; the class name tells which.
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started.getComponent().getClassName().equals(FormDownloadList.class.getName())) {
            final FormDownloadList download = Robolectric.buildActivity(FormDownloadList.class, started).setup().get();
            // The download does not finish inside setup; waitFor idles the main looper until the
            // screen finishes itself.
            TestHost.waitFor(() -> download.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
            assertEquals(FORM, shadowOf(download).getResultIntent().getStringExtra(app.getString(R.string.form_to_open)));
            // With the form now downloaded, the second request starts the entry screen itself.
            new FormService(host).openForm(FORM, uniqueId);
            started = shadowOf(host).getNextStartedActivity();
        }
        return Robolectric.buildActivity(FormEntryActivity.class, started).setup().get();
    }

    /**
     * Counts the mapping rows for a task id: 1 after a finished save, 0 once the upload has
     * dropped it.
     */
    private int mappingRows(String uniqueId) {
        Cursor c = app.getContentResolver().query(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, null, "unique_id=?",
                new String[]{uniqueId}, null);
        int rows = c.getCount();
        c.close();
        return rows;
    }

    private String instancePath() {
        // Takes the first row of the instance table, with no selection and no sort order.
        Cursor c = app.getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, null);
        c.moveToFirst();
        String path = c.getString(c.getColumnIndex(InstanceColumns.INSTANCE_FILE_PATH));
        c.close();
        return path;
    }

    /**
     * The button label has two spaces before the arrow, and TestHost.find matches text exactly.
     */
    private static void next(Activity entry) {
        ((Button) TestHost.find(entry, Button.class, "Next  >")).performClick();
    }

    private static ODKView view(Activity entry) {
        return (ODKView) TestHost.find(entry, ODKView.class, null);
    }

    private static QuestionWidget widget(Activity entry) {
        // The tests read and answer only the first widget on a page.
        return view(entry).getWidgets().get(0);
    }

}
