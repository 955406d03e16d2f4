/*
 * Finds addresses for a latitude/longitude pair in three ways: blocking through reverseGeocode, as
 * one comma-joined string through getAddress, or in the background through the reverseGeocode
 * AsyncTask field. asyncReverseGeocode passes its arguments as a positional Object array, and the
 * task unpacks them and calls the blocking method on a worker thread. onPostExecute then delivers
 * the list to GeoListener.onReverseGeocode, or an error message to onError, together with the
 * caller's metadata.
 */
package com.syrelio.smart_field.geo_services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.utils.General;

import java.io.IOException;
import java.util.List;

public class ReverseGeocode {
    /**
     * Shared logger, used here only by getAddress to record an IOException.
     */
    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Starts the single reverseGeocode task; an AsyncTask runs once, so a second call on the same
     * object throws IllegalStateException. The arguments must keep the order doInBackground reads.
     */
    public void asyncReverseGeocode(final Context context, final android.location.Location location, final GeoListener geoListener, final Object metadata, final int maxResults) {
        reverseGeocode.execute(context, location, geoListener, metadata, maxResults);
    }

    /**
     * Blocking lookup that returns null when context or location is null, when the network check
     * fails, or when no Geocoder backend is present above GINGERBREAD; IOException and
     * IllegalArgumentException from Geocoder propagate.
     */
    public List<Address> reverseGeocode(final Context context, final Location location, final int maxResults) throws IOException, IllegalArgumentException {
        List<Address> address_lst = null;

        // A location whose latitude and longitude are both exactly 0.0 is treated as unset and
        // yields null; (0.0, 12.5) still passes because only one coordinate needs to be non-zero.
        if (context != null && location != null
                && ((location.getLatitude() != 0.0) || (location.getLongitude() != 0.0))) {
            if (General.isNetworkAvailable(context)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    Geocoder geocoder = new Geocoder(context);
                    address_lst = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), maxResults);
                } else {
                    if (Geocoder.isPresent()) {
                        Geocoder geocoder = new Geocoder(context);
                        address_lst = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), maxResults);
                    }
                }
            }
        }

        return address_lst;
    }

    /**
     * Blocking helper that joins the first result's address lines with commas and no spaces, e.g.
     * lines "10 Main St" and "Springfield" give "10 Main St,Springfield". It returns null for a
     * null location, for no result, or on an IOException, which is logged;
     * IllegalArgumentException is not caught and reaches the caller.
     */
    public String getAddress(final Context context, final Location location) {
        String placeName = null;
        if(location != null)
        {
            try
            {
                List<Address> addresses = reverseGeocode(context,location,1);
                if(addresses != null && addresses.size() > 0)
                {
                    Address address = addresses.get(0);
                    // getMaxAddressLineIndex is -1 when the address has no lines, so the loop does
                    // not run and the result is an empty string rather than null.
                    int index = address.getMaxAddressLineIndex();
                    StringBuffer buffer = new StringBuffer();
                    for(int i = 0; i <= index; i++)
                    {
                        // The comma goes before every line except the first, so there is no
                        // trailing separator.
                        if(i > 0)
                        {
                            buffer.append(",");
                        }
                        buffer.append(address.getAddressLine(i));
                    }
                    buffer.trimToSize();
                    placeName = buffer.toString();
                }
            }
            catch(IOException ioe)
            {
                appLogging.log(ReverseGeocode.class, ioe);
            }
        }
        return placeName;
    }

    /**
     * Single-use background task built like the Geocode tasks. Its inputs are stored in fields so
     * onPostExecute on the UI thread can reach the listener and metadata, and its result is an
     * address List, an error String, or null.
     */
    private AsyncTask reverseGeocode = new AsyncTask() {
        private static final String NETWORK_NOT_AVAILABLE = "Your device is not connected to internet. Please check your WiFi / Packet Data settings.";
        private static final String REVERSE_GEOCODE_SERVICE_NOT_AVAILABLE = "Reverse Geocode Service not available.";
        private static final String ADDRESS_NOT_FOUND = "No address found for given location.";

        private Context context;
        private android.location.Location location;
        private GeoListener geoListener;
        private Object metadata;
        private Integer maxResults;

        @Override
        protected Object doInBackground(final Object... objects) {
            // Any length other than five leaves every field null, so the task ends with no
            // listener and no callback.
            if (objects != null && objects.length == 5) {
                Object tempContext = objects[0];
                if (tempContext != null && tempContext instanceof Context) {
                    context = (Context) tempContext;
                }

                Object tempLocation = objects[1];
                if (tempLocation != null && tempLocation instanceof Location) {
                    location = (Location) tempLocation;
                }

                Object tempGeoListener = objects[2];
                if (tempGeoListener != null && tempGeoListener instanceof GeoListener) {
                    geoListener = (GeoListener) tempGeoListener;
                }

                Object tempMetadata = objects[3];
                if (tempMetadata != null) {
                    metadata = tempMetadata;
                }

                Object tempMaxResults = objects[4];
                if (tempMaxResults != null && tempMaxResults instanceof Integer) {
                    maxResults = (Integer) tempMaxResults;
                }

                // Unavailability messages are returned only when a listener exists; otherwise the
                // task returns null silently.
                if (General.isNetworkAvailable(context)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                        return performReverseGeocode();
                    } else {
                        if (Geocoder.isPresent()) {
                            return performReverseGeocode();
                        } else {
                            if (geoListener != null) {
                                return REVERSE_GEOCODE_SERVICE_NOT_AVAILABLE;
                            }
                        }
                    }
                } else {
                    if (geoListener != null) {
                        return NETWORK_NOT_AVAILABLE;
                    }
                }
            }

            return null;
        }

        // Folds the outcome into one Object: a non-empty list, ADDRESS_NOT_FOUND for a null or
        // empty list (including a location at 0.0, 0.0), or an exception message. That message may
        // itself be null, and then it ends as ADDRESS_NOT_FOUND.
        private Object performReverseGeocode() {
            Object geocode = null;

            try {
                List<Address> reverseGeocodeAddress = reverseGeocode(context, location, maxResults);
                if (reverseGeocodeAddress != null && reverseGeocodeAddress.size() > 0) {
                    geocode = reverseGeocodeAddress;
                } else {
                    geocode = ADDRESS_NOT_FOUND;
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                geocode = iae.getMessage();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                geocode = ioe.getMessage();
            }

            return geocode;
        }

        @Override
        protected void onPostExecute(final Object o) {
            super.onPostExecute(o);

            if (o != null) {
                if (o instanceof String) {
                    String temp = (String) o;
                    if (geoListener != null) {
                        geoListener.onError(temp, metadata);
                    }
                } else if (o instanceof List<?>) {
                    List<?> myAddresses = (List<?>) o;
                    if (geoListener != null) {
                        geoListener.onReverseGeocode((List<Address>) myAddresses, metadata);
                    }
                }
            } else {
                if (geoListener != null) {
                    geoListener.onError(ADDRESS_NOT_FOUND, metadata);
                }
            }
        }
    };
}
