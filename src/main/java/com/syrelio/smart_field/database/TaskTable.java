/*
 * Defines the task table and brings older databases up to the current set of columns. New
 * databases get every column at once from DATABASE_CREATE, while onUpgrade takes the stored
 * version and adds through ALTER TABLE helpers only the columns that version lacks. The two paths
 * must stay in step: a column added to one belongs in the other, or new and upgraded installs end
 * up with different schemas.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class TaskTable {

    private static final String TAG = TaskTable.class.getSimpleName();

    /**
     * Autoincrement row key; the task's own id is held separately in COLUMN_TASK_ID, a column
     * named id.
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_TASK_ID = "id";

    public static final String COLUMN_DISPLAYABLE_TASK_ID = "displayable_task_id";

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_PRIORITY = "priority";

    public static final String COLUMN_CLIENT_NAME = "client_name";

    public static final String COLUMN_CLIENT_CONTACT_NO = "client_contact_no";

    public static final String COLUMN_ADDRESS = "address";

    /**
     * Besides the key, only date and id are not null, so every insert must set both.
     */
    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_NOTE = "note";

    public static final String COLUMN_COMMENT = "comment";

    public static final String COLUMN_TASK_TYPE = "task_type";

    public static final String COLUMN_CREATED_DATE = "created_date";

    public static final String COLUMN_ACTIVITY_DATE = "activity_date";

    public static final String COLUMN_LATITUDE = "latitude";

    public static final String COLUMN_LONGITUDE = "longitude";

    public static final String COLUMN_FSR_STATUS = "fsr_status";

    public static final String COLUMN_BARCODE_SCAN_STATUS = "barcode_scan_status";

    /**
     * Present in DATABASE_CREATE and also added by onUpgrade for databases made before this column
     * existed.
     */
    public static final String COLUMN_DISPLAY_SEQUENCE = "display_sequence";

    public static final String COLUMN_CHECK_IN_TIME = "check_in_time";

    public static final String COLUMN_CAN_AUTO_CHECK_IN = "can_auto_check_in";

    public static final String COLUMN_GEOFENCE_ID = "geofence_id";

    public static final String COLUMN_IS_SPAN = "is_span";

    public static final String COLUMN_SPAN_LATITUDE = "span_latitude";

    public static final String COLUMN_SPAN_LONGITUDE = "span_longitude";

    public static final String COLUMN_SPAN_GEOFENCE_ID = "span_geofence_id";

    // Database creation SQL statement
    public static final String DATABASE_CREATE = "create table task("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_TASK_ID + " integer not null, "
            + COLUMN_DISPLAYABLE_TASK_ID + " text, " + COLUMN_TITLE + " text, "
            + COLUMN_STATUS + " integer, " + COLUMN_PRIORITY + " integer, "
            + COLUMN_CLIENT_NAME + " text , " + COLUMN_CLIENT_CONTACT_NO
            + " text , " + COLUMN_ADDRESS + " text, " + COLUMN_DATE
            + " text not null, " + COLUMN_DESCRIPTION + " text, " + COLUMN_NOTE
            + " text, " + COLUMN_COMMENT + " text, " + COLUMN_TASK_TYPE
            + " text, " + COLUMN_CREATED_DATE + " text, "
            + COLUMN_ACTIVITY_DATE + " text, " + COLUMN_LATITUDE + " text, "
            + COLUMN_LONGITUDE + " text, " + COLUMN_FSR_STATUS + " integer,"
            + COLUMN_DISPLAY_SEQUENCE + " integer, "
            + COLUMN_BARCODE_SCAN_STATUS + " integer, " + COLUMN_CHECK_IN_TIME
            + " long, "
            + COLUMN_CAN_AUTO_CHECK_IN + " integer, "
            + COLUMN_GEOFENCE_ID + " text, "
            + COLUMN_IS_SPAN + " integer, "
            + COLUMN_SPAN_LATITUDE + " double, "
            + COLUMN_SPAN_LONGITUDE + " double, "
            + COLUMN_SPAN_GEOFENCE_ID + " text "
            + ")";

    /**
     * Runs only for a new file, which then gets no onUpgrade call, so none of the add-column
     * helpers run on it.
     */
    public static void onCreate(SQLiteDatabase database) {
        // Log statement
        AppLogging.getInstance().log(TaskTable.class, Level.INFO,
                "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);

    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {

        // Cases fall through so every later column is added as well.
        switch (oldVersion) {

        // Versions 1 to 4 run every step: displayable_task_id, display_sequence, the three
        // check-in columns and the four span columns, nine columns in all.
        case 1:
        case 2:
        case 3:
        case 4:
            addColumnDisplayableTaskId(database);
        // Versions 5 and 6 start at display_sequence, so eight columns are added.
        case 5:
        case 6:
            addColumnDisplaySequence(database);
        // Versions 7 to 14 start here, adding check_in_time, can_auto_check_in and geofence_id
        // before falling into the span columns.
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            addColumnCheckInTime(database);
            addColumnCanAutoCheckIn(database);
            addColumnGeofenceId(database);
        // Version 15 gets only the four span columns; an oldVersion of 16 or more matches no case,
        // and nothing is added.
        case 15:
            addColumnIsSpan(database);
            addColumnSpanLatitude(database);
            addColumnSpanLongitude(database);
            addColumnSpanGeofenceId(database);
        }
    }

    /**
     * ALTER TABLE ADD COLUMN fails when the column already exists, so each helper must be reached
     * only from versions that lack it; the case labels decide that.
     */
    private static void addColumnDisplayableTaskId(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column "
                + COLUMN_DISPLAYABLE_TASK_ID + " text");
    }

    private static void addColumnDisplaySequence(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column " + COLUMN_DISPLAY_SEQUENCE
                + " integer ");
    }

    /**
     * SQLite gives the type name long numeric affinity, so a whole-number check-in time is stored
     * as an integer.
     */
    private static void addColumnCheckInTime(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column " + COLUMN_CHECK_IN_TIME
                + " long ");
    }

    private static void addColumnCanAutoCheckIn(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column "
                + COLUMN_CAN_AUTO_CHECK_IN + " integer ");
    }

    private static void addColumnGeofenceId(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column " + COLUMN_GEOFENCE_ID
                + " text ");
    }

    private static void addColumnIsSpan(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column " + COLUMN_IS_SPAN
                + " integer ");
    }

    /**
     * The type name double gets real affinity, so span coordinates are stored as floating-point
     * values.
     */
    private static void addColumnSpanLatitude(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column " + COLUMN_SPAN_LATITUDE
                + " double ");
    }

    private static void addColumnSpanLongitude(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column " + COLUMN_SPAN_LONGITUDE
                + " double ");
    }

    private static void addColumnSpanGeofenceId(SQLiteDatabase database) {
        database.execSQL("Alter Table task Add Column "
                + COLUMN_SPAN_GEOFENCE_ID + " text ");
    }
}
