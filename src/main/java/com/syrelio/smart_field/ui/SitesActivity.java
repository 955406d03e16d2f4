/*
 * Shows the user's sites as a list, moves the site nearest the device to the top, and when a site
 * is tapped checks the device's position against that site before opening a data-collection form.
 * Sites come either from the server through SiteService (reported to onPostExecute or onCancelled)
 * or from the local database through SiteDatabaseOperation (reported to
 * onDatabaseOperationCompleted), and both paths end in populateSitesList, which starts the
 * nearest-site search. A tap runs onItemClick, then locationValidatorListener, checkGeoFenceAlert
 * and SiteAuditGeoFenceListener, then displayForm and performPreFormActions, and finally either a
 * barcode scan or openForm. The fields selectedSite and formToOpen carry the user's choice across
 * these asynchronous steps and across onActivityResult. The isActivityDestroyed flag makes late
 * location and geofence callbacks return early once the screen is leaving.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.SiteAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.SiteDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.FormService;
import com.syrelio.smart_field.models.LocationFinder;
import com.syrelio.smart_field.models.LocationModel;
import com.syrelio.smart_field.models.sitemodel.Site;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.SiteService;
import com.syrelio.smart_field.settings.UnscheduledActivityPreferences;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.FormDataCongfiguration;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

/**
 * Activity to display sites under which an user has to perform further tasks. <br>
 * This activity holds listview having sites and user can select an site from this site list. <br>
 * - On selecting site from list, location validation process starts.<br>
 * 
 */
public class SitesActivity extends GDActivity 
							implements 
							AdapterView.OnItemClickListener,
							View.OnClickListener,
							IconContextMenu.IconContextItemSelectedListener, 
							QuickActionWidget.OnQuickActionClickListener,
							NetworkProcessListener,
							TaskDatabaseOperationListener {

	/**
	 * Disabled when the refresh button is clicked so a second request cannot start, and enabled
	 * again in onPostExecute and onCancelled.
	 */
	private Button btnRefreshSitesList;

    /**
     * Both ages equal two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final long GPS_LAST_LOCATION_AGE = 2 * 60 * 1000;
    private static final long NETWORK_LAST_LOCATION_AGE = 2 * 60 * 1000 ;
	/**
	 * Static, so one monitor is shared by every instance of this activity and serializes
	 * onDatabaseOperationCompleted across them.
	 */
	private static final Object lock = new Object();
    /**
     * Accuracy values are stored in startFindingLocation under provider index 1 (network) and
     * index 0 (GPS), matching the order of the providers array built there.
     */
    private static final double NETWORK_LOCATION_ACCURACY = 500;
    private static final double GPS_LOCATION_ACCURACY = 500;
    public static final String INTENT_EXTRA_HEADER_TEXT = "INTENT_EXTRA_HEADER_TEXT";
	/**
	 * Maximum distance to calculate nearest activity
	 */
	private static final double SITE_LOCATION_DISTANCE_THRESHOLD = 500;
	/**
	 * Set as the tag of the refresh cell's view and compared against that tag in
	 * onQuickActionClicked.
	 */
	private static final int QUICK_ACTION_REFRESH = 2001;
    private static final String TAG = "SitesActivity";
    /**
     * Joined with the selected site's readable ID in openForm, so site "S100" gives the form key
     * "unscheduled_activity_S100".
     */
    private static final String UNIQUE_ID_FORM_MAPPING_PREFIX = "unscheduled_activity_";
    private QuickActionWidget mQuickActionBar;
	/**
	 * Item ID given to the action-bar list button and matched in onHandleActionBarItemClick.
	 */
	private static final int ACTION_BAR_ITEM_LIST = 1001;
	private static final int CONTEXT_MENU_THEFT_AUDIT = 0;
	private static final int CONTEXT_MENU_SPECIAL_AUDIT = 1;
    /**
     * The request codes tell results apart in onActivityResult; REQUEST_CODE_DIALOG is the one
     * DialogActivity's result comes back under.
     */
    private static final int BARCODE_REQUEST_CODE = 3001;
    public static final int REQUEST_CODE_DIALOG = 3002;

    /**
     * One minute in milliseconds (1 * 60 * 1000 = 60000), passed to LocationFinder as its timeout.
     */
    private static final long LOCATION_TIME_OUT = 1 * 60 * 1000;
	private TextView txtSelectSiteHeader;
	private SiteAdapter mSiteAdapter;
	private IconContextMenu iconContextMenu;
	private View noSitesMessageView;
	private TextView noSitesTxtView;
	/**
	 * Form name chosen from the menu or from the single mapping, kept in a field so
	 * onActivityResult can still open it after the barcode scan returns.
	 */
	private String formToOpen = null;
	/**
	 * Set on each list tap and read later by the validation listener, the barcode check, the
	 * form-data builders, openForm and startDialogActivity; these paths dereference it without
	 * re-checking.
	 */
	private Site selectedSite;
	private ProgressDialog loadingDialog;
	private ListView listSite;
	/**
	 * Replaced on every database load, and holds the same Site objects as mSiteAdapter so
	 * setNearestSiteAtTop can reorder both consistently.
	 */
	private Vector<Site> mSites;
    private Dialog errorDialog;
    private HashMap<String, Uri> formsMap = null;
    /**
     * Set in onBackPressed and onDestroy; location and geofence callbacks check it and return at
     * once so they don't touch a closing screen.
     */
    private boolean isActivityDestroyed;
    /**
     * Non-null only while a nearest-site search is running; startFindingLocation uses this to
     * avoid starting a second search.
     */
    private LocationFinder locationFinder;

    /**
     * Builds the screen, sets the header, and chooses whether to load sites from the server or
     * from the local database.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // When the launch only brings an existing instance to the front, this new instance closes
        // at once, before any layout or data load.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        String headerText = null;
        Intent receivedIntent = getIntent();
        if(receivedIntent != null){
            if(receivedIntent.hasExtra(INTENT_EXTRA_HEADER_TEXT)){
                headerText = receivedIntent.getStringExtra(INTENT_EXTRA_HEADER_TEXT);
            }
        }
        setActionBarContentView(R.layout.layout_sites_list);
        // A missing or blank header extra falls back to the "unscheduled activities" string, so
        // the header always shows some title.
        if(headerText != null && !headerText.trim().equals("")){
            setHeader(" - " + headerText);
        }else {
            setHeader(" - " + getString(R.string.unscheduled_activities));
        }
        // The list item just added is at index 0, so getItem(0) gives it its icon; tapping it
        // opens the quick action bar.
        getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
        getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);

		txtSelectSiteHeader = (TextView) findViewById(R.id.lg_sf_txt_select_site);

		listSite = (ListView) findViewById(R.id.lg_sf_sites_list);

		noSitesMessageView = findViewById(R.id.lg_sf_view_no_sites);
		noSitesMessageView.setVisibility(View.GONE);

		noSitesTxtView = (TextView) findViewById(R.id.lg_sf_no_sites_message);

		btnRefreshSitesList = (Button) findViewById(R.id.lg_sf_btn_refresh_sites_list);
		btnRefreshSitesList.setOnClickListener(this);
		btnRefreshSitesList.setEnabled(true);
    	
    	// Created up front, so the null check in populateSitesList normally finds an adapter
    	// already present.
    	mSiteAdapter = new SiteAdapter(this, -1);

        // If no sites are stored yet, they are fetched from the server; otherwise the stored list
        // is read from the database.
        boolean isUnscheduledSitesStored = UnscheduledActivityPreferences.isUnscheduledSitesStored(this);
        if (!isUnscheduledSitesStored) {
            refreshSites();
        } else {
            initialiseSitesList();
        }
		listSite.setOnItemClickListener(this);
        prepareQuickActionBar();
	}

    /**
     * Builds the quick action popup with one Refresh cell, clearing any earlier popup first so
     * repeated calls don't stack actions.
     */
    private void prepareQuickActionBar() {
        if (mQuickActionBar != null) {
            mQuickActionBar.clearAllQuickActions();
            mQuickActionBar = null;
        }
        mQuickActionBar = new QuickActionBar(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View refreshView = inflater.inflate(R.layout.layout_quick_menu_cell, null);
        ((ImageView) refreshView.findViewById(R.id.lg_sf_menuImage)).setImageResource(R.drawable.refresh_icon);
        TextView txtRefresh = ((TextView) refreshView.findViewById(R.id.lg_sf_menuText));
        txtRefresh.setText(R.string.refresh);
        txtRefresh.setSingleLine(true);
        // This tag is the only way onQuickActionClicked tells which cell was pressed.
        refreshView.setTag(QUICK_ACTION_REFRESH);
        mQuickActionBar.addQuickAction(new QuickAction(refreshView));
        mQuickActionBar.setOnQuickActionClickListener(this);
    }

    /*
    * This method is used to fetch all sites of Employees from Server
    *  */
    private void refreshSites() {
        // Starts a server fetch; its result comes back through onPostExecute or onCancelled tagged
        // with the metadata_refresh_sites string.
        new SiteService(this, getString(R.string.refreshing_site_list),
                getString(R.string.metadata_refresh_sites),
                this).initialize();
    }

    /**
     * The list button opens the quick action popup anchored to the button's view; any other item
     * goes to the base class.
     */
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {

        switch (item.getItemId()) {

            case ACTION_BAR_ITEM_LIST:
                showQuickAction(item.getItemView());
                return true;
            default:
                return super.onHandleActionBarItemClick(item, position);
        }
    }

    private void showQuickAction(View view) {
		mQuickActionBar.show(view);
	}

	/**
	 * Asks the database for all stored sites; the result arrives in onDatabaseOperationCompleted
	 * tagged with metadata_get_sites.
	 */
	private void initialiseSitesList() {
        new SiteDatabaseOperation().getAllSites(this, this, getString(R.string.metadata_get_sites));
	}

    /**
     * Shows the sites or the "no sites" view, depending on whether the vector has entries, and
     * starts the nearest-site search when there are sites.
     */
    private void populateSitesList(Vector<Site> sites) {
    	if (sites != null && sites.size() != 0) {
			noSitesMessageView.setVisibility(View.GONE);
			txtSelectSiteHeader.setVisibility(View.VISIBLE);
			listSite.setVisibility(View.VISIBLE);
            if (mSiteAdapter == null) {
                mSiteAdapter = new SiteAdapter(this, 0);
			}

            // Clearing first means a reload replaces the rows instead of appending duplicates of
            // sites already shown.
            mSiteAdapter.clear();
    		for (Site site : sites) {
    			mSiteAdapter.add(site);
			}
    		if (mSiteAdapter != null) {
        		listSite.setAdapter(mSiteAdapter);
			}
            // startFindingLocation returns without doing anything if a search is already running,
            // so reloads don't start parallel searches.
            if(sites != null && sites.size() > 0){
                startFindingLocation();
            }
    	} else {
    		// Reached for both a null and an empty vector; the adapter is emptied so stale rows
    		// don't reappear later.
    		txtSelectSiteHeader.setVisibility(View.GONE);
    		listSite.setVisibility(View.GONE);
    		noSitesMessageView.setVisibility(View.VISIBLE);
            if (mSiteAdapter != null) {
                mSiteAdapter.clear();
                mSiteAdapter.notifyDataSetChanged();
            }
    	}
	}

    /**
     * Receives fixes from the nearest-site search; the first fix with non-zero coordinates stops
     * the search and reorders the list.
     */
    LocationAsServiceListener locationHighlighter = new LocationAsServiceListener() {

        @Override
        public void serviceLocationUpdate(Location location, String s, int i) {
            AppLogging.getInstance().log(SitesActivity.class, Level.INFO, "Location found for highlighting site - " + location);
            // A latitude or longitude of exactly 0 counts as "no fix", so the search keeps running
            // until a usable location arrives or it times out.
            if(location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                discardLocationFindingProcess();
                setNearestSiteAtTop(location);
            }
        }
    };

    /**
     * Marks the nearest site within SITE_LOCATION_DISTANCE_THRESHOLD as current and moves it to
     * the top; if no site is within range, nothing changes.
     */
    private void setNearestSiteAtTop(Location location) {
        if(location == null || location.getLatitude() == 0 || location.getLongitude() == 0){
            return;
        }
        Site nearestSite = getNearestSite(location, mSites, SITE_LOCATION_DISTANCE_THRESHOLD);
        AppLogging.getInstance().log(SitesActivity.class, Level.INFO, "Nearest Site - " + nearestSite);
        if(nearestSite != null){
            nearestSite.setCurrent(true);
            if(mSites != null){
                // The site is removed and reinserted at index 0 in both mSites and the adapter, so
                // list order and row order stay aligned.
                mSites.remove(nearestSite);
                mSites.add(0, nearestSite);
            }
            if(mSiteAdapter != null){
                mSiteAdapter.remove(nearestSite);
                mSiteAdapter.insert(nearestSite, 0);
            }
        }
	}

    /**
     * Starts location finding process if it is not already started
     */
    private void startFindingLocation() {
        // Provider indexes 0 and 1 are requested from the factory and line up with the GPS and
        // network entries of the accuracy map.
        if(locationFinder == null){
            LocationProviders [] locationProviders = new LocationProviders[] {
                    new LocationProviderFactory(this).getLocationProvider(0),
                    new LocationProviderFactory(this).getLocationProvider(1)
            };

            HashMap<Integer, Double> providerAccuracyMap = new HashMap<Integer, Double>();
            providerAccuracyMap.put(0, GPS_LOCATION_ACCURACY);
            providerAccuracyMap.put(1, NETWORK_LOCATION_ACCURACY);
            // The finder reports through locationHighlighter and gives up after LOCATION_TIME_OUT;
            // discardLocationFindingProcess stops it earlier.
            locationFinder = new LocationFinder(locationProviders, locationHighlighter, LOCATION_TIME_OUT, this, providerAccuracyMap, null, false);
            locationFinder.performLocationRequest();
            AppLogging.getInstance().log(SitesActivity.class, Level.INFO, "Location finding started.");
        }
    }

    /**
	 * Returns  Site nearest to the provided location. <br>
	 * Return null if no site is nearest to provided location.
	 * 
	 * @param location location to which nearest site is required
	 * @param sites list of site to select nearest site from
	 * @param distanceThreshold maximum distance to select nearest activity
	 * @return Site nearest to provided location. null if no site is found nearest to provided location.
	 */
	public static Site getNearestSite(Location location, Vector<Site> sites, double distanceThreshold) {
		// Starting at the threshold means only sites at that distance or closer can be picked;
		// with a threshold of 500 a site at 501 is never returned.
		Site nearestSite = null;
		double nearestDistance = distanceThreshold;
		if (sites == null || sites.size() == 0 || location == null) {
			return nearestSite;
		}
		// Because the check is "<=", ties go to the later site: with distances 300, 450, 300 the
		// first site is picked, 450 is skipped, then the third site replaces the first.
		for (Site site : sites) {
			if (site == null) {
				continue;
			}
			String latitude = String.valueOf(site.getLatitude());
			String longitude = String.valueOf(site.getLongitude());
			// Sites whose coordinate text is blank are skipped rather than parsed.
			if (latitude == null || longitude == null || latitude.trim().length() <= 0 || longitude.trim().length() <= 0) {
				continue;
			}
			double calculateDistance = General.getDistanceBetweenLatLonPair(location.getLatitude(), location.getLongitude(), Double.parseDouble(latitude), Double.parseDouble(longitude));
			if (calculateDistance <= nearestDistance) {
				nearestSite = site;
				nearestDistance = calculateDistance;
			}
		}
		return nearestSite;
	}

    /**
     * The button stays disabled until the server reply arrives in onPostExecute or onCancelled.
     */
    @Override
    public void onClick(View v) {
        int buttonId = v.getId();
        if (buttonId == R.id.lg_sf_btn_refresh_sites_list) {
            btnRefreshSitesList.setEnabled(false);
            refreshSites();
        }
    }

    /**
     * The context menu is dismissed when the screen pauses so it doesn't stay attached to a window
     * that is going away.
     */
    @Override
    protected void onPause() {
        if(iconContextMenu != null){
            iconContextMenu.dismiss();
        }
        super.onPause();
    }

    /**
     * The menu is dismissed on rotation or other configuration changes for the same reason as in
     * onPause.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(iconContextMenu != null){
            iconContextMenu.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Switches the action bar to the empty type, sets the title text, and puts the header logo to
     * the left of the title.
     */
    private void setHeader(String message) {
        getActionBars().setType(ActionBar.Type.Empty);
        getActionBars().setTitle(message);
        getActionBars().getmTitleView().setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.header_logo),
                null,
                null,
                null);
    }

    /**
     * Only RESULT_OK results are handled: a form picked from the download list opens directly, a
     * barcode scan must match the selected site, and a confirmed dialog continues to displayForm.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == getResources().getInteger(R.integer.activity_download_odk_form_list)){
                // This local variable hides the formToOpen field, so the field keeps its earlier
                // value.
                String formToOpen = data.getStringExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open));
                AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "In onActivityResult FormToOpen- " + formToOpen);
                openForm(formToOpen);
            }else if(requestCode == BARCODE_REQUEST_CODE){
                if(data != null && selectedSite != null){
                    String barcodeData = data.getStringExtra("SCAN_RESULT").trim();
                    Log.v(TAG, "Scanned Data - " + barcodeData);
                    if(barcodeData == null || barcodeData.equals("")){
                        Toast.makeText(this, getString(R.string.msg_barcode_not_scanned), Toast.LENGTH_LONG).show();
                        return;
                    }
                    int barcodeLength = barcodeData.length();

                    // Parsing rules: the ID ends at the first comma (or at the end if there is
                    // none); if a colon is present, the ID starts two characters after it,
                    // otherwise at the start.
                    int commaIndex = barcodeLength;
                    if(barcodeData.contains(",")){
                        commaIndex = barcodeData.indexOf(",");
                    }

                    int colonEndIndex = -1;
                    if(barcodeData.contains(":")){
                        colonEndIndex = barcodeData.indexOf(":") + 1;
                    }

                    // Example: "SITE: S100,extra" has its colon at index 4, so colonEndIndex is 5
                    // and substring(6, 10) gives "S100"; "S100,extra" gives substring(0, 4), which
                    // is "S100".
                    String siteId = barcodeData.substring(colonEndIndex + 1, commaIndex);
                    Log.v(TAG, "Scanned Site ID - " + siteId);

                    // The scanned ID is compared with the site's readable ID (getSiteId), not with
                    // the server database ID.
                    String siteFirstName = selectedSite.getSiteId();
                    if(siteFirstName != null){
                        siteFirstName = siteFirstName.trim();
                    }
                    Log.v(TAG, "Site Second Name - " + selectedSite.getSiteId());
                    if(siteFirstName == null || siteFirstName.equals("") || siteId == null || siteId.equals("")){
                        Toast.makeText(this, getString(R.string.msg_incorrect_barcode_data), Toast.LENGTH_LONG).show();
                    }else {
                        if (siteId.equals(siteFirstName)) {
                            // Status 1 is written for a matching scan, replacing the status 2
                            // written in performPreFormActions before the scan started.
                            setBarcodeScanningStatus(1);
                            Log.v(TAG, "Form to open - " + formToOpen);
                            if (formToOpen != null) {
                                openForm(formToOpen);
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.msg_incorrect_barcode_data), Toast.LENGTH_LONG).show();
                        }
                    }
                }else {
                    Toast.makeText(this, getString(R.string.msg_barcode_not_scanned), Toast.LENGTH_LONG).show();
                }
            } else if(requestCode == REQUEST_CODE_DIALOG){
                // DialogActivity returned OK, so the flow carries on to form selection even though
                // the geofence check did not pass.
                displayForm();
            }
        }
    }

    /**
     * Starts an external scanner through its scan intent action; the scanner returns its text in
     * the "SCAN_RESULT" extra, read in onActivityResult.
     */
    private void startBarcodeScanningActivity() {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        startActivityForResult(intent, BARCODE_REQUEST_CODE);
    }

    /**
     * Registers every known form ID for download, fills in site data for the named form, sets the
     * form language, then opens the form under a key unique to the selected site; selectedSite
     * must be set.
     */
    private void openForm(String formToOpen) {
        Vector<String> allFormIds = ActivityFormMappingCollection.getInstance().getAllFormIds();
        if(allFormIds == null){
            AppLogging.getInstance().log(ActivityTaskList.class, Level.INFO, "FormDownloadList is null.");
        }
        FormService.setFormsToDownload(allFormIds);
        createDataToDisplayOnForm(formToOpen);
        FormService formService = new FormService(this);
        String locale = com.syrelio.smart_field.utils.General.getAppLanguageForForm();
        formService.setFormLanguage(locale);

        // Unique id identifying the opened form instance for this site.
        String uniqueIdFormMapping = UNIQUE_ID_FORM_MAPPING_PREFIX + selectedSite.getSiteId();

        formService.openForm(formToOpen, uniqueIdFormMapping);
    }

    /**
     * Writes the status to the site's row in the unscheduled-site table, matched by server
     * database ID, and mirrors it on the in-memory Site so both agree.
     */
    private void setBarcodeScanningStatus(int status) {
        ContentValues values = new ContentValues();
        values.put("barcode_status", status);
        getContentResolver().update(TaskContentProvider.UN_SCHEDULE_SITE_CONTENT_URI, values, "site_id=?", new String[]{String.valueOf(selectedSite.getServerDatabaseSiteId())});
        selectedSite.setBarcodeScannedStatus(status);
    }

    /**
     * Chooses a prefill routine by exact form name; a null or empty name shows an error toast, and
     * an unrecognized name fills in nothing.
     */
    private void createDataToDisplayOnForm(String formToOpen) {
        if (formToOpen == null || formToOpen.equals("")) {
            Toast.makeText(this, getString(R.string.form_open_error_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        if (formToOpen.equals("Theft Audit")) {
            createTheftAuditFormData();
        }else if (formToOpen.equals("Special Audit")) {
            createSpecialAuditFormData();
        }else if (formToOpen.equals("Channel PM")) {
            createChannelAuditForm();
        }else if (formToOpen.equals("Audit")) {
            createAuditForm();
        }else if (formToOpen.equals("Site Visit Checklist")) {
            FormDataCongfiguration.createEuronetSiteVisitChecklistFormData(this, 2, null, selectedSite);
        }else if (formToOpen.equals("Issues")) {
            FormDataCongfiguration.createIssuesFormData(this, 2, selectedSite);
        }
    }

    /**
     * Puts hidden and read-only values for the theft audit form into Collect's shared collections;
     * it does nothing when no site is selected.
     */
    private void createTheftAuditFormData() {
        String actType = String.valueOf(2);
        if(selectedSite != null){
            String actTaskType = String.valueOf(5);
            String siteId = String.valueOf(selectedSite.getServerDatabaseSiteId());
            String readableSiteId = selectedSite.getSiteId();
            String siteName = selectedSite.getSiteName();

            // Keys are paths to fields inside the form; site_id carries the server database ID,
            // while the readable ID only appears in the displayed site name.
            HashMap<String, Object> hiddenValuesHashMap = new HashMap<String, Object>();
            hiddenValuesHashMap.put("/Theft_Audit/main_gate_grp/imei", BasicUtils.getIMEINumber(this));
            hiddenValuesHashMap.put("/Theft_Audit/main_gate_grp/ts", String.valueOf(System.currentTimeMillis()));
            hiddenValuesHashMap.put("/Theft_Audit/main_gate_grp/site_id", siteId);
            hiddenValuesHashMap.put("/Theft_Audit/main_gate_grp/act_type", actType);
            hiddenValuesHashMap.put("/Theft_Audit/main_gate_grp/act_task_type", actTaskType);
            Collect.setAutomatedHiddenValuesCollection(hiddenValuesHashMap);

            HashMap<String, Object> readOnlyValuesHashMap = new HashMap<String, Object>();
            // Example: site name "Depot" and readable ID "S100" display as "Depot (S100)".
            readOnlyValuesHashMap.put("/Theft_Audit/main_gate_grp/site_name", siteName + " (" + readableSiteId + ")");
            Collect.setAutomatedReadOnlyValuesCollection(readOnlyValuesHashMap);
        }
    }

    /**
     * Passes the selected site's details and the stored employee name to the channel PM form
     * builder; the name may be an empty string here.
     */
    private void createChannelAuditForm() {
        String actType = String.valueOf(2);
        if(selectedSite != null){
            String siteId = String.valueOf(selectedSite.getServerDatabaseSiteId());
            String readableSiteId = selectedSite.getSiteId();
            String siteName = selectedSite.getSiteName();
            String empName = new DBSharedPreferences(this).getString("KEY_EMPLOYEE_NAME", "");

            FormDataCongfiguration.createChannelPMFormData(this, "", actType, siteId, siteName, readableSiteId, empName);
        }
    }

    /**
     * Same layout as the theft audit data, under the special audit form's paths and with task type
     * 7 instead of 5.
     */
    private void createSpecialAuditFormData() {
        String actType = String.valueOf(2);
        if(selectedSite != null){
            String actTaskType = String.valueOf(7);
            String siteId = String.valueOf(selectedSite.getServerDatabaseSiteId());
            String readableSiteId = selectedSite.getSiteId();
            String siteName = selectedSite.getSiteName();

            HashMap<String, Object> hiddenValuesHashMap = new HashMap<String, Object>();
            hiddenValuesHashMap.put("/Special_Audit/technician_dtls_grp/imei", BasicUtils.getIMEINumber(this));
            hiddenValuesHashMap.put("/Special_Audit/technician_dtls_grp/ts", String.valueOf(System.currentTimeMillis()));
            hiddenValuesHashMap.put("/Special_Audit/technician_dtls_grp/site_id", siteId);
            hiddenValuesHashMap.put("/Special_Audit/technician_dtls_grp/act_type", actType);
            hiddenValuesHashMap.put("/Special_Audit/technician_dtls_grp/act_task_type", actTaskType);
            Collect.setAutomatedHiddenValuesCollection(hiddenValuesHashMap);

            HashMap<String, Object> readOnlyValuesHashMap = new HashMap<String, Object>();
            readOnlyValuesHashMap.put("/Special_Audit/technician_dtls_grp/site_name", siteName + " (" + readableSiteId + ")");
            Collect.setAutomatedReadOnlyValuesCollection(readOnlyValuesHashMap);
        }
    }

    /**
     * Passes site details, including custom ID, city, state and pincode, to the audit form
     * builder.
     */
    private void createAuditForm() {
        String actType = String.valueOf(2);
        if(selectedSite != null){
            String siteId = String.valueOf(selectedSite.getServerDatabaseSiteId());
            String readableSiteId = selectedSite.getSiteId();
            String siteName = selectedSite.getSiteName();
            String custId = selectedSite.getCustomId();
            String siteCity = selectedSite.getCity();
            String siteState = selectedSite.getState();
            String sitePincode = selectedSite.getPincode();
            String empName = new DBSharedPreferences(this).getString("KEY_EMPLOYEE_NAME", "");
            // A blank stored employee name is sent as "NA" so the form never receives an empty
            // name.
            if(empName.trim().equals("")){
                empName = "NA";
            }
            FormDataCongfiguration.createAuditFormData(this, "", actType, siteId, siteName, readableSiteId, empName, custId, siteCity, siteState, sitePincode);
        }
    }

	/**
	 * Stores the tapped site, starts the location check for it, and shows a loading dialog that
	 * the geofence listener later dismisses.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedSite = (Site) parent.getItemAtPosition(position);
		validateLocation(selectedSite);
		displayLoadingDialog(getString(R.string.msg_validating_location));
	}
	
	/**
	 * checks validity of location of selected site and 
	 * displays proceed(if location is valid) or error message(if location is invalid) for further procedure.
	 * 
	 * @param site selected site for a location
	 */
	private void validateLocation(Site site) {
        // The result arrives in locationValidatorListener, which reads the selectedSite field to
        // get the site's coordinates.
        LocationModel.getInstance(this).startFindingLocation(locationValidatorListener);
	}

    /**
     * Handles the fix used to check the tapped site: without a usable fix the flow goes straight
     * to displayForm, otherwise the fix is checked against the site's geofence.
     */
    LocationAsServiceListener locationValidatorListener = new LocationAsServiceListener() {

        @Override
        public void serviceLocationUpdate(Location location, String provider, int status) {
            AppLogging.getInstance().log(SitesActivity.class, Level.INFO, "Location found for validation - " + location);
            if (isActivityDestroyed) {
                return;
            }
            // A null fix, or one with a zero coordinate, skips the geofence check entirely and
            // lets the user continue to the form.
            if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
                stopLoadingAnimation();
                displayForm();
                return;
            }
            // The site's stored coordinates become the geofence centre, with accuracy set to 500.
            Location sitePoint = new Location("");
            sitePoint.setLatitude(selectedSite.getLatitude());
            sitePoint.setLongitude(selectedSite.getLongitude());
            // accuracy in meters
            sitePoint.setAccuracy(500);
            checkGeoFenceAlert(sitePoint, location);
        }
    };
	
	/**
	 * Displays progress dialog with the specified message.
	 */
	public void displayLoadingDialog(String message) {
		// The dialog is stored in loadingDialog so stopLoadingAnimation can dismiss it; back
		// cancels it, but touching outside does not.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * Nothing needs to run before a network request starts.
	 */
	@Override
    public void onPreExecute(Object actionRequired) {
    }

	/**
	 * Shows the unscheduled activities as an icon menu titled with the selected site's readable
	 * ID; the choice comes back in onIconContextItemSelected.
	 */
	@SuppressWarnings("unused")
	private void showContextMenu() {
		if (selectedSite != null) {
			Menu menu = getUnscheduledActivitiesMenu();
			if (menu != null) {
				iconContextMenu = new IconContextMenu(this, menu);
				iconContextMenu.setTitle(selectedSite.getSiteId());
				iconContextMenu.setOnIconContextItemSelectedListener(this);
				iconContextMenu.show();
			}
		}
	}

    /**
     * Builds one menu entry per activity mapping returned by the filter called with 2 and false,
     * using a parsed system activity name as the item ID.
     */
    private Menu getUnscheduledActivitiesMenu() {
		Menu menu = new MenuBuilder(this);
        Vector<ActivityFormMappingModel> activityFormMappingList = ActivityFormMappingCollection.getInstance().getActivityFormMappingModels();
        activityFormMappingList = ActivityFormMappingCollection.getActivityFormMappingModels(activityFormMappingList, 2, false);
        if(activityFormMappingList != null){
            for(ActivityFormMappingModel activityFormMappingModel : activityFormMappingList){
                if(activityFormMappingModel != null){
                    // The system activity name must be numeric text; the parsed number becomes the
                    // item ID that onIconContextItemSelected turns back into a form name.
                    menu.add(0, Integer.parseInt(activityFormMappingModel.getSystemActivityName().trim()), 0, activityFormMappingModel.getActivityName()).setIcon(R.drawable.fsr_icon);
                }
            }
        }

        return menu;
	}

	/**
	 * Maps the chosen item's ID back to a form name, remembers it in formToOpen, and continues
	 * with the barcode step or opens the form.
	 */
	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
        Log.v(TAG, "" + item.getTitle());
        formToOpen = getFormNameForActivityType(item.getItemId(), false);

        performPreFormActions(formToOpen);
    }

    /**
     * With exactly one mapping the form opens without asking; with more than one the user chooses
     * from the menu; with none or a null list nothing happens.
     */
    private void displayForm() {
        Vector<ActivityFormMappingModel> activityFormMappingList = ActivityFormMappingCollection.getInstance().getActivityFormMappingModels();
        activityFormMappingList = ActivityFormMappingCollection.getActivityFormMappingModels(activityFormMappingList, 2, false);
        if(activityFormMappingList != null && activityFormMappingList.size() == 1){
            for(ActivityFormMappingModel activityFormMappingModel : activityFormMappingList){
                if(activityFormMappingModel != null){
                    formToOpen = getFormNameForActivityType(Integer.parseInt(activityFormMappingModel.getSystemActivityName()), false);

                    performPreFormActions(formToOpen);
                    return;
                }
            }
        }else if(activityFormMappingList != null && activityFormMappingList.size() > 1){
            showContextMenu();
        }
    }

    /**
     * If the static flag requires a scan, status 2 is saved and the scanner starts, and the form
     * opens later from onActivityResult; otherwise the form opens now.
     */
    private void performPreFormActions(String formNameToOpen) {
        if(TeampPilotApplication.isBarcodeScanningRequired) {
            setBarcodeScanningStatus(2);
            startBarcodeScanningActivity();
        }else {
            openForm(formNameToOpen);
        }
    }

    /**
     * Looks up the form name by the activity type's text form, with forSiteVisit passed through to
     * the mapping collection.
     */
    private String getFormNameForActivityType(int systemDefinedActivityType, boolean forSiteVisit) {
        return ActivityFormMappingCollection.getInstance().getFormNameForSystemActivityName(String.valueOf(systemDefinedActivityType), forSiteVisit);
    }
    
    /**
     * Shows the shared alert layout with the app name and a no-network message; its single button
     * only dismisses the dialog.
     */
    public void showNoNetworkAvailableDialog() {
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView title = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		TextView errorMessage = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
		
		title.setText(getString(R.string.app_name));
		errorMessage.setText(getString(R.string.error_message_no_network_available));
		
		Button button1 = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (errorDialog != null) {
					errorDialog.dismiss();
				}
			}
		});
		errorDialog.show();
	}

	/**
	 * Called when a server request is cancelled; additionalData must be a map of strings with a
	 * "CANCELLED_MESSAGE" entry.
	 */
	@Override
    public void onCancelled(Object additionalData) {
		HashMap<String, String> extraData = (HashMap<String, String>) additionalData;
		String message = extraData.get("CANCELLED_MESSAGE");
		btnRefreshSitesList.setEnabled(true);
		// Only this exact message text gets the no-network dialog; any other message is shown as a
		// toast. Both branches reload stored sites first.
		if (message.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
			initialiseSitesList();
			populateSitesList(mSites);
			showNoNetworkAvailableDialog();
		} else {
			initialiseSitesList();
			populateSitesList(mSites);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}
	
    /**
     * Handles server replies for both request tags in the same way: 404 shows the "no sites" view,
     * any other code reloads stored sites and toasts the reply's error message, and a null reply
     * only reloads.
     */
    @Override
    public void onPostExecute(CommunicationResult communicationResult, Object additionalData) {
		if (additionalData.equals(getString(R.string.metadata_get_sites))) {
			btnRefreshSitesList.setEnabled(true);
			if (communicationResult != null) {
				int errorCode = communicationResult.getErrorCode();
				String errorMessage = communicationResult.getErrorMessage();
				// 404 is handled as "no sites assigned", which hides the list and header.
				if (errorCode == 404) {
					showToast(getString(R.string.msg_no_sites_assigned));
					txtSelectSiteHeader.setVisibility(View.GONE);
					listSite.setVisibility(View.GONE);
					noSitesMessageView.setVisibility(View.VISIBLE);
				} else {
					initialiseSitesList();
					populateSitesList(mSites);
					showToast(errorMessage);
				}
			} else if (communicationResult == null) {
				// With no reply object, the stored sites are reloaded and no toast is shown.
				initialiseSitesList();
			}
		} else if (additionalData.equals(getString(R.string.metadata_refresh_sites))) {
			btnRefreshSitesList.setEnabled(true);
			if (communicationResult != null) {
				int errorCode = communicationResult.getErrorCode();
				String errorMessage = communicationResult.getErrorMessage();
				if (errorCode == 404) {
					showToast(getString(R.string.msg_no_sites_assigned));
					txtSelectSiteHeader.setVisibility(View.GONE);
					listSite.setVisibility(View.GONE);
					noSitesMessageView.setVisibility(View.VISIBLE);
				} else {
					initialiseSitesList();
					populateSitesList(mSites);
					showToast(errorMessage);
				}
			} else if(communicationResult == null) {
				initialiseSitesList();
			}
		}
	}
	
	private void showToast(String message) {
		Toast.makeText(SitesActivity.this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Receives the database load and replaces mSites with the extracted vector, under the shared
	 * static lock.
	 */
	@Override
	public void onDatabaseOperationCompleted(Object actionRequired, Object dataExtracted) {
		synchronized (lock) {
			if (actionRequired.equals(getString(R.string.metadata_get_sites))) {
                if (mSites == null) {
                    mSites = new Vector<Site>();
                }
				// The extracted value is cast to a Vector of Site; any earlier vector is dropped,
				// and a null result leads to the "no sites" view.
				mSites = (Vector<Site>) dataExtracted;
                if (mSites == null || mSites.size() == 0) {
                    populateSitesList(mSites);
                } else {
                    populateSitesList(mSites);
                }
			}
		}
	}

    /**
     * The tag is unboxed and compared with QUICK_ACTION_REFRESH, so every cell added to the popup
     * must carry an Integer tag.
     */
    @Override
    public void onQuickActionClicked(QuickActionWidget widget, View v, int position) {

        if ((Integer) v.getTag() == QUICK_ACTION_REFRESH) {
            refreshSites();
        }
    }


    /**
     * Sets the flag and stops the location search before leaving, so pending callbacks find the
     * flag set and return early.
     */
    @Override
    public void onBackPressed() {
        isActivityDestroyed = true;
        discardLocationFindingProcess();
        super.onBackPressed();
    }

    /**
     * Stops the location finding process if it is running
     */
    private void discardLocationFindingProcess() {
        // Clearing the reference lets a later startFindingLocation create a new search.
        if(locationFinder != null){
            locationFinder.removeCurrentCallBack();
            locationFinder = null;
            AppLogging.getInstance().log(SitesActivity.class, Level.INFO, "Location finding stopped.");
            Log.v(TAG, "Location finding stopped.");
        }
    }


    /**
     * Also stops the nearest-site search when the activity is destroyed by some path other than
     * the back button.
     */
    @Override
    protected void onDestroy() {
        isActivityDestroyed = true;
        discardLocationFindingProcess();
        super.onDestroy();
    }

    /**
     * Asks the geofence component whether the current fix lies within the site's area; the answer
     * comes back in SiteAuditGeoFenceListener.
     */
    private void checkGeoFenceAlert(Location sitePoint, Location location) {
        if (isActivityDestroyed) {
            return;
        }
        GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
        geoFenceRequest.setGeoFencePoint(sitePoint);
        geoFenceRequest.setDefaultLocation(location);
        GeoFence geoFence = new GeoFence(geoFenceRequest, new SiteAuditGeoFenceListener(), this);
        geoFence.checkForGeoFenceFromCurrentLocation();
    }

    /**
     * Turns the geofence result into the next step: status 0 continues to form selection, statuses
     * 1, 3 and 4 show the location dialog, and any other status takes no action.
     */
    private class SiteAuditGeoFenceListener implements GeoFenceListener {

        @Override
        public void onGeoFenceReceived(int geoFenceStatus, Location location) {
            if (isActivityDestroyed) {
                return;
            }
            switch (geoFenceStatus) {
                case 0:
                    stopLoadingAnimation();
                    displayForm();
                    break;
                // Each listed status closes the loading dialog before opening DialogActivity,
                // whose OK result returns through onActivityResult to displayForm.
                case 1:
                case 3:
                case 4:
                    stopLoadingAnimation();
                    displayInvalidLocationDialog(null);
                    break;
            }
        }
    }

    private void stopLoadingAnimation() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Opens DialogActivity with the given message, which is null from the geofence listener.
     */
    private void displayInvalidLocationDialog(String errorMessage) {
        getString(R.string.msg_site_check_in_location);
        startDialogActivity(errorMessage);
    }

    /**
     * Sends the selected site and the message to DialogActivity and waits for its result under
     * REQUEST_CODE_DIALOG.
     */
    private void startDialogActivity(String message) {
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra(getString(R.string.intent_extra_site), selectedSite);
        intent.putExtra(getString(R.string.intent_extra_dialog_message), message);
        startActivityForResult(intent, REQUEST_CODE_DIALOG);
    }

    /**
     * Shows the shared alert layout in a dialog with a transparent background; the button only
     * closes it, while tapping the message also continues to displayForm.
     */
    public void showNotificationDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.lg_sf_alert_dialog_layout, null);
        ViewGroup buttonPanel = (ViewGroup) layout.findViewById(R.id.lg_sf_button_panel);
        Button button1 = (Button) buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button1);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle)).setText(title);
        TextView dialogMessage = ((TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message));
        dialogMessage.setText(message);
        // Tapping the message text closes the dialog and then continues the form-selection flow.
        dialogMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                displayForm();
            }

        });
        dialog.show();
    }
}
