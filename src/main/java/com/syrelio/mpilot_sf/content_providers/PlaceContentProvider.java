/*
 * Exposes three tables of an SQLCipher database (place-form instance mappings, form instance
 * mappings and app settings) through a ContentProvider. sURIMatcher turns each request URI into a
 * code that picks the table, and an unknown URI throws IllegalArgumentException. onCreate only
 * builds the helper. Each query, insert, update or delete opens the writable database and stores
 * it in sqliteDatabase, which finalize later vacuums and closes. Queries check the projection
 * against a per-table column whitelist and register the URI for change notifications, and every
 * write notifies observers of that URI.
 */
package com.syrelio.mpilot_sf.content_providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.mpilot_sf.Utils.ApplicationConstants;
import com.syrelio.mpilot_sf.database.PlaceDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class PlaceContentProvider extends ContentProvider {
	private static final String TAG = "PlaceContentProvider";
	/**
	 * The authority is ApplicationConstants.AUTHORITY followed by the class name, so it depends on
	 * that prefix; the three public URIs and the matcher all build on this one value, so a change
	 * here must keep them consistent.
	 */
	private static final String AUTHORITY = ApplicationConstants.AUTHORITY
			+ "com.syrelio.mpilot_sf.content_providers.PlaceContentProvider";
	 
	private static final String BASE_PATH_PLACE_FORM_INSTANCE_MAPPING = "places_form_instance_mapping";
	private static final String BASE_PATH_FORM_INSTANCE_MAPPING = "form_instance_mapping";
	private static final String BASE_PATH_APPLICATION_SETTINGS = "application_settings";

	/**
	 * These are the match codes returned by sURIMatcher; UriMatcher.NO_MATCH (-1) falls to the
	 * default branch of every switch below.
	 */
	private static final int PLACES_FORM_INSTANCE_MAPPING = 3;
	private static final int FORM_INSTANCE_MAPPING = 4;
	private static final int APPLICATION_SETTINGS = 5;

	public static final Uri PLACE_FORM_INSTANCE_MAPPING_URI = Uri
			.parse("content://" + AUTHORITY + "/"
					+ BASE_PATH_PLACE_FORM_INSTANCE_MAPPING);
	public static final Uri FORM_INSTANCE_MAPPING_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_FORM_INSTANCE_MAPPING);
	public static final Uri APPLICATION_SETTINGS_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + BASE_PATH_APPLICATION_SETTINGS);

	/**
	 * Only exact paths with no trailing id segment are registered, so a URI such as
	 * .../form_instance_mapping/5 does not match and is rejected.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_PLACE_FORM_INSTANCE_MAPPING,
				PLACES_FORM_INSTANCE_MAPPING);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_FORM_INSTANCE_MAPPING,
				FORM_INSTANCE_MAPPING);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH_APPLICATION_SETTINGS,
				APPLICATION_SETTINGS);
	}

	/**
	 * sqliteDatabase is reassigned on every request and shared between them; no request closes it.
	 */
	private PlaceDatabaseHelper databaseHelper = null;
	private SQLiteDatabase sqliteDatabase = null;

	@Override
	public boolean onCreate() {
		// Returning true reports a successful load; the database itself is only opened when a
		// request arrives.
		databaseHelper = new PlaceDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// checkColumns runs before the table is chosen, so a bad projection fails before the
		// database is opened.
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case PLACES_FORM_INSTANCE_MAPPING:
			checkColumns(uriType, projection);
			queryBuilder
					.setTables("place_form_instance_mapping");
			break;
		case FORM_INSTANCE_MAPPING:
			checkColumns(uriType, projection);
			queryBuilder.setTables("form_instance_mapping");
			break;
		case APPLICATION_SETTINGS:
			checkColumns(uriType, projection);
			queryBuilder.setTables("app_settings");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The database is opened only after the URI has matched, so an unknown URI throws without
		// touching it.
		sqliteDatabase = databaseHelper.getWritableDatabase("password");
		Cursor cursor = queryBuilder.query(sqliteDatabase, projection,
				selection, selectionArgs, null, null, sortOrder);
		// Binding the cursor to uri lets the notifyChange calls in insert, update and delete reach
		// observers of this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long insertId = 0;
		Uri insertUri = null;
		int uriType = sURIMatcher.match(uri);
		// Unlike query, this opens the database before the match result is checked.
		sqliteDatabase = databaseHelper.getWritableDatabase("password");
		switch (uriType) {
		case PLACES_FORM_INSTANCE_MAPPING:
			insertId = sqliteDatabase.insert(
					"place_form_instance_mapping", null,
					values);
			// SQLiteDatabase.insert returns -1 on failure, which leaves insertUri null. On success
			// the URI holds only the path and row id; for example, row id 7 gives
			// "places_form_instance_mapping/7", with no scheme or authority.
			if (insertId != -1) {
				insertUri = Uri.parse(BASE_PATH_PLACE_FORM_INSTANCE_MAPPING
						+ "/" + insertId);
			}
			break;
		case FORM_INSTANCE_MAPPING:
			insertId = sqliteDatabase.insert(
					"form_instance_mapping", null, values);
			if (insertId != -1) {
				insertUri = Uri.parse(BASE_PATH_FORM_INSTANCE_MAPPING + "/"
						+ insertId);
			}
			break;
		case APPLICATION_SETTINGS:
			insertId = sqliteDatabase.insert(
					"app_settings", null, values);
			if (insertId != -1) {
				insertUri = Uri.parse(BASE_PATH_APPLICATION_SETTINGS + "/"
						+ insertId);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// The notification for uri is sent whatever the insert result.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rowsDeleted = 0;
		// With a null selection, SQLite deletes every row of the chosen table and returns that
		// count.
		sqliteDatabase = databaseHelper.getWritableDatabase("password");
		switch (uriType) {
		case PLACES_FORM_INSTANCE_MAPPING:
			rowsDeleted = sqliteDatabase.delete(
					"place_form_instance_mapping",
					selection, selectionArgs);
			break;
		case FORM_INSTANCE_MAPPING:
			rowsDeleted = sqliteDatabase.delete(
					"form_instance_mapping", selection,
					selectionArgs);
			break;
		case APPLICATION_SETTINGS:
			rowsDeleted = sqliteDatabase.delete(
					"app_settings", selection,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		int rowsUpdated = 0;
		// The return value is the number of rows matched by selection; a null selection updates
		// all rows of the table.
		sqliteDatabase = databaseHelper.getWritableDatabase("password");
		switch (uriType) {
		case PLACES_FORM_INSTANCE_MAPPING:
			rowsUpdated = sqliteDatabase.update(
					"place_form_instance_mapping", values,
					selection, selectionArgs);
			break;
		case FORM_INSTANCE_MAPPING:
			rowsUpdated = sqliteDatabase.update(
					"form_instance_mapping", values,
					selection, selectionArgs);
			break;
		case APPLICATION_SETTINGS:
			rowsUpdated = sqliteDatabase.update(
					"app_settings", values,
					selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);

		return rowsUpdated;
	}

	/**
	 * Whitelists columns per table, so a projection cannot name a column outside its table. For
	 * example, asking for "form_name" on APPLICATION_SETTINGS throws.
	 */
	private void checkColumns(int uriType, String[] projection) {
		String[] available = new String[] {};
		switch (uriType) {
		case PLACES_FORM_INSTANCE_MAPPING:
			available = new String[] { "_id",
					"place_id",
					"route_id",
					"form_instance_id",
					"form_name",
					"form_transaction_id" };
			break;
		case FORM_INSTANCE_MAPPING:
			available = new String[] { "_id",
					"unique_id",
					"form_name",
					"form_instance_id" };
			break;
		case APPLICATION_SETTINGS:
			available = new String[] {
					"_id",
					"app_setting_name",
					"app_setting_value" };
			break;
		}
		// A null projection skips the check and the query returns all columns. Duplicate names
		// collapse in the set and still pass.
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(
					Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(
					Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException(
						"Unknown columns in projection");
			}
		}
	}

	/*
	 * Vacuums and closes the database connection.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Reopens through the helper when it exists; the else branch runs only when there is no
		// helper but a stored connection.
		if (databaseHelper != null) {
			sqliteDatabase = databaseHelper.getWritableDatabase("password");
			sqliteDatabase.execSQL("VACUUM");
			sqliteDatabase.close();
		} else if (sqliteDatabase != null) {
			sqliteDatabase.execSQL("VACUUM");
			sqliteDatabase.close();
		}
		super.finalize();
	}
}
