/*
 * Runs a one-screen health check and shows a marked or unmarked image for each item, hiding that
 * item's progress bar once its answer arrives. Network availability and the enabled state of both
 * location providers are answered at once. GPS and network fixes arrive later through the two
 * location listeners, and task and route list fetches report through the two
 * NetworkProcessListener objects. diagnose starts every check; it runs from onCreate and again
 * from the retry button, which first hides the images and shows the progress bars. onDestroy
 * detaches both location finders.
 */
package com.syrelio.smart_field.ui;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrelio.application_location_manager.utils.GPSLastLocationFinder;
import com.syrelio.application_location_manager.utils.NetworkLocationFinder;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.RouteRefreshService;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.utils.General;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class DiagnosticActivity extends GDActivity implements View.OnClickListener {

	/**
	 * Key passed to TaskRefreshService for the task fetch started from showTask.
	 */
	private static final String METADATA_GET_TASKS = "METADATA_GET_TASKS";
	ProgressBar pbNetworkLocation, pbGpsLocation, pbTaskList, pbRouteList;
	ImageView imgInternetStatus, imgGpsProvider, imgNetworkProvider,
			imgTaskList, imgRouteList;
	Button btnRetry;
	GPSLastLocationFinder gpsLastLocationFinder;
	NetworkLocationFinder networkLocationFinder;
	private LocationManager mlocationManager;
	LinearLayout llTask, llRoute;
	TextView txtTaskList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Subtypes 1 and 2 show the app name in an image-and-text bar; any other subtype gets the
		// dashboard bar titled Login.
		if (TeampPilotApplication.getApplicationSubType() == 1
				|| TeampPilotApplication.getApplicationSubType() == 2) {
			getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
			getActionBars().setTitle(getString(R.string.app_name));
		} else {
			getActionBars().setType(ActionBar.Type.Dashboard);
			setTitle("Login");
		}
		setActionBarContentView(R.layout.diagnostic_activity);
		btnRetry = (Button) findViewById(R.id.lg_sf_btnRetry);
		btnRetry.setOnClickListener(this);
		imgInternetStatus = (ImageView) findViewById(R.id.lg_sf_imgInternetStatus);
		imgGpsProvider = (ImageView) findViewById(R.id.lg_sf_imgGpsProvider);
		imgNetworkProvider = (ImageView) findViewById(R.id.lg_sf_imgNetworkProvider);
		imgTaskList = (ImageView) findViewById(R.id.lg_sf_imgTaskList);
		imgRouteList = (ImageView) findViewById(R.id.lg_sf_imgRouteList);

		pbGpsLocation = (ProgressBar) findViewById(R.id.lg_sf_pbGpsLocation);
		pbNetworkLocation = (ProgressBar) findViewById(R.id.lg_sf_pbNetworkLocation);
		pbTaskList = (ProgressBar) findViewById(R.id.lg_sf_pbTaskList);
		pbRouteList = (ProgressBar) findViewById(R.id.lg_sf_pbRouteList);
		llTask = (LinearLayout) findViewById(R.id.lg_sf_llTask);
		llRoute = (LinearLayout) findViewById(R.id.lg_sf_llRoute);
		txtTaskList = (TextView) findViewById(R.id.lg_sf_txtTaskList);
		// Only subtype 1 relabels the task row with the service-order text.
		if (TeampPilotApplication.getApplicationSubType() == 1)
			txtTaskList.setText(getString(R.string.text_service_order_list));

		diagnose();

	}

	private void diagnose() {

		// Passing a null progress bar makes setImage update only the image, since these immediate
		// checks have no bar.
		setImage(null, imgInternetStatus,
				General.isNetworkAvailable(DiagnosticActivity.this));

		mlocationManager = (LocationManager) DiagnosticActivity.this
				.getSystemService(Context.LOCATION_SERVICE);

		setImage(null, imgGpsProvider,
				mlocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER));
		setImage(
				null,
				imgNetworkProvider,
				mlocationManager
						.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

		// Old finders are detached before new ones replace them, so a retry does not leave the
		// earlier listeners registered alongside the new ones.
		if (gpsLastLocationFinder != null)
			gpsLastLocationFinder.removeLocationUpdateListener();
		if (networkLocationFinder != null)
			networkLocationFinder.removeLocationUpdateListener();
		gpsLastLocationFinder = new GPSLastLocationFinder(this);
		gpsLastLocationFinder.setLocationListener(gpsListener);
		networkLocationFinder = new NetworkLocationFinder(this);
		networkLocationFinder.setLocationListener(networkListener);

		/*
		 * which lists are checked depends on the application type and
		 * subtype
		 */
		if (TeampPilotApplication.getApplicationType() == 1) {
			// Within type 1, subtype 1 checks only tasks, subtype 2 checks only routes, and any
			// other subtype checks both. Type 2 checks only tasks, and any other type calls
			// neither showTask nor showRoute.
			if (TeampPilotApplication.getApplicationSubType() == 1) {
				showTask(true);
				showRoute(false);
			} else if (TeampPilotApplication.getApplicationSubType() == 2) {
				showTask(false);
				showRoute(true);
			} else {
				showTask(true);
				showRoute(true);
			}
		} else if (TeampPilotApplication.getApplicationType() == 2) {
			showTask(true);
			showRoute(false);
		}

	}

	/**
	 * Either shows the task row and starts a TaskRefreshService that reports to
	 * taskNetworkProcessListener, or hides the row without starting anything.
	 */
	private void showTask(boolean isTaskToBeShown) {
		if (isTaskToBeShown) {
			llTask.setVisibility(View.VISIBLE);

			String metadataRefreshTitle = getString(R.string.getting_tasks);
			TaskRefreshService taskRefreshService = new TaskRefreshService(
					DiagnosticActivity.this, METADATA_GET_TASKS,
					metadataRefreshTitle, taskNetworkProcessListener, false);
			taskRefreshService.initialize();
		} else
			llTask.setVisibility(View.GONE);
	}

	private void showRoute(boolean isRouteToBeShown) {
		if (isRouteToBeShown) {
			llRoute.setVisibility(View.VISIBLE);
			// Unlike the task service, this one is built with the application context, passes an
			// empty string as its third argument, and reports through routeNetworkProcessListener.
			RouteRefreshService routeRefreshService = new RouteRefreshService(
					getApplicationContext(),
					getApplicationContext().getString(
							R.string.metadata_background_refresh), "",
					routeNetworkProcessListener);
			routeRefreshService.initialize();
		} else
			llRoute.setVisibility(View.GONE);

	}

	LocationListener gpsListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// The finder is detached on the first callback, so each diagnose run records a single
			// GPS answer. A null location still ends the wait and is shown as unmarked.
			gpsLastLocationFinder.removeLocationUpdateListener();
			if (location != null) {
				setImage(pbGpsLocation,
						(ImageView) findViewById(R.id.lg_sf_imgGpsLocation),
						true);
			} else
				setImage(pbGpsLocation,
						(ImageView) findViewById(R.id.lg_sf_imgGpsLocation),
						false);
		}
	};
	LocationListener networkListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Follows the same one-shot pattern as the GPS listener, applied to the network fix.
			networkLocationFinder.removeLocationUpdateListener();
			if (location != null) {
				setImage(
						pbNetworkLocation,
						(ImageView) findViewById(R.id.lg_sf_imgNetworkLocation),
						true);
			} else
				setImage(
						pbNetworkLocation,
						(ImageView) findViewById(R.id.lg_sf_imgNetworkLocation),
						false);
		}
	};

	private NetworkProcessListener taskNetworkProcessListener = new NetworkProcessListener() {

		@Override
		public void onPreExecute(Object context) {
			// nothing to do
		}

		// When a result is present, the task row is marked only if it reports exactly "SUCCESS";
		// any other value shows unmarked.
		@Override
		public void onPostExecute(CommunicationResult result, Object context) {
			if (result == null)
				setImage(pbTaskList, imgTaskList, true);
			else if (result.isSuccessOrError().equals("SUCCESS"))
				setImage(pbTaskList, imgTaskList, true);
			else
				setImage(pbTaskList, imgTaskList, false);

		}

		@Override
		public void onCancelled(Object context) {
			// A cancelled fetch is shown as unmarked, the same as an error.
			setImage(pbTaskList, imgTaskList, false);
		}
	};
	private NetworkProcessListener routeNetworkProcessListener = new NetworkProcessListener() {

		@Override
		public void onPreExecute(Object context) {
			// nothing to do
		}

		@Override
		public void onPostExecute(CommunicationResult result, Object context) {
			// Mirrors the task listener, updating the route row instead.
			if (result == null)
				setImage(pbRouteList, imgRouteList, true);
			else if (result.isSuccessOrError().equals("SUCCESS"))
				setImage(pbRouteList, imgRouteList, true);
			else
				setImage(pbRouteList, imgRouteList, false);

		}

		@Override
		public void onCancelled(Object context) {
			setImage(pbRouteList, imgRouteList, false);
		}
	};

	/**
	 * isDestinationTrue picks the marked or unmarked drawable. The image is always made visible,
	 * and the bar, when one is given, is hidden so the row shows a final answer.
	 */
	public void setImage(ProgressBar progressBar, ImageView image,
			boolean isDestinationTrue) {
		image.setVisibility(View.VISIBLE);
		if (isDestinationTrue) {
			image.setImageResource(R.drawable.attendance_marked);
		} else {
			image.setImageResource(R.drawable.attendance_unmarked);
		}
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Every row is reset to its waiting state before diagnose runs again, so each image
		// reappears only when its check answers.
		if (v.getId() == R.id.lg_sf_btnRetry) {
			imgInternetStatus.setVisibility(View.GONE);
			imgGpsProvider.setVisibility(View.GONE);
			imgNetworkProvider.setVisibility(View.GONE);
			imgTaskList.setVisibility(View.GONE);
			imgRouteList.setVisibility(View.GONE);
			findViewById(R.id.lg_sf_imgGpsLocation).setVisibility(View.GONE);
			findViewById(R.id.lg_sf_imgNetworkLocation).setVisibility(View.GONE);

			pbGpsLocation.setVisibility(View.VISIBLE);
			pbNetworkLocation.setVisibility(View.VISIBLE);
			pbTaskList.setVisibility(View.VISIBLE);
			pbRouteList.setVisibility(View.VISIBLE);
			diagnose();
		}
	}

	@Override
	protected void onDestroy() {
		// Both finders are detached before super.onDestroy, so no further location callback is
		// delivered to this activity's listeners.
		if (gpsLastLocationFinder != null)
			gpsLastLocationFinder.removeLocationUpdateListener();
		if (networkLocationFinder != null)
			networkLocationFinder.removeLocationUpdateListener();
		super.onDestroy();
	}

}
