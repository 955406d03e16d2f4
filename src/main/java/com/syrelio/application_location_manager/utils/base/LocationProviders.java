package com.syrelio.application_location_manager.utils.base;

import android.location.Location;
import android.location.LocationListener;

/**
 * Common base of the location providers that LocationProviderFactory builds. A provider answers
 * either a one-shot request through a LocationListener (setLocationListener, ended by the first fix
 * or by the timeout) or a service window that reports to a LocationAsServiceListener
 * (setLocationServiceActions). The public fields tune the service window.
 */
public abstract class LocationProviders {

    /**
     * Largest accuracy radius, in metres, of a fix the service window reports at once. Worse fixes
     * are kept as candidates for the end of the window. -1 accepts the first fix of any accuracy.
     */
    public double accuracyAccepted = -1;

    /**
     * True ends the service window with the first accepted fix, or with a null report when the
     * provider is disabled. False keeps reporting fixes until the window's delay runs out.
     */
    public boolean defaultTimeoutRequired = true;

    /**
     * Oldest last known fix, in milliseconds, that the window may report when it collected nothing.
     * -1 turns this fallback off.
     */
    public long lastKnownLocationAge = -1;

    public abstract Location getLastKnownLocation();

    public abstract void setLocationListener(LocationListener locationListener);

    public abstract void setLocationTimeOut(long timeOut);

    /**
     * Ends both modes: the one-shot request and the service window.
     */
    public abstract void removeLocationUpdateListener();

    /**
     * Starts the service window: fixes go to the listener, and delay bounds the window.
     */
    public abstract void setLocationServiceActions(LocationAsServiceListener locationAsServiceListener, long delay);

    public abstract void removeLocationAsServiceListener();

    /**
     * Name under which this provider reports to a LocationAsServiceListener.
     */
    public abstract String getLocationProvider();
}
