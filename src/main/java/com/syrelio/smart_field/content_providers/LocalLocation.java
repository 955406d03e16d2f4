/*
 * Defines the column names, content URI and sync-status codes shared by the location content
 * provider and its callers. The provider builds its one table from these names and answers only
 * the "location" path under its authority. The LocationDB helper writes rows with these keys and
 * filters rows on the status codes.
 */
package com.syrelio.smart_field.content_providers;

import android.net.Uri;
import android.provider.BaseColumns;

/*
 * Defines the contract between GPS Content Provider and Applications
 */
public class LocalLocation {




    /**
     * Values stored in SYNC_STATUS: rows marked as uploaded get 3, and the unsynced-location
     * queries match rows with 1.
     */
    public static final int LOCATION_NOT_SYNCED = 1;
    public static final int LOCATION_SYNCING = 2;
    public static final int LOCATION_SYNCED = 3;

    /**
     * Never instantiated; the class only groups constants.
     */
    private LocalLocation() {
    } // private constructor

    /* contains the contract for locations */
    public static final class LocalLocations implements BaseColumns {


        /*  content provider URI */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + LocationContentProvider.AUTHORITY + "/location");

        /**
         * Same name as BaseColumns._ID; it is the autoincrement primary key, the id appended to
         * the URI returned by insert, and the key in update and delete where clauses.
         */
        public static final String LOCATION_ID = "_id";
        public static final String LOC_ID = "loc_id";
        public static final String REFERENCE_ID = "ref_id";
        public static final String REFERENCE_DB_ID = "ref_db_id";

        public static final String LAST_LOCATION_DB_ID = "last_location_db_id";

        public static final String LAST_LOCATION_ID = "last_location_id";

        public static final String PROVIDER = "provider";
        public static final String TIME = "time";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";

        public static final String BATTERY_STATE = "battery_state";

        public static final String BATTERY_CHARGING_STATUS = "battery_charging_status";

        public static final String ACCURACY = "accuracy";

        /* 1 implies not synced ,2- syncing ,3 - synced */
        public static final String SYNC_STATUS = "sync_status";

        public static final String SPEED = "speed";

        public static final String DISTANCE_FROM_LAST_LOCATION = "dist_from_last_location";

        public static final String DISTANCE_FROM_REFERENCE_POINT = "dist_from_ref_point";


        public static final String IS_LAST_LOCATION = "is_last_location";

        public static final String IS_REFERENCE_POINT = "is_ref_point";

        /**
         * Databases older than version 6 gain this and the following columns through ALTER TABLE
         * in onUpgrade: bpid from version 1, state and type from 2, charging status from 3,
         * unified flag from 4, and address from 5.
         */
        public static final String BPID = "bpid";

        public static final String LOCATION_STATE="location_state";

        public static final String LOCATION_TYPE="location_type";

        public static final String IS_UNIFIED_LOCATION = "isUnifiedLocation";

        /* The MIME type of this table. */
        public static final String CONTENT_TYPE = "vnd.syrelio.location";

        public static final String ADDRESS="address";


    }
}
