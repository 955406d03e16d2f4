// Stand-in for the Maps SDK's CameraUpdate: works out the camera position a move leads to (a box is fitted
// into the map view with Web Mercator tiles of 256 dp, as the Maps SDK does).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /**
     * This is only an upper bound, and a fixed one; the Maps SDK keeps the zoom between
     * GoogleMap.getMinZoomLevel and getMaxZoomLevel, which depend on the map type and the place.
     */
    private static final float MAX_ZOOM = 21;

    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, View mapView) {
        if (position != null) {
            return position;
        }
        if (bounds == null) {
            return new CameraPosition(target, zoom, current.tilt, current.bearing);
        }
        int width = mapView == null ? 0 : mapView.getWidth() - 2 * padding;
        int height = mapView == null ? 0 : mapView.getHeight() - 2 * padding;
        if (width <= 0 || height <= 0) {
            throw new IllegalStateException("Map size can't be 0 or smaller than the padding: the map view has not been laid out yet.");
        }
        double tile = 256 * mapView.getResources().getDisplayMetrics().density;
        double lngShare = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latShare = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = Math.min(log2(width / tile / lngShare), log2(height / tile / latShare));
        return new CameraPosition(bounds.getCenter(), (float) Math.min(MAX_ZOOM, fit), 0, 0);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
