/*
 * Looks up Android Address objects for a place name, either blocking through the two geocode
 * methods or in the background through the two AsyncTask fields. Each asyncGeocode passes its
 * arguments as a positional Object array to one task. That task's doInBackground unpacks them,
 * calls the matching geocode method on a worker thread and returns either an address list or an
 * error string. onPostExecute then hands that result to the GeoListener on the UI thread as
 * onGeocode or onError, passing back the caller's metadata unchanged.
 */
package com.syrelio.smart_field.geo_services;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.syrelio.smart_field.utils.General;

import java.io.IOException;
import java.util.List;

public class Geocode {
    /**
     * Starts the shared geocode task; an AsyncTask instance runs only once, so a second call on
     * the same Geocode object throws IllegalStateException. The argument order here must match the
     * indexes doInBackground reads, and maxResults is boxed to Integer.
     */
    public void asyncGeocode(final Context context, final String address, final GeoListener geoListener,
                             final Object metadata, final int maxResults) {
        geocode.execute(context, address, geoListener, metadata, maxResults);
    }

    public void asyncGeocode(final Context context, final String address, final Location southwest,
                             final Location northeast, final GeoListener geoListener, final Object metadata,
                             final int maxResults) {
        // Same single-run rule as the unbounded form but on the separate boundedGeocode task, so
        // one Geocode object can run each task once; the seven arguments must stay in the order
        // doInBackground reads them.
        boundedGeocode.execute(context, address, southwest, northeast, geoListener, metadata, maxResults);
    }

    /**
     * Blocking lookup that returns null, not an empty list, when context or address is null, when
     * the network check fails, or when no Geocoder backend is present on releases above
     * GINGERBREAD. IOException and IllegalArgumentException from Geocoder reach the caller; the
     * async task turns them into error messages.
     */
    public List<Address> geocode(final Context context, final String address, final int maxResults) throws IOException, IllegalArgumentException {
        List<Address> address_lst = null;

        if (context != null && address != null) {
            if (General.isNetworkAvailable(context)) {
                // On GINGERBREAD and earlier the presence check is skipped and the Geocoder is
                // called directly.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    Geocoder geocoder = new Geocoder(context);
                    address_lst = geocoder.getFromLocationName(address, maxResults);
                } else {
                    if (Geocoder.isPresent()) {
                        Geocoder geocoder = new Geocoder(context);
                        address_lst = geocoder.getFromLocationName(address, maxResults);
                    }
                }
            }
        }

        return address_lst;
    }

    /**
     * Blocking lookup restricted to a latitude/longitude rectangle; its null-return cases are the
     * same as the unbounded geocode.
     */
    public List<Address> geocode(final Context context, final String address, final Location southwest,
                                 final Location northeast, final int maxResults) throws IOException,
            IllegalArgumentException {
        List<Address> address_lst = null;

        if (context != null && address != null) {
            if (General.isNetworkAvailable(context)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                    Geocoder geocoder = new Geocoder(context);
                    // Bounds apply only when both corners are given; if either is null the search
                    // widens to the unbounded query, and the result does not show which form ran.
                    if (southwest != null && northeast != null) {
                        // Geocoder takes the lower-left latitude and longitude first, then the
                        // upper-right pair; e.g. southwest (40.0, -75.0) and northeast (41.0,
                        // -73.0) frame the search box.
                        address_lst = geocoder.getFromLocationName(address, maxResults,
                                southwest.getLatitude(), southwest.getLongitude(),
                                northeast.getLatitude(), northeast.getLongitude());
                    } else {
                        address_lst = geocoder.getFromLocationName(address, maxResults);
                    }
                } else {
                    if (Geocoder.isPresent()) {
                        Geocoder geocoder = new Geocoder(context);
                        if (southwest != null && northeast != null) {
                            address_lst = geocoder.getFromLocationName(address, maxResults,
                                    southwest.getLatitude(), southwest.getLongitude(),
                                    northeast.getLatitude(), northeast.getLongitude());
                        } else {
                            address_lst = geocoder.getFromLocationName(address, maxResults);
                        }
                    }
                }
            }
        }

        return address_lst;
    }

    /**
     * Single-use background task for the unbounded lookup. Its inputs are kept in fields because
     * doInBackground runs on a worker thread, while onPostExecute on the UI thread needs the
     * listener and metadata stored there. Its result is an address List, an error String, or null.
     */
    private AsyncTask geocode = new AsyncTask() {
        // The result being a String is what routes it to onError rather than onGeocode.
        private static final String NETWORK_NOT_AVAILABLE = "Your device is not connected to internet. Please check your WiFi / Packet Data settings.";
        private static final String GEOCODE_SERVICE_NOT_AVAILABLE = "Geocode Service not available.";
        private static final String ADDRESS_NOT_FOUND = "No address found for given location.";

        private Context context;
        private String address;
        private GeoListener geoListener;
        private Object metadata;
        private Integer maxResults;

        @Override
        protected Object doInBackground(final Object... objects) {
            // Any array length other than five skips all unpacking, so every field stays null and
            // the null result reaches onPostExecute with no listener, meaning no callback fires.
            if (objects != null && objects.length == 5) {
                Object tempContext = objects[0];
                // Each slot is type-checked; a value of the wrong type is ignored and leaves its
                // field null instead of failing here.
                if (tempContext != null && tempContext instanceof Context) {
                    context = (Context)tempContext;
                }

                Object tempAddress = objects[1];
                if (tempAddress != null && tempAddress instanceof String) {
                    address = (String)tempAddress;
                }

                Object tempGeoListener = objects[2];
                if (tempGeoListener != null && tempGeoListener instanceof GeoListener) {
                    geoListener = (GeoListener)tempGeoListener;
                }

                Object tempMetadata = objects[3];
                if (tempMetadata != null) {
                    metadata = tempMetadata;
                }

                Object tempMaxResults = objects[4];
                if (tempMaxResults != null && tempMaxResults instanceof Integer) {
                    maxResults = (Integer)tempMaxResults;
                }

                // The unavailability messages are returned only when a listener exists to receive
                // them; without one the task returns null and finishes silently.
                if (General.isNetworkAvailable(context)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                        return performGeocode();
                    } else {
                        if (Geocoder.isPresent()) {
                            return performGeocode();
                        } else {
                            if (geoListener != null) {
                                return GEOCODE_SERVICE_NOT_AVAILABLE;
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

        // Runs the blocking geocode and folds every outcome into one Object: a non-empty list,
        // ADDRESS_NOT_FOUND for a null or empty list, or the exception's message. An exception
        // with a null message yields null, which onPostExecute then reports as ADDRESS_NOT_FOUND.
        private Object performGeocode() {
            Object geocode = null;

            try {
                // This calls the outer class's geocode method; the local variable named geocode
                // does not hide it, because Java resolves method names separately from variables.
                List<Address> geocodeAddress = geocode(context, address, maxResults);
                if (geocodeAddress != null && geocodeAddress.size() > 0) {
                    geocode = geocodeAddress;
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
                    String temp = (String)o;
                    if (geoListener != null) {
                        geoListener.onError(temp, metadata);
                    }
                } else if (o instanceof List<?>){
                    List<?> myAddresses = (List<?>)o;
                    if (geoListener != null) {
                        // The unchecked cast matches because the only List doInBackground returns
                        // is the one the Geocoder produced in geocode.
                        geoListener.onGeocode((List<Address>)myAddresses, metadata);
                    }
                }
            } else {
                if (geoListener != null) {
                    geoListener.onError(ADDRESS_NOT_FOUND, metadata);
                }
            }
        }
    };

    /**
     * Twin of the geocode task for the bounded lookup, taking seven positional arguments with the
     * two corner Locations at indexes 2 and 3; its result and callback rules are the same.
     */
    private AsyncTask boundedGeocode = new AsyncTask() {
        private static final String NETWORK_NOT_AVAILABLE = "Your device is not connected to internet. Please check your WiFi / Packet Data settings.";
        private static final String GEOCODE_SERVICE_NOT_AVAILABLE = "Geocode Service not available.";
        private static final String ADDRESS_NOT_FOUND = "No address found for given location.";

        private Context context;
        private String address;
        private Location southwest;
        private Location northeast;
        private GeoListener geoListener;
        private Object metadata;
        private Integer maxResults;

        @Override
        protected Object doInBackground(final Object... objects) {
            // A length other than seven leaves all fields null, so no listener is set and no
            // callback fires.
            if (objects != null && objects.length == 7) {
                Object tempContext = objects[0];
                if (tempContext != null && tempContext instanceof Context) {
                    context = (Context) tempContext;
                }

                Object tempAddress = objects[1];
                if (tempAddress != null && tempAddress instanceof String) {
                    address = (String) tempAddress;
                }

                // A missing or non-Location corner stays null, which makes the bounded geocode
                // fall back to an unbounded search.
                Object tempSouthwest = objects[2];
                if (tempSouthwest != null && tempSouthwest instanceof Location) {
                    southwest = (Location) tempSouthwest;
                }

                Object tempNortheast = objects[3];
                if (tempNortheast != null && tempNortheast instanceof Location) {
                    northeast = (Location) tempNortheast;
                }

                Object tempGeoListener = objects[4];
                if (tempGeoListener != null && tempGeoListener instanceof GeoListener) {
                    geoListener = (GeoListener) tempGeoListener;
                }

                Object tempMetadata = objects[5];
                if (tempMetadata != null) {
                    metadata = tempMetadata;
                }

                Object tempMaxResults = objects[6];
                if (tempMaxResults != null && tempMaxResults instanceof Integer) {
                    maxResults = (Integer) tempMaxResults;
                }

                if (General.isNetworkAvailable(context)) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                        return performGeocode();
                    } else {
                        if (Geocoder.isPresent()) {
                            return performGeocode();
                        } else {
                            if (geoListener != null) {
                                return GEOCODE_SERVICE_NOT_AVAILABLE;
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

        private Object performGeocode() {
            Object geocode = null;

            try {
                // Delegates to the five-argument geocode overload; an exception whose message is
                // null ends as ADDRESS_NOT_FOUND in onPostExecute.
                List<Address> geocodeAddress = geocode(context, address, southwest, northeast, maxResults);
                if (geocodeAddress != null && geocodeAddress.size() > 0) {
                    geocode = geocodeAddress;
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
                        geoListener.onGeocode((List<Address>) myAddresses, metadata);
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
