package com.syrelio.application_location_manager.fused_location_components.listener;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Forwards the Google Play services connection events of a component.
 */
public interface PlayServiceConnectionListener {

    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);

    void onConnectionFailed(ConnectionResult connectionResult);
}
