package com.syrelio.smart_field.trips;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.geofence.TaskGeofenceOperation;
import com.syrelio.smart_field.geofence.TripGeofenceOperation;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.services.ServiceRefreshRoutes;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.ui.TripActivity;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the host and the user do on the delivery-tracking (sub type 2) trip screens in these tests. */
final class TripScreens {

    /** The seeded trip 9001 (route 302): its start point 9101 and its end point 9102. */
    static final double[] START = {18.5679, 73.9143};
    static final double[] END = {18.5529, 73.8797};

    private TripScreens() {
    }

    /** Delivery tracking, with the host running the route refresh service TripActivity binds to. */
    static ServiceRefreshRoutes deliveryTracking() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.settle(); // what the app started before (a login's work) is done before delivery tracking takes over
        TeampPilotApplication.setApplicationSubType(2);
        // a new process: the fence clients kept for an earlier test's application are gone
        ReflectionHelpers.setStaticField(TripGeofenceOperation.class, "geofenceComponent", null);
        ReflectionHelpers.setStaticField(TaskGeofenceOperation.class, "geofenceComponent", null);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceRefreshRoutes service = Robolectric.buildService(ServiceRefreshRoutes.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceRefreshRoutes.class),
                service.onBind(null));
        return service;
    }

    static ExpandableListView list(TripActivity activity) {
        return activity.findViewById(R.id.lg_sf_expandablelistview);
    }

    /** Opens the trip screen and waits for the trips the server gives. */
    static TripActivity openTrips() {
        deliveryTracking();
        TripActivity activity = Robolectric.buildActivity(TripActivity.class).setup().get();
        TestHost.waitFor(() -> list(activity).getExpandableListAdapter() != null);
        return activity;
    }

    /** A field of the seeded trip's point on the server. */
    static String serverPoint(int placeId, String field) {
        try {
            JSONArray points = TestHost.serverState().getJSONArray("trips").getJSONObject(0).getJSONArray("tasks");
            for (int i = 0; i < points.length(); i++) {
                if (points.getJSONObject(i).getString("taskId").equals(String.valueOf(placeId))) {
                    return points.getJSONObject(i).optString(field, null);
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** A column of a stored place. */
    static int place(String column, int placeId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TaskContentProvider.PLACE_CONTENT_URI,
                new String[] {column}, "id=?", new String[] {String.valueOf(placeId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Once the list shows the place as stored, taps it and chooses the menu entry with the given title. */
    static void choose(TripActivity activity, int place, int title) {
        TestHost.waitFor(() -> {
            Place shown = (Place) list(activity).getExpandableListAdapter().getChild(0, place);
            return shown.getPlaceStatus() == place("status", shown.getPlaceID());
        });
        list(activity).performItemClick(null, 1 + place, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (activity.getString(title).equals(String.valueOf(((android.view.MenuItem) items.getItem(i)).getTitle()))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + activity.getString(title));
    }

    /** The next screen the app started of the given class (screens started before it are passed over). */
    static Intent started(Class<?> screen) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return delivered(next);
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** The next service the app started of the given class, as the host delivers its intent to another process. */
    static Intent startedService(Class<?> service) {
        return startedService(service, true);
    }

    static Intent startedService(Class<?> service, boolean required) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent() != null && service.getName().equals(next.getComponent().getClassName())) {
                return delivered(next);
            }
        }
        if (required) {
            throw new AssertionError(service.getSimpleName() + " was not started");
        }
        return null;
    }

    /** The intent as another component receives it: its extras went through a parcel. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The device is at the point (see TestHost.fix). */
    static void at(double[] point) {
        TestHost.fix(point[0], point[1]);
    }
}
