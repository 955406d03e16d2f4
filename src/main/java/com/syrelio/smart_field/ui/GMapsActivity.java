/*
 * Shows one task on a Google map. onCreate reads the task and its geocoded Address from the
 * launching intent, sets the header to the task title and starts loading the map asynchronously.
 * When onMapReady delivers the map, displayTaskOnMap places a marker at the address and animates
 * the camera to it. A missing address only produces a short toast.
 */
package com.syrelio.smart_field.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.Task;

public class GMapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private static final String TAG = "GMapsActivity";
    private static final String OVERLAY_ITEM_TAG = "OVERLAY_ITEM_TAG";
    private GoogleMap map;
    private Task selectedTask = null;
    /**
     * Filled from the intent in onCreate and read again in onMapReady; this is how the address
     * reaches the map once the map exists.
     */
    private Address taskAddress = null;
    private Address addressTxt;
    private Handler handler = null;
    private LinearLayout layoutLoadingMessage = null;
    private FrameLayout layoutMapContainer = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gmaps_activity);

        Log.i(TAG, "in on create after setting content view");

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, and map stays null until it is.
        mapFragment.getMapAsync(this);

        layoutMapContainer = (FrameLayout) findViewById(R.id.lg_sf_layout_map_container);

        Log.i(TAG, "before createing gmaps activity");

        Intent intent = getIntent();
        if (intent != null) {
            // The extra key is a string resource, so the sender must use the same resource.
            selectedTask = (Task) intent.getSerializableExtra(getString(R.string
                    .intent_selected_task_for_map));
            if (selectedTask != null) {
                setHeader(selectedTask.getTitle());
            }

            //Extract location coordinates
            taskAddress = intent.getParcelableExtra(getString(R.string
                    .intent_selected_task_geocoded_address_for_map));
            // Needs both the address and a map that has already been delivered; otherwise the
            // marker and camera move happen in onMapReady.
            if (taskAddress != null && map != null) {
                double doubleLatitude = taskAddress.getLatitude();
                double doubleLongitude = taskAddress.getLongitude();

                LatLng current_point = new LatLng(doubleLatitude, doubleLongitude);

                map.addMarker(new MarkerOptions().position(current_point).icon
                        (BitmapDescriptorFactory.fromResource(R.drawable
                                .image_poi_icon)));

                //Animate to the task location.
                displayTaskOnMap(selectedTask, taskAddress);
            }

        }
        if (taskAddress == null) {
            // Shown when there is no intent or the intent carries no address.
            Toast.makeText(this, getString(R.string.task_location_not_available), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Adds the marker at the address and animates the camera there; map must be non-null by the
     * time this runs.
     */
    private void displayTaskOnMap(Task task, Address geoCodeResult) {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        ViewGroup customView = (ViewGroup) layoutInflater.inflate(R.layout
                .layout_task_place_poi_popup, null);
        TextView addressTxt = (TextView) customView.findViewById(R.id.lg_sf_txt_task_address);
        addressTxt.setText(geoCodeResult.getLocality());

        LatLng latLng = new LatLng(geoCodeResult.getLatitude(), geoCodeResult
                .getLongitude());

        // Fixed view: zoom 13, bearing 90 so the map is turned with east at the top, tilted 30
        // degrees.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom
                (13.0F).bearing(90.0F).tilt
                (30.0F).build();

        map.addMarker(new MarkerOptions().position(latLng).icon
                (BitmapDescriptorFactory.fromResource(R.drawable.image_poi_icon)));
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Finds the text view inside the header container rather than across the whole layout.
     */
    private void setHeader(String header) {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id
                .lg_sf_gmap_activity_header);
        TextView textView = (TextView) viewGroup.findViewById(R.id.lg_sf_header_text);
        textView.setText(header);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored here because displayTaskOnMap draws on this field.
        map = googleMap;
        // The map becomes ready after onCreate has read the task address.
        if (taskAddress != null) {
            displayTaskOnMap(selectedTask, taskAddress);
        }
    }
}
