/*
 * Stores saved form instances and downloaded form definitions in two tables of one SQLite database
 * and serves them through content URIs. The static matcher maps each URI to a table (table) and,
 * for a row URI, to an id condition (where); query, update and delete share both helpers, while
 * insert accepts only table URIs. Inserting an instance without a date, or updating an instance's
 * status, stamps the date column with the current time. Each write notifies the content resolver,
 * and query registers its cursor on the requested URI so that observers see those changes.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.FormsColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;

/**
 * Saved form instances ("instances") and downloaded form definitions ("forms"), each addressable
 * as a table or as one row by id.
 */
public class InstanceProvider extends ContentProvider {

    private static final String DATABASE_NAME = "odk_instances.db";
    private static final int DATABASE_VERSION = 1;
    private static final String INSTANCES_TABLE = "instances";
    private static final String FORMS_TABLE = "forms";

    /**
     * Match codes from the matcher. A URI that matches none yields NO_MATCH, which table, getType
     * and insert reject with IllegalArgumentException.
     */
    private static final int INSTANCES = 1;
    private static final int INSTANCE_ID = 2;
    private static final int FORMS = 3;
    private static final int FORM_ID = 4;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so "instances/12" maps to INSTANCE_ID while
        // "instances/abc" matches nothing.
        sUriMatcher.addURI(InstanceProviderAPI.AUTHORITY, INSTANCES_TABLE, INSTANCES);
        sUriMatcher.addURI(InstanceProviderAPI.AUTHORITY, INSTANCES_TABLE + "/#", INSTANCE_ID);
        sUriMatcher.addURI(InstanceProviderAPI.AUTHORITY, FORMS_TABLE, FORMS);
        sUriMatcher.addURI(InstanceProviderAPI.AUTHORITY, FORMS_TABLE + "/#", FORM_ID);
    }

    private SQLiteOpenHelper databaseHelper;

    /**
     * Creates both tables the first time the database is opened, which happens on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every instance column except the id is not null, so insertOrThrow throws
            // SQLException unless the caller supplies the display name, file path, form id and
            // status. Insert fills in the date when it is absent.
            db.execSQL("CREATE TABLE " + INSTANCES_TABLE + " (" + InstanceColumns._ID + " integer primary key, "
                    + InstanceColumns.DISPLAY_NAME + " text not null, " + InstanceColumns.INSTANCE_FILE_PATH
                    + " text not null, " + InstanceColumns.JR_FORM_ID + " text not null, " + InstanceColumns.STATUS
                    + " text not null, " + InstanceColumns.LAST_STATUS_CHANGE_DATE + " date not null)");
            // Form version and hash may be null; the other form columns are required.
            db.execSQL("CREATE TABLE " + FORMS_TABLE + " (" + FormsColumns._ID + " integer primary key, "
                    + FormsColumns.DISPLAY_NAME + " text not null, " + FormsColumns.JR_FORM_ID + " text not null, "
                    + FormsColumns.JR_VERSION + " text, " + FormsColumns.FORM_FILE_PATH + " text not null, "
                    + FormsColumns.MD5_HASH + " text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first query or
        // write.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Maps the table URI and the row URI of a kind to the same table name, and throws for an
     * unknown URI before any database access.
     */
    private static String table(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case INSTANCES:
            case INSTANCE_ID:
                return INSTANCES_TABLE;
            case FORMS:
            case FORM_ID:
                return FORMS_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Adds "_id = row id" to the selection of a row URI.
     */
    private static String where(Uri uri, String selection) {
        // A table URI passes the caller's selection through unchanged, including null.
        int match = sUriMatcher.match(uri);
        if (match != INSTANCE_ID && match != FORM_ID) {
            return selection;
        }
        // For example, "instances/7" with "status=?" gives "_id=7 AND (status=?)". The parentheses
        // keep an OR in the caller's selection inside the id limit, and both tables name their key
        // _id.
        String idClause = InstanceColumns._ID + "=" + ContentUris.parseId(uri);
        return selection == null || selection.trim().length() == 0 ? idClause : idClause + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = databaseHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        // Registering the requested URI lets the notifyChange calls in insert, update and delete
        // reach this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case INSTANCES:
                return InstanceColumns.CONTENT_TYPE;
            case INSTANCE_ID:
                return InstanceColumns.CONTENT_ITEM_TYPE;
            case FORMS:
                return FormsColumns.CONTENT_TYPE;
            case FORM_ID:
                return FormsColumns.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = sUriMatcher.match(uri);
        // Inserting into a row URI such as instances/5 is rejected; the integer primary key
        // assigns new ids.
        if (match != INSTANCES && match != FORMS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Works on a copy, so adding the date leaves the caller's values untouched.
        ContentValues row = new ContentValues(values);
        // Only instances get a default date, and a date the caller supplies is kept.
        if (match == INSTANCES && !row.containsKey(InstanceColumns.LAST_STATUS_CHANGE_DATE)) {
            row.put(InstanceColumns.LAST_STATUS_CHANGE_DATE, System.currentTimeMillis());
        }
        long rowId = databaseHelper.getWritableDatabase().insertOrThrow(table(uri), null, row);
        // The result is the contract URI plus the new id, for example instances/8.
        Uri rowUri = ContentUris.withAppendedId(match == INSTANCES ? InstanceColumns.CONTENT_URI : FormsColumns.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        // Any instance update that includes status overwrites the date with the current time, even
        // a date the caller passed. Updates without status keep the stored date.
        if (INSTANCES_TABLE.equals(table(uri)) && row.containsKey(InstanceColumns.STATUS)) {
            row.put(InstanceColumns.LAST_STATUS_CHANGE_DATE, System.currentTimeMillis());
        }
        // Returns the number of rows changed; a row URI for an absent id gives 0.
        int count = databaseHelper.getWritableDatabase().update(table(uri), row, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The notification goes out on the given URI even when nothing was deleted.
        int count = databaseHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
