/*
 * Lists the places of one route passed in the launching intent, ordered by their position in the
 * route, under a header that shows the schedule, the start status and a progress count.
 * populatePlaceListView and refreshHeader reload from the place content provider on create, on
 * resume and after a check-in; each reload also recomputes whether any place has status 4 and
 * which row holds it. Tapping a row stores the place in selectedPlace and opens an icon menu whose
 * entries depend on the route status and that flag. A menu choice checks the place in, starts
 * check-out or a status update, opens a map, or opens the report form. For the form, the activity
 * either sends the user to a download screen and carries on in onActivityResult, or opens a saved
 * incomplete instance or a blank form after seeding hidden values for the place.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.content_providers.PlaceContentProvider;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.PlaceListAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.CheckInManager;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

public class PlaceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, IconContextMenu.IconContextItemSelectedListener {

	private static final String TAG = "PlaceListActivity";
	private ListView listPlace;
	/**
	 * Delay in milliseconds that scrollListToPosition waits before it starts the smooth scroll.
	 */
	private static final long LIST_AUTO_SCROLL_TIME = 100L;
	private TextView txtRouteSchedule, txtStartStatus, txtProgress;
	private TextView txtRouteName, txtRoutePlaceDetails;
	private PlaceListAdapter placeListAdapter;
	/**
	 * Read from the intent in onCreate. populatePlaceListView uses it without a null check, so the
	 * launching intent must carry this extra.
	 */
	private Route selectedRoute;
	/**
	 * The place last tapped. Every menu action and the hidden form values read it, so onItemClick
	 * must set it before any menu item runs.
	 */
	private Place selectedPlace;
	private TextView textMessage;
	private ViewGroup viewNoPlaces;
	/**
	 * Set by populatePlaceListView and checkInPlace, cleared by startPlaceCheckOutActivity, and
	 * read only when the menu is built.
	 */
	private boolean isAnyPlaceCheckedIn;
	private IconContextMenu iconContextMenu;
	/**
	 * Set only in onCreate, from route status 1, and never recomputed on resume.
	 */
	private boolean isCorrespondingRouteStarted;

	/**
	 * Item ids for the icon menu, which onIconContextItemSelected switches on.
	 */
	private static final int CONTEXT_MENU_CHECK_IN = 0;
	private static final int CONTEXT_MENU_CHECK_OUT = 1;
	private static final int CONTEXT_MENU_VIEW_ON_MAP = 2;
	private static final int CONTEXT_MENU_FSR = 3;
	private static final int CONTEXT_MENU_UPDATE_STATUS = 4;


	/**
	 * Constant for ODK Android Collect
	 **/
	private static String FORM_TO_DISPLAY = "Audit Report";

	/**
	 * Hash Map containing form's name to form's URI mapping
	 **/
	private HashMap<String, Uri> formsMap = null;
	/**
	 * Adapter position of the checked-in row from the last load, or -1 when there is none. It is
	 * used to scroll to that row after a load and after a configuration change.
	 */
	private int checkedInItemPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_place_list);
		viewNoPlaces = (ViewGroup) findViewById(R.id.lg_sf_view_no_places);
		textMessage = (TextView) findViewById(R.id.lg_sf_no_place_message);
		textMessage.setTypeface(TeampPilotApplication.getTypeFace(this));
		listPlace = (ListView) findViewById(R.id.lg_sf_place_list);
		placeListAdapter = new PlaceListAdapter(this, -1);
		selectedRoute = (Route) getIntent().getSerializableExtra(getString(R.string.intent_extra_selected_route));
		txtRouteName = (TextView) findViewById(R.id.lg_sf_txt_route_name);
		txtRouteName.setTypeface(TeampPilotApplication.getTypeFace(this));
		txtRoutePlaceDetails = (TextView) findViewById(R.id.lg_sf_txt_route_place_details);
		txtRoutePlaceDetails.setTypeface(TeampPilotApplication.getTypeFace(this));
		txtRouteSchedule = (TextView) findViewById(R.id.lg_sf_txt_route_schedule);
		txtRouteSchedule.setTypeface(TeampPilotApplication.getTypeFace(this));
		txtStartStatus = (TextView) findViewById(R.id.lg_sf_txt_start_status);
		txtStartStatus.setTypeface(TeampPilotApplication.getTypeFace(this));
		txtProgress = (TextView) findViewById(R.id.lg_sf_txt_progress);
		txtProgress.setTypeface(TeampPilotApplication.getTypeFace(this));
		if (selectedRoute != null) {
			txtRouteName.setText(selectedRoute.getRouteTitle());
			// status 1: route started
			if (selectedRoute.getRouteStatus() == 1) {
				isCorrespondingRouteStarted = true;
			}
		}
		populatePlaceListView();
		refreshHeader();
	}

	/**
	 * Fills the header from two counts on the place provider for this route: all places, and
	 * places with status 5. For example, a started route with 8 places, 3 of them at status 5,
	 * shows "3/8" followed by the done text. A not-started route with 1 place shows the singular
	 * place text. With a null route nothing changes.
	 */
	private void refreshHeader() {
		if (selectedRoute != null) {
			Uri uri = TaskContentProvider.PLACE_CONTENT_URI;
			// Only the row count is used, so the projection is just _id.
			String[] projection = { "_id" };
			String selection = "route_id=?";
			String[] selectionArgs = { String.valueOf(selectedRoute.getRouteId()) };
			Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			String sch = selectedRoute.getRouteSchedule();
			if (sch != null && sch.trim().length() >= 0) {
				txtRouteSchedule.setText(sch);
			} else {
				txtRouteSchedule.setVisibility(View.GONE);
			}
			int routeStatus = selectedRoute.getRouteStatus();
			// Status 1, 2 and 0 map to started, complete and yet to start. Any other value leaves
			// the previous text and color as they were.
			if (routeStatus == 1) {
				txtStartStatus.setText(getString(R.string.txt_route_started));
				txtStartStatus.setTextColor(getResources().getColor(R.color.list_route_status_started));
			} else if (routeStatus == 2) {
				txtStartStatus.setText(getString(R.string.txt_route_complete));
				txtStartStatus.setTextColor(getResources().getColor(R.color.list_route_status_complete));
			} else if (routeStatus == 0) {
				txtStartStatus.setText(getString(R.string.txt_route_yet_to_start));
				txtStartStatus.setTextColor(getResources().getColor(R.color.list_route_status_yet_to_started));
			}
			projection = new String[] { "_id" };
			selection = "route_id=? AND status=?";
			// A place counts as done here when its status is 5.
			selectionArgs = new String[] { String.valueOf(selectedRoute.getRouteId()), String.valueOf(5) };
			cursor = getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, projection, selection, selectionArgs, null);
			int count2 = 0;
			if (cursor != null) {
				count2 = cursor.getCount();
				cursor.close();
			}
			if (routeStatus == 1 || routeStatus == 2) {
				// A started or complete route with no places shows the plain count, such as "0"
				// followed by the places text, instead of a 0/0 ratio.
				if (count > 0) {
					txtRoutePlaceDetails.setText(count2 + "/" + count + " " + getString(R.string.txt_route_done));
				} else {
					txtRoutePlaceDetails.setText(count + " " + getString(R.string.txt_places));
				}
			} else {
				if (count == 1) {
					txtRoutePlaceDetails.setText(count + " " + getString(R.string.txt_place));
				} else {
					txtRoutePlaceDetails.setText(count + " " + getString(R.string.txt_places));
				}
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Request code 1 is the one openForm uses when it sends the user to FormDownloadList. The
		// form to open comes back under the same extra key it was sent with. The map is loaded
		// again, since one kept from before the download lacks the forms it stored.
		if (resultCode == RESULT_OK && requestCode == 1) {
			formsMap = Collect.getFormsUriMap(this);
			String formToOpen = intent.getStringExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open));
			// Only the result for FORM_TO_DISPLAY is acted on. It opens the blank form URI from
			// the reloaded map, not a saved instance.
			if (formToOpen.equals(FORM_TO_DISPLAY) && formsMap != null) {
				AppLogging.getInstance().log(PlaceListActivity.class, Level.INFO, "Opening form for editing.");
				Uri fsrUri = formsMap.get(FORM_TO_DISPLAY);
				Intent fsrDisplayIntent = new Intent(Intent.ACTION_EDIT, fsrUri);
				String formLanguageCode = General.getAppLanguageForForm();
				if (formLanguageCode != null && !formLanguageCode.equals("")) {
					fsrDisplayIntent.putExtra("Form_Language", formLanguageCode);
				}
				// Hidden values are handed to Collect before the form activity starts.
				createDataToDisplayOnForm(FORM_TO_DISPLAY);
				startActivity(fsrDisplayIntent);
			}
		}
	}

	/**
	 * Builds a map from hidden form field paths to values (device IMEI, current time in
	 * milliseconds, place id and route id) and gives it to Collect. The household variant also
	 * adds an empty sign_dt. It reads selectedPlace, so a place must have been tapped. A null,
	 * empty or unknown form name leaves the collection untouched.
	 */
	private void createDataToDisplayOnForm(String formName) {
		if (formName == null || formName.equals("")) {
			return;
		}
		if (formName.equals("Audit Report")) {
			HashMap<String, Object> automatedValues = new HashMap<String, Object>();
			automatedValues.put("/Audit_Report/fsr/imei", BasicUtils.getIMEINumber(this));
			automatedValues.put("/Audit_Report/fsr/ts", String.valueOf(System.currentTimeMillis()));
			automatedValues.put("/Audit_Report/fsr/pid", String.valueOf(selectedPlace.getPlaceID()));
			automatedValues.put("/Audit_Report/fsr/rid", String.valueOf(selectedPlace.getRouteId()));
			Collect.setAutomatedHiddenValuesCollection(automatedValues);
		} else if (formName.equals("Household Report")) {
			HashMap<String, Object> automatedValues = new HashMap<String, Object>();
			automatedValues.put("/Household_Report/fsr/imei", BasicUtils.getIMEINumber(this));
			automatedValues.put("/Household_Report/fsr/ts", String.valueOf(System.currentTimeMillis()));
			automatedValues.put("/Household_Report/fsr/pid", String.valueOf(selectedPlace.getPlaceID()));
			automatedValues.put("/Household_Report/fsr/rid", String.valueOf(selectedPlace.getRouteId()));
			automatedValues.put("/Household_Report/fsr/sign_dt", "");
			Collect.setAutomatedHiddenValuesCollection(automatedValues);
		}
	}

	@Override
	protected void onResume() {
		// Reloads the list and the header so that statuses changed while another screen was on top
		// are shown, then asks BasicUtils to start the request sync service with a 200 ms
		// argument.
		super.onResume();
		populatePlaceListView();
		refreshHeader();
		BasicUtils.checkAndStartRequestSyncService(this, 200L);
	}

	@Override
	protected void onPause() {
		// Dismisses any open menu before the activity leaves the foreground.
		if (iconContextMenu != null) {
			iconContextMenu.dismiss();
		}
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The place is stored before the menu is built, because the menu callback acts on
		// selectedPlace and ignores its info argument.
		selectedPlace = (Place) listPlace.getAdapter().getItem(position);
		showContextMenu();
	}

	@Override
	public void onClick(View v) {
	}

	private void showContextMenu() {
		if (selectedPlace != null) {
			Menu menu = getPlaceListItemMenu(selectedPlace);
			if (menu != null) {
				// A new menu is built on each tap and kept in iconContextMenu so that onPause and
				// onConfigurationChanged can dismiss it. Places built by populatePlaceListView
				// always have an address, so the title lookup has one.
				iconContextMenu = new IconContextMenu(this, menu);
				final String title = selectedPlace.getAddress().getTitle();
				iconContextMenu.setTitle(title);
				iconContextMenu.setOnIconContextItemSelectedListener(this);
				iconContextMenu.show();
			}
		}
	}

	/**
	 * Menu rules: route not started gives map only. Started with nothing checked in gives check in
	 * and map. Started with a place checked in gives form, check out and map for that place and
	 * map only for the others. So check-in is offered only while no place has status 4. A place
	 * checked out (status 5 or 6) also gets update status.
	 */
	private Menu getPlaceListItemMenu(Place place) {
		// MenuBuilder gives a standalone Menu that the icon menu renders without the activity's
		// options menu.
		Menu menu = new MenuBuilder(this);
		if (isCorrespondingRouteStarted) {
			if (isAnyPlaceCheckedIn) {
				// status 4: place checked in
				if (place.getPlaceStatus() == 4) {
					menu.add(Menu.NONE, CONTEXT_MENU_FSR, Menu.NONE, getString(R.string.fsr)).setIcon(R.drawable.fill_form);
					menu.add(Menu.NONE, CONTEXT_MENU_CHECK_OUT, Menu.NONE, getString(R.string.check_out)).setIcon(R.drawable.checkout);
					menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
				} else {
					menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
				}
			} else {
				menu.add(Menu.NONE, CONTEXT_MENU_CHECK_IN, Menu.NONE, getString(R.string.check_in)).setIcon(R.drawable.option_check_in);
				menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
			}
		} else {
			menu.add(Menu.NONE, CONTEXT_MENU_VIEW_ON_MAP, Menu.NONE, getString(R.string.view_on_map)).setIcon(R.drawable.view_on_map);
		}
		// Added after the route-dependent items whatever the route state. For example, a status 6
		// place on a route that has not started gets view on map and update status.
		if (place.getPlaceStatus() == 5 || place.getPlaceStatus() == 6) {
			menu.add(Menu.NONE, CONTEXT_MENU_UPDATE_STATUS, Menu.NONE, getString(R.string.update_status)).setIcon(R.drawable.update_status);
		}
		return menu;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dismisses the menu before handling the change. If a checked-in row is known, the scroll
		// to it is posted again.
		if (iconContextMenu != null) {
			iconContextMenu.dismiss();
		}
		super.onConfigurationChanged(newConfig);
		if (checkedInItemPosition != -1) {
			scrollListToPosition(checkedInItemPosition);
		}
	}

	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		// Each constant runs one action on selectedPlace. Update status passes the place as an
		// extra to PlaceUpdateActivity.
		switch (item.getItemId()) {
		case CONTEXT_MENU_CHECK_IN:
			checkInPlace(selectedPlace);
			break;
		case CONTEXT_MENU_CHECK_OUT:
			startPlaceCheckOutActivity(selectedPlace);
			break;
		case CONTEXT_MENU_VIEW_ON_MAP:
			startGoogleMapsActivity(selectedPlace);
			break;
		case CONTEXT_MENU_FSR:
			openFSR();
			break;
		case CONTEXT_MENU_UPDATE_STATUS:
			startActivity(new Intent(this, PlaceUpdateActivity.class).putExtra(getString(R.string.intent_selected_place_to_update), selectedPlace));
			break;
		default:
			break;
		}
	}

	/**
	 * This method is used to create directory for storing forms.
	 */
	private void createODKDirectory() {
		// If Collect.createODKDirs throws a RuntimeException, the error is logged, the storage
		// message is shown and the activity is finished.
		try {
			Collect.createODKDirs();
			AppLogging.getInstance().log(PlaceListActivity.class, Level.INFO, "ODK Directory created");
		} catch (RuntimeException e) {
			AppLogging.getInstance().log(PlaceListActivity.class, e);
			Toast.makeText(this, getString(com.syrelio.mpilot_sf.R.string.sd_card_not_mounted), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * This function opens the field service report form.
	 */
	private void openFSR() {
		// Creates the form directories first, then opens FORM_TO_DISPLAY, so the menu's form entry
		// always targets that one form.
		createODKDirectory();
		openForm(FORM_TO_DISPLAY);
	}

	/**
	 * Builds a geo URI centred on the place with a labelled pin at zoom 10. For example, latitude
	 * "12.5", longitude "77.6" and title "Shop" give geo:12.5,77.6?q=12.5,77.6(Shop)&z=10. A
	 * missing address or blank coordinate shows a toast instead.
	 */
	private void startGoogleMapsActivity(Place place) {
		if (place != null) {
			Address address = place.getAddress();
			String lat = null;
			String longt = null;
			if (address != null) {
				lat = address.getLatitude();
				longt = address.getLongitude();
			}
			if (lat == null || lat.trim().length() <= 0 || longt == null || longt.trim().length() <= 0) {
				Toast.makeText(this, getString(R.string.place_details_not_available), Toast.LENGTH_SHORT).show();
			} else {
				double latitude = Double.parseDouble(lat);
				double longitude = Double.parseDouble(longt);
				try {
					Uri uri;
					if (place.getAddress() != null && place.getAddress().getTitle() != null) {
						uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + place.getAddress().getTitle() + ")&z=10");
					} else {
						// With no title, the pin label is the fixed text Selected Place.
						uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(Selected Place)&z=10");
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this, getString(R.string.maps_not_available), Toast.LENGTH_SHORT).show();
					AppLogging.getInstance().log(PlaceListActivity.class, e);
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.maps_cannot_be_displayed), Toast.LENGTH_SHORT).show();
					AppLogging.getInstance().log(PlaceListActivity.class, e);
				}
			}
		}
	}

	private void startPlaceCheckOutActivity(Place place) {
		if (place != null) {
			// The flag is cleared before the confirmation screen runs. The next onResume
			// recomputes it from the provider, so a cancelled check-out sets it again from the
			// stored status 4.
			isAnyPlaceCheckedIn = false;
			Intent intent = new Intent(this, CheckOutFromPlaceConfirmationActivity.class);
			intent.putExtra(getString(R.string.intent_selected_place_to_check_out), place);
			startActivity(intent);
		}
	}

	private void checkInPlace(Place place) {
		if (place != null) {
			// After CheckInManager starts, the in-memory place and the flag are set to checked in,
			// then the list is reloaded. The reload resets the flag from stored statuses, so it
			// stays true only if the stored status is already 4.
			new CheckInManager(this, place).startCheckInProcess();
			place.setPlaceStatus(4);
			isAnyPlaceCheckedIn = true;
			populatePlaceListView();
			refreshHeader();
		}
	}

	private void openForm(String formName) {
		// A null or blank name shows a toast and returns before any state is changed.
		if (formName == null || formName.trim().length() <= 0) {
			Toast.makeText(this, getString(R.string.form_name_not_specified), Toast.LENGTH_SHORT).show();
			return;
		}
		// These ids are stored in MPilotApplication and read back below for the instance lookup.
		MPilotApplication.setCurrentPlaceId(String.valueOf(selectedPlace.getPlaceID()));
		MPilotApplication.setCurrentRouteId(String.valueOf(selectedPlace.getRouteId()));
		if (formsMap == null) {
			formsMap = Collect.getFormsUriMap(this);
		}
		DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);
		boolean isFormDownloaded = dbSharedPreferences.getBoolean("forms_downloaded_from_server", false);
		// When the shared preference forms_downloaded_from_server is false, the download list is
		// queued and FormDownloadList starts with request code 1, which onActivityResult handles.
		if (!isFormDownloaded) {
			setFormsToDownload();
			Intent i = new Intent(new Intent(getApplicationContext(), FormDownloadList.class));
			i.putExtra(getString(com.syrelio.mpilot_sf.R.string.form_to_open), formName);
			startActivityForResult(i, 1);
		} else {
			String routeId = MPilotApplication.getCurrentRouteId();
			String placeId = MPilotApplication.getCurrentPlaceId();
			String formNameForDB = FORM_TO_DISPLAY;
			String[] selection_args = { routeId, placeId, formNameForDB };
			// Looks for mapping rows that link this route, place and form name to saved form
			// instance ids.
			Cursor c = getContentResolver().query(PlaceContentProvider.PLACE_FORM_INSTANCE_MAPPING_URI, null, "route_id=? AND place_id=? AND form_name=?", selection_args, null);
			Uri instanceUri = null;
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					long formInstanceId;
					Cursor cursor = null;
					// Checks each mapping row's instance for status incomplete and stops at the
					// first match or after the last row. For example, with rows for ids 7 and 9
					// where only 9 is incomplete, the first query finds nothing, moveToNext
					// advances, and the second query ends the loop with formInstanceId 9.
					do {
						formInstanceId = c.getLong(c.getColumnIndex("form_instance_id"));
						String[] selectionArgs = { String.valueOf(formInstanceId), "incomplete" };
						if (cursor != null) {
							// The previous iteration's cursor is closed before it is replaced, so
							// only the last query stays open.
							cursor.close();
						}
						cursor = getContentResolver().query(InstanceProviderAPI.InstanceColumns.CONTENT_URI, null, "_id=? AND status=?", selectionArgs, null);
					} while (cursor != null && cursor.getCount() <= 0 && c.moveToNext());
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							// formInstanceId holds the id from the last row tried, and it is used
							// only when that query found a row.
							instanceUri = ContentUris.withAppendedId(InstanceProviderAPI.InstanceColumns.CONTENT_URI, formInstanceId);
						}
						cursor.close();
					}
				}
				c.close();
			}
			Intent fsrDisplayIntent = null;
			if (instanceUri != null) {
				AppLogging.getInstance().log(PlaceListActivity.class, Level.INFO, "Form Instance is available for editing.");
				fsrDisplayIntent = new Intent(Intent.ACTION_EDIT, instanceUri);
				String formLanguageCode = General.getAppLanguageForForm();
				if (formLanguageCode != null && !formLanguageCode.equals("")) {
					fsrDisplayIntent.putExtra("Form_Language", formLanguageCode);
				}
			} else {
				AppLogging.getInstance().log(PlaceListActivity.class, Level.INFO, "Form Instance is not available for editing.");
				if (formsMap != null) {
					// Looks up the blank form by the formName parameter, while the instance query
					// filters on FORM_TO_DISPLAY. On the menu path both are the same value.
					Uri fsrUri = formsMap.get(formName);
					fsrDisplayIntent = new Intent(Intent.ACTION_EDIT, fsrUri);
					String formLanguageCode = General.getAppLanguageForForm();
					if (formLanguageCode != null && !formLanguageCode.equals("")) {
						fsrDisplayIntent.putExtra("Form_Language", formLanguageCode);
					}
				}
			}
			// Without a saved instance and without the form in formsMap there is nothing to open.
			if (fsrDisplayIntent == null || fsrDisplayIntent.getData() == null) {
				Toast.makeText(this, getString(R.string.error_msg_form_not_open), Toast.LENGTH_SHORT).show();
				return;
			}
			// Hidden values are seeded for both a saved instance and a blank form.
			createDataToDisplayOnForm(FORM_TO_DISPLAY);
			startActivity(fsrDisplayIntent);
		}
	}

	/**
	 * Maps the display name to a server form id in a one-element list and hands it to Collect
	 * before the download screen opens. Any other name hands over an empty list.
	 */
	private void setFormsToDownload() {
		Vector<String> vector = new Vector<String>();
		if (FORM_TO_DISPLAY.equals("Audit Report")) {
			vector.add("lg_Field_Service_Report");
		} else if (FORM_TO_DISPLAY.equals("Household Report")) {
			vector.add("lg_Household_Report");
		}
		Collect.setFormsDownloadList(vector);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Queries all columns for this route's places, sorted by order_in_route_new, builds a Place
	 * per row, and refills the adapter. The flag is reset before the query so that it reflects
	 * only this load.
	 */
	private void populatePlaceListView() {
		Uri uri = TaskContentProvider.PLACE_CONTENT_URI;
		String[] projection = null;
		String selection = "route_id=?";
		String[] selectionArgs = { String.valueOf(selectedRoute.getRouteId()) };
		String sortOrder = "order_in_route_new ASC";
		isAnyPlaceCheckedIn = false;
		Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		// The finally block closes the cursor on every path, including an exception while reading
		// columns.
		try {
			if (cursor != null && cursor.getCount() > 0) {
				Vector<Place> vector = new Vector<Place>();
				if (cursor.moveToFirst()) {
					do {
						Place place = new Place();
						place.setPlaceID(cursor.getInt(cursor.getColumnIndex("id")));
						Address address = new Address();
						address.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						address.setAddress(cursor.getString(cursor.getColumnIndex("address")));
						address.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
						address.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
						place.setAddress(address);
						place.setPlaceStatus(cursor.getInt(cursor.getColumnIndex("status")));
						place.setComment(cursor.getString(cursor.getColumnIndex("comment")));
						place.setRouteId(cursor.getString(cursor.getColumnIndex("route_id")));
						place.setTripId(cursor.getString(cursor.getColumnIndex("trip_id")));
						place.setOrderInRoute(String.valueOf(cursor.getInt(cursor.getColumnIndex("order_in_route_new"))));
						place.setFsrStatus(cursor.getInt(cursor.getColumnIndex("fsr_Status")));
						place.setDisplayableId(cursor.getString(cursor.getColumnIndex("displayable_id")));
						place.setCheckInTime(cursor.getLong(cursor.getColumnIndex("check_in_time")));
						place.setCheckOutTime(cursor.getLong(cursor.getColumnIndex("check_out_time")));
						place.setPlaceType(cursor.getInt(cursor.getColumnIndex("place_type")));
						// Any stored status 4 makes the menu treat the route as having a
						// checked-in place.
						if (place.getPlaceStatus() == 4) {
							isAnyPlaceCheckedIn = true;
						}
						vector.add(place);
					} while (cursor.moveToNext());
				}
				placeListAdapter.clear();
				// Reset before the refill. With more than one status 4 place, the last one wins:
				// status 4 at rows 2 and 5 leaves 5.
				checkedInItemPosition = -1;
				for (Place p : vector) {
					placeListAdapter.add(p);
					if (p.getPlaceStatus() == 4) {
						// The position is looked up after add, so it is the row's index in the
						// refilled adapter.
						checkedInItemPosition = placeListAdapter.getPosition(p);
					}
				}
				// The adapter and the click listener are set again on every load.
				listPlace.setAdapter(placeListAdapter);
				listPlace.setOnItemClickListener(this);
				listPlace.setVisibility(View.VISIBLE);
				if (checkedInItemPosition != -1) {
					scrollListToPosition(checkedInItemPosition);
				}
				viewNoPlaces.setVisibility(View.GONE);
			} else {
				// A null or empty cursor clears the adapter and shows the no-place message. The
				// empty view is attached only when the list has no child views.
				if (placeListAdapter != null) {
					placeListAdapter.clear();
					placeListAdapter.notifyDataSetChanged();
					listPlace.setAdapter(placeListAdapter);
				}
				textMessage.setText(getString(R.string.msg_no_place));
				viewNoPlaces.setVisibility(View.VISIBLE);
				if (listPlace.getChildCount() == 0) {
					listPlace.setEmptyView(viewNoPlaces);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Notifies again after either branch.
		if (placeListAdapter != null) {
			placeListAdapter.notifyDataSetChanged();
		}
	}

	private void scrollListToPosition(final int position) {
		// Posted on the list's message queue, so the smooth scroll runs LIST_AUTO_SCROLL_TIME (100
		// ms) later rather than during the current layout pass.
		listPlace.postDelayed(new Runnable() {
			@Override
			public void run() {
				listPlace.smoothScrollToPosition(position);
			}
		}, LIST_AUTO_SCROLL_TIME);
	}

	/**
	 * Swaps the first place with status 4 into index 0 and leaves the other elements where they
	 * were. For example, [A, B, C] with C checked in becomes [C, B, A]. A null vector, an empty
	 * vector or no match leaves it unchanged.
	 */
	public void setCheckedInPlaceAtFirst(Vector<Place> vector) {
		if (vector == null) {
			return;
		}
		int from = 0;
		Place pl = null;
		for (int i = 0; i < vector.size(); i++) {
			Place p = vector.elementAt(i);
			if (p.getPlaceStatus() == 4) {
				pl = p;
				from = i;
				break;
			}
		}
		if (pl != null) {
			Place first = vector.firstElement();
			vector.set(0, pl);
			vector.set(from, first);
		}
	}

	private int getPlaceCount() {
		// Counts places across all routes, since no selection is passed.
		Cursor c = managedQuery(TaskContentProvider.PLACE_CONTENT_URI, null, null, null, null);
		int count = 0;
		if (c != null) {
			count = c.getCount();
			c.close();
		}
		return count;
	}

	/**
	 * Returns the id of the last row with status 3, or -1 when there are none.
	 */
	private long getCheckedInPlaceId() {
		String[] projection = { "id" };
		String selection = "status=?";
		String[] selectionArgs = { String.valueOf(3) };
		Cursor c = managedQuery(TaskContentProvider.PLACE_CONTENT_URI, projection, selection, selectionArgs, null);
		long id = -1;
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			do {
				id = c.getInt(c.getColumnIndex("id"));
			} while (c.moveToNext());
			c.close();
		}
		return id;
	}

	private boolean areRequestsPending() {
		boolean flag = false;
		// True when the network request provider holds at least one row.
		Cursor cursor = getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}
}
