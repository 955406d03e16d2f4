/*
 * Opens the SQLCipher-encrypted file teampilot_task.db at schema version 17 and leaves all schema
 * work to the table classes. SQLiteOpenHelper calls onCreate once when the file is new, so every
 * table's create statement runs there. It calls onUpgrade when the stored version is below 17,
 * passing both versions on so each table can apply its own steps. The shared hook runs on each
 * open to set how the key is derived.
 */
package com.syrelio.smart_field.database;

import android.content.Context;

import com.syrelio.smart_field.database.issue.IssueTable;
import com.syrelio.smart_field.gcm.GCMTable;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineTravelActivityDetailsTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class TaskDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLite's VACUUM command, which rebuilds the database file to reclaim free space.
     */
    public static final String VACUUM_COMMAND = "VACUUM";

    /**
     * Static and shared by every helper; SQLCipher calls preKey before and postKey after the key
     * is applied when a database opens.
     */
    public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook() {

        public void preKey(SQLiteDatabase database) {
        }

        public void postKey(SQLiteDatabase database) {
            // Sets the key-derivation iteration count; a file opens only with the count it was
            // created with, so changing this stops existing databases from opening.
            database.execSQL("PRAGMA kdf_iter = 4000;");
        }

    };

    public TaskDatabaseHelper(Context context) {

        // Raising the 17 makes existing installs run onUpgrade, with their stored version passed
        // as oldVersion.
        super(context, "teampilot_task.db", null,
                17, sqLiteDatabaseHook);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        // Runs only on a brand new file inside one transaction, so a table missing from this list
        // never gets created, and a failure partway rolls back every table.
        TaskTable.onCreate(database);

        PlaceTable.onCreate(database);

        RouteTable.onCreate(database);

        OfficeTable.onCreate(database);

        AttendanceTable.onCreate(database);

        LocationTable.onCreate(database);

        NetworkRequestTable.onCreate(database);

        SiteTable.onCreate(database);

        TechnicianTable.onCreate(database);

        TaskStatusTable.onCreate(database);

        GCMTable.onCreate(database);

        EquipmentTable.onCreate(database);

        ActivityFormMappingTable.onCreate(database);

        UnScheduleSiteTable.onCreate(database);

        ActivityStatusTable.onCreate(database);

        ActivityStatusActionTable.onCreate(database);

        ActivityTravelModeTable.onCreate(database);

        TravelStatusTable.onCreate(database);

        OfflineTravelLocationTable.onCreate(database);

        OfflineTravelActivityDetailsTable.onCreate(database);

        SiteSurveyTable.onCreate(database);

        SiteCollectionTable.onCreate(database);

        ApplicationSettingsTable.onCreate(database);

        LogsSyncTable.onCreate(database);

        TripEventsTable.onCreate(database);

        IssueTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Each table receives the same oldVersion and newVersion and decides for itself what
        // applies; TaskTable adds its missing columns, while tables with an empty onUpgrade change
        // nothing.
        TaskTable.onUpgrade(database, oldVersion, newVersion);

        PlaceTable.onUpgrade(database, oldVersion, newVersion);

        RouteTable.onUpgrade(database, oldVersion, newVersion);

        OfficeTable.onUpgrade(database, oldVersion, newVersion);

        AttendanceTable.onUpgrade(database, oldVersion, newVersion);

        NetworkRequestTable.onUpgrade(database, oldVersion, newVersion);

        SiteTable.onUpgrade(database, oldVersion, newVersion);

        TechnicianTable.onUpgrade(database, oldVersion, newVersion);

        TaskStatusTable.onUpgrade(database, oldVersion, newVersion);

        GCMTable.onUpgrade(database, oldVersion, newVersion);

        EquipmentTable.onUpgrade(database, oldVersion, newVersion);

        ActivityStatusTable.onUpgrade(database, oldVersion, newVersion);

        ActivityStatusActionTable.onUpgrade(database, oldVersion, newVersion);

        ActivityTravelModeTable.onUpgrade(database, oldVersion, newVersion);

        TravelStatusTable.onUpgrade(database, oldVersion, newVersion);

        OfflineTravelLocationTable.onUpgrade(database, oldVersion, newVersion);

        OfflineTravelActivityDetailsTable.onUpgrade(database, oldVersion,
                newVersion);

        SiteSurveyTable.onUpgrade(database, oldVersion, newVersion);

        SiteCollectionTable.onUpgrade(database, oldVersion, newVersion);

        ApplicationSettingsTable.onUpgrade(database, oldVersion, newVersion);

        LogsSyncTable.onUpgrade(database, oldVersion, newVersion);

        TripEventsTable.onUpgrade(database, oldVersion, newVersion);

        IssueTable.onUpgrade(database, oldVersion, newVersion);
    }
}
