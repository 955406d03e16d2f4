/*
 * Lists the user's routes, which it reads from a local content provider, and lets the user start a
 * route, view its details or end it through an icon context menu. onCreate builds the action bar
 * and asks RouteRefreshService for routes. The service reports back through onPostExecute or
 * onCancelled, and both rebuild the list from the provider. onResume also rebuilds the list and
 * starts a Handler loop that checks every five seconds for queued network requests and shows or
 * hides the loader item; onPause stops that loop. The isAnyRouteStarted flag decides which menu
 * items appear, and selectedRoute carries the tapped route from the list tap to the chosen menu
 * action.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.RouteListAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.CheckInManager;
import com.syrelio.smart_field.models.EndRouteManager;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.RouteRefreshService;
import com.syrelio.smart_field.utils.BasicUtils;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.LoaderActionBarItem;
import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;
import greendroid.widget.QuickActionWidget.OnQuickActionClickListener;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;
import yuku.iconcontextmenu.IconContextMenu.IconContextItemSelectedListener;

/**
 * One instance receives list taps, RouteRefreshService results, button clicks, icon context menu
 * picks and quick action picks, because it passes itself as the listener for each of them.
 */
public class RouteActivity extends GDActivity implements OnItemClickListener, NetworkProcessListener,
		OnClickListener, IconContextItemSelectedListener, OnQuickActionClickListener {

	private static final String TAG = "RouteActivity";

	/**
	 * Item ID checked in onHandleActionBarItemClick. It must differ from
	 * ACTION_BAR_ITEM_PROGRESS_BAR so the switch there can tell the two items apart.
	 */
	private static final int ACTION_BAR_ITEM_LIST = 1001;

	/**
	 * Item ID of the loader item. The monitor code also tags the loader's view with the literal
	 * 1002, and onClick compares that tag with this constant, so the two values must stay equal.
	 */
	private static final int ACTION_BAR_ITEM_PROGRESS_BAR = 1002;

	/**
	 * The three context menu IDs are given to menu.add in getRouteListItemMenu and matched again
	 * in onIconContextItemSelected.
	 */
	private static final int CONTEXT_MENU_START_ROUTE = 0;

	private static final int CONTEXT_MENU_SHOW_DETAILS = 1;

	private static final int CONTEXT_MENU_END_ROUTE = 2;

	/**
	 * Tag stored on the Refresh cell's view. onQuickActionClicked reads that tag back to tell
	 * which action was picked.
	 */
	private static final int QUICK_ACTION_REFRESH = 2001;

	private ViewGroup viewNoRoutes;

	private Button btnRefreshRoutes;

	private TextView textMessage;

	private ListView listRoute;

	private RouteListAdapter routeListAdapter;

	/**
	 * Set in onItemClick, read by the menu actions, and cleared by startPlaceActivity once the
	 * places screen has been launched.
	 */
	private Route selectedRoute;

	private QuickActionWidget mQuickActionBar;

	/**
	 * Only populateRouteListView (for rows with status 1) and startRoute set this to true. Callers
	 * therefore reset it to false before repopulating, or a route that has ended would keep the
	 * Start item hidden.
	 */
	private boolean isAnyRouteStarted = false;

	private Dialog errorDialog;

	/**
	 * Created on the first setHeader call, so it is null before that. This is why the monitor code
	 * checks it for null.
	 */
	private LoaderActionBarItem loaderActionBarItem;

	/**
	 * The polling Handler and its Runnable. stopBgProcessMonitor sets both to null so that the
	 * next start builds new ones.
	 */
	private Handler bgProcessMonitor;

	private Runnable recurringEvent;

	/**
	 * Milliseconds between checks for pending requests, which is five seconds.
	 */
	private static final long BACKGROUND_PROCESS_CHECK_SCHEDULE = 5000;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.layout_route_activity);

		getActionBars().setType(ActionBar.Type.Empty);

		setHeader(getString(R.string.my_routes), 0);

		getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_LIST);

		// setHeader at the start of onCreate has already added the loader item, so the list item
		// added just above sits at index 1, the index this line uses.
		getActionBars().getItem(1).setDrawable(R.drawable.quickactionmenu_icon);

		viewNoRoutes = (ViewGroup) findViewById(R.id.lg_sf_view_no_routes);

		btnRefreshRoutes = (Button) findViewById(R.id.lg_sf_btn_refresh_route_list);

		btnRefreshRoutes.setOnClickListener(this);

		btnRefreshRoutes.setTypeface(TeampPilotApplication.getTypeFace(this));

		textMessage = (TextView) findViewById(R.id.lg_sf_no_route_message);

		textMessage.setTypeface(TeampPilotApplication.getTypeFace(this));

		listRoute = (ListView) findViewById(R.id.lg_sf_route_list);

		// The adapter starts empty. Rows are added by populateRouteListView, which onResume calls
		// after onCreate.
		routeListAdapter = new RouteListAdapter(this, -1);

		listRoute = (ListView) findViewById(R.id.lg_sf_route_list);

		listRoute.setOnItemClickListener(this);

		// Starts the network fetch. Its result reaches onPostExecute with the get-route metadata
		// string as the object.
		getRoute();

		prepareQuickActionBar();
	}

	/**
	 * Throws away any previous bar and builds a new one holding a single Refresh cell. The tag set
	 * on that cell is what onQuickActionClicked reads to identify the action.
	 */
	private void prepareQuickActionBar() {

		if (mQuickActionBar != null) {
			mQuickActionBar.clearAllQuickActions();
			mQuickActionBar = null;
		}

		mQuickActionBar = new QuickActionBar(this);

		LayoutInflater layoutInflater = (LayoutInflater) RouteActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View menuItem = layoutInflater.inflate(R.layout.layout_quick_menu_cell, null);

		ImageView icon = (ImageView) menuItem.findViewById(R.id.lg_sf_menuImage);

		icon.setImageResource(R.drawable.refresh_icon);

		TextView txtMenuIcon = (TextView) menuItem.findViewById(R.id.lg_sf_menuText);

		txtMenuIcon.setText(R.string.refresh);

		txtMenuIcon.setSingleLine(true);

		menuItem.setTag(QUICK_ACTION_REFRESH);

		mQuickActionBar.addQuickAction(new QuickAction(menuItem));

		mQuickActionBar.setOnQuickActionClickListener(this);
	}

	private void showQuickAction(View view) {
		mQuickActionBar.show(view);
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {

		// Only the list item is handled here. The loader item and any others go to the superclass.
		switch (item.getItemId()) {
		case ACTION_BAR_ITEM_LIST:
			showQuickAction(item.getItemView());
			return true;

		default:
			return super.onHandleActionBarItemClick(item, position);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reset here because populateRouteListView only ever sets the flag to true, never back to
		// false.
		isAnyRouteStarted = false;
		populateRouteListView();
		// Paired with stopBgProcessMonitor in onPause, so that nothing is posted to the handler
		// while the activity is paused.
		startBgProcessMonitor();
		BasicUtils.checkAndStartRequestSyncService(this, 200L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopBgProcessMonitor();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		// The only view that gets an Integer tag is the loader item's view, tagged by the monitor.
		// Views without a tag are told apart by their ID.
		if (view.getTag() != null) {
			if (view.getTag() instanceof Integer) {
				if (((Integer) view.getTag()) == ACTION_BAR_ITEM_PROGRESS_BAR) {
					Toast.makeText(this, getString(R.string.your_request_is_processing), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else {

			int id = view.getId();

			switch (id) {
			case R.id.lg_sf_btn_refresh_route_list:
				refreshRoute();
				break;
			case R.id.lg_sf_bg_process_indicator:
				Toast.makeText(this, getString(R.string.your_request_is_processing), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Does nothing when no route has been tapped or when no menu could be built.
	 */
	private void showContextMenu() {

		if (selectedRoute != null) {
			Menu menu = getRouteListItemMenu(selectedRoute);
			if (menu != null) {
				IconContextMenu iconContextMenu = new IconContextMenu(this, menu);
				iconContextMenu.setTitle(selectedRoute.getRouteTitle());
				iconContextMenu.setOnIconContextItemSelectedListener(RouteActivity.this);
				iconContextMenu.show();
			}
		}
	}

	/**
	 * When some route is in progress, the route with status 1 gets Details and End, and any other
	 * route gets only Details. When no route is in progress, every route gets Start and Details.
	 * For example, with routes of status 1 and 0, tapping the first shows Details and End, while
	 * tapping the second shows only Details.
	 */
	private Menu getRouteListItemMenu(Route route) {

		Menu menu = new MenuBuilder(this);

		if (isAnyRouteStarted) {
			// status 1: route in progress
			if (route.getRouteStatus() == 1) {
				menu.add(Menu.NONE, CONTEXT_MENU_SHOW_DETAILS, 0, getString(R.string.show_details)).setIcon(
						R.drawable.details);
				menu.add(Menu.NONE, CONTEXT_MENU_END_ROUTE, 0, getString(R.string.end_route)).setIcon(
						R.drawable.end_route);
			}
			else {
				menu.add(Menu.NONE, CONTEXT_MENU_SHOW_DETAILS, 0, getString(R.string.show_details)).setIcon(
						R.drawable.details);
			}
		}
		else {
			menu.add(Menu.NONE, CONTEXT_MENU_START_ROUTE, 0, getString(R.string.start_route)).setIcon(
					R.drawable.start_route);
			menu.add(Menu.NONE, CONTEXT_MENU_SHOW_DETAILS, 0, getString(R.string.show_details)).setIcon(
					R.drawable.details);
		}

		return menu;
	}

	/**
	 * Uses the refresh metadata string, which is one of the two strings onPostExecute responds to.
	 */
	private void refreshRoute() {
		new RouteRefreshService(RouteActivity.this, getString(R.string.metadata_refresh_route),
				getString(R.string.refreshing_route_list), this).initialize();
	}

	/**
	 * Builds the Runnable only once, then posts it with the five-second delay. The Runnable ends
	 * by calling this method again, which reuses the same Runnable and Handler. The result is a
	 * loop that repeats until stopBgProcessMonitor removes the pending post.
	 */
	private void setRecurringAlarm() {

		if (recurringEvent == null) {

			recurringEvent = new Runnable() {

				public void run() {

					// Shows the loader while any request row exists and hides its view otherwise,
					// the same check startBgProcessMonitor makes.
					if (areRequestsPending()) {
						AppLogging.getInstance().log(RouteActivity.class, Level.INFO, "Some requests are pending.");
						if (loaderActionBarItem != null) {
							loaderActionBarItem.setLoading(true);

							View view = loaderActionBarItem.getItemView();
							if (view != null) {
								view.setVisibility(View.VISIBLE);
								// This tag equals ACTION_BAR_ITEM_PROGRESS_BAR, so tapping the
								// visible loader makes onClick show the processing toast.
								view.setTag(new Integer(1002));
								view.setOnClickListener(RouteActivity.this);
							}
						}
					}
					else {
						AppLogging.getInstance().log(RouteActivity.class, Level.INFO, "No pending requests.");
						if (loaderActionBarItem != null) {
							loaderActionBarItem.setLoading(false);

							View view = loaderActionBarItem.getItemView();
							if (view != null) {
								view.setVisibility(View.GONE);
							}
						}
					}

					// Schedules the next check five seconds from now.
					setRecurringAlarm();
				}
			};
		}

		if (bgProcessMonitor == null) {
			bgProcessMonitor = new Handler();
		}

		bgProcessMonitor.postDelayed(recurringEvent, BACKGROUND_PROCESS_CHECK_SCHEDULE);
	}

	/**
	 * Runs the check once right away, so the indicator is correct as soon as the activity resumes,
	 * then starts the delayed loop.
	 */
	private void startBgProcessMonitor() {

		if (areRequestsPending()) {
			AppLogging.getInstance().log(RouteActivity.class, Level.INFO, "Some requests are pending.");
			if (loaderActionBarItem != null) {
				loaderActionBarItem.setLoading(true);

				View view = loaderActionBarItem.getItemView();
				if (view != null) {
					view.setVisibility(View.VISIBLE);
					view.setTag(new Integer(1002));
					view.setOnClickListener(RouteActivity.this);
				}
			}
		}
		else {
			AppLogging.getInstance().log(RouteActivity.class, Level.INFO, "No pending requests.");
			if (loaderActionBarItem != null) {
				loaderActionBarItem.setLoading(false);

				View view = loaderActionBarItem.getItemView();
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}

		setRecurringAlarm();
	}

	/**
	 * Removes the pending post and clears both fields. If the Runnable is already null, nothing is
	 * changed.
	 */
	private void stopBgProcessMonitor() {

		if (bgProcessMonitor != null) {
			if (recurringEvent != null) {
				bgProcessMonitor.removeCallbacks(recurringEvent);
				recurringEvent = null;
				bgProcessMonitor = null;
			}
		}
	}

	/**
	 * Any row in the network request table counts as pending. A null cursor counts as no pending
	 * requests.
	 */
	private boolean areRequestsPending() {
		Cursor cursor = getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null,
				null);
		boolean areRequestPending = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				areRequestPending = true;
			}
			cursor.close();
		}
		return areRequestPending;
	}

	/**
	 * Uses the singular word only when size is exactly 1. For example, size 3 gives the title,
	 * then " (3 ", then the routes string, then ")". The loader item is added only on the first
	 * call.
	 */
	private void setHeader(String title, int size) {

		if (size == 1)
			setTitle(title + " (" + size + " " + getString(R.string.route) + ")");
		else
			setTitle(title + " (" + size + " " + getString(R.string.routes) + ")");

		getActionBars().getmTitleView().setTypeface(TeampPilotApplication.getTypeFace(this));

		getActionBars().getmTitleView().setTextAppearance(this, R.style.txt_screen_header_style);

		if (loaderActionBarItem == null) {

			getActionBars().addItem(getActionBars().newActionBarItem(LoaderActionBarItem.class),
					ACTION_BAR_ITEM_PROGRESS_BAR);

			// Reads the loader back as item 0. This holds because onCreate calls setHeader before
			// it adds the list item.
			loaderActionBarItem = (LoaderActionBarItem) getActionBars().getItem(0);

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		Route route = (Route) adapterView.getItemAtPosition(position);

		selectedRoute = route;

		showContextMenu();
	}

	/**
	 * Counts place rows with this route's ID and place status 4. A null route, a null cursor or no
	 * matching rows all give false, and the cursor is closed on both branches.
	 */
	private boolean isAnyPlaceCheckedIn(Route route) {
		if (route != null) {
			// place status 4: checked in
			String selectionArgs[] = { String.valueOf(route.getRouteId()), String.valueOf(4) };
			Cursor cursor = getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, null,
					"route_id=? AND status=?", selectionArgs, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
				else
					cursor.close();
			}
		}
		return false;
	}

	private void endRoute(Route route, String comment) {

		new EndRouteManager(this, route, comment).startEndRouteProcess();
	}

	/**
	 * Shows a dialog with no title where the user can type a comment. Its label has the route
	 * title appended, and its confirm button ends the route.
	 */
	public void showEndRouteDialog(final Route route) {

		if (route != null) {

			final Dialog endRouteDialog = new Dialog(this);
			endRouteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			endRouteDialog.setContentView(R.layout.layout_end_route_comment);
			endRouteDialog.getWindow().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.end_comment_background_drawable));

			TextView textLabel = (TextView) endRouteDialog.findViewById(R.id.lg_sf_txt_end_route_label);

			textLabel.append(" " + route.getRouteTitle());

			textLabel.setTypeface(TeampPilotApplication.getTypeFace(this));
			// The span starts at the length of the ending_route_with_dash string, so it relies on
			// the label's layout text being exactly that string. For example, with a 14-character
			// string and the title North, the label is 20 characters long, and characters 14 to 20
			// (the space and the title) are drawn at 16 dip.
			final int startPosition = getString(R.string.ending_route_with_dash).length();
			final int endPosition = textLabel.getText().length();
			((Spannable) textLabel.getText()).setSpan(new AbsoluteSizeSpan(16, true),
					startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			final EditText editTextComments = (EditText) endRouteDialog
					.findViewById(R.id.lg_sf_edttxt_end_route_comments);

			editTextComments.setTypeface(TeampPilotApplication.getTypeFace(this));

			Button button = (Button) endRouteDialog.findViewById(R.id.lg_sf_btn_end_route_confirm);

			button.setTypeface(TeampPilotApplication.getTypeFace(this));

			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (endRouteDialog != null) {

						// Falls back to an empty comment when the field gives no Editable.
						String comment = "";

						Editable editable = editTextComments.getText();
						if (editable != null) {
							comment = editable.toString();
						}
						// status 2: route completed
						route.setRouteStatus(2);
						isAnyRouteStarted = false;
						endRoute(route, comment);
						populateRouteListView();

						endRouteDialog.dismiss();

						Toast.makeText(RouteActivity.this, getString(R.string.route_ended), Toast.LENGTH_SHORT).show();
					}
				}
			});

			endRouteDialog.show();
		}
	}

	/**
	 * Sends the selected route to PlaceListActivity as an extra, which requires Route to be
	 * Serializable or Parcelable. The selection is then cleared, so a later menu action without a
	 * new tap shows the route-not-available toast.
	 */
	private void startPlaceActivity() {
		if (selectedRoute != null) {

			Intent intent = new Intent(this, PlaceListActivity.class);
			intent.putExtra(getString(R.string.intent_extra_selected_route), selectedRoute);
			startActivity(intent);
			selectedRoute = null;
		}
		else {
			displayToast(getString(R.string.route_not_available));
		}
	}

	private void displayToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same call as refreshRoute but with the get-route metadata and message strings.
	 */
	private void getRoute() {

		new RouteRefreshService(RouteActivity.this, getString(R.string.metadata_get_route),
				getString(R.string.updating_route_list), RouteActivity.this).initialize();
	}

	/**
	 * Returns the ID of the last route row with status 1, or -1 when no row matches.
	 */
	@SuppressWarnings("deprecation")
	private long getCheckedInRouteId() {

		final String[] projection = { "id" };

		final String selection = "status=?";

		final String[] selectionArgs = { String.valueOf(1) };

		long checkedInRecordId = -1;

		Cursor cursor = managedQuery(TaskContentProvider.ROUTE_CONTENT_URI, projection, selection, selectionArgs, null);

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					checkedInRecordId = cursor.getInt(cursor.getColumnIndex("id"));
				}
				while (cursor.moveToNext());

				cursor.close();
			}
		}
		return checkedInRecordId;
	}

	/**
	 * Reads every route row and, for each route, its place rows in ascending order_in_route_new.
	 * It builds Route objects that carry their places, orders them with setCheckedInRouteAtFirst,
	 * then refills the adapter. A null or empty route cursor shows the no-routes view and a count
	 * of 0 instead. The finally block closes the route cursor on every path.
	 */
	private void populateRouteListView() {
		Cursor cursor = getContentResolver().query(TaskContentProvider.ROUTE_CONTENT_URI, null, null, null, null);

		try {
			if (cursor != null && cursor.getCount() > 0) {

				setHeader(getString(R.string.my_routes), cursor.getCount());

				Vector<Route> vector = new Vector<Route>();

				if (cursor.moveToFirst()) {
					do {
						Route route = new Route();
						route.setRouteId(cursor.getInt(cursor.getColumnIndex("id")));
						route.setTripId(cursor.getInt(cursor.getColumnIndex("trip_id")));
						route.setRouteTitle(cursor.getString(cursor.getColumnIndex("route_title")));
						route.setRouteStatus(cursor.getInt(cursor.getColumnIndex("status")));
						route.setRoutePriority(cursor.getInt(cursor.getColumnIndex("priority")));
						route.setDate(cursor.getLong(cursor.getColumnIndex("date")));
						route.setRouteSchedule(cursor.getString(cursor.getColumnIndex("route_schedule")));
						route.setStartTime(cursor.getLong(cursor.getColumnIndex("route_start_time")));
						route.setTripName(cursor.getString(cursor.getColumnIndex("trip_name")));
						// This is the only place where reading rows sets the in-progress flag.
						if (route.getRouteStatus() == 1) {
							isAnyRouteStarted = true;
						}

						Vector<Place> vectorPlaces = new Vector<Place>();

						final String stringCursor[] = { String.valueOf(route.getRouteId()) };

						// Runs one place query for each route row, so the number of queries grows
						// with the number of routes.
						Cursor placeCursor = getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI, null,
								"route_id=?", stringCursor, "order_in_route_new ASC");

						if (placeCursor != null) {

							try {
								if (placeCursor.getCount() > 0) {
									if (placeCursor.moveToFirst()) {
										do {
											Place place = new Place();
											place.setPlaceID(placeCursor.getInt(placeCursor.getColumnIndex("id")));
											Address address = new Address();
											address.setTitle(placeCursor.getString(placeCursor.getColumnIndex("title")));
											address.setAddress(placeCursor.getString(placeCursor
													.getColumnIndex("address")));
											address.setLatitude(placeCursor.getString(placeCursor
													.getColumnIndex("latitude")));
											address.setLongitude(placeCursor.getString(placeCursor
													.getColumnIndex("longitude")));
											place.setAddress(address);
											place.setPlaceStatus(placeCursor.getInt(placeCursor.getColumnIndex("status")));
											place.setComment(placeCursor.getString(placeCursor.getColumnIndex("comment")));
											place.setRouteId(placeCursor.getString(placeCursor.getColumnIndex("route_id")));
											place.setTripId(placeCursor.getString(placeCursor.getColumnIndex("trip_id")));
											place.setOrderInRoute(String.valueOf(placeCursor.getInt(placeCursor
													.getColumnIndex("order_in_route_new"))));
											place.setFsrStatus(placeCursor.getInt(placeCursor.getColumnIndex("fsr_Status")));
											place.setDisplayableId(placeCursor
													.getString(placeCursor.getColumnIndex("displayable_id")));
											place.setCheckInTime(placeCursor.getLong(placeCursor
													.getColumnIndex("check_in_time")));
											place.setCheckOutTime(placeCursor.getLong(placeCursor
													.getColumnIndex("check_out_time")));
											place.setPlaceType(placeCursor.getInt(placeCursor
													.getColumnIndex("place_type")));

											vectorPlaces.add(place);
										}
										while (placeCursor.moveToNext());
									}
								}
							}
							catch (Throwable e) {
								// Closes the place cursor before rethrowing, so an error while
								// reading a row does not leave it open.
								if (placeCursor != null) {
									placeCursor.close();
								}
								throw e;
							}
						}
						// Closes the place cursor on the normal path, whether or not it had rows.
						if (placeCursor != null) {
							placeCursor.close();
						}

						route.setPlaces(vectorPlaces);

						vector.add(route);
					}
					while (cursor.moveToNext());
				}

				setCheckedInRouteAtFirst(vector);

				routeListAdapter.clear();
				for (Route route : vector) {
					routeListAdapter.add(route);
				}

				listRoute.setAdapter(routeListAdapter);
				listRoute.setOnItemClickListener(this);

				listRoute.setVisibility(View.VISIBLE);
				viewNoRoutes.setVisibility(View.GONE);
			}
			else {

				if (routeListAdapter != null) {
					routeListAdapter.clear();
					routeListAdapter.notifyDataSetChanged();
					listRoute.setAdapter(routeListAdapter);
				}

				textMessage.setText(getString(R.string.msg_no_route));

				viewNoRoutes.setVisibility(View.VISIBLE);

				setHeader(getString(R.string.my_routes), 0);

				// Sets the empty view only when the list shows no child views.
				if (listRoute.getChildCount() == 0) {
					listRoute.setEmptyView(viewNoRoutes);
				}
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Runs on both branches, after the cursor has been closed.
		if (routeListAdapter != null) {
			routeListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reorders the vector in place, keeping the original order within each group: status 1 first,
	 * then any status other than 1 or 2, then status 2. For example, statuses [2,0,1,3,1] become
	 * [1,1,0,3,2]. A null vector is left alone.
	 */
	public void setCheckedInRouteAtFirst(Vector<Route> routes) {

		if (routes == null) {
			return;
		}

		Vector<Route> vectorRouteCheckedIn = new Vector<Route>();
		Vector<Route> vectorRouteOthers = new Vector<Route>();
		Vector<Route> vectorRouteCompleted = new Vector<Route>();

		// order: in progress (1), others, completed (2)
		for (Route route : routes) {
			if (route.getRouteStatus() == 2) {
				vectorRouteCompleted.add(route);
			}
			else if (route.getRouteStatus() == 1) {
				vectorRouteCheckedIn.add(route);
			}
			else {
				vectorRouteOthers.add(route);
			}
		}
		routes.clear();
		routes.addAll(vectorRouteCheckedIn);
		routes.addAll(vectorRouteOthers);
		routes.addAll(vectorRouteCompleted);
	}

	@Override
	public void onCancelled(Object object) {

		// Expects a map holding the key CANCELLED_MESSAGE. One exact message text opens the
		// no-network dialog, and any other text is shown as a long toast. The list is rebuilt in
		// both cases.
		HashMap<String, String> hashMap = (HashMap<String, String>) object;

		String message = hashMap.get("CANCELLED_MESSAGE");

		if (message.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
			showNoNetworkAvailableDialog();
		}
		else {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}

		isAnyRouteStarted = false;
		populateRouteListView();
	}

	public void showNoNetworkAvailableDialog() {

		// Kept in a field so that the OK button's handler can dismiss this dialog.
		errorDialog = new Dialog(this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView textView = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		textView.setText(getString(R.string.app_name));
		textView.setTypeface(TeampPilotApplication.getTypeFace(this));

		TextView textViewMessage = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
		textViewMessage.setText(getString(R.string.error_message_no_network_available));
		textViewMessage.setTypeface(TeampPilotApplication.getTypeFace(this));

		Button buttonOK = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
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

	@Override
	public void onPreExecute(Object object) {

	}

	/**
	 * Acts only for the two route metadata strings. A null result rebuilds the list. Error code
	 * 800 shows the no-routes-assigned toast and rebuilds the list. Any other code except -1 only
	 * shows a toast with the error message. With -1, the message is shown as a toast when the
	 * provider has routes, and otherwise is written into the no-routes view.
	 */
	@Override
	public void onPostExecute(CommunicationResult communicationResult, Object object) {

		if (object.equals(getString(R.string.metadata_get_route))
				|| object.equals(getString(R.string.metadata_refresh_route))) {
			int errorCode = -1;
			if (communicationResult != null) {
				errorCode = communicationResult.getErrorCode();
			}
			if (communicationResult == null) {

				isAnyRouteStarted = false;
				populateRouteListView();
			}
			else if (errorCode != -1) {
				if (errorCode == 800) {

					Toast.makeText(getApplicationContext(), getString(R.string.no_routes_are_assigned),
							Toast.LENGTH_SHORT).show();

					isAnyRouteStarted = false;
					populateRouteListView();
				}
				else {

					Toast.makeText(getApplicationContext(), communicationResult.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
			else {
				int numberOfRoutes = getRouteCount();
				if (numberOfRoutes > 0) {
					Toast.makeText(getApplicationContext(), communicationResult.getErrorMessage(), Toast.LENGTH_SHORT)
							.show();
				}
				else {

					textMessage.setText(communicationResult.getErrorMessage());

					viewNoRoutes.setVisibility(View.VISIBLE);

					setHeader(getString(R.string.my_routes), 0);
				}
			}
		}
	}

	/**
	 * Row count of the route table, or 0 when the query returns a null cursor.
	 */
	private int getRouteCount() {

		Cursor cursor = getContentResolver().query(TaskContentProvider.ROUTE_CONTENT_URI, null, null, null, null);

		int count = 0;

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Starts the check-in through CheckInManager and marks the route as in progress on the object.
	 * It rebuilds the list, then opens the places screen while selectedRoute is still set, because
	 * startPlaceActivity is what clears it.
	 */
	private void startRoute(Route route) {

		if (route != null) {

			new CheckInManager(this, route).startCheckInProcess();

			route.setRouteStatus(1);
			isAnyRouteStarted = true;
			populateRouteListView();
			startPlaceActivity();

			Toast.makeText(this, getResources().getText(R.string.status_message_after_route_started),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {

		int itemid = item.getItemId();

		switch (itemid) {
		case CONTEXT_MENU_START_ROUTE:
			startRoute(selectedRoute);
			break;

		case CONTEXT_MENU_SHOW_DETAILS:
			startPlaceActivity();
			break;

		case CONTEXT_MENU_END_ROUTE:
			// A route cannot be ended while any of its places is checked in (status 4). In that
			// case only a toast is shown and the dialog does not open.
			if (isAnyPlaceCheckedIn(selectedRoute)) {
				Toast.makeText(this, getString(R.string.cannot_end_route_as_place_is_checked_in), Toast.LENGTH_LONG)
						.show();
			}
			else
				showEndRouteDialog(selectedRoute);
			break;
		}
	}

	@Override
	public void onQuickActionClicked(QuickActionWidget widget, View view, int position) {
		// The only quick action added is the Refresh cell, so this view always carries an Integer
		// tag.
		int tag = ((Integer) view.getTag()).intValue();
		switch (tag) {
		case QUICK_ACTION_REFRESH:
			refreshRoute();
			break;
		default:
			break;
		}
	}
}
