package com.syrelio.smart_field.content_providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.syrelio.smart_field.database.TaskDatabaseHelper;
import com.syrelio.smart_field.utils.ApplicationConstants;

import java.util.HashMap;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteQueryBuilder;

/*
Database has only one table holding location information
*/

public class LocationContentProvider extends ContentProvider {
    /**
     * Both CONTENT_URI and the URI matcher are built from this authority, so they change together.
     */
    public static final String AUTHORITY = ApplicationConstants.AUTHORITY + "com.syrelio.smart_field.content_providers.LocationContentProvider";

    private static final int LOCATIONS = 1;
    private static final String DATABASE_NAME = "local_location.db";
    /**
     * Raising this runs DatabaseHelper.onUpgrade on existing installs. Each raise needs a new
     * switch case, and any new column must also be added to the CREATE TABLE in onCreate.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String LOCATION_TABLE_NAME = "location_table";

    // Key used to open the encrypted database
    private static final String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";


    private static final String TAG = "LocationContentProvider";

    private static HashMap<String, String> locationProjectionMap;


    private SQLiteDatabase sqLiteDatabase = null;

    private DatabaseHelper dbHelper = null;

    static final UriMatcher sUriMatcher;

    /**
     * ALTER TABLE ADD COLUMN fails if the column already exists. Each of these helpers must
     * therefore run only for schema versions that lack the column.
     */
    private static void addColumnBpid(SQLiteDatabase db) {
        db.execSQL("Alter Table " + LOCATION_TABLE_NAME + " Add Column " + LocalLocation.LocalLocations.BPID + " text");
        return;
    }

    private static void addColumnLocationState(SQLiteDatabase db) {
        db.execSQL("Alter Table " + LOCATION_TABLE_NAME + " Add Column " + LocalLocation.LocalLocations.LOCATION_STATE + " integer");
        return;
    }
    private static void addColumnLocationType(SQLiteDatabase db) {
        db.execSQL("Alter Table " + LOCATION_TABLE_NAME + " Add Column " + LocalLocation.LocalLocations.LOCATION_TYPE + " integer");
        return;
    }
    private static void addColumnBatteryChargingStatus(SQLiteDatabase db) {
        db.execSQL("Alter Table " + LOCATION_TABLE_NAME + " Add Column " + LocalLocation.LocalLocations.BATTERY_CHARGING_STATUS + " integer");
        return;
    }
    private static void addColumnUnifiedLocation(SQLiteDatabase db) {
        db.execSQL("Alter Table " + LOCATION_TABLE_NAME + " Add Column " + LocalLocation.LocalLocations.IS_UNIFIED_LOCATION + " integer");
        return;
    }
    private static void addColumnAddress(SQLiteDatabase db) {
        db.execSQL("Alter Table " + LOCATION_TABLE_NAME + " Add Column " + LocalLocation.LocalLocations.ADDRESS + " text");
        return;
    }
    /**
     * A null where removes every row, which refreshCache relies on. Observers are notified even
     * when nothing was deleted.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        //Opens the database object in "write" mode.
        sqLiteDatabase = dbHelper.getWritableDatabase(DATABASE_KEY);
        int count;
        // Does the delete based on the incoming URI pattern.
        switch (sUriMatcher.match(uri)) {

            case LOCATIONS:

                // If the incoming pattern matches the general pattern for
                // urls, does a delete based on the
                // incoming "where" columns and arguments.

                count = sqLiteDatabase.delete(LOCATION_TABLE_NAME, where, whereArgs);
                break;

            // If the incoming URI pattern is invalid, throws an
            // IllegalArgumentException.
            default:

                throw new IllegalArgumentException("Unknown URI " + uri);

        }

        // Notifies observers registered against this provider that the data
        // changed.

        getContext().getContentResolver().notifyChange(uri, null);

        return count;

    }

    @Override
    public String getType(Uri uri) {
        /**
         * Chose the URI pattern and proceeds
         *
         */

        switch (sUriMatcher.match(uri)) {


            // If the pattern is for urls, returns the
            // general content type.

            case LOCATIONS:

                return LocalLocation.LocalLocations.CONTENT_TYPE;

            // If the URI pattern doesn't match any permitted
            // patterns, throws an exception.
            default:

                throw new IllegalArgumentException("Unknown URI " + uri);

        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {


        /**
         * Ensures that the incoming URI matches one of the allowed
         * URI patterns
         */
        switch (sUriMatcher.match(uri)) {


            /* if the pattern matches a url URI, performs the insert
            * Nothing to do
            */
            case LOCATIONS:

                break;


            // If the pattern doesn't match any permitted patterns,
            // throws an exception.

            default:

                throw new IllegalArgumentException("Unknown URI " + uri);

        }

        ContentValues values;

        // If the incoming values map is not null, uses it for
        // the new values.
        if (initialValues != null) {

            // Copying keeps the caller's map unchanged. A null map becomes an empty one instead of
            // a NullPointerException.
            values = new ContentValues(initialValues);

        } else {

            // Otherwise, creates a new value map
            values = new ContentValues();

        }

        // Opens the database object in "write" mode.
        sqLiteDatabase = dbHelper.getWritableDatabase(DATABASE_KEY);

        // Performs the insert and returns the ID of the new location.
        long rowId;

        // Insert returns -1 on failure. AUTOINCREMENT ids start at 1, so the check below separates
        // success from failure.
        rowId = sqLiteDatabase.insert(LOCATION_TABLE_NAME, // The table to
                // insert into.
                null, // A hack, SQLite sets this column value to null
                // if values is empty.
                values // A map of column names, and the values to insert
                // into the columns.
        );


        // If the insert succeeded, the row ID exists.
        if (rowId > 0) {

            // Creates a URI with the location ID pattern and the new row
            // ID appended to it.

            Uri locationUri = ContentUris.withAppendedId(LocalLocation.LocalLocations.CONTENT_URI, rowId);

            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(locationUri, null);

            // The returned URI has the form .../location/<id>. The matcher only registers the bare
            // "location" path, so this provider rejects that URI with "Unknown URI". Observers on
            // CONTENT_URI see this change only if they registered for descendants.
            return locationUri;

        }

        // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
        throw new SQLException("Failed to insert row into " + uri);

    }


    /**
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        /**
         * Creates a new helper object. Note that the database itself isn't opened until
         * something tries to access it, and it's only created if it doesn't already exist.
         */
        SQLiteDatabase.loadLibs(this.getContext());
        // SQLCipher's native libraries must be loaded before any database is opened. The helper
        // defers opening until the first query, insert, update or delete.
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        /**
         * Constructs a new query builder and sets its table name
         */

        // Ensures the URI matches the locations pattern.
        switch (sUriMatcher.match(uri)) {

            case LOCATIONS:

                queryBuilder.setTables(LOCATION_TABLE_NAME);

                queryBuilder.setProjectionMap(locationProjectionMap);

                break;

            // If the URI is not recognized, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Opens the database object in "write" mode.
        sqLiteDatabase = dbHelper.getWritableDatabase(DATABASE_KEY);

        /* Performs the query. If no records were selected,
         * then the Cursor object is empty, and Cursor.getCount() returns 0.
         */

        Cursor cursor = queryBuilder.query(sqLiteDatabase, // The database to query
                projection, // The columns to return from the query
                selection, // The columns for the where clause
                selectionArgs, // The values for the where clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // Changes notified on this same URI let the cursor's observers know to reload.
        return cursor;

    }


    /**
     * Observers are notified whether or not any row matched.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Opens the database object in "write" mode.
        sqLiteDatabase = dbHelper.getWritableDatabase(DATABASE_KEY);
        int count;

        switch (sUriMatcher.match(uri)) {
            case LOCATIONS:
                count = sqLiteDatabase.update(LOCATION_TABLE_NAME, values,
                        where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);

        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;


    }

    /**
     * A block to instantiate the UriMatcher
     * Static initializer. This is run the first time anything is called from this class.
     */
    static {

        // Create and initializes the URI matcher
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        //add a patterns that maps content URIs to a particular action.

        sUriMatcher.addURI(AUTHORITY, "location", LOCATIONS); // A URI to access all locations
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * The hook from TaskDatabaseHelper is passed to SQLCipher and applied when the database is
         * opened.
         */
        DatabaseHelper(Context context) {

            // create a database with the filename "local_location.db"
            super(context, DATABASE_NAME, null, DATABASE_VERSION, TaskDatabaseHelper.sqLiteDatabaseHook);
        }


        // the helper actually creates a new table in the database.

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Fresh installs get every column here and never run onUpgrade. This statement and the
            // addColumn helpers must list the same columns.
            db.execSQL("CREATE TABLE " + LOCATION_TABLE_NAME + " (" + LocalLocation.LocalLocations.LOCATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + //location id
                    LocalLocation.LocalLocations.PROVIDER + " VARCHAR(255)," +
                    LocalLocation.LocalLocations.TIME + " long," +
                    LocalLocation.LocalLocations.LATITUDE + " double," +
                    LocalLocation.LocalLocations.LONGITUDE + " double," +
                    LocalLocation.LocalLocations.BATTERY_STATE + " int," +
                    LocalLocation.LocalLocations.ACCURACY + " float," +
                    LocalLocation.LocalLocations.SYNC_STATUS + " int," +
                    LocalLocation.LocalLocations.SPEED + " double," +
                    LocalLocation.LocalLocations.LOC_ID + " text," +
                    LocalLocation.LocalLocations.DISTANCE_FROM_LAST_LOCATION + " double," +
                    LocalLocation.LocalLocations.DISTANCE_FROM_REFERENCE_POINT + " double," +
                    LocalLocation.LocalLocations.IS_LAST_LOCATION + " integer," +
                    LocalLocation.LocalLocations.IS_REFERENCE_POINT + " integer," +
                    LocalLocation.LocalLocations.LAST_LOCATION_ID + " text," +
                    LocalLocation.LocalLocations.REFERENCE_ID + " text," +
                    LocalLocation.LocalLocations.REFERENCE_DB_ID + " integer," +
                    LocalLocation.LocalLocations.LAST_LOCATION_DB_ID + " integer," +
                    LocalLocation.LocalLocations.BPID + " text," +
                    LocalLocation.LocalLocations.LOCATION_STATE + " integer," +
                    LocalLocation.LocalLocations.LOCATION_TYPE + " integer," +
                    LocalLocation.LocalLocations.BATTERY_CHARGING_STATUS + " integer," +
                    LocalLocation.LocalLocations.IS_UNIFIED_LOCATION + " integer," +
                    LocalLocation.LocalLocations.ADDRESS + " text" +
                    ");");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Each case falls through to add every column introduced after the old version
            switch (oldVersion) {
                // Example: a database at version 3 adds battery_charging_status, isUnifiedLocation
                // and address, reaching the version 6 schema. Version 6 has no case because it
                // needs no change. newVersion is not consulted.
                case 1:
                    addColumnBpid(db);
                case 2:
                    addColumnLocationState(db);
                    addColumnLocationType(db);
                case 3:
                    addColumnBatteryChargingStatus(db);
                case 4:
                    addColumnUnifiedLocation(db);
                case 5:
                    addColumnAddress(db);
            }
        }


    }

    @Override
    protected void finalize() throws Throwable {

        if (dbHelper != null) {
            sqLiteDatabase = dbHelper.getWritableDatabase(DATABASE_KEY);
            sqLiteDatabase.execSQL("VACUUM");
            sqLiteDatabase.close();
        } else {
            if (sqLiteDatabase != null) {
                sqLiteDatabase.execSQL("VACUUM");
                sqLiteDatabase.close();
            }

        }

        super.finalize();
    }
}
