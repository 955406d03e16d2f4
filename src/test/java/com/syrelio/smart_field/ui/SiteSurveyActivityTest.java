/*
 * Opens the site survey screen from the welcome screen, refreshes its task list and checks that
 * exactly one survey, id 602, is listed. It then opens the popup of the first action-bar item,
 * picks the fill-survey entry and completes the form through the shared test host. The text of the
 * finished survey must hold the activity type, name and contact number as adjacent tags.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.models.site_survey_model.SiteSurvey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Needs the backend stand-in: today's survey 602 of employee 301 and the customer's survey activity. */
@RunWith(RobolectricTestRunner.class)
public class SiteSurveyActivityTest {

    @Test
    public void listsTodaysSurveysAndFillsANewSurveyForm() {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_site_survey).performClick();
        SiteSurveyActivity surveys = Robolectric.buildActivity(SiteSurveyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        surveys.findViewById(R.id.lg_sf_btn_refresh_survey_task_list).performClick();
        // The refresh counts as finished when its button is enabled again.
        TestHost.waitFor(() -> surveys.findViewById(R.id.lg_sf_btn_refresh_survey_task_list).isEnabled());
        ListView list = (ListView) surveys.findViewById(R.id.lg_sf_site_survey_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("602", ((SiteSurvey) list.getAdapter().getItem(0)).getSurveyId());

        surveys.getActionBars().getItem(0).getItemView().performClick();
        // The popup's content view is taken from the application's latest popup window, and its
        // children are the menu entries.
        ViewGroup actions = (ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Index 1 picks the fill-survey entry, so this depends on the order of the popup's
        // entries.
        actions.getChildAt(1).performClick(); // Fill site survey
        String survey = TestHost.finishForm(surveys);
        // The whole survey text is the failure message, and the three tags must appear together in
        // exactly this order.
        assertTrue(survey, survey.contains("<act_type>2</act_type><name_fss_rr>Meera Iyer</name_fss_rr><contact_no>+919876500301</contact_no>"));
    }
}
