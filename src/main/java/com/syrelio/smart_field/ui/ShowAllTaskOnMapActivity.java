/*
 * Plots the tasks passed in the tasks extra as Google Maps markers and lets the user step through
 * them. onCreate copies the tasks, builds one LatLng per task plus a bounds builder, and asks for
 * the map asynchronously; onMapReady then adds one marker per task, and the first global layout
 * fits the camera to the bounds. latLngVector, markerVector and taskVector are kept index-aligned,
 * and each marker's snippet holds its index. Marker clicks, info windows and the Next/Prev buttons
 * therefore all map back to the same task through currentMarker. Without a network at start only a
 * blocking dialog is shown, and it closes the activity.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.utils.ApplicationConstants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Level;

import yuku.iconcontextmenu.IconContextMenu;

public class ShowAllTaskOnMapActivity extends FragmentActivity implements
        View.OnClickListener, IconContextMenu.IconContextItemSelectedListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    GoogleMap mMapPlot;
    private View mapView;
    Button btnNext, btnPrev;
    /**
     * Index of the focused task, shared by the three vectors; Next/Prev and marker clicks update
     * it and setCameraFocusOnCurrentMarker reads it.
     */
    int currentMarker;
    /**
     * Padding in pixels around the task bounds when the camera is fitted in onGlobalLayout.
     */
    private static final int MAP_BOUNDING_BOX_PADDING = 20;
    float zoom;
    /**
     * True until the first focus call, which uses a fixed zoom of 15; later calls keep whatever
     * zoom the user has set.
     */
    boolean isFirst = true;
    /*
     * list object
     */
    Vector<LatLng> latLngVector;
    private LatLngBounds.Builder latLngBoundBuilder;
    Vector<Marker> markerVector;
    Vector<Task> taskVector;

    /**
     * Intent extra key; the value must be a serializable ArrayList of Task, since onCreate casts
     * it and copies it into taskVector.
     */
    public static final String TAG_TASKS = "tasks";
    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_all_on_map_activity);
        SupportMapFragment mapFrag = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.lg_sf_map);

        mapFrag.getMapAsync(this);

        mapView = getSupportFragmentManager().findFragmentById(R.id.lg_sf_map)
                .getView();
        // Registers for the first layout pass because fitting the camera to bounds needs the map
        // view to have a size; the listener removes itself on its first call.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        TextView txtHeader = (TextView) findViewById(R.id.lg_sf_txt_header);
        txtHeader.setText(getString(R.string.my_service_orders));

        btnNext = (Button) findViewById(R.id.lg_sf_btnNext);
        btnPrev = (Button) findViewById(R.id.lg_sf_btnPrev);
        btnNext.setOnClickListener(this);
        btnPrev.setOnClickListener(this);

        latLngVector = new Vector<LatLng>();
        latLngBoundBuilder = new LatLngBounds.Builder();
        markerVector = new Vector<Marker>();

        taskVector = new Vector<Task>(
                (ArrayList<Task>) getIntent().getSerializableExtra(TAG_TASKS));
        appLogging.log(ShowAllTaskOnMapActivity.class, Level.INFO, "size of vector" + taskVector.size()+Locale.getDefault());
        if (General
                .isNetworkAvailable(ShowAllTaskOnMapActivity.this)) {

            // One try covers the whole loop, so an exception leaves latLngVector shorter than
            // taskVector; onMapReady then sees unequal sizes and adds no markers.
            try {
                for (int i = 0; i < taskVector.size(); i++) {
                    Task task = taskVector.get(i);
                    LatLng latLng = new LatLng(task.getLatitude(), task.getLongitude());
                    latLngVector.add(latLng);
                    latLngBoundBuilder.include(latLng);
                }
            } catch (Exception e) {
                appLogging.log(ShowAllTaskOnMapActivity.class, e);
            }

            setUpMapIfNeeded();

            // With zero or one task there is nothing to step through, so both navigation buttons
            // are hidden but keep their layout space.
            if (taskVector.size() < 2) {
                btnNext.setVisibility(View.INVISIBLE);
                btnPrev.setVisibility(View.INVISIBLE);
            }
        } else {
            showNoNetworkAvailableDialog();
        }
    }

    /**
     * Markers are added from onMapReady, which the request in onCreate calls once.
     */
    private void setUpMapIfNeeded() {
        if (mMapPlot == null) {

            if (mMapPlot != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // The custom adapter supplies the whole info window for every marker, and this activity
        // handles both marker clicks and info-window clicks.
        mMapPlot.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mMapPlot.setOnInfoWindowClickListener(this);
        mMapPlot.setOnMarkerClickListener(this);
        mMapPlot.setMyLocationEnabled(true);

        mMapPlot.getUiSettings().setZoomControlsEnabled(true);

        int markerImage;

        // The icon depends on status and position: status 2 uses icon_status_completed, 1 uses
        // icon_status_new, 9 or 10 uses icon_status_checkedin and any other status uses
        // icon_status_pending. Indexes 0 to 9 take their own entry and every later index shares
        // entry 10; for example the task at index 3 with status 1 gets icon_status_new[3], while
        // index 12 with status 1 gets icon_status_new[10].
        for (int i = 0; i < taskVector.size(); i++) {

            markerImage = R.drawable.so_marker;
            int task_status = taskVector.get(i).getTaskStatus();
            int drawable;
            if (task_status == 2) {
                drawable = i < 10 ? ApplicationConstants.icon_status_completed[i]
                        : ApplicationConstants.icon_status_completed[10];
            } else if (task_status == 1) {
                drawable = i < 10 ? ApplicationConstants.icon_status_new[i]
                        : ApplicationConstants.icon_status_new[10];
            } else if (task_status == 9 || task_status == 10) {
                drawable = i < 10 ? ApplicationConstants.icon_status_checkedin[i]
                        : ApplicationConstants.icon_status_checkedin[10];
            } else {
                drawable = i < 10 ? ApplicationConstants.icon_status_pending[i]
                        : ApplicationConstants.icon_status_pending[10];
            }
            // The snippet stores the task index as text, which render parses back to find the
            // task; markers are appended in task order, so markerVector.indexOf also yields that
            // index.
            markerVector.add(mMapPlot.addMarker(new MarkerOptions()
                    .position(latLngVector.get(i)).snippet("" + i)
                    .icon(BitmapDescriptorFactory.fromResource(drawable))));
        }
        currentMarker = 0;
    }

    /**
     * Animates the camera to the task at currentMarker and opens its info window; callers set
     * currentMarker first. It needs mMapPlot and the markers from setUpMap, because it reads both
     * the camera and markerVector.
     */
    private void setCameraFocusOnCurrentMarker() {
        if (isFirst) {
            zoom = 15f;
            isFirst = false;
        } else {
            zoom = mMapPlot.getCameraPosition().zoom;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLngVector.get(currentMarker)).zoom(zoom).build();
        mMapPlot.animateCamera(CameraUpdateFactory
                .newCameraPosition(cameraPosition));
        markerVector.get(currentMarker).showInfoWindow();
    }

    /**
     * Opens route directions for the task whose marker was tapped, passing the Task in the task
     * extra; the marker's position in markerVector is its task index.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Intent intent = new Intent(this, MapRouteDirectionActivity.class);
        intent.putExtra(
                "task",
                taskVector.get(markerVector
                        .indexOf(marker)));
        startActivity(intent);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = markerVector.indexOf(marker);
        setCameraFocusOnCurrentMarker();
        // Returning true consumes the click, so the map's default centering and info-window
        // behavior is skipped and setCameraFocusOnCurrentMarker does both instead.
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // The listener is removed first so the fit runs only on the first layout;
        // removeGlobalOnLayoutListener is the older name used below Jelly Bean.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        } else {

            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // No positions (offline at start, dialog already shown, or no tasks): nothing to fit.
        if (latLngVector.isEmpty()) {
            return;
        }
        // If the map is not ready yet when the first layout arrives, no bounds fit happens later,
        // since the listener is already removed.
        if (mMapPlot != null) {

            mMapPlot.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundBuilder
                    .build(), MAP_BOUNDING_BOX_PADDING));
        } else {
            if (!General
                    .isNetworkAvailable(ShowAllTaskOnMapActivity.this)) {
                showNoNetworkAvailableDialog();
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapPlot = googleMap;
        // Markers are added only when every task produced a position. For example, three tasks
        // offline give 0 against 3 and the map stays empty, while an empty task list gives 0
        // against 0 and setUpMap adds nothing.
        if (latLngVector.size() == taskVector.size()) {
            setUpMap();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Next and Prev wrap around: with three tasks, Next from index 2 goes to 0 and Prev from 0
        // goes to 2. The first focus of any kind uses zoom 15.
        switch (view.getId()) {
            case R.id.lg_sf_btnNext:
                if (currentMarker != taskVector.size() - 1) {
                    currentMarker++;
                    setCameraFocusOnCurrentMarker();
                } else {
                    currentMarker = 0;
                    setCameraFocusOnCurrentMarker();
                }
                break;
            case R.id.lg_sf_btnPrev:
                if (currentMarker > 0) {
                    currentMarker--;
                    setCameraFocusOnCurrentMarker();
                } else {
                    currentMarker = taskVector.size() - 1;
                    setCameraFocusOnCurrentMarker();
                }
                break;

        }

    }

    /**
     * Blocks the screen with a non-cancelable dialog, so the only way out is its button, which
     * dismisses it and finishes the activity.
     */
    public void showNoNetworkAvailableDialog() {
        final Dialog errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
        // ColorDrawable(0) is a fully transparent color, so only the dialog layout itself is
        // visible.
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        errorDialog.setCancelable(false);
        TextView title = (TextView) errorDialog
                .findViewById(R.id.lg_sf_message_dialog_alertTitle);
        title.setText(getString(R.string.app_name));
        TextView message = (TextView) errorDialog
                .findViewById(R.id.lg_sf_message_dialog_message);
        message.setText(getString(R.string.error_message_no_network_available));
        Button yes_button = (Button) errorDialog
                .findViewById(R.id.lg_sf_notification_dialog_button1);
        yes_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (errorDialog != null) {
                    errorDialog.dismiss();
                    ShowAllTaskOnMapActivity.this.finish();
                }
            }
        });
        errorDialog.show();

    }

    /**
     * Builds the full info window for a marker from the task its snippet points to. One view is
     * inflated once and refilled for each marker, and because getInfoWindow returns it, the map
     * never asks getInfoContents.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mWindow = getLayoutInflater().inflate(
                R.layout.custom_info_window_serviceorder_details, null);

        @Override
        public View getInfoWindow(Marker marker) {
            if (marker != null) {
                render(marker, mWindow);
            } else {
                Toast.makeText(ShowAllTaskOnMapActivity.this, "marker null",
                        Toast.LENGTH_LONG).show();
                return null;
            }

            return mWindow;
        }

        private void render(Marker marker, View view) {
            TextView serviceOrderTitle = (TextView) view
                    .findViewById(R.id.lg_sf_serviceorder_title);
            TextView serviceOrderDate = (TextView) view
                    .findViewById(R.id.lg_sf_serviceorder_date);
            TextView customer_info = (TextView) view
                    .findViewById(R.id.lg_sf_serviceorder_coustomer_info);
            TextView address = (TextView) view
                    .findViewById(R.id.lg_sf_serviceorder_address);
            TextView serviceOrderStatus = (TextView) view
                    .findViewById(R.id.lg_sf_serviceorder_status);
            TextView displayId = (TextView) view
                    .findViewById(R.id.lg_sf_serviceorder_display_id);
            // The snippet holds the index set in setUpMap, e.g. "3" maps to taskVector.get(3).
            Task task = taskVector.get(Integer
                    .parseInt(marker.getSnippet()));
            serviceOrderTitle.setText(task.getTitle());
            customer_info.setText("Customer Info :" + task.getClientName() + " ("
                    + task.getClientContactNo() + ")");
            address.setText(task.getAddress());
            Date serviceOrderActivityDate = null;
            try {
                // Activity dates are epoch milliseconds; zero or negative values are treated as
                // absent.
                if (task.getActivityDate() > 0) {
                    serviceOrderActivityDate = new Date(task.getActivityDate());
                }
            } catch (Exception e) {
                appLogging.log(ShowAllTaskOnMapActivity.class, Level.ERROR, e
                        .getMessage());
                appLogging.log(ShowAllTaskOnMapActivity.class, e);
            }

            // Tasks without an activity date show an empty date text
            if (serviceOrderActivityDate != null) {
                Calendar todayDate = Calendar.getInstance();
                int todayYear = todayDate.get(Calendar.YEAR);
                int todayMonth = todayDate.get(Calendar.MONTH);
                int todayDay = todayDate.get(Calendar.DAY_OF_MONTH);
                Calendar serviceOrderDateDate = Calendar.getInstance();
                serviceOrderDateDate.setTime(new Date(serviceOrderActivityDate
                        .getTime()));
                int year = serviceOrderDateDate.get(Calendar.YEAR);
                int month = serviceOrderDateDate.get(Calendar.MONTH);
                int day = serviceOrderDateDate.get(Calendar.DAY_OF_MONTH);
                // Pattern d MMM, yyyy plus h:mm a gives the day without a leading zero, a short
                // month name and the year, then a 12-hour time with AM or PM, joined by one space.
                // Both patterns use the default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "d MMM, yyyy");
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm a");

                String serviceOrderActDateString = simpleDateFormat
                        .format(serviceOrderActivityDate)
                        + " "
                        + simpleTimeFormat.format(serviceOrderActivityDate);

                serviceOrderDate.setText(serviceOrderActDateString);
            } else {
                serviceOrderDate.setText("");
            }

            int taskStatusInt = task.getTaskStatus();
            // Status text and its color both come from Task helpers keyed on the status code
            // together with the application type and subtype from TeampPilotApplication.
            String taskStatusString = Task.getStatusText(ShowAllTaskOnMapActivity.this,
                    taskStatusInt, TeampPilotApplication.getApplicationType(), TeampPilotApplication.getApplicationSubType());
            int taskStatusTextColor = Task.getStatusTextColor(ShowAllTaskOnMapActivity.this,
                    taskStatusInt, TeampPilotApplication.getApplicationType(), TeampPilotApplication.getApplicationSubType());
            serviceOrderStatus.setText(" " + taskStatusString);
            serviceOrderStatus.setTextColor(taskStatusTextColor);
            // The displayable id is shown in parentheses, e.g. an id of 42 appears as (42).
            displayId.setText("(" + "" + task.getDisplayableTaskId() + ")");
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public void onIconContextItemSelected(MenuItem item, Object info) {

    }
}
