/*
 * Dialog-themed picker that checks the user in at one place, chosen from a list passed in the
 * intent along with an optional device location. onCreate copies the list into placeVector and
 * builds the views. onResume finishes at once if the place table already holds a place with status
 * 4; otherwise it fills the adapter once. On OK, performPlaceCheckIn re-reads the chosen place's
 * stored status. Unless that status is 4 or 5, it inserts a "CIP" network-request row with
 * location and battery data, sets the place's status to 4, broadcasts a place-model update and
 * asks BasicUtils to start request syncing.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.SelectPlaceAutoCheckInAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Level;

public class CheckInPlacesActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final String TAG = "CheckInPlacesActivity";
    public static final String INTENT_EXTRA_PLACES_LIST = "INTENT_EXTRA_PLACES_LIST";

    public static final String INTENT_EXTRA_USER_LOCATION = "INTENT_EXTRA_USER_LOCATION";


    private AppLogging appLogging = AppLogging.getInstance();

    private TextView txtCheckInMsg;
    private ListView lstPlaces;
    private SelectPlaceAutoCheckInAdapter selectPlaceAutoCheckInAdapter;

    private Button btnOk;
    private Button btnCancel;

    private Vector<Place> placeVector = null;
    private Location userLocation = null;
    private Place selectedPlace;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The dialog theme for application sub types 1 and 2 is applied before setContentView,
        // which Android requires for a theme to take effect.
        if (TeampPilotApplication.getApplicationSubType() == 1 ||
                TeampPilotApplication.getApplicationSubType() == 2) {

            this.setTheme(R.style.Theme_WorkForceMonitoringDialog);
        }


        Intent intent = getIntent();
        if (intent != null) {

            Serializable objPlaceList = intent.getSerializableExtra(INTENT_EXTRA_PLACES_LIST);
            if (objPlaceList != null) {

                // The extra must be an ArrayList of Place; any other Serializable makes this
                // unchecked cast throw.
                ArrayList<Place> placeList = (ArrayList<Place>) objPlaceList;

                if (placeList != null) {

                    placeVector = new Vector<>();
                    placeVector.addAll(placeList);
                }

            }

            Parcelable objUserLocation = intent.getParcelableExtra(INTENT_EXTRA_USER_LOCATION);
            if (objUserLocation != null) {
                // A missing location is allowed; getLocationContentValue then records "notFound"
                // instead of coordinates.
                userLocation = (Location) objUserLocation;
            }


        }


        // A missing or empty place list gives the user nothing to choose from, so the activity is
        // finished.
        if (placeVector == null || placeVector.size() == 0) {
            finish();
        }


        this.setContentView(R.layout.layout_place_check_in_dialog);

        txtCheckInMsg = (TextView) this.findViewById(R.id.lg_sf_txt_select_place_msg);

        lstPlaces = (ListView) this.findViewById(R.id.lg_sf_lst_places);
        btnOk = (Button) this.findViewById(R.id.lg_sf_btn_ok);
        btnCancel = (Button) this.findViewById(R.id.lg_sf_btn_cancel);

        lstPlaces.setOnItemClickListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        selectPlaceAutoCheckInAdapter = new SelectPlaceAutoCheckInAdapter(this, 0);


    }

    @Override
    protected void onResume() {
        super.onResume();


        // The check runs on every resume, so this dialog closes if a place was checked in
        // elsewhere while it was in the background.
        if (!isAnyPlaceCheckedIn()) {
            this.initialisePlaceList();
        } else {
            finish();
        }


    }

    private void initialisePlaceList() {

        if (this.placeVector != null && this.placeVector.size() > 0) {

            // Places are added only while the adapter is empty, so later resumes do not add the
            // same rows again.
            if (selectPlaceAutoCheckInAdapter.getCount() == 0) {
                for (Place pl : this.placeVector) {
                    selectPlaceAutoCheckInAdapter.add(pl);
                }
            }

            lstPlaces.setAdapter(selectPlaceAutoCheckInAdapter);
        } else {
            finish();
        }


    }


    // Status 4 marks a checked-in place
    private boolean isAnyPlaceCheckedIn() {

        PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
        // A count of one or more status-4 rows blocks any further check-in.
        return (placeDatabaseOperation.getNoOfPlacesHavingStatus(this, 4) > 0);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list has no header views, so the click position indexes the adapter directly.
        selectedPlace = selectPlaceAutoCheckInAdapter.getItem(position);

        // The adapter keeps the selected position, and notifyDataSetChanged redraws the rows so
        // the choice is shown.
        selectPlaceAutoCheckInAdapter.setSelectedItemPosition(position);
        selectPlaceAutoCheckInAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lg_sf_btn_ok:

                // The check is repeated on OK because a place may have been checked in while the
                // dialog was open.
                if (!isAnyPlaceCheckedIn()) {
                    if (selectedPlace != null) {
                        performPlaceCheckIn(selectedPlace);
                    } else {
                        // Pressing OK without choosing a place closes the dialog without any
                        // check-in.
                        finish();
                    }
                } else {
                    showToast(getString(R.string.msg_some_place_already_checked_in));
                }

                break;

            case R.id.lg_sf_btn_cancel:
                finish();
                break;
        }
    }

    private void showToast(String msg) {
        Toast error_toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error_toast.show();
    }


    private void performPlaceCheckIn(Place selectedPlace) {


        // The battery state is read from shared preferences under BATTERY_STATE, and an empty
        // string is sent when it is absent.
        final String batteryState = new DBSharedPreferences(this).getString("BATTERY_STATE", "");
        // The stored status is looked up by place id, route id and trip id, with the trip id going
        // into the parameter named routeMapId.
        int place_current_status = getPlaceCurrentStatus(String.valueOf(selectedPlace.getPlaceID()), selectedPlace.getRouteId(), selectedPlace.getTripId());

        // A place whose stored status is 4 or 5 closes the dialog without queuing a request.
        if (place_current_status == 4 || place_current_status == 5) {
            finish();
        } else {
            // The request row starts from the location fields, so it carries either coordinates
            // and a fix time or just locationStatus "notFound".
            ContentValues contentValues = getLocationContentValue(userLocation);

            contentValues.put("requestType", "CIP");
            contentValues.put("battery_status", batteryState);
            contentValues.put("tripId", selectedPlace.getTripId());
            contentValues.put("routeId", selectedPlace.getRouteId());
            contentValues.put("placeId", selectedPlace.getPlaceID());
            contentValues.put("placeStatus", 4);

            // The row is inserted through NETWORK_REQUEST_CONTENT_URI, and the returned Uri is
            // only logged.
            Uri uri = this.getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, contentValues);
            appLogging.log(CheckInPlacesActivity.class, Level.INFO, "Inserted Network Request Uri - " + uri);
            // The local place row is set to 4 right after the request row is inserted, without
            // waiting for the sync to finish.
            updatePlaceStatus(selectedPlace, 4);

            // The broadcast lets screens registered for the place-model action reload, and the
            // sync start follows after it.
            sendPlaceUpdateBroadcast();
            BasicUtils.checkAndStartRequestSyncService(this, 200L);
        }


    }

    private void sendPlaceUpdateBroadcast() {
        // The intent carries no extras; receivers only learn that place data changed.
        Intent filterUpdatePlaceList = new Intent();
        filterUpdatePlaceList.setAction(getString(R.string.intent_filter_update_in_place_model));
        sendBroadcast(filterUpdatePlaceList);
    }

    private void updatePlaceStatus(Place place, int placeStatus) {
        ContentValues values = new ContentValues();
        values.put("status", placeStatus);

        // This application type and sub type also match places by trip
        if (TeampPilotApplication.getApplicationType() == 1 &&
                TeampPilotApplication.getApplicationSubType() == 2) {

            String id = String.valueOf(place.getPlaceID());
            String routeId = place.getRouteId();
            String tripId = place.getTripId();


            // Placeholders bind id, route and trip from selectionArgs in order, so the update
            // reaches only the row for that trip.
            String selection = "id =? and route_id =? and trip_id =?";
            String selectionArgs[] = new String[]{id, routeId, tripId};

            this.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, selection, selectionArgs);
        } else {

            // Without the trip clause, every row with this id and route is updated, whatever trip
            // it belongs to.
            String id = String.valueOf(place.getPlaceID());
            String routeId = place.getRouteId();


            String selection = "id =? and route_id =?";
            String selectionArgs[] = new String[]{id, routeId};

            this.getContentResolver().update(TaskContentProvider.PLACE_CONTENT_URI, values, selection, selectionArgs);

        }
    }

    private ContentValues getLocationContentValue(Location location) {
        ContentValues contentValues = new ContentValues();

        if (location != null) {

            contentValues.put("lat", location.getLatitude());
            contentValues.put("lon", location.getLongitude());
            contentValues.put("locationStatus", "found");
            contentValues.put("accuracy", location.getAccuracy());
            contentValues.put("provider", location.getProvider());

            // A non-positive fix time is replaced with the current wall-clock milliseconds; for
            // example, a time of 0 becomes the time at which this code runs.
            if (location.getTime() > 0) {
                contentValues.put("locTime", location.getTime());
            } else {
                contentValues.put("locTime", Calendar.getInstance().getTime().getTime());
            }

        } else {
            // Without a location, only locationStatus is set, and callers add the request fields
            // on top of it.
            contentValues.put("locationStatus", "notFound");
        }

        return contentValues;

    }


    /**
     * The third argument, named routeMapId, receives the place's trip id from performPlaceCheckIn.
     */
    private int getPlaceCurrentStatus(String placeId, String routeId, String routeMapId) {

        PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
        return placeDatabaseOperation.getPlaceCurrentStatus(this, placeId, routeId, routeMapId);

    }


}
