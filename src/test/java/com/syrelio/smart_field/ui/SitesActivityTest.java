/*
 * Drives the unscheduled-sites screen the way a user would. openSites reaches it from the home
 * screen and waits for its two sites. A list tap and then a location fix lead the screen to
 * request a barcode scan, and scan hands back the scanned text so that the mapped form opens. The
 * tests then read the form's output, its prefilled fields, the provider's barcode status and the
 * next screen started. Every test repeats the same order: tap, then fix, then scan.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.ActivityFormMappingDatabaseOperation;
import com.syrelio.smart_field.models.sitemodel.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Needs the backend stand-in: unscheduled sites 701 and 702 and the customer's Audit activity. */
@RunWith(RobolectricTestRunner.class)
public class SitesActivityTest {

    @Test
    public void auditsTheSiteTheUserStandsAtThroughTheMappedFormOnceItsBarcodeIsScanned() throws Exception {
        SitesActivity sites = openSites();
        ListView list = (ListView) sites.findViewById(R.id.lg_sf_sites_list);
        // At this fix site 702 sorts first and is flagged current, so the tap on row 0 below picks
        // site 702.
        TestHost.fix(18.5143, 73.8795);
        Site nearest = (Site) list.getAdapter().getItem(0);
        assertEquals("PUN-ATM-702", nearest.getSiteId());
        assertTrue(nearest.isCurrent());

        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5143, 73.8795);
        // The scanned text names the same site code as row 0, which is why the provider then
        // records barcode status 1.
        scan(sites, "ID: PUN-ATM-702,Camp");
        // The provider row is selected by the bare site id "702", not by the code "PUN-ATM-702"
        // that the list shows.
        try (Cursor row = sites.getContentResolver().query(TaskContentProvider.UN_SCHEDULE_SITE_CONTENT_URI, new String[]{"barcode_status"},
                "site_id=?", new String[]{"702"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
        // The contains checks depend on element order: site id, an empty FSR number and the
        // activity type, then site name and city.
        String audit = TestHost.finishForm(sites);
        assertTrue(audit, audit.contains("<site_id>702</site_id><fsr_no /><act_type>2</act_type>"));
        assertTrue(audit, audit.contains("<site_name>ATM Camp</site_name><city>Pune</city>"));

        // an audit left unfinished opens again, though a later one for the site was finished
        TestHost.settle(); // a finished report's upload clears its instance id first, which the next instance may take again
        // The first form built from this intent is left with Back, and a second one from the same
        // intent is saved after a second's pause. That leaves one saved but unfinished audit for
        // the site.
        Intent blank = auditAgain(sites, list);
        Robolectric.buildActivity(FormEntryActivity.class, blank).setup().get().onBackPressed();
        Thread.sleep(1000); // an instance's folder is named to the second: the next one gets its own
        TestHost.saveForm(Robolectric.buildActivity(FormEntryActivity.class, blank).setup().get());
        // The next audit of the site starts on a single instance item rather than a blank form, so
        // the saved audit is reopened.
        assertEquals(InstanceColumns.CONTENT_ITEM_TYPE, sites.getContentResolver().getType(auditAgain(sites, list).getData()));
    }

    /**
     * Repeats tap, fix and scan on row 0 and returns whatever the screen started after the scan,
     * which is the form to audit with.
     */
    private static Intent auditAgain(SitesActivity sites, ListView list) {
        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5143, 73.8795);
        scan(sites, "ID: PUN-ATM-702,Camp");
        return shadowOf(sites).getNextStartedActivity();
    }

    @Test
    public void awayFromTheSiteItAsksFirstAndWithBarcodesOnTheScanMustMatchTheSite() {
        SitesActivity sites = openSites();
        shadowOf((ListView) sites.findViewById(R.id.lg_sf_sites_list)).performItemClick(0); // site 701
        // This fix is the one at which site 702 sorts first, so the user is away from site 701 and
        // the screen starts a confirmation screen instead of the scan.
        TestHost.fix(18.5143, 73.8795);
        Intent ask = shadowOf(sites).getNextStartedActivity();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.lg_sf_notification_dialog_button1).performClick(); // Yes
        // The dialog's own result code is passed back, and only then does the sites screen ask for
        // the scan.
        shadowOf(sites).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        // A code for the other site is refused with the incorrect-barcode toast.
        Intent scan = scan(sites, "ID: PUN-ATM-702,Camp");
        assertEquals(sites.getString(R.string.msg_incorrect_barcode_data), ShadowToast.getTextOfLatestToast());
        // Answering the same scan request again with site 701's code is accepted, and the finished
        // form carries site 701.
        shadowOf(sites).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ID: PUN-ATM-701,Baner Road"));
        assertTrue(TestHost.finishForm(sites).contains("<site_id>701</site_id>"));
    }

    @Test
    public void checklistAndIssueActivitiesFillTheirFormsWithTheChosenSite() {
        SitesActivity sites = openSites();
        ListView list = (ListView) sites.findViewById(R.id.lg_sf_sites_list);
        // With the mapping pointed at the checklist form, the chosen site's id goes into a hidden
        // field and its name, with its code in brackets, into a read-only field.
        mapSiteActivityTo("Site Visit Checklist");
        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5622, 73.7789);
        scan(sites, "ID: PUN-ATM-701,Baner Road");
        assertEquals("701", Collect.getValueForHiddenField("/Site_Visit_Checklist/grp_compliance_related/site_id", 0));
        assertEquals("ATM Baner Road (PUN-ATM-701)", Collect.getValueForReadOnlyField("/Site_Visit_Checklist/grp_compliance_related/site_name", 0));

        // Remapping to the issues form fills that form's own paths from the same kind of tap,
        // including the logged-in user's login and full name.
        mapSiteActivityTo("Issues");
        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5622, 73.7789);
        scan(sites, "ID: PUN-ATM-701,Baner Road");
        assertEquals("701", Collect.getValueForHiddenField("/Issues/issues_frm/atm_id", 0));
        assertEquals("meera.iyer", Collect.getValueForHiddenField("/Issues/issues_frm/created_by", 0));
        assertEquals("Meera Iyer", Collect.getValueForReadOnlyField("/Issues/sign_grp/reporter_name", 0));
    }

    /** The customer's unscheduled site activity opens the named form. */
    private static void mapSiteActivityTo(String formName) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("form_name", formName);
        // Only the mapping row whose system activity name is "8" is changed. The collection is
        // initialized again after the update, and the next site tap then opens the newly named
        // form.
        app.getContentResolver().update(TaskContentProvider.ACTIVITY_FORM_MAPPING_CONTENT_URI, values, "system_activity_name=?", new String[]{"8"});
        ActivityFormMappingDatabaseOperation.initializeActivityFormCollection(app);
    }

    /** The site's barcode is scanned for the screen that asked; returns the scan request. */
    private static Intent scan(SitesActivity sites, String code) {
        // Fails unless the last screen started is a scan request. The result is then delivered as
        // RESULT_OK with the text in the SCAN_RESULT extra.
        Intent scan = shadowOf(sites).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(sites).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return scan;
    }

    /** Opens the unscheduled sites from the home screen of the task-mode login, whose customer asks for barcodes. */
    private static SitesActivity openSites() {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_unscheduled_activities).performClick();
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) sites.findViewById(R.id.lg_sf_sites_list);
        // The adapter is set only after the sites load, so the wait checks both that it exists and
        // that it holds two sites before any test taps row 0.
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return sites;
    }
}
