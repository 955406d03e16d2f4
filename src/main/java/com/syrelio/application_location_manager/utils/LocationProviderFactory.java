package com.syrelio.application_location_manager.utils;

import android.content.Context;

import com.syrelio.application_location_manager.utils.base.LocationProviders;

/**
 * Returns different location listeners based on the parameters passed<br>
 * Once invoked with the right parameters an instance of the corresponding provider will be returned.<br><br>
 * <b>Current available providers.</b>
 * <ul>
 * <li><b>GPS Location provider.</b> This provider is instantiated to use the GPS device and get the geo location from it on the device</li>
 * <li><b>Network location provider.</b> provides information based on the network cells and signal strength near by</li>
 * <li><b>Passive location provider</b> provides passive information regarding other geo location info requested by other apps</li>
 * <li><b>Cell ID location provider</b> provides information regarding the Cell Id of the network provider</li>
 * <li><b>Mock Location provider</b> provides mock information to the device.</li>
 * </ul>
 */
public class LocationProviderFactory {

    private Context context;

    public LocationProviderFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns the location listener based on the parameter passed in
     *
     * @param which listener type needs to be returned
     * @return the listener instance. Null if an unknown listener type is used
     */
    public LocationProviders getLocationProvider(int which) {
        LocationProviders locationProviders = null;
        switch (which) {
            // These codes must match the values returned by getLocationProviderConstant for the
            // same class.
            case 0: // GPS
                locationProviders = new GPSLastLocationFinder(context);
                break;
            case 1: // network
                locationProviders = new NetworkLocationFinder(context);
                break;
            case 2: // passive
                locationProviders = new PassiveLocationFinder(context);
                break;
            case 3: // cell id
                locationProviders = new CellIDLocationFinder(context);
                break;
            case 4: // mock
                locationProviders = new MockLocationFinder(context);
                break;
            case 5: // MLP
                locationProviders = new MLPLocationProvider(context);
                break;

            case 6: // trail

                locationProviders = new TrailLocationProvider(context);

                break;

        }
        return locationProviders;
    }

    /**
     * Agains each LatLng captured the provider is saved. In order to to check the details the provider details will be returned against the LatLng captured
     *
     * @param instance an instance which belongs to one of the available location providers
     * @return the provider constant which represents the instance specified, or -1.
     */
    public static int getLocationProviderConstant(LocationProviders instance) {
        // -1 for null or for an instance of none of the listed classes. The branch order differs
        // from the codes but covers each class once.
        int provider = -1;
        if (instance != null) {
            if (instance instanceof GPSLastLocationFinder) {
                provider = 0;
            } else if (instance instanceof NetworkLocationFinder) {
                provider = 1;
            } else if (instance instanceof PassiveLocationFinder) {
                provider = 2;
            } else if (instance instanceof MockLocationFinder) {
                provider = 4;
            } else if (instance instanceof TrailLocationProvider) {
                provider = 6;
            } else if (instance instanceof CellIDLocationFinder) {
                provider = 3;
            } else if (instance instanceof MLPLocationProvider) {
                provider = 5;
            }

        }
        return provider;
    }

}
