/*
 * A screen for looking up a site by its typed id and recording that site's location on the server.
 * The list of sites is fetched from the server through GetSiteService when the preferences report
 * none stored, or on demand from the refresh quick action. A search runs SearchSiteTask, and its
 * result comes back through onDatabaseOperationCompleted, which shows the site's details. The text
 * of the single button acts as the mode: it reads "search" until a site is found, and "record
 * location" after that. In that second mode a confirmation dialog starts
 * SiteCollectionLocationSyncService, and its outcome arrives in onPostExecute, which switches the
 * button back to search.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database.SearchSiteTask;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.sitemodel.Site;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.GetSiteService;
import com.syrelio.smart_field.network_contoller_services.SiteCollectionLocationSyncService;
import com.syrelio.smart_field.settings.SiteCollectionPreferences;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;
import greendroid.widget.QuickActionWidget.OnQuickActionClickListener;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * This activity class is responsible for collecting and validating the 
 * site of the user.
 */
public class SiteCollectionActivity extends GDActivity implements OnClickListener, TaskDatabaseOperationListener, NetworkProcessListener, 
																  OnQuickActionClickListener, TextWatcher {
	
	/* -------------- Constants -------------- */
	private static final int ACTION_BAR_ITEM_LIST    = 1001;
	/**
	 * Stored as the refresh view's tag and read back in onQuickActionClicked to tell which quick
	 * action was tapped.
	 */
	private static final int QUICK_ACTION_REFRESH   = 2001;
	/* ---------- End of Constants ----------- */
	
	/* -------- Quick Action Bar ----------- */
	private QuickActionWidget mQuickActionBar;
	/* ------ End of Quick Action Bar -------- */
	
	private ViewGroup				     layoutError;
	/**
	 * Only one of layoutSiteInfo and layoutError is made visible after a search, and both are
	 * hidden while a search runs.
	 */
	private ViewGroup				     layoutSiteInfo;
	private EditText 					 edttxtSiteId;
	private Button   					 btnOkValidate;
	private TextView 					 txtvwErrorMsg;
	private TextView 					 txtvwSiteName;
	private TextView 					 txtvwSiteAddress;
	/**
	 * Created for each search and dismissed by whichever completion callback (database or network)
	 * arrives first or later; dismissing twice is harmless.
	 */
	private Dialog			 			 dialogProgress;
	/**
	 * Set by a successful search and cleared at the start of every new search; the confirmation
	 * dialog syncs this site, not the typed text.
	 */
	private Site 	 			 	     selectedSite;
	/**
	 * Shared by the confirmation and no-network dialogs; their button listeners dismiss whatever
	 * dialog this field holds when tapped, which is the one most recently built.
	 */
	private Dialog 						 errorDialog;
	/**
	 * Read by onTextChanged as the full list to filter; displayableSitesVector receives the
	 * matches.
	 */
	private Vector<Site>				 sitesVector;
	private Vector<Site>				 displayableSitesVector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the findViewById calls below, or they would find
		// nothing.
		setActionBarContentView(R.layout.layout_dialog_site_collection);
		
		getActionBars().setType(ActionBar.Type.Empty);
		getActionBars().setTitle(" - " + getString(R.string.record_site_location));
		getActionBars().getmTitleView().
							    setCompoundDrawablesWithIntrinsicBounds
							    (getResources().getDrawable(R.drawable.header_logo), null, null, null);
		getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);
		// Index 0 is the list item added on the line above, the only item on this empty action
		// bar.
		getActionBars().getItem(0).setDrawable(R.drawable.quickactionmenu_icon);
		
		layoutError      = (ViewGroup)findViewById(R.id.lg_sf_layout_error);
		layoutSiteInfo   = (ViewGroup)findViewById(R.id.lg_sf_layout_site_info);	
		edttxtSiteId     = (EditText)findViewById(R.id.lg_sf_edttxt_site_id);
		txtvwErrorMsg    = (TextView)findViewById(R.id.lg_sf_txtvw_error_msg);
		txtvwSiteName    = (TextView)findViewById(R.id.lg_sf_txtvw_site_name);
		txtvwSiteAddress = (TextView)findViewById(R.id.lg_sf_txtvw_site_address);
		btnOkValidate    = (Button)findViewById(R.id.lg_sf_btn_ok_validate_site_id);
		btnOkValidate.setText(getString(R.string.search));
		btnOkValidate.setOnClickListener(this);
		
		prepareQuickActionBar();
		
		//check whether sites are already stored or not...
		boolean isSitesStored = SiteCollectionPreferences.isSitesStored(this);
		
		//If not stored then fetch them from the server...
		if (!isSitesStored)
			getSites();
	}
	/**
	 * This method prepares the QuickActionBar with its refresh action.
	 */
	private void prepareQuickActionBar() {
		// Clearing the actions of any earlier bar keeps a repeated call from leaving stale actions
		// attached.
		if (mQuickActionBar != null) {
			mQuickActionBar.clearAllQuickActions();
			mQuickActionBar = null;
		}
		
		mQuickActionBar = new QuickActionBar(this);
		
		LayoutInflater inflater     = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View   viewQuickActionRefresh  = inflater.inflate(R.layout.layout_quick_menu_cell, null);
		
		((ImageView)viewQuickActionRefresh.findViewById(R.id.lg_sf_menuImage)).setImageResource(R.drawable.refresh_icon);
		((TextView)viewQuickActionRefresh.findViewById(R.id.lg_sf_menuText)).setText(R.string.refresh);
		((TextView)viewQuickActionRefresh.findViewById(R.id.lg_sf_menuText)).setSingleLine(true);
		viewQuickActionRefresh.setTag(QUICK_ACTION_REFRESH);
		
		// Only one quick action exists, so the refresh view at position 0 is the only one
		// onQuickActionClicked can receive.
		mQuickActionBar.addQuickAction(new QuickAction(viewQuickActionRefresh));
	      
		mQuickActionBar.setOnQuickActionClickListener(this);
	}
	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		switch (item.getItemId()) {
			case ACTION_BAR_ITEM_LIST:
				showQuickAction(item.getItemView());
				break;
		}
		// Returns true for every item, so the click counts as handled even for unknown ids.
		return true;
	}
	/**
	 * This method shows the QuickActionBar.
	 * @param view the view of the QuickActionBar which to be opened.
	 */
	private void showQuickAction(View view) {
		mQuickActionBar.show(view);
	}
	@Override
	public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
		// The tag was boxed from QUICK_ACTION_REFRESH in prepareQuickActionBar, so unboxing it
		// here gives 2001 for the refresh cell.
		switch ((Integer)view.getTag()) {
			case QUICK_ACTION_REFRESH:
				getSites();
				break;
		}
	}
	/**
	 * This method fetches the sites from the server.
	 */
	private void getSites() {
		// The last argument makes this activity the listener, and the metadata_sites_request
		// string passed here is the same resource onPostExecute compares the request tag against.
		new GetSiteService(this, "", getString(R.string.msg_getting_sites), getString(R.string.metadata_sites_request),this).initialize();
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lg_sf_btn_ok_validate_site_id) {
			if ( edttxtSiteId.getText() != null) {
				// Trimmed and upper-cased before use, so " ab12 " is searched as "AB12"; an input
				// of only spaces becomes "" and takes the toast branch below.
				String siteId = edttxtSiteId.getText().toString().trim().toUpperCase();
				if (siteId != null && siteId.trim().equals("")) {
					Toast.makeText(this, 
								   getString(R.string.site_collection_error_msg), 
								   Toast.LENGTH_SHORT).show();
				}
				else {
					// The button label decides the action: the search label starts a lookup, and
					// the record-location label, set after a successful lookup, asks for
					// confirmation.
					String buttonText = (String)btnOkValidate.getText();
					if (buttonText != null) {
						if (buttonText.trim().equals(getString(R.string.search))) {
							selectedSite = null;
							dialogProgress = General.getLoadingAnimation(this, getString(R.string.getting_site_info));
							dialogProgress.show();
							layoutSiteInfo.setVisibility(View.GONE);
							layoutError.setVisibility(View.GONE);
							// The getting_site_location string is the operation key that
							// onDatabaseOperationCompleted checks for when the task reports back.
							new SearchSiteTask(this, siteId,this,getString(R.string.getting_site_location)).execute();
						}
						else if (buttonText.trim().equals(getString(R.string.record_location))) {
							showValidationConfirmationDialog(siteId);
						}
					}
				}
			}
		}
	}
	@Override
	public void onDatabaseOperationCompleted(Object operationKey, Object result) {
		// The progress dialog is dismissed before the key is checked, so it closes even for
		// results this method ignores.
		if (dialogProgress != null) {
			dialogProgress.dismiss();
		}
		if (operationKey != null) {
			if (operationKey instanceof String) {
				String strOperationKey = (String)operationKey;
				if (strOperationKey != null && !strOperationKey.trim().equals("")) {
					if (strOperationKey.equals(getString(R.string.getting_site_location))) {
						// Anything that is not a Site, including null, is treated as "no such
						// site", which shows the error panel and leaves the button in search mode.
						if (result != null && result instanceof Site) {
							selectedSite = (Site)result;
							if (selectedSite != null) {
								layoutError.setVisibility(View.GONE);
								layoutSiteInfo.setVisibility(View.VISIBLE);
								txtvwSiteName.setText(selectedSite.getSiteName());
								txtvwSiteAddress.setText(selectedSite.getAddress());
								// Switching the label puts onClick into record-location mode for
								// the next tap.
								btnOkValidate.setText(getText(R.string.record_location));
							}
						}
						else {
							layoutSiteInfo.setVisibility(View.GONE);
							layoutError.setVisibility(View.VISIBLE);
							txtvwErrorMsg.setText(getString(R.string.no_such_site_exists));
						}
					}
				}
			}
		}
	}
	@Override
	public void onCancelled(Object errors) {
		if (errors != null && errors instanceof HashMap) {
			// Expects a map with the "CANCELLED_MESSAGE" key; only that exact no-internet text
			// gets the dialog, and any other message, including null, goes to a long toast.
			String messageString = (String)((HashMap)errors).get("CANCELLED_MESSAGE");
			if ("Your device is not connected to internet. Please check your WiFi / Packet Data settings.".equals(messageString)) {
				showNoNetworkAvailableDialog();
			}
			else
				Toast.makeText(getApplicationContext(), 
						messageString, 
						Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * This method shows a dialog to ask user whether to start the Site validation process or not. 
	 * @param siteId the site id of the site, which is to be validated.
	 * 
	 */
	public void showValidationConfirmationDialog(final String siteId) {
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		((TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle)).setText(getString(R.string.record_site_location));
		((TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message)).setText(getString(R.string.confirmation_message_record_site_location_valid));
		
		Button buttonOK 	= (Button)errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		buttonOK.setText(getString(R.string.yes));
		
		Button buttonCancel = (Button)errorDialog.findViewById(R.id.lg_sf_notification_dialog_button2);
		buttonCancel.setVisibility(View.VISIBLE);
		buttonCancel.setText(getString(R.string.no));
		
		buttonOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (errorDialog != null) {
					errorDialog.dismiss();
					// Syncs selectedSite; fetchAndSyncSiteLocation does nothing if no site has
					// been found.
					fetchAndSyncSiteLocation(selectedSite);
				}
			}
		});
	 
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}
			}
		});
		
		errorDialog.show();
	}
	/**
	 * This method fetches and syncs the site location to the server.
	 * @param site the selected site to be validated.
	 */
	private void fetchAndSyncSiteLocation(final Site site) {
		if (site != null) {
			// The server database id is sent as text (for example 42 becomes "42"), and the
			// metadata_location_syncing string is the tag onPostExecute matches for this request.
			new SiteCollectionLocationSyncService(this, 
					 							  String.valueOf(site.getServerDatabaseSiteId()),
					 							  getString(R.string.metadata_location_syncing),
			 				                      getString(R.string.getting_site_location),
			 				                      this).initialize();
		}
	}
	/**
	 * This method shows an dialog to notify as "Network is not available".
	 */
	public void showNoNetworkAvailableDialog() {
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		((TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle)).setText(getString(R.string.app_name));
		((TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message)).setText(getString(R.string.error_message_no_network_available));
		// Only the first button gets a listener here, since this dialog offers just a single
		// dismiss action.
		Button buttonOK = (Button)errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
	 
		buttonOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (errorDialog != null) {
					errorDialog.dismiss();
				}
			}
		});
		
		errorDialog.show();
	}
	/**
	 * This method shows a simple notification dialog with a dismiss button.
	 * @param title   the title of the dialog.
	 * @param message the message of the dialog...
	 */
	public void showNotificationDialog(final String title, final String message) {
		AppLogging.getInstance().log(SiteCollectionActivity.class, Level.INFO, "Notification dialog displayed.");
		
		// A local dialog captured by the listener, so this dialog is independent of the shared
		// errorDialog field.
		final Dialog notificationDialog = new Dialog(this);
		notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notificationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		LayoutInflater inflater   = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup alertDialogView = (ViewGroup)inflater.inflate(R.layout.lg_sf_alert_dialog_layout, null);
        ViewGroup buttonPanel     = (ViewGroup)alertDialogView.findViewById(R.id.lg_sf_button_panel);
        
        // The listener is attached while the inflated view is still detached, before it becomes
        // the dialog's content.
        Button buttonPositive     = (Button)buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button1);
        
        buttonPositive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				notificationDialog.dismiss();
			}
		});
        
        // The title and message are looked up through the dialog after this call, because
        // Dialog.findViewById searches its content view.
        notificationDialog.setContentView(alertDialogView);
		((TextView) notificationDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle)).setText(title);
		((TextView) notificationDialog.findViewById(R.id.lg_sf_message_dialog_message)).setText(message);
		notificationDialog.show();
	}
	@Override
	public void onPostExecute(CommunicationResult result, Object comRequestTag) {
		// Also closes a search progress dialog that may still be showing when a network request
		// finishes.
		if (dialogProgress != null) {
			dialogProgress.dismiss();
		}
		if (comRequestTag != null) {
			if (comRequestTag instanceof String) {
				String requestOperationTag = (String)comRequestTag;
				if (requestOperationTag != null) {
					if (requestOperationTag.equals(getString(R.string.metadata_location_syncing))) {
						if (result != null) {
							// Only the exact strings "SUCCESS" and "ERROR" are handled; any other
							// status leaves the screen unchanged.
							if (result.isSuccessOrError().equals("SUCCESS")) {
								Toast.makeText(this, 
											   getString(R.string.site_validated_successfully), Toast.LENGTH_LONG).show();
								edttxtSiteId.setText("");
								// Resetting the label returns onClick to search mode after a
								// location has been recorded.
								btnOkValidate.setText(getString(R.string.search));
							}
							else if (result.isSuccessOrError().equals("ERROR")) {
								showNotificationDialog(getString(R.string.record_site_location),result.getErrorMessage());
							}
						}
					}
					else if (requestOperationTag.equals(getString(R.string.metadata_sites_request))) {
						if (result != null) {
							if (result.isSuccessOrError().equals("SUCCESS")) {
								Toast.makeText(this, 
										   getString(R.string.site_validated_successfully), Toast.LENGTH_LONG).show();
								// After a successful site download only the input is cleared; the
								// button label is left as it was.
								edttxtSiteId.setText("");
							}
							else if (result.isSuccessOrError().equals("ERROR")) {
								showNotificationDialog(getString(R.string.record_site_location),result.getErrorMessage());
							}
						}
					}
				}
			}
		}
	}
	@Override
	public void onPreExecute(Object comRequestTag) {
		
	}
	@Override
	public void afterTextChanged(Editable edittable) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		// Filter the known sites by the typed text.
		if (sitesVector != null && sitesVector.size() > 0) {
			if (edttxtSiteId.getText() != null) {
				String textString = String.valueOf(edttxtSiteId.getText());
				// Blank text leaves displayableSitesVector as it was instead of clearing it.
				if (!textString.trim().equals("")) {
					displayableSitesVector.removeAllElements();
					for (Site site : sitesVector) {
						// Matching is case-sensitive and by substring on id, name or address, so
						// typing "AB" keeps a site whose id is "XAB1".
						if (site.getSiteId().contains(textString) || site.getSiteName().contains(textString) 
								|| site.getAddress().contains(textString)) {
							displayableSitesVector.add(site);
						}
					}
				}
			}
		}
	}
}
