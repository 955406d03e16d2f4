/*
 * Holds one process-wide list of the five built-in travel modes (bike, cab, bus, train and walk),
 * with names read from string resources and icons from drawable resources. getInstance stores the
 * context it is given in a static field and builds the list on its first call only. Later calls
 * return the same instance, so the names keep the text resolved on that first call. Lookup methods
 * scan the list by mode id or by display name and return -1 or null on no match. Both the list and
 * the context are static, so setTravelModes changes what every holder of the instance sees.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import android.content.Context;

import com.syrelio.smart_field.R;

import java.io.Serializable;
import java.util.ArrayList;

public class TravelModeCollection implements Serializable {

    private static TravelModeCollection travelModeCollection = null;
    private static ArrayList<TravelMode> travelModes = null;
    /**
     * Overwritten on every getInstance call, but only read while the list is being built.
     */
    private static Context mContext;

    private TravelModeCollection() {

    }

    public static TravelModeCollection getInstance(Context mContext) {

        TravelModeCollection.mContext = mContext;
        if (travelModeCollection == null) {

            travelModeCollection = new TravelModeCollection();
            // Relies on the context assigned just above, so that assignment must run first.
            populateTravelModeCollection();
        }

        return travelModeCollection;
    }

    public ArrayList<TravelMode> getTravelModes() {
        return travelModes;
    }

    public void setTravelModes(ArrayList<TravelMode> travelModes) {
        TravelModeCollection.travelModes = travelModes;
    }


    private static void populateTravelModeCollection() {

        // An existing non-empty list is kept and the five modes are appended to it. For example,
        // two modes installed through setTravelModes before the first getInstance would give seven
        // entries.
        if (travelModes == null || travelModes.size() == 0) {
            travelModes = new ArrayList<>();
        }

        // Add Bike as type of travel mode

        TravelMode bikeMode = new TravelMode();
        bikeMode.setId("BIKE");
        bikeMode.setModeName(mContext.getString(R.string.txt_travel_mode_bike));
        bikeMode.setDrawableId(R.drawable.bike);
        bikeMode.setSelectedStateDrawableId(R.drawable.bike_sel);
        bikeMode.setStatusDrawableId(R.drawable.status_bike);

        travelModes.add(bikeMode);


        // Add Cab as type of travel mode

        TravelMode cabMode = new TravelMode();
        cabMode.setId("CAB");
        cabMode.setModeName(mContext.getString(R.string.txt_travel_mode_cab));
        cabMode.setDrawableId(R.drawable.cab);
        cabMode.setSelectedStateDrawableId(R.drawable.cab_sel);
        cabMode.setStatusDrawableId(R.drawable.status_cab);

        travelModes.add(cabMode);


        // Add Bus as type of travel mode

        TravelMode busMode = new TravelMode();
        busMode.setId("BUS");
        busMode.setModeName(mContext.getString(R.string.txt_travel_mode_bus));
        busMode.setDrawableId(R.drawable.bus);
        busMode.setSelectedStateDrawableId(R.drawable.bus_sel);
        busMode.setStatusDrawableId(R.drawable.status_bus);

        travelModes.add(busMode);


        // Add Train as type of travel mode

        TravelMode trainMode = new TravelMode();
        trainMode.setId("TRAIN");
        trainMode.setModeName(mContext.getString(R.string.txt_travel_mode_train));
        trainMode.setDrawableId(R.drawable.train);
        trainMode.setSelectedStateDrawableId(R.drawable.train_sel);
        trainMode.setStatusDrawableId(R.drawable.status_train);

        travelModes.add(trainMode);


        // Add Walk as type of travel mode

        TravelMode walkMode = new TravelMode();
        walkMode.setId("WALK");
        walkMode.setModeName(mContext.getString(R.string.txt_travel_mode_walk));
        walkMode.setDrawableId(R.drawable.walk);
        walkMode.setSelectedStateDrawableId(R.drawable.walk_sel);
        walkMode.setStatusDrawableId(R.drawable.status_walk);

        travelModes.add(walkMode);
    }


    /**
     * The loop has no break, so with duplicate ids the last match wins; an unknown or null id
     * yields -1.
     */
    public int getSelectedStateDrawableIdForMode(String travelMode) {

        int drawableId = -1;
        if (travelModes != null && travelModes.size() > 0) {

            for (TravelMode travelModeRef : travelModes) {

                if (travelModeRef.getId().equals(travelMode)) {

                    drawableId = travelModeRef.getSelectedStateDrawableId();
                }
            }
        }

        return drawableId;
    }


    public int getDrawableIdForMode(String travelMode) {

        int drawableId = -1;
        if (travelModes != null && travelModes.size() > 0) {

            for (TravelMode travelModeRef : travelModes) {

                if (travelModeRef.getId().equals(travelMode)) {

                    drawableId = travelModeRef.getDrawableId();
                }
            }
        }

        return drawableId;
    }


    /**
     * Used by populateTravelCollection to fill in display names; returns null for an id that is
     * not in the list.
     */
    public String getModeNameForModeId(String travelModeId) {

        String modeName = null;
        if (travelModes != null && travelModes.size() > 0) {

            for (TravelMode travelModeRef : travelModes) {

                if (travelModeRef.getId().equals(travelModeId)) {

                    modeName = travelModeRef.getModeName();
                }
            }
        }

        return modeName;
    }


    /**
     * Matches on the display name, so the search depends on the string resources that were in
     * effect when the list was built. The first match wins, and the shared list entry itself is
     * returned, so any change made to it is seen by every caller.
     */
    public TravelMode getTravelModeForModeName(String modeName) {

        TravelMode returnTravelMode = null;

        if (modeName != null && !modeName.equals("") && travelModes != null && travelModes.size() > 0) {

            for (TravelMode travelMode : travelModes) {

                if (travelMode.getModeName().equals(modeName)) {

                    returnTravelMode = travelMode;
                    break;
                }
            }
        }

        return returnTravelMode;
    }


    /**
     * Same scan as the other drawable lookups, but for the status icon; -1 when the id is not
     * found.
     */
    public int getStatusDrawableIdForMode(String travelModeId) {

        int drawableId = -1;
        if (travelModes != null && travelModes.size() > 0) {

            for (TravelMode travelModeRef : travelModes) {

                if (travelModeRef.getId().equals(travelModeId)) {

                    drawableId = travelModeRef.getStatusDrawableId();
                }
            }
        }

        return drawableId;
    }
}
