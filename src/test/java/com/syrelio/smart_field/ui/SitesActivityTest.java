package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.ActivityFormMappingDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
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
    public void auditsTheSiteTheUserStandsAtThroughTheMappedForm() {
        ListView list = (ListView) openSites(false).findViewById(R.id.lg_sf_sites_list);
        TestHost.fix(18.5143, 73.8795);
        Site nearest = (Site) list.getAdapter().getItem(0);
        assertEquals("PUN-ATM-702", nearest.getSiteId());
        assertTrue(nearest.isCurrent());

        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5143, 73.8795);
        String audit = TestHost.finishForm((Activity) list.getContext());
        assertTrue(audit, audit.contains("<site_id>702</site_id><fsr_no /><act_type>2</act_type>"));
        assertTrue(audit, audit.contains("<site_name>ATM Camp</site_name><city>Pune</city>"));
    }

    @Test
    public void awayFromTheSiteItAsksFirstAndWithBarcodesOnTheScanMustMatchTheSite() {
        SitesActivity sites = openSites(true);
        shadowOf((ListView) sites.findViewById(R.id.lg_sf_sites_list)).performItemClick(0); // site 701
        TestHost.fix(18.5143, 73.8795);
        Intent ask = shadowOf(sites).getNextStartedActivity();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        dialog.findViewById(R.id.lg_sf_notification_dialog_button1).performClick(); // Yes
        shadowOf(sites).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
        Intent scan = shadowOf(sites).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        shadowOf(sites).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ID: PUN-ATM-702,Camp"));
        assertEquals(sites.getString(R.string.msg_incorrect_barcode_data), ShadowToast.getTextOfLatestToast());
        shadowOf(sites).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ID: PUN-ATM-701,Baner Road"));
        assertTrue(TestHost.finishForm(sites).contains("<site_id>701</site_id>"));
    }

    @Test
    public void checklistAndIssueActivitiesFillTheirFormsWithTheChosenSite() {
        SitesActivity sites = openSites(false);
        ListView list = (ListView) sites.findViewById(R.id.lg_sf_sites_list);
        mapSiteActivityTo("Site Visit Checklist");
        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5622, 73.7789);
        assertEquals("701", Collect.getValueForHiddenField("/Site_Visit_Checklist/grp_compliance_related/site_id", 0));
        assertEquals("ATM Baner Road (PUN-ATM-701)", Collect.getValueForReadOnlyField("/Site_Visit_Checklist/grp_compliance_related/site_name", 0));

        mapSiteActivityTo("Issues");
        shadowOf(list).performItemClick(0);
        TestHost.fix(18.5622, 73.7789);
        assertEquals("701", Collect.getValueForHiddenField("/Issues/issues_frm/atm_id", 0));
        assertEquals("asha.rao", Collect.getValueForHiddenField("/Issues/issues_frm/created_by", 0));
        assertEquals("Asha Rao", Collect.getValueForReadOnlyField("/Issues/sign_grp/reporter_name", 0));
    }

    /** The customer's unscheduled site activity opens the named form. */
    private static void mapSiteActivityTo(String formName) {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("form_name", formName);
        app.getContentResolver().update(TaskContentProvider.ACTIVITY_FORM_MAPPING_CONTENT_URI, values, "system_activity_name=?", new String[]{"8"});
        ActivityFormMappingDatabaseOperation.initializeActivityFormCollection(app);
    }

    /** Opens the unscheduled sites from the home screen. */
    private static SitesActivity openSites(boolean barcode) {
        TestHost.login();
        Application app = RuntimeEnvironment.getApplication();
        new DBSharedPreferences(app).putBoolean("KEY_IS_BARCODE_REQUIRED", barcode);
        TeampPilotApplication.initializeCustomerSpecificParameters(app);
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        home.findViewById(R.id.lg_sf_btn_home_unscheduled_activities).performClick();
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) sites.findViewById(R.id.lg_sf_sites_list);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return sites;
    }
}
