// Stand-in for the Maps SDK's UiSettings: the map's on-screen controls belong to the renderer, which is not rebuilt.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
