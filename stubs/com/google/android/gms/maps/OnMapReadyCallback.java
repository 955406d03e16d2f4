// Stand-in for the Maps SDK's OnMapReadyCallback: receives the GoogleMap from getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
