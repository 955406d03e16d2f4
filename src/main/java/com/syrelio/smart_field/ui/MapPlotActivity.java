/*
 * Shows one task's site on a Google map with a status-coloured marker and a custom info window.
 * onCreate asks for the map asynchronously, registers a one-shot global layout listener on the map
 * view and reads the Task from the "task" extra; without network it shows a non-cancelable dialog
 * that finishes the activity. onMapReady stores the map and turns on my-location, zoom controls,
 * the info window adapter and the listeners. onGlobalLayout places the marker and animates the
 * camera to it, the next camera change opens the info window, and clicking that window forwards
 * the same intent to MapRouteDirectionActivity.
 */
package com.syrelio.smart_field.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;

import yuku.iconcontextmenu.IconContextMenu;

public class MapPlotActivity extends FragmentActivity implements
		View.OnClickListener, 
		IconContextMenu.IconContextItemSelectedListener,
		GoogleMap.OnInfoWindowClickListener, 
		ViewTreeObserver.OnGlobalLayoutListener, 
		GoogleMap.OnCameraChangeListener,
		OnMapReadyCallback
{
	/**
	 * Extra key under which the launching intent carries the serialized Task.
	 */
	public static final String TAG_TASK = "task";
	Task task;
	private AppLogging appLogging = AppLogging.getInstance();

	GoogleMap mMapPlot;
	Location locationDest;
	String siteTitle, siteAddress;
	private LatLng latLngDest;
	/**
	 * Root view of the map fragment, watched for its first layout pass.
	 */
	private View mapView;

	private Marker mDestinationMarker;
	/**
	 * Set together with mDestinationMarker; onCameraChange treats a non-null value as the sign
	 * that the marker exists.
	 */
	private CameraPosition destMarkerCameraPosition;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_plot_activity);

		TextView textView = (TextView) findViewById(R.id.lg_sf_txt_header);
		textView.setText(getString(R.string.my_service_order));

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.lg_sf_map);
		// The map arrives later in onMapReady, so mMapPlot stays null until then.
		mapFragment.getMapAsync(this);

		mapView = getSupportFragmentManager().findFragmentById(R.id.lg_sf_map)
				.getView();
		if (mapView.getViewTreeObserver().isAlive())
		{
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		// Null when the extra is missing; then the task is only logged and no marker is placed.
		task = (Task) getIntent().getSerializableExtra(TAG_TASK);

		if (task != null)
		{
			// GPS_PROVIDER only names the Location; both coordinates come from the task.
			locationDest = new Location(LocationManager.GPS_PROVIDER);
			locationDest.setLatitude(task.getLatitude());
			locationDest.setLongitude(task.getLongitude());
			siteTitle = task.getTitle();
			siteAddress = task.getAddress();
			appLogging.log(MapPlotActivity.class, Level.INFO, "Lat-"
					+ task.getLatitude() 
					+ "lng-"
					+ task.getLongitude() 
					+ "title- "
					+ siteTitle 
					+ "Address- "
					+ siteAddress 
					+ Locale.getDefault());
			// Without network the dialog is shown and latLngDest stays null, so onGlobalLayout
			// returns early and no marker is drawn.
			if (!General.isNetworkAvailable(MapPlotActivity.this))
			{
				showNoNetworkAvailableDialog();
				return;
			} else
			{
				latLngDest = new LatLng(locationDest.getLatitude(),
						locationDest.getLongitude());
				setUpMapIfNeeded();
			}

		} else
		{
			appLogging.log(MapPlotActivity.class, Level.INFO, "Task is null");
		}
	}

	private void setUpMapIfNeeded()
	{
		if (mMapPlot == null && mMapPlot != null)
		{
			setUpMap();
		}
	}

	/**
	 * Needs mMapPlot to be non-null and is called from onMapReady; setMyLocationEnabled throws
	 * SecurityException if location permission is not granted.
	 */
	private void setUpMap()
	{
		mMapPlot.setMyLocationEnabled(true);
		mMapPlot.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMapPlot.setOnInfoWindowClickListener(this);
		mMapPlot.getUiSettings().setZoomControlsEnabled(true);
		mMapPlot.setOnCameraChangeListener(this);
	}

	@Override
	public void onIconContextItemSelected(MenuItem item, Object info)
	{

	}

	@Override
	public void onClick(View v)
	{


	}

	@Override
	public void onInfoWindowClick(Marker info)
	{

		// Reuses the incoming intent, so the Task extra carries over to the route screen.
		Intent objIntent = getIntent();
		objIntent.setClass(MapPlotActivity.this,
				MapRouteDirectionActivity.class);
		startActivity(objIntent);
	}

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{
		/**
		 * One view is inflated per adapter and filled again on every render.
		 */
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window_serviceorder_details, null);

		public CustomInfoWindowAdapter()
		{
		}

		@Override
		public View getInfoWindow(Marker marker)
		{

			if (marker == null)
			{
				Toast.makeText(MapPlotActivity.this, "marker null",
						Toast.LENGTH_LONG).show();
				return null;
			}

			render(marker, mWindow);
			return mWindow;
		}

		/**
		 * The Maps API calls this only when getInfoWindow returns null; null from both gives the
		 * default window.
		 */
		@Override
		public View getInfoContents(Marker marker)
		{
			return null;
		}

		/**
		 * Fields come from the activity's task, not the marker, because only one marker is ever
		 * added.
		 */
		private void render(Marker marker, View view)
		{
			TextView tvTitle = ((TextView) view
					.findViewById(R.id.lg_sf_serviceorder_title));
			TextView tvDate = ((TextView) view
					.findViewById(R.id.lg_sf_serviceorder_date));
			TextView tvCustInfo = ((TextView) view
					.findViewById(R.id.lg_sf_serviceorder_coustomer_info));
			TextView tvAddress = ((TextView) view
					.findViewById(R.id.lg_sf_serviceorder_address));
			TextView tvStatus = ((TextView) view
					.findViewById(R.id.lg_sf_serviceorder_status));
			TextView tvDisplayId = ((TextView) view
					.findViewById(R.id.lg_sf_serviceorder_display_id));
			
			String title = task.getTitle();
			// A null or whitespace-only title shows "Title not available".
			if (title != null && !(title.trim().equals("")))
				tvTitle.setText(title);
			else
				tvTitle.setText("Title not available");

			tvCustInfo.setText("Customer Info :" + task.getClientName()
					+ " (" + task.getClientContactNo() + ")");
			
			tvAddress.setText(task.getAddress());

			Date plannedDateTime = null;
			try
			{
				// A non-positive activity date counts as no planned time and leaves the date field
				// empty.
				if (task.getActivityDate() > 0)
				{
					plannedDateTime = new Date(task.getActivityDate());
				}
			} catch (Exception e)
			{
				appLogging.log(MapPlotActivity.class, Level.ERROR,
						e.getMessage());
				appLogging.log(MapPlotActivity.class, e);
			}

			Calendar cal = Calendar.getInstance();

			/**
			 * calendar for current date
			 */
			int currentYear = cal.get(Calendar.YEAR);
			int currentMonth = cal.get(Calendar.MONTH);
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);

			// The calendar moves to the planned time only when one exists; otherwise the p values
			// equal today's.
			if (plannedDateTime != null)
				cal.setTime(new Date(plannedDateTime.getTime()));

			int pYear = cal.get(Calendar.YEAR);
			int pMonth = cal.get(Calendar.MONTH);
			int pDay = cal.get(Calendar.DAY_OF_MONTH);

			// The planned time shows as day, short month and year, then 12-hour time with an AM/PM
			// marker.
			SimpleDateFormat date = new SimpleDateFormat("d MMM, yyyy");
			SimpleDateFormat time = new SimpleDateFormat("h:mm a");
			String currrentDate = "";

			if (plannedDateTime != null)
				currrentDate = date.format(plannedDateTime) + " "
						+ time.format(plannedDateTime);

			tvDate.setText(currrentDate);

			int statusOfTask = task.getTaskStatus();
			// Both text and colour depend on the application type and subtype as well as the
			// status.
			String statusText = Task.getStatusText(
					MapPlotActivity.this, statusOfTask,
					TeampPilotApplication.getApplicationType(),
					TeampPilotApplication.getApplicationSubType());
			int statusColor = Task.getStatusTextColor(MapPlotActivity.this,
					statusOfTask, TeampPilotApplication.getApplicationType(),
					TeampPilotApplication.getApplicationSubType());
			tvStatus.setText(" " + statusText);

			tvStatus.setTextColor(statusColor);
			
			tvDisplayId.setText("(" + task.getDisplayableTaskId() + ")");

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout()
	{
		// removeGlobalOnLayoutListener is the name before API 16; removing first makes the body
		// run only once, and the NewApi suppression covers the newer call.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} else
		{
			mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		// Returns with no marker when there is no task or onCreate stopped at the no-network
		// dialog.
		if (task == null || latLngDest == null)
		{
			return;
		}
		int drawable = R.drawable.so_marker;
		int activityId = task.getTaskStatus();
		// marker icon by task status
		switch (activityId)
		{
		// Status 2 uses completed_so, 1 uses new_so, 9 and 10 share checkedin_so, and any other
		// value uses pending_so, so the so_marker default is always replaced.
		case 2:
			drawable = R.drawable.completed_so;
			break;
		case 1:
			drawable = R.drawable.new_so;
			break;
		case 9:
		case 10:
			drawable = R.drawable.checkedin_so;
			break;
		default:
			drawable = R.drawable.pending_so;
			break;
		}
		// The marker is placed only if onMapReady delivered the map before this first layout pass.
		if (mMapPlot != null)
		{

			mDestinationMarker = mMapPlot.addMarker(new MarkerOptions()
					.position(latLngDest).title(siteTitle).snippet(siteAddress)
					.icon(BitmapDescriptorFactory.fromResource(drawable)));

			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(latLngDest).zoom(12).build();
			// Stored so the next onCameraChange opens the marker's info window.
			destMarkerCameraPosition = cameraPosition;
			mMapPlot.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
		} else if (!General.isNetworkAvailable(MapPlotActivity.this))
		{
			showNoNetworkAvailableDialog();
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition)
	{
		// The first camera change after the marker is placed opens its info window, then the
		// listener is removed so later pans don't reopen it.
		if (destMarkerCameraPosition != null)
		{
			mDestinationMarker.showInfoWindow();
			mMapPlot.setOnCameraChangeListener(null);
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap)
	{
		this.mMapPlot = googleMap;
		setUpMap();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}



	public void showNoNetworkAvailableDialog()
	{
		// Transparent background and not cancelable, so OK is the only way out, and it also
		// finishes the activity.
		final Dialog errorDialog = new Dialog(MapPlotActivity.this);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		errorDialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x00000000));
		errorDialog.setCancelable(false);

		TextView txtTitle = (TextView) errorDialog
				.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		txtTitle.setText(getString(R.string.app_name));

		TextView txtMessage = (TextView) errorDialog
				.findViewById(R.id.lg_sf_message_dialog_message);
		txtMessage.setText(getString(R.string.error_message_no_network_available));

		Button btnOk = (Button) errorDialog
				.findViewById(R.id.lg_sf_notification_dialog_button1);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (errorDialog != null)
				{
					errorDialog.dismiss();
					finish();
				}
			}
		});

		errorDialog.show();
	}

}
