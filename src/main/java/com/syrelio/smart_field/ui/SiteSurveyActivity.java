/*
 * Lists the site surveys stored in the local database and lets the user fetch today's surveys from
 * the server or open a survey form. onCreate binds the views and builds the quick-action menu, and
 * onResume re-reads the database and fills the list each time the screen returns. The refresh
 * button or the refresh quick action starts SiteSurveyRefreshService with this activity as
 * listener. Its onPostExecute or onCancelled callback then re-reads the database or shows the
 * empty panel, a toast or a dialog. Opening a form goes through openSurveyForm, which stores
 * activityFormMappingModel; openForm later reads that field, including when called from
 * onActivityResult.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.SiteSurveyTaskAdapter;
import com.syrelio.smart_field.database.DatabaseOperationSiteSurvey;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.site_survey_model.SiteSurvey;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.SiteSurveyRefreshService;
import com.syrelio.smart_field.utils.FormDataCongfiguration;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Acts as its own network listener, quick-action listener and click listener, so all refresh
 * results and menu taps return to this instance.
 */
public class SiteSurveyActivity extends GDActivity implements NetworkProcessListener,
		QuickActionWidget.OnQuickActionClickListener, View.OnClickListener {

    /**
     * Item id given to the action bar's list button; onHandleActionBarItemClick matches on it to
     * open the quick-action menu.
     */
    private static final int ACTION_BAR_ITEM_LIST = 1001;

    private TextView txtSubmittedListHeader;
    private ListView listSiteSurvey;
    private View viewNoSiteSurveyMessage;
    private TextView txtNoSiteSurveyMessage;
    private Button btnRefreshSiteSurveyList;

    private Dialog errorDialog;

    /**
     * Stored as view tags on the quick-action cells and read back in onQuickActionClicked, so the
     * two values must stay distinct.
     */
    private static final int QUICK_ACTION_REFRESH = 2001;
    private static final int QUICK_ACTION_FILL_NEW_SURVEY_FORM = 2002;


    private QuickActionWidget mQuickActionBar;

    private SiteSurveyTaskAdapter mSiteSurveyAdapter;

    AppLogging log = AppLogging.getInstance();

    /**
     * Result of the latest database read; initialiseSiteSurveyList replaces it before every
     * populateSiteSurveyList call.
     */
    private Vector<SiteSurvey> mSiteSurveyVector;

    private Dialog siteSurveyDetailsDialog;

    private String formToOpen;
    private HashMap<String, Uri> formsMap = null;
    /**
     * Set by openSurveyForm and read by openForm for the schedule type, so a form can only be
     * opened after a survey mapping has been chosen.
     */
    private ActivityFormMappingModel activityFormMappingModel;

    private SiteSurvey selectedSurvey = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.layout_site_survey);
        getActionBars().setType(ActionBar.Type.Empty);
        getActionBars().setTitle(" - " + getString(R.string.site_survey));
        getActionBars().getmTitleView().
                setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.header_logo), null, null, null);
        getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
        // Index 0 is the list item added on the line above, the only item this activity adds.
        getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);

        log.log(SiteSurveyActivity.class, Level.INFO, "SiteSurvey Activity Displayed");

        txtSubmittedListHeader = (TextView) findViewById(R.id.lg_sf_txt_submitted_survey_list);
        listSiteSurvey = (ListView) findViewById(R.id.lg_sf_site_survey_list);

        viewNoSiteSurveyMessage = findViewById(R.id.lg_sf_view_no_site_survey_details);
        // Hidden until populateSiteSurveyList decides whether there is data to show.
        viewNoSiteSurveyMessage.setVisibility(View.GONE);

        txtNoSiteSurveyMessage = (TextView) findViewById(R.id.lg_sf_txt_no_site_survey_details_message);
        btnRefreshSiteSurveyList = (Button) findViewById(R.id.lg_sf_btn_refresh_survey_task_list);
        btnRefreshSiteSurveyList.setOnClickListener(this);
        btnRefreshSiteSurveyList.setEnabled(true);

        prepareQuickActionBar();
    }

    /**
     * Builds a window covering the current day and asks the server for the surveys in it. The
     * service's tag string, metadata_site_survey_refresh, is what onPostExecute compares against
     * to recognise the result.
     */
    private void refreshSiteSurvey() {

        // get time on which 00:01 hours starts
        Calendar calendar1 = Calendar.getInstance();
        calendar1.set(Calendar.HOUR, 0);
        calendar1.set(Calendar.MINUTE, 1);
        calendar1.set(Calendar.SECOND, 0);
        // HOUR is the 12-hour field, so HOUR 0 with AM gives hour-of-day 0, that is 00:01:00.
        calendar1.set(Calendar.AM_PM, Calendar.AM);

        // get time on which 23:59 hours starts
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR, 11);
        calendar2.set(Calendar.MINUTE, 59);
        calendar2.set(Calendar.SECOND, 0);
        // HOUR 11 with PM gives hour-of-day 23, so the end is 23:59:00 of the same date.
        calendar2.set(Calendar.AM_PM, Calendar.PM);

        // Milliseconds are not reset and keep the current instant's value. At 10:00:00.250 the
        // window runs from 00:01:00.250 to 23:59:00.250.
        long startTime = calendar1.getTimeInMillis();
        long endTime = calendar2.getTimeInMillis();

        AppLogging.getInstance().log(SiteSurveyActivity.class, Level.INFO, "Start Time - " + startTime);
        AppLogging.getInstance().log(SiteSurveyActivity.class, Level.INFO, "End Time - " + endTime);

        // Initialise async task
        SiteSurveyRefreshService service = new SiteSurveyRefreshService(this, getString(R.string.metadata_site_survey_refresh), getString(R.string.getting_site_survey_details), this, true, startTime, endTime);
        service.initialize();
    }

    /**
     * Drops any earlier menu before building a new one with two cells, refresh and fill survey,
     * both using the same cell layout.
     */
    private void prepareQuickActionBar() {
        if (mQuickActionBar != null) {
            mQuickActionBar.clearAllQuickActions();
            mQuickActionBar = null;
        }
        mQuickActionBar = new QuickActionBar(this);

        LayoutInflater inflater = (LayoutInflater) SiteSurveyActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view1 = inflater.inflate(
                R.layout.layout_quick_menu_cell, null);
        ((ImageView) view1.findViewById(R.id.lg_sf_menuImage))
                .setImageResource(R.drawable.refresh_icon);

        TextView textview = (TextView) view1.findViewById(R.id.lg_sf_menuText);
        textview.setText(R.string.refresh);
        textview.setSingleLine(true);
        // The int is boxed to an Integer tag, which onQuickActionClicked unboxes to pick the
        // action.
        view1.setTag(QUICK_ACTION_REFRESH);
        mQuickActionBar.addQuickAction(new QuickAction(view1));

        View view2 = inflater.inflate(
                R.layout.layout_quick_menu_cell, null);
        ((ImageView) view2.findViewById(R.id.lg_sf_menuImage))
                .setImageResource(R.drawable.addform);

        TextView textView2 = (TextView) view2.findViewById(R.id.lg_sf_menuText);
        textView2.setText(R.string.fill_site_survey);
        textView2.setSingleLine(true);
        view2.setTag(QUICK_ACTION_FILL_NEW_SURVEY_FORM);
        mQuickActionBar.addQuickAction(new QuickAction(view2));

        mQuickActionBar.setOnQuickActionClickListener(this);
    }

    private void showQuickAction(View view) {
        mQuickActionBar.show(view);
    }


    /**
     * Acts only when exactly one survey-type mapping exists. With zero or several mappings nothing
     * happens and no message is shown. A system activity name that is not numeric makes parseInt
     * throw NumberFormatException.
     */
    private void openSurveyForm() {
        Vector<ActivityFormMappingModel> surveyActivityId = null;
        surveyActivityId = ActivityFormMappingCollection.getSurveyTypeActivities(ActivityFormMappingCollection.getInstance().getActivityFormMappingModels());
        if (surveyActivityId != null && surveyActivityId.size() == 1) {
            activityFormMappingModel = surveyActivityId.get(0);
            if (activityFormMappingModel != null) {
                formToOpen = getFormNameForActivityType(Integer.parseInt(activityFormMappingModel.getSystemActivityName()));
                performPreFormActions(formToOpen);
            }
        }
    }

    /**
     * The type is turned back into a String for the lookup, so a name such as "07" becomes 7 and
     * is looked up as "7".
     */
    private String getFormNameForActivityType(int activityType) {
        return ActivityFormMappingCollection.getInstance().getFormNameForSystemActivityName(String.valueOf(activityType), true);
    }

    private void performPreFormActions(String formName) {
        openForm(formName);
    }

    /**
     * Reloading here refreshes the list whenever the user comes back, for example after closing a
     * form.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // initialise site survey list to display latest values from db
        initialiseSiteSurveyList();
        populateSiteSurveyList(mSiteSurveyVector);
    }


    /**
     * Only RESULT_OK results are handled. After the form-list download, the chosen form name
     * arrives in an extra keyed by a string resource and is opened. The fill-form result takes no
     * action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list)) {
                String formToOpen = data.getStringExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open));
                AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "In onActivityResult FormToOpen- " + formToOpen);
                openForm(formToOpen);
            } else if (requestCode == getResources().getInteger(R.integer.activity_fill_fsr_odk_form)) {

            }
        }
    }


    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Registers every known form id for download, builds the site-survey form data from the stored
     * mapping's schedule type, then opens the form in the app's form language. A null id list is
     * only logged, and the call continues with it.
     */
    private void openForm(String formToOpen) {

        Vector<String> formIdVector = ActivityFormMappingCollection.getInstance().getAllFormIds();
        if (formIdVector == null) {
            AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "FormDownloadList is null.");
        }

        FormService.setFormsToDownload(formIdVector);

        FormDataCongfiguration.createSiteSurveyFormData(this, activityFormMappingModel.getActivityScheduleType());
        FormService formService = new FormService(this);
        formService.setFormLanguage(General.getAppLanguageForForm());
        // the unique id is built from the form being opened
        formService.openForm(formToOpen, FORM_DATABASE_UNIQUE_ID + "_" + formToOpen);
    }

    public static final String FORM_DATABASE_UNIQUE_ID = "FORM_DATABASE_UNIQUE_ID";

    @Override
    public void onPreExecute(Object tag) {

    }

    /**
     * The tag is expected to be a map holding "CANCELLED_MESSAGE". The button is re-enabled and
     * the list reloaded from the database either way. Only an exact match with the no-connectivity
     * text shows the dialog; any other message goes to a toast.
     */
    @Override
    public void onCancelled(Object tag) {
        String cancelledMessage = (String) ((HashMap<?, ?>) tag).get(
                "CANCELLED_MESSAGE");
        btnRefreshSiteSurveyList.setEnabled(true);
        if (cancelledMessage.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
            initialiseSiteSurveyList();
            populateSiteSurveyList(mSiteSurveyVector);
            showNoNetworkAvailableDialog();
        } else {
            initialiseSiteSurveyList();
            populateSiteSurveyList(mSiteSurveyVector);
            Toast.makeText(getApplicationContext(), cancelledMessage, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Reads every stored survey with no selection criteria, oldest survey_time first, which sets
     * the order shown in the list.
     */
    private void initialiseSiteSurveyList() {
        DatabaseOperationSiteSurvey searchLeadDatabaseOperation = new DatabaseOperationSiteSurvey();
        Vector<SiteSurvey> siteSurveys = searchLeadDatabaseOperation.getSiteSurveySynchronousFromCriteria(this, null, null, "survey_time ASC");
        this.mSiteSurveyVector = siteSurveys;
    }


    /**
     * Ignores any result whose tag is not the refresh metadata string. A 404 error code shows the
     * empty panel without re-reading the database, so stored surveys stay hidden until the next
     * reload. Any other result re-reads the database first. A non-null result also toasts its
     * error message.
     */
    @Override
    public void onPostExecute(CommunicationResult commResult, Object tag) {
        if (tag != null && tag instanceof String
                && tag.equals(getString(R.string.metadata_site_survey_refresh))) {
            btnRefreshSiteSurveyList.setEnabled(true);
            if (siteSurveyDetailsDialog != null) {
                siteSurveyDetailsDialog.dismiss();
            }
            if (commResult != null) {
                int errrorCode = commResult.getErrorCode();
                String errorMessage = commResult.getErrorMessage();
                if (errrorCode == 404) {
                    showToast(getString(R.string.msg_no_site_survey_details));
                    txtSubmittedListHeader.setVisibility(View.GONE);
                    listSiteSurvey.setVisibility(View.GONE);
                    viewNoSiteSurveyMessage.setVisibility(View.VISIBLE);
                } else {
                    initialiseSiteSurveyList();
                    populateSiteSurveyList(mSiteSurveyVector);
                    showToast(errorMessage);
                }
            } else if (commResult == null) {
                initialiseSiteSurveyList();
                populateSiteSurveyList(mSiteSurveyVector);
            }

        }
    }


    /**
     * A non-empty vector shows the header and list and reuses one adapter, clearing and re-adding
     * the items in the vector's order. A null or empty vector hides both and shows the empty
     * panel.
     */
    private void populateSiteSurveyList(Vector<SiteSurvey> stateTownList) {
        if (stateTownList != null && stateTownList.size() != 0) {
            viewNoSiteSurveyMessage.setVisibility(View.GONE);
            txtSubmittedListHeader.setVisibility(View.VISIBLE);
            listSiteSurvey.setVisibility(View.VISIBLE);
            if (mSiteSurveyAdapter == null) {
                mSiteSurveyAdapter = new SiteSurveyTaskAdapter(this, 0);
            }
            mSiteSurveyAdapter.clear();
            for (SiteSurvey siteSurvey : stateTownList) {
                mSiteSurveyAdapter.add(siteSurvey);
            }

            if (mSiteSurveyAdapter != null) {
                // The same adapter is set again on every call, which makes the list pick up the
                // cleared and re-added items.
                listSiteSurvey.setAdapter(mSiteSurveyAdapter);
            }
        } else {
            txtSubmittedListHeader.setVisibility(View.GONE);
            listSiteSurvey.setVisibility(View.GONE);
            viewNoSiteSurveyMessage.setVisibility(View.VISIBLE);

            if (mSiteSurveyAdapter != null) {
                mSiteSurveyAdapter.clear();
                mSiteSurveyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Creates a fresh untitled dialog on each call and keeps it in errorDialog so the button's
     * listener can dismiss it. The transparent window background leaves only the layout's own
     * shape visible.
     */
    public void showNoNetworkAvailableDialog() {

        errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(
                R.layout.lg_sf_alert_dialog_layout);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView alertTitle = (TextView) errorDialog
                .findViewById(R.id.lg_sf_message_dialog_alertTitle);
        alertTitle.setText(getString(R.string.app_name));

        TextView alertMessage = (TextView) errorDialog
                .findViewById(R.id.lg_sf_message_dialog_message);
        alertMessage.setText(getString(R.string.error_message_no_network_available));

        Button dialogButton = (Button) errorDialog
                .findViewById(R.id.lg_sf_notification_dialog_button1);
        dialogButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
            }
        });
        errorDialog.show();
    }

    /**
     * Tags that match neither constant fall through the switch and are ignored.
     */
    @Override
    public void onQuickActionClicked(QuickActionWidget widget, View view,
                                     int position) {
        int quickActionId = (Integer) view.getTag();
        switch (quickActionId) {
            case QUICK_ACTION_REFRESH: {
                refreshSiteSurvey();
            }
            break;
            case QUICK_ACTION_FILL_NEW_SURVEY_FORM: {
                openSurveyForm();
            }
            break;
        }
    }


    /**
     * Returns true for every item, so all action bar clicks are treated as handled here.
     */
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
        switch (item.getItemId()) {
            case ACTION_BAR_ITEM_LIST:
                showQuickAction(item.getItemView());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The button stays disabled until onPostExecute for the refresh tag or onCancelled re-enables
     * it. The refresh quick action does not disable it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lg_sf_btn_refresh_survey_task_list) {
            btnRefreshSiteSurveyList.setEnabled(false);
            refreshSiteSurvey();
        }
    }
}
