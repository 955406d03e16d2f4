/*
 * Covers the finders produced by LocationProviderFactory and the CentralLocationFinder that runs a
 * sequence of them. Fixes are fed through the shadowed LocationManager, Wi-Fi, telephony and
 * shared preferences, and the main looper is idled or advanced to let each finder answer or time
 * out. Results land in one shared list, either through a plain LocationListener or through a
 * service listener that also records "provider/status". Finders that cannot find a location report
 * either null or a Location whose provider is "na" with latitude 0; assertNoFix checks for that
 * second form.
 */
package com.syrelio.application_location_manager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.smart_field.TestHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocationFindersTest {

    private final List<Location> fixes = new ArrayList<>();
    private final List<String> reporters = new ArrayList<>();
    /**
     * Finders driven through setLocationListener add their results here, null included.
     */
    private final LocationListener listener = fixes::add;
    /**
     * Service-mode results go to the same fixes list, and the provider and status are kept as a
     * "provider/status" string for the assertions.
     */
    private final LocationAsServiceListener serviceListener = (location, provider, status) -> {
        fixes.add(location);
        reporters.add(provider + "/" + status);
    };
    private Application app;
    private LocationManager locationManager;
    private LocationProviderFactory factory;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        factory = new LocationProviderFactory(app);
    }

    private void deliver(String provider, double lat, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(79.061637);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoFix(Location location) {
        // Provider "na" and latitude 0 are the form that finders such as cell-id and MLP give when
        // they have no location.
        assertEquals("na", location.getProvider());
        assertEquals(0.0, location.getLatitude(), 0.0);
    }

    @Test
    public void centralFinderAsksEachFinderOfItsSequenceAndKeepsTheLastFixForLater() {
        // The network provider is switched on so that the second finder in the sequence gets its
        // fix, instead of reporting that its provider is off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the sequence {0, 1}, the GPS fix and then the network fix are each passed on, two
        // results in that order.
        CentralLocationFinder finder = new CentralLocationFinder(app, listener, new int[]{0, 1});
        finder.setLocationTimeOut(30000);
        finder.getLocation();
        deliver(LocationManager.GPS_PROVIDER, 21.132727, 8);
        deliver(LocationManager.NETWORK_PROVIDER, 21.144495, 40);

        assertEquals(2, fixes.size());
        assertEquals(LocationManager.GPS_PROVIDER, fixes.get(0).getProvider());
        assertEquals(LocationManager.NETWORK_PROVIDER, fixes.get(1).getProvider());

        // With no last fix on the host, the GPS fix the system broadcast to the finder stands in.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setLastKnownLocation(provider, null);
        }
        Location last = finder.getLastKnownLocation();
        assertEquals(LocationManager.GPS_PROVIDER, last.getProvider());
        assertEquals(21.132727, last.getLatitude(), 1e-9);
    }

    @Test
    public void factoryCodesAndFinderClassesMatchBothWays() {
        for (int code = 0; code <= 6; code++) {
            // Each code from 0 to 6 gives a finder that maps back to the same code, so the two
            // lookups agree over that whole range.
            assertEquals(code, LocationProviderFactory.getLocationProviderConstant(factory.getLocationProvider(code)));
        }
        // Codes outside the table give null, and a null finder maps to -1.
        assertNull(factory.getLocationProvider(7));
        assertEquals(-1, LocationProviderFactory.getLocationProviderConstant(null));
    }

    @Test
    public void passiveFinderPassesOnAccurateFixesAndNetworkFinderReportsItsProviderOffAsNoFix() {
        LocationProviders passive = factory.getLocationProvider(2);
        passive.accuracyAccepted = 20;
        // A window of 0 is passed here, and the finder is removed explicitly once the two fixes
        // have been delivered.
        passive.setLocationServiceActions(serviceListener, 0);
        deliver(LocationManager.GPS_PROVIDER, 21.1, 50);
        deliver(LocationManager.GPS_PROVIDER, 21.2, 10);
        passive.removeLocationAsServiceListener();
        // Only the 10 m fix passes the 20 m limit, so there is exactly one report, tagged with
        // provider "passive" and status 2.
        assertEquals(Collections.singletonList("passive/2"), reporters);
        assertEquals(21.2, fixes.get(0).getLatitude(), 1e-9);

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With the network provider off, the finder reports null as soon as the looper is idled,
        // long before its 30 s window.
        factory.getLocationProvider(1).setLocationServiceActions(serviceListener, 30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("network/1", reporters.get(1));
        assertNull(fixes.get(1));
    }

    @Test
    public void mockFinderServesTheDemoLocationsAndTrailFinderReplaysItsTrail() {
        // A single network entry in the demo_locations preference, with its numbers written as
        // strings, is what code 4 serves.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("demo_locations",
                "[{\"provider\":\"network\",\"lat\":\"21.141133\",\"lon\":\"79.073396\",\"accuracy\":\"25\"}]").commit();
        factory.getLocationProvider(4).setLocationServiceActions(serviceListener, 60000);
        ShadowLooper.idleMainLooper(MockLocationFinder.TIME_OUT, TimeUnit.MILLISECONDS);
        assertEquals("network/1", reporters.get(0));
        // The latitude and the 25 m accuracy read back equal the values in the preference's JSON
        // strings.
        assertEquals(21.141133, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(25f, fixes.get(0).getAccuracy(), 0f);

        fixes.clear();
        LocationProviders trail = factory.getLocationProvider(6);
        // Each of the three requests is given TrailLocationProvider.TIME_OUT to answer: the first
        // gets the latitude 21.132727 fix, the second a network fix, and the third null.
        for (int i = 0; i < 3; i++) {
            trail.setLocationListener(listener);
            ShadowLooper.idleMainLooper(TrailLocationProvider.TIME_OUT, TimeUnit.MILLISECONDS);
        }
        assertEquals(21.132727, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(LocationManager.NETWORK_PROVIDER, fixes.get(1).getProvider());
        assertNull(fixes.get(2));
    }

    @Test
    public void cellIdAndMlpAnswerASecondRequestOnTheSameFinder() {
        LocationProviders cellId = factory.getLocationProvider(3);
        LocationProviders mlp = factory.getLocationProvider(5);
        mlp.setLocationTimeOut(5000);
        // Each finder is asked twice, and each round gets 5 s of looper time, so four results are
        // expected, two from each finder.
        for (int i = 0; i < 2; i++) {
            cellId.setLocationListener(listener);
            mlp.setLocationListener(listener);
            ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        }
        assertEquals(4, fixes.size());
        // The last result, from the second MLP request, is the "no fix" form.
        assertNoFix(fixes.get(3));
    }

    @Test
    public void cellIdAndMlpReportNoFixWhenTheirLookupFailsAndGeoLocatesAKnownAccessPoint() throws Exception {
        // No GSM cell: the cell-id lookup fails at once.
        factory.getLocationProvider(3).setLocationListener(listener);
        // Idling without moving the clock is enough, since the lookup fails during the request
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertNoFix(fixes.get(0));

        // The MLP request goes to a relative address and fails; its time out ends the wait.
        LocationProviders mlp = factory.getLocationProvider(5);
        mlp.setLocationTimeOut(5000);
        mlp.setLocationListener(listener);
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertNoFix(fixes.get(1));

        // The GEO finder sends the operator and the visible access points once the signal changes.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code, GSM phone type and one access point with a -60 dBm level are set
        // before the GEO finder is built.
        shadowOf(telephony).setNetworkOperator("404450");
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        ScanResult accessPoint = new ScanResult();
        accessPoint.BSSID = "a4:2b:b0:5c:11:01";
        accessPoint.level = -60;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(accessPoint));
        new GEOLocationFinder(app, "app-id", "app-key", "30.0", "9820012345", "MSISDN").setLocationListener(listener);
        // Setting a new signal strength is the change that starts the GEO request.
        shadowOf(telephony).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        // Unlike the other cases, this result is awaited with TestHost.waitFor instead of by
        // advancing the main looper.
        TestHost.waitFor(() -> fixes.size() == 3);
        // the stand-in knows this access point
        assertEquals(18.5591, fixes.get(2).getLatitude(), 1e-6);
    }
}
