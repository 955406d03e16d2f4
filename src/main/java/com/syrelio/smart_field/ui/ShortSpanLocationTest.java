/*
 * Repeatedly requests a location update with a one-minute pause between requests and logs each
 * result, on a screen that only shows a placeholder label. onCreate obtains provider 0 from
 * LocationProviderFactory and registers the listener. Each callback logs the location, unregisters
 * the listener and posts schedulingLocationEvents after delay, and that Runnable registers the
 * listener again with 0L. onDestroy removes any pending post and calls
 * removeLocationUpdateListener on the provider.
 */
package com.syrelio.smart_field.ui;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class ShortSpanLocationTest extends GDActivity {

    public static final String TAG = "ShortSpanLocationTest";
    private LocationProviders gpsLocationProvider;
    private LocationProviderFactory locationProviderFactory;
    private Context context;
    /**
     * Milliseconds: 60 * 1000 = 60000, used both as the postDelayed pause and as the second
     * argument of the first setLocationServiceActions call.
     */
    long delay = 60 * 1000;
    Handler schedulerHandler = new Handler();
    LocationAsServiceListener locationAsServiceListener = new LocationAsServiceListener() {
        @Override
        public void serviceLocationUpdate(Location currentLocation, String trackingStatus, int providerType) {
            Log.v(TAG, String.valueOf(currentLocation));
            // Removing the listener here and re-adding it only from the posted Runnable is what
            // splits the loop into separate one-minute cycles.
            gpsLocationProvider.removeLocationAsServiceListener();
            schedulerHandler.postDelayed(schedulingLocationEvents, delay);
        }
    };
    Runnable schedulingLocationEvents = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "schedulingLocationEvents");
            gpsLocationProvider.setLocationServiceActions(locationAsServiceListener, 0L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBars().setType(ActionBar.Type.Dashboard);
        TextView view = new TextView(this);
        view.setText("THIS IS A TEST ACTIVITY");
        setActionBarContentView(view);
        this.context = getApplicationContext();
        locationProviderFactory = new LocationProviderFactory(context);
        gpsLocationProvider = locationProviderFactory.getLocationProvider(0);
        gpsLocationProvider.setLocationServiceActions(locationAsServiceListener, delay);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        schedulerHandler.removeCallbacks(schedulingLocationEvents);
        gpsLocationProvider.removeLocationUpdateListener();
    }
}
