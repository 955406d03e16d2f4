// Stand-in for Play services' GoogleApiAvailability: the Play services app is a host that isn't here,
// and the stand-ins in stubs/ take its place, so services are always present (SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
