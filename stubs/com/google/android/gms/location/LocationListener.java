// Stand-in for Play services' fused-location LocationListener: receives the fixes that
// FusedLocationProviderApi hands on from the host's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
