/*
 * Shows directions from the device's current position to a destination, both as a route drawn on a
 * map and as a list of steps. The destination comes from a task or a place. onCreate takes the
 * destination from a view-directions link, found in the task database, or from a "task" extra.
 * displayScreen then requests the map, starts a one-shot location request and shows a blocking
 * progress dialog. The first usable fix in serviceLocationUpdate plots the user and, when a
 * destination exists, starts RouteDirectionsService. Its JSON reply reaches onPostExecute, and
 * drawPath turns it into polyline segments and Step rows for the adapter.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrelio.application_location_manager.network.NetworkCommunicator;
import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.LocationFinder;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network_contoller_services.RouteDirectionsService;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for location, route, map and click callbacks, and they share
 * state only through the fields below. latLngSrc is set only by the first location update and
 * latLngDest only in displayScreen. onPostExecute centres the camera on latLngSrc, which it can do
 * because the route request is started only after that update.
 */
public class MapRouteDirectionActivity extends FragmentActivity implements NetworkProcessListener, OnClickListener, LocationAsServiceListener,
    OnMapReadyCallback {

  public static final String TAG = MapRouteDirectionActivity.class.getSimpleName();
  private AppLogging appLogging = AppLogging.getInstance();
  /**
   * Set only when the destination is a Task. setUpMap and the info window's destination branch
   * read it, so a Place destination gets no destination marker.
   */
  Task task;
  ImageButton btnShowDirecionList;
  ImageButton btnShowRouteMap;
  ListView lstRouteSteps;
  /**
   * Created by displayLoadingDialog once the location request has started. serviceLocationUpdate
   * changes its text or dismisses it, and onPostExecute and onCancelled dismiss it.
   */
  ProgressDialog loadingDialog;
  /**
   * Only the no-location dialog uses this field; the no-network dialog keeps its own local
   * reference.
   */
  private Dialog errorDialog;
  private LatLng latLngSrc;
  private LatLng latLngDest;
  /**
   * An alpha of 51 out of 255 is about 20 percent opacity, so the accuracy circle tints the map
   * without hiding it.
   */
  public static final int CIRCLE_FILL_COLOR = Color.argb(51, 246, 0, 255);
  public static final int CIRCLE_STROKE_COLOR = 14317270;
  public static final float CIRCLE_STROKE_WIDTH = 1.0F;
  /**
   * Added in setUpMap only for a Task. The info window compares the clicked marker against this
   * and mSourceMarker to choose which fields to show.
   */
  private Marker mDestinationMarker;
  private Marker mSourceMarker;
  private NetworkCommunicator networkCommunicator;
  private BaseCommunicationModel baseCommunicationModel;
  /**
   * Passed to LocationFinder as its timeout argument, together with the age map keyed by provider
   * index 0.
   */
  public static final long LOCATION_TIME_OUT = 30000L;
  /**
   * Stored under provider index 0 in providerAndTime, which is handed to LocationFinder.
   */
  private static final long GPS_LAST_LOCATION_AGE = 300000L;
  private static final double GPS_LOCATION_ACCURACY = 1000.0;
  /**
   * Non-null only while a location request is outstanding. serviceLocationUpdate, onBackPressed
   * and onDestroy remove its callback and null it, so later updates are ignored.
   */
  private LocationFinder locationFinder;
  /**
   * Kept from the first fix so the source marker's info window can show the time of that fix.
   */
  private Location currentlocation;
  /**
   * The usable fix, passed to RouteDirectionsService as the origin of the route.
   */
  Location locationSrc;
  /**
   * Stays null unless a Task, or a Place with non-zero coordinates, was given.
   * serviceLocationUpdate uses it to decide whether a route is requested at all.
   */
  Location locationDest;
  GoogleMap mMapPlot;
  /**
   * Title and address come from the destination. startAddress, duration and distance come from the
   * first leg parsed by drawPath and feed the list header and info windows.
   */
  String siteTitle;
  String siteAddress;
  String startAddress;
  String duration;
  String distance;
  /**
   * Rebuilt by drawPath with a Start row, one row per step of the leg and an End row. It is null
   * until the first parse, which the adapter reports as an empty list.
   */
  ArrayList<Step> routesteps;
  TextView txtTitleMsg;

  /**
   * Without a login, the screen is replaced by GeneralDialogActivity. Otherwise the destination
   * comes from an ACTION_VIEW link with scheme syrelio.wfm.viewdirections and a work-order query
   * parameter, or from a serializable "task" extra. Any other intent leaves serializable null, and
   * displayScreen then shows a not-available toast. Each decision is appended to
   * intentLoggingInfo, which is logged once at the end.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (PreferenceUtils.isAlreadyLoggedIn()) {
      Intent intent = getIntent();
      Serializable serializable = null;
      String intentLoggingInfo;
      if (intent != null) {
        String intentAction = intent.getAction();
        String intentScheme = intent.getScheme();
        intentLoggingInfo = "Intent Action - " + intentAction;
        intentLoggingInfo += "\n\n Intent Scheme - " + intentScheme;
        if (intentAction != null && intentAction.equals(Intent.ACTION_VIEW)) {
          try {
            String uriText = intent.getDataString();
            intentLoggingInfo += "\n\n Data String - " + uriText;
            Uri intentUri = Uri.parse(uriText);
            String scheme = intentUri.getScheme();
            intentLoggingInfo += "\n\n Uri Scheme - " + scheme;
            if (scheme != null && scheme.equals("syrelio.wfm.viewdirections")) {
              String serviceOrderId = "";
              try {
                // If reading the query parameter throws, the failure is logged and the id stays
                // empty. The blank check below then treats it as missing.
                serviceOrderId = intentUri.getQueryParameter("com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID");
                intentLoggingInfo += "\n\n Scheme data - com.syrelio.jiotrack.EXTRA_WORK_ORDER_ID - " + serviceOrderId;
              } catch (Exception e) {
                appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "Exception while extracting BPID from uri.");
                appLogging.log(MapRouteDirectionActivity.class, e);
              }
              // The literal text "null" counts as a blank id, so a link carrying "null" leads to
              // no database lookup.
              if (serviceOrderId == null || serviceOrderId.trim().equals("") || serviceOrderId.trim().equals("null")) {
                intentLoggingInfo += "\n\n Service Order Id is not specified - " + serviceOrderId;
              } else {
                // Matches the displayable id case-insensitively. If several rows match, only the
                // first task returned is used.
                String selection = "displayable_task_id=? COLLATE NOCASE";
                String arg = serviceOrderId;
                String[] selectionArg = new String[] { arg };
                Vector<Task> vector = new TaskDatabaseOperation().getTasksSynchronousFromCriteria(this,
                    selection, selectionArg, null);

                if (vector != null && vector.size() > 0) {
                  serializable = vector.get(0);
                }
              }
            }
          } catch (Exception e) {
            // Any parse failure still falls through to displayScreen, with a null destination.
            appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "Exception while parsing uri");
            appLogging.log(MapRouteDirectionActivity.class, e);
            intentLoggingInfo += "\n\n Intent scheme is not proper";
          }
        } else {
          // Intents other than ACTION_VIEW ignore the data URI and read the task extra directly.
          if (intent.hasExtra("task")) {
            serializable = getIntent().getSerializableExtra("task");
          }
        }
        displayScreen(serializable);
      } else {
        displayScreen(null);
        intentLoggingInfo = "Intent is null";
      }
      appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "Intent info for get directions - " + intentLoggingInfo);
    } else {
      appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "App is not configured.");
      displayMessage(getString(R.string.msg_app_is_not_configured, getString(R.string.app_name)));
    }
  }

  /**
   * Starts the dialog activity and finishes this one, so nothing else on this screen is set up.
   */
  private void displayMessage(String message) {
    Intent intent = new Intent(this, GeneralDialogActivity.class);
    intent.putExtra("INTENT_EXTRA_MESSAGE", message);
    startActivity(intent);
    finish();
  }

  /**
   * Asks the factory for providers at index 0 and 1, keeps them in that order and starts a single
   * request. The result is expected through serviceLocationUpdate, the LocationAsServiceListener
   * method this activity implements.
   */
  private void startFindingLocation() {
    LocationProviders gpsProvider = null;
    LocationProviders networkProvider = null;
    LocationProviderFactory locationFinderProviderFactory = new LocationProviderFactory(this);
    gpsProvider = locationFinderProviderFactory.getLocationProvider(0);
    networkProvider = locationFinderProviderFactory.getLocationProvider(1);
    LocationProviders[] providers = new LocationProviders[] { gpsProvider, networkProvider };

    HashMap<Integer, Double> providerAndAccuracy = new HashMap<Integer, Double>();
    providerAndAccuracy.put(0, GPS_LOCATION_ACCURACY);

    HashMap<Integer, Long> providerAndTime = new HashMap<Integer, Long>();
    providerAndTime.put(0, GPS_LAST_LOCATION_AGE);
    locationFinder = new LocationFinder(providers, this, LOCATION_TIME_OUT, this, null, providerAndTime, true);
    locationFinder.performLocationRequest();
  }

  /**
   * The dialog is non-cancelable and ignores outside touches, so while loading the only way out is
   * the back key, which finishes the activity. The key listener returns true for every key,
   * consuming them all while it is attached. serviceLocationUpdate detaches it on the paths that
   * end loading there.
   */
  public void displayLoadingDialog(String message) {
    final ProgressDialog pd = new ProgressDialog(this);
    loadingDialog = pd;
    pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
    pd.setMessage(message);
    pd.setCancelable(false);
    pd.setOnKeyListener(new DialogInterface.OnKeyListener() {

      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          finish();
          pd.dismiss();
        }
        return true;
      }
    });

    pd.setCanceledOnTouchOutside(false);
    pd.show();
  }

  /**
   * Inflates the layout and requests the map asynchronously; onMapReady then runs setUpMap. A Task
   * supplies coordinates directly. A Place supplies them as strings in its Address and switches
   * the header to the trip title. The location request and loading dialog start only when the
   * network is reported available; otherwise the no-network dialog ends the screen.
   */
  private void displayScreen(Serializable serilaizable) {
    setContentView(R.layout.map_route_direction_activity);
    TextView txtTitleMsg = (TextView) findViewById(R.id.lg_sf_txt_header);
    txtTitleMsg.setText(getString(R.string.header_direction));

    SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.lg_sf_map);
    fm.getMapAsync(this);

    if (serilaizable != null) {
      if (serilaizable instanceof Task) {
        task = (Task) serilaizable;
        locationDest = new Location(LocationManager.GPS_PROVIDER);
        locationDest.setLatitude(task.getLatitude());
        locationDest.setLongitude(task.getLongitude());
        siteTitle = task.getTitle();
        siteAddress = task.getAddress();
      } else if (serilaizable instanceof Place) {
        txtTitleMsg.setText(getString(R.string.my_trip));
        Place place = ((Place) serilaizable);
        Address address = place.getAddress();
        if (address != null) {
          String latitude = address.getLatitude();
          String longitude = address.getLongitude();
          // Both coordinates must be non-blank before parsing. A value of exactly 0 in either one
          // counts as no location: for example, latitude "0" leaves locationDest null and triggers
          // the toast below.
          if (latitude != null && longitude != null && !latitude.trim().equals("") && !longitude.trim().equals("")) {
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);
            if (lat != 0 && lng != 0) {
              locationDest = new Location(LocationManager.GPS_PROVIDER);
              locationDest.setLatitude(lat);
              locationDest.setLongitude(lng);
              siteTitle = address.getTitle();
              siteAddress = address.getAddress();
            }
          }
        }
        // A Place without usable coordinates does not stop the screen; the user's position is
        // later shown on its own.
        if (locationDest == null) {
          Toast.makeText(MapRouteDirectionActivity.this, getString(R.string.msg_place_location_not_available),
                Toast.LENGTH_LONG).show();
        }
        } else {
          // Any other serializable type is not used as a destination.
          Toast
              .makeText(MapRouteDirectionActivity.this, getString(R.string.msg_service_order_not_available),
                  Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(MapRouteDirectionActivity.this, getString(R.string.msg_service_order_not_available), Toast.LENGTH_LONG)
          .show();
    }

    lstRouteSteps = (ListView) findViewById(R.id.lg_sf_lstRouteSteps);
    btnShowDirecionList = (ImageButton) findViewById(R.id.lg_sf_btnShowRouteDirectionList);
    btnShowRouteMap = (ImageButton) findViewById(R.id.lg_sf_btnShowRouteMap);

    btnShowDirecionList.setOnClickListener(this);
    btnShowRouteMap.setOnClickListener(this);

    if (locationDest != null) {
      latLngDest = new LatLng(locationDest.getLatitude(), locationDest.getLongitude());
    }
    setUpMapIfNeeded();
    // Without network no location is requested, so no route request can follow either.
    if (General.isNetworkAvailable(this)) {
      startFindingLocation();
      displayLoadingDialog(getString(R.string.msg_map_route_direction_acitivity_loding_msg));
    } else {
      showNoNetworkAvailableDialog();
    }
  }

  private void setUpMapIfNeeded() {
    if (mMapPlot == null) {
      if (mMapPlot != null) {
        setUpMap();
      }
    }
  }

  /**
   * Called from onMapReady once mMapPlot is set. The marker icon depends on the task's status and
   * on the application type and subtype. Without a task, no destination marker is added. The
   * custom info window adapter is installed on the map, so it also serves the source marker added
   * later.
   */
  private void setUpMap() {
    mMapPlot.getUiSettings().setZoomControlsEnabled(true);
    int markerImageResourceId = R.drawable.so_marker;
    if (task != null) {
      markerImageResourceId = task.getMarkerDrawableId(this, task.getTaskStatus(), TeampPilotApplication.getApplicationType(), TeampPilotApplication
          .getApplicationSubType());
      mDestinationMarker = addMarker(latLngDest, markerImageResourceId, siteAddress);
    }
    mMapPlot.setInfoWindowAdapter(new CustomInfoWindowAdapter());
  }

  /**
   * Draws a filled circle whose radius is in metres, as the Maps API defines it, around the
   * centre. serviceLocationUpdate passes the fix accuracy, so an accuracy of 35.0 gives a 35 m
   * circle.
   */
  private void drawErrorMargin(LatLng center, double radius) {
    CircleOptions circleOptions = new CircleOptions();
    circleOptions.center(center);
    circleOptions.radius(radius);
    circleOptions.strokeColor(CIRCLE_STROKE_COLOR);
    circleOptions.fillColor(CIRCLE_FILL_COLOR);
    circleOptions.strokeWidth(CIRCLE_STROKE_WIDTH);
    mMapPlot.addCircle(circleOptions);
  }

  /**
   * Logs the position and title, then adds a marker with the drawable as its icon. The title may
   * be null, as for the source marker until onPostExecute or the no-destination path sets it.
   */
  private Marker addMarker(LatLng latlang, int drawableId, String title) {
    appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "Added marker,location- " + latlang.latitude + "," + latlang.longitude
        + ","
        + "address-" + title + Locale.getDefault());
    return mMapPlot.addMarker(new MarkerOptions().position(latlang).title(title)
        .icon(BitmapDescriptorFactory.fromResource(drawableId)));
  }

  /**
   * Only the first update after startFindingLocation is used. Its callback is removed and
   * locationFinder nulled at once, so any later call just dismisses the dialog. A null fix, or one
   * with latitude or longitude exactly 0, counts as no location. Otherwise the user marker and
   * accuracy circle are drawn, then either the route request starts or the map zooms to the user
   * alone.
   */
  @Override
  public void serviceLocationUpdate(Location location, String provider, int providerExtraInfo) {
    if (locationFinder != null) {
      this.currentlocation = location;
      locationFinder.removeCurrentCallBack();
      locationFinder = null;
      appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "Location  " + location);
      if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
        locationSrc = location;
        Double lat = location.getLatitude();
        Double lng = location.getLongitude();
        latLngSrc = new LatLng(lat, lng);
        mSourceMarker = addMarker(latLngSrc, R.drawable.employee_marker, null);
        // Accuracy is truncated to whole metres for the snippet, so 12.7 shows as 12. A value
        // truncated to 0 suppresses the snippet, but the circle still uses the raw float.
        int accuracy = (int) location.getAccuracy();
        if (accuracy != 0) {
          mSourceMarker.setSnippet(getString(R.string.msg_location_accuracy_value, String.valueOf(String.valueOf(accuracy))));
        }
        drawErrorMargin(latLngSrc, location.getAccuracy());
        if (locationDest != null) {
          loadingDialog.setMessage(getString(R.string.msg_map_location_loding_msg));
          // This activity is handed to RouteDirectionsService, and the reply is handled in
          // onPostExecute or onCancelled. The loading dialog, now showing the route message, stays
          // up until then.
          baseCommunicationModel = new RouteDirectionsService(this, "", this, locationSrc, locationDest);
          baseCommunicationModel.initialize();
        } else {
          dismissLoadingDialog();
          // Clearing the key listener stops the back key from finishing the activity now that
          // loading is over.
          loadingDialog.setOnKeyListener(null);
          mSourceMarker.setTitle(getString(R.string.my_location));
          findViewById(R.id.lg_sf_linear_layout_route_map).setVisibility(View.VISIBLE);
          // Zoom 12 is also used after a route is drawn, so both paths frame the user the same
          // way.
          CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngSrc).zoom(12).build();
          mMapPlot.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
      } else {
        dismissLoadingDialog();
        loadingDialog.setOnKeyListener(null);
        showNoLocationAvailableDialog();
      }
    } else {
      dismissLoadingDialog();
    }
  }

  /**
   * Checks for null and isShowing so every callback path can call it, including paths reached
   * after the dialog was already dismissed.
   */
  private void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Shown only if the activity is not already finishing. The OK button dismisses it and finishes
   * the activity, since the screen has nothing to show without a position.
   */
  public void showNoLocationAvailableDialog() {
    errorDialog = new Dialog(this);
    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    errorDialog.setCancelable(false);
    TextView txtTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
    txtTitle.setText(getString(R.string.app_name));

    TextView messageView = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
    messageView.setText(getString(R.string.msg_no_location_text));

    Button okButton = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
    okButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (errorDialog != null) {
          errorDialog.dismiss();
          finish();
        }
      }
    });
    if (!isFinishing()) {
      errorDialog.show();
    }
  }

  /**
   * Parses a Directions-style JSON reply (routes, legs, steps, overview_polyline) and uses only
   * the first route and its first leg. The leg supplies startAddress, duration and distance text
   * for the list header, and its steps become Step rows. The overview polyline is decoded and
   * drawn. An empty routes array only shows a no-route toast, and any exception is logged.
   */
  public void drawPath(String result) {
    try {
      final JSONObject json = new JSONObject(result);
      JSONArray routeArray = json.getJSONArray("routes");
      if (routeArray.length() > 0) {
        JSONObject routes = routeArray.getJSONObject(0);
        appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "route- " + routes.toString()
            + Locale.getDefault());

        JSONObject jsonBounds = routes.getJSONObject("bounds");
        JSONObject jsonNorthEast = jsonBounds.getJSONObject("northeast");
        JSONObject jsonSouthWest = jsonBounds.getJSONObject("southwest");

        JSONObject overview_polylineObject = routes.getJSONObject("overview_polyline");
        String encodedString = overview_polylineObject.getString("points");
        List<LatLng> list = decodePoly(encodedString);

        JSONArray legsObject = routes.getJSONArray("legs");
        JSONObject leg = legsObject.getJSONObject(0);
        startAddress = leg.getString("start_address");
        JSONObject distanceObject = leg.getJSONObject("duration");
        duration = distanceObject.getString("text");
        distanceObject = leg.getJSONObject("distance");
        distance = distanceObject.getString("text");

        JSONArray stepsObject = leg.getJSONArray("steps");
        int legCount = stepsObject.length();
        routesteps = new ArrayList<MapRouteDirectionActivity.Step>();

        // Sentinel rows bracket the steps. The constructor order is details, type, distance, so
        // "start" and "end" are the types getImage maps to icons. A leg with 3 steps yields 5
        // rows.
        routesteps.add(new Step("Start", "start", ""));
        for (int i = 0; i < legCount; i++) {

          JSONObject stepObject = stepsObject.getJSONObject(i);
          Step stp = new Step();
          distanceObject = stepObject.getJSONObject("distance");
          stp.distance = distanceObject.getString("text");
          // html_instructions carries markup; Html.fromHtml followed by toString reduces it to
          // plain text for the row.
          stp.stepdetails = Html.fromHtml(stepObject.getString("html_instructions")).toString().trim();
          if (stepObject.has("maneuver")) {
            stp.steptype = stepObject.getString("maneuver");
          } else {
            // An empty type instead of null keeps getImage's equals calls valid. It maps to -1,
            // and the row's icon is hidden.
            stp.steptype = "";
          }
          routesteps.add(stp);
        }

        routesteps.add(new Step("End", "end", ""));
        // Each consecutive pair of decoded points becomes its own two-point polyline, so n points
        // give n-1 segments; for example, 4 points draw 3 segments.
        for (int i = 0; i < list.size() - 1; i++) {
          LatLng src = list.get(i);
          LatLng dest = list.get(i + 1);
          mMapPlot.addPolyline(new PolylineOptions().add(new LatLng(src.latitude, src.longitude), new LatLng(dest.latitude, dest.longitude))
              .width(4).geodesic(true).color(Color.BLUE).geodesic(true));
        }
      } else {
        Toast.makeText(MapRouteDirectionActivity.this, getString(R.string.msg_no_route_found), Toast.LENGTH_LONG).show();
      }
    } catch (JSONException e) {
      appLogging.log(MapRouteDirectionActivity.class, Level.ERROR, e.getMessage() + Locale.getDefault());
      appLogging.log(MapRouteDirectionActivity.class, e);
    } catch (Exception e) {
      appLogging.log(MapRouteDirectionActivity.class, Level.ERROR, e.getMessage() + Locale.getDefault());
      appLogging.log(MapRouteDirectionActivity.class, e);
    }
  }

  /**
   * Decodes the encoded polyline format. Each number is a run of 5-bit chunks, each chunk being a
   * character minus 63, and bit 0x20 marks that another chunk follows. Latitude and longitude
   * values alternate, and each is a delta added to a running total scaled by 1E5. A delta of 1
   * therefore moves the point 0.00001 degrees.
   */
  private List<LatLng> decodePoly(String encoded) {
    List<LatLng> poly = new ArrayList<LatLng>();
    int index = 0, len = encoded.length();
    int lat = 0, lng = 0;

    while (index < len) {
      int b, shift = 0, result = 0;
      do {
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      // The low bit carries the sign. An odd result is shifted and inverted, so 3 gives ~1 = -2;
      // an even result is only shifted, so 4 gives 2.
      int dlat = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
      lat += dlat;

      shift = 0;
      result = 0;
      do {
        b = encoded.charAt(index++) - 63;
        result |= (b & 0x1f) << shift;
        shift += 5;
      } while (b >= 0x20);
      int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
      lng += dlng;

      // Points are cumulative, so each one depends on every earlier delta. A string that ends
      // mid-chunk makes charAt throw, and drawPath's general catch logs that.
      LatLng p = new LatLng((((double) lat / 1E5)), (((double) lng / 1E5)));
      poly.add(p);
    }
    return poly;
  }

  /**
   * Uses its own final local dialog, not the errorDialog field, so the click listener captures
   * this instance. It is shown without an isFinishing check, and OK finishes the activity.
   */
  public void showNoNetworkAvailableDialog() {
    final Dialog errorDialog = new Dialog(this);
    errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    errorDialog.setCancelable(false);
    TextView txtTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
    txtTitle.setText(getString(R.string.app_name));

    TextView messageView = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
    messageView.setText(getString(R.string.error_message_no_network_available));

    Button okButton = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
    okButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (errorDialog != null) {
          errorDialog.dismiss();
          finish();
        }
      }
    });
    errorDialog.show();
  }

  @Override
  public void onPreExecute(Object preExecuteInfo) {
  }

  /**
   * Casts cancelledInfo to a string map and reads its CANCELLED_MESSAGE entry, which must be
   * present because equals is called on it. Only an exact match with the no-internet text shows
   * the no-network dialog. Any other message is shown as a toast and the activity finishes.
   */
  @Override
  public void onCancelled(Object cancelledInfo) {
    dismissLoadingDialog();
    @SuppressWarnings("unchecked")
    HashMap<String, String> hashMap = (HashMap<String, String>) cancelledInfo;
    String message = hashMap.get("CANCELLED_MESSAGE");
    if (message.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
      showNoNetworkAvailableDialog();
    } else {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      finish();
    }
    appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "On Cancelled" + Locale.getDefault());
  }

  /**
   * Switches between the list and map panels. After each click, exactly one panel is visible,
   * along with the button that leads to the other panel.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.lg_sf_btnShowRouteMap:
      findViewById(R.id.lg_sf_linear_layout_route_list).setVisibility(View.GONE);
      findViewById(R.id.lg_sf_linear_layout_route_map).setVisibility(View.VISIBLE);
      btnShowDirecionList.setVisibility(View.VISIBLE);
      btnShowRouteMap.setVisibility(View.GONE);
      break;

    case R.id.lg_sf_btnShowRouteDirectionList:
      findViewById(R.id.lg_sf_linear_layout_route_list).setVisibility(View.VISIBLE);
      findViewById(R.id.lg_sf_linear_layout_route_map).setVisibility(View.GONE);
      btnShowDirecionList.setVisibility(View.GONE);
      btnShowRouteMap.setVisibility(View.VISIBLE);
      break;
    }
  }

  /**
   * A non-null result is taken to carry the JSON string as its success message. After drawPath,
   * the source marker gets the route's start address. A header with origin, destination, duration
   * and distance is added above the steps, and the list and map become visible. A null result only
   * dismisses the dialog and shows a toast.
   */
  @Override
  public void onPostExecute(CommunicationResult cr, Object postExecuteInfo) {
    if (cr != null) {
      String json = (String) cr.getSuccessMsg();
      drawPath(json);
      mSourceMarker.setTitle(startAddress);
      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.map_route_direction_list_header, null);
      ((TextView) view.findViewById(R.id.lg_sf_txtOriginAddress)).setText(startAddress);
      ((TextView) view.findViewById(R.id.lg_sf_txtDestinationAddress)).setText(siteAddress);
      ((TextView) view.findViewById(R.id.lg_sf_txtDuration)).setText(duration);
      ((TextView) view.findViewById(R.id.lg_sf_txtDistance)).setText(distance);
      lstRouteSteps.addHeaderView(view);
      lstRouteSteps.setAdapter(adapter);
      btnShowDirecionList.setVisibility(View.VISIBLE);
      findViewById(R.id.lg_sf_linear_layout_route_map).setVisibility(View.VISIBLE);
      // The camera targets the user, not the route bounds, at the same zoom 12 as the
      // no-destination path.
      CameraPosition cameraPosition = new CameraPosition.Builder().target(latLngSrc).zoom(12).build();
      dismissLoadingDialog();
      mMapPlot.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    } else {
      dismissLoadingDialog();
      Toast.makeText(MapRouteDirectionActivity.this, getString(R.string.msg_some_problem_occurred_while_getting_directions),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Reads routesteps directly, so it reflects whatever drawPath last built; the rows first appear
   * when onPostExecute sets this adapter.
   */
  BaseAdapter adapter = new BaseAdapter() {

    @Override
    public int getCount() {
      return routesteps == null ? 0 : routesteps.size();
    }

    @Override
    public Object getItem(int position) {
      return routesteps.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call, and convertView is not reused.
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.map_route_distance_step_layout, null);
      Step step = routesteps.get(position);

      TextView txtStepDetails = (TextView) view.findViewById(R.id.lg_sf_txtStepDetails);
      txtStepDetails.setText(step.stepdetails);
      TextView txtStepDistance = (TextView) view.findViewById(R.id.lg_sf_txtStepDistance);
      txtStepDistance.setText(step.distance);

      int resourceId = getImage(step.steptype);
      ImageView imgStepType = (ImageView) view.findViewById(R.id.lg_sf_imgStepType);

      // getImage returns -1 for unknown or empty types. The icon is then collapsed to zero height
      // and made invisible.
      if (resourceId > 0) {
        imgStepType.setImageResource(resourceId);
      } else {
        imgStepType.setImageResource(R.drawable.direction_default);
        imgStepType.getLayoutParams().height = 0;
        imgStepType.requestLayout();
        imgStepType.setVisibility(View.INVISIBLE);
      }
      return view;
    }
  };

  /**
   * One list row: a plain-text instruction, the distance text as the service gives it, and the
   * maneuver string used to pick an icon.
   */
  static class Step {

    String stepdetails;
    String distance;
    String steptype;

    Step() {
    }

    Step(String stepdetails, String steptype, String distance) {
      super();
      this.stepdetails = stepdetails;
      this.steptype = steptype;
      this.distance = distance;
    }
  }

  /**
   * Stops the location request before leaving, so a later serviceLocationUpdate finds no
   * locationFinder and only dismisses the dialog.
   */
  @Override
  public void onBackPressed() {
    if (locationFinder != null) {
      locationFinder.removeCurrentCallBack();
      locationFinder = null;
    }
    super.onBackPressed();
  }

  /**
   * Cleans up both asynchronous sources: the location callback and the route request's loading
   * animation.
   */
  @Override
  protected void onDestroy() {
    if (locationFinder != null) {
      locationFinder.removeCurrentCallBack();
      locationFinder = null;
    }
    if (baseCommunicationModel != null) {
      baseCommunicationModel.cancelLoadingAnimation();
    }
    super.onDestroy();
  }

  /**
   * One inflated window view is shared by all markers and refilled by render each time an info
   * window opens. Fields that render does not touch for a marker keep their state from the
   * previous render.
   */
  class CustomInfoWindowAdapter implements InfoWindowAdapter {

    private final View mWindow;

    public CustomInfoWindowAdapter() {
      mWindow = getLayoutInflater().inflate(R.layout.custom_info_window_serviceorder_details, null);
    }

    /**
     * Returning the full view replaces the default window frame, so getInfoContents is not needed
     * and returns null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
      if (marker == null) {
        Toast.makeText(MapRouteDirectionActivity.this, "marker null", Toast.LENGTH_LONG).show();
        return null;
      }
      render(marker, mWindow);
      return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
      return null;
    }

    private void render(Marker marker, View view) {
      Date date = null;
      Button btnShowServiceOrderDetails = (Button) view.findViewById(R.id.lg_sf_button);
      TextView title = (TextView) view.findViewById(R.id.lg_sf_serviceorder_title);
      TextView serviceOrderDate = (TextView) view.findViewById(R.id.lg_sf_serviceorder_date);
      TextView customerInfoTextView = (TextView) view.findViewById(R.id.lg_sf_serviceorder_coustomer_info);
      TextView addressTextView = (TextView) view.findViewById(R.id.lg_sf_serviceorder_address);
      TextView status = (TextView) view.findViewById(R.id.lg_sf_serviceorder_status);
      TextView serviceOrderId = (TextView) view.findViewById(R.id.lg_sf_serviceorder_display_id);
      LinearLayout layoutStatus = (LinearLayout) view.findViewById(R.id.lg_sf_ll_status);
      TextView moreText = (TextView) view.findViewById(R.id.lg_sf_textView1);
      TextView accuracy = (TextView) view.findViewById(R.id.lg_sf_current_location_data_time);
      btnShowServiceOrderDetails.setVisibility(View.GONE);
      moreText.setVisibility(View.GONE);
      // The source marker shows the route's start address, or a fallback text before a route
      // loads. It also shows the time of the fix as day, short month and year, followed by a
      // 12-hour clock time.
      if (marker.equals(mSourceMarker)) {
        appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "Source Marker is clicked.");

        customerInfoTextView.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        serviceOrderDate.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        serviceOrderId.setVisibility(View.GONE);
        layoutStatus.setVisibility(View.GONE);
        if (startAddress != null) {
          addressTextView.setText(startAddress);
        } else {
          addressTextView.setText(getString(R.string.address_not_available));
        }
        try {
          Calendar logDate = null;
          Date currentDate = null;

          // currentlocation is set by the same first update that adds this marker. A failure while
          // formatting the time is logged, and the time field is left as it was.
          currentDate = new Date(currentlocation.getTime());
          logDate = Calendar.getInstance();
          int cYear = logDate.get(Calendar.YEAR);
          int cMonth = logDate.get(Calendar.MONTH);
          int day = logDate.get(Calendar.DAY_OF_MONTH);
          logDate.setTime(new Date(currentDate.getTime()));

          cYear = logDate.get(Calendar.YEAR);
          cMonth = logDate.get(Calendar.MONTH);
          day = logDate.get(Calendar.DAY_OF_MONTH);
          final SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM, yyyy");
          final SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
          String text = dateFormatter.format(currentDate) + " " + timeFormatter.format(currentDate);
          accuracy.setText(text);
          accuracy.setVisibility(View.VISIBLE);
        } catch (Exception e) {
          appLogging.log(MapRouteDirectionActivity.class, Level.ERROR, e.getMessage());
          appLogging.log(MapRouteDirectionActivity.class, e);
        }
      } else if (marker.equals(mDestinationMarker)) {
        appLogging.log(MapRouteDirectionActivity.class, Level.INFO, "service order Marker is clicked.");
        customerInfoTextView.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        serviceOrderDate.setVisibility(View.VISIBLE);
        status.setVisibility(View.VISIBLE);
        layoutStatus.setVisibility(View.VISIBLE);
        serviceOrderId.setVisibility(View.VISIBLE);
        accuracy.setVisibility(View.GONE);
        if (task.getTitle() != null && !task.getTitle().trim().equals("")) {
          title.setText(task.getTitle());
        } else {
          title.setVisibility(View.GONE);
        }
        customerInfoTextView.setText(task.getClientName() + " (" + task.getClientContactNo() + ")");
        addressTextView.setText(task.getAddress());
        try {
          // An activity date of 0 or less counts as unset and hides the date line.
          if (task.getActivityDate() > 0) {
            date = new Date(task.getActivityDate());
          }
        } catch (Exception e) {
          appLogging.log(MapRouteDirectionActivity.class, Level.ERROR, e.getMessage());
          appLogging.log(MapRouteDirectionActivity.class, e);
        }
        if (date != null) {
          Calendar logDate = Calendar.getInstance();
          int cYear = logDate.get(Calendar.YEAR);
          int cMonth = logDate.get(Calendar.MONTH);
          int day = logDate.get(Calendar.DAY_OF_MONTH);
          logDate.setTime(new Date(date.getTime()));
          cYear = logDate.get(Calendar.YEAR);
          cMonth = logDate.get(Calendar.MONTH);
          day = logDate.get(Calendar.DAY_OF_MONTH);

          final SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM, yyyy");
          final SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a");
          String text = dateFormatter.format(date) + " " + timeFormatter.format(date);
          serviceOrderDate.setText(text);
        } else {
          serviceOrderDate.setVisibility(View.GONE);
        }
        // Status text and colour depend on the status and on the application type and subtype,
        // matching how setUpMap picks the marker icon.
        int taskStatus = task.getTaskStatus();
        String statusText = task.getStatusText(MapRouteDirectionActivity.this, taskStatus, TeampPilotApplication.getApplicationType(),
            TeampPilotApplication.getApplicationSubType());

        int color = task.getStatusTextColor(MapRouteDirectionActivity.this, taskStatus, TeampPilotApplication.getApplicationType(),
            TeampPilotApplication.getApplicationSubType());
        status.setText(" " + statusText);
        status.setTextColor(color);

        serviceOrderId.setText("(" + task.getDisplayableTaskId() + ")");
      }
    }
  }

  /**
   * Maps a maneuver string to its drawable by exact, case-sensitive match; anything else,
   * including the empty type, gives -1. The argument must not be null, and every Step that
   * drawPath builds has a non-null type.
   */
  private int getImage(String str) {
    if (str.equals("start")) {
      return R.drawable.start;
    } else if (str.equals("end")) {
      return R.drawable.end;
    } else if (str.equals("straight")) {
      return R.drawable.straight;
    } else if (str.equals("turn-sharp-left")) {
      return R.drawable.turn_sharp_left;
    } else if (str.equals("turn-sharp-right")) {
      return R.drawable.turn_sharp_right;
    } else if (str.equals("turn-slight-left")) {
      return R.drawable.turn_slight_left;
    } else if (str.equals("turn-slight-right")) {
      return R.drawable.turn_slight_right;
    } else if (str.equals("roundabout-right")) {
      return R.drawable.roundabout_right;
    } else if (str.equals("roundabout-left")) {
      return R.drawable.roundabout_left;
    } else if (str.equals("turn-left")) {
      return R.drawable.turn_left;
    } else if (str.equals("turn-right")) {
      return R.drawable.turn_right;
    } else if (str.equals("uturn-right")) {
      return R.drawable.uturn_right;
    } else if (str.equals("uturn-left")) {
      return R.drawable.uturn_left;
    } else if (str.equals("merge")) {
      return R.drawable.merge;
    } else if (str.equals("ramp-right")) {
      return R.drawable.ramp_right;
    } else if (str.equals("ramp-left")) {
      return R.drawable.ramp_left;
    } else if (str.equals("fork-right")) {
      return R.drawable.fork_right;
    } else if (str.equals("fork-left")) {
      return R.drawable.fork_left;
    } else if (str.equals("ferry-train")) {
      return R.drawable.ferry_train;
    } else if (str.equals("ferry")) {
      return R.drawable.ferry;
    } else if (str.equals("keep-left")) {
      return R.drawable.keep_left;
    } else if (str.equals("keep-right")) {
      return R.drawable.keep_right;
    } else {
      return -1;
    }
  }

  /**
   * The map is usable only from here on: mMapPlot is stored, and setUpMap adds the destination
   * marker and the info window adapter.
   */
  @Override
  public void onMapReady(GoogleMap googleMap) {
    mMapPlot = googleMap;
    setUpMap();
  }

}
