// Stand-in for the Maps SDK's BitmapDescriptor: names the image of a marker (the renderer is not rebuilt).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
