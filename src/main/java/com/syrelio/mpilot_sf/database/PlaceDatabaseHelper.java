/*
 * Opens the SQLCipher-encrypted database file named in DatabaseConstants and hands schema work to
 * the three table classes. The open-helper base class calls onCreate when the database has no
 * schema yet, and onUpgrade when the stored version is below DATABASE_VERSION_NO. Each hook passes
 * the same database to every table class in turn and then logs.
 */
package com.syrelio.mpilot_sf.database;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.database_shared_preferences.ApplicationSettingsTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.apache.log4j.Level;

/**
 * This class is used to create and update database tables.
 *
 */
public class PlaceDatabaseHelper extends SQLiteOpenHelper{

    public static SQLiteDatabaseHook sqLiteDatabaseHook = new SQLiteDatabaseHook()
    {
        @Override
        public void postKey(SQLiteDatabase database) 
        {
            // Runs after the key has been applied to the connection, setting the key-derivation
            // iteration count to 4000.
            database.execSQL("PRAGMA kdf_iter = 4000;");
        }

        @Override
        public void preKey(SQLiteDatabase database)
        {

        }
    };
    
    
    /**
     * <b> VACUUM </b><br>
     * The VACUUM command rebuilds the database file, repacking it into
     * a minimal amount of disk space. 
     */
    public static final String VACUUM_COMMAND  = "VACUUM";
    
    /**
     * Passes no cursor factory and the shared hook, so every connection opened through this helper
     * gets the postKey setting.
     */
    public PlaceDatabaseHelper(final Context context) {
        super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION_NO,
        		sqLiteDatabaseHook);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
    	PlaceFormInstanceMappingTable.onCreate(database);
    	FormInstanceMappingTable.onCreate(database);
    	ApplicationSettingsTable.onCreate(database);
    	
    	AppLogging.getInstance().log(PlaceDatabaseHelper.class, Level.INFO, "Tables created.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	PlaceFormInstanceMappingTable.onUpgrade(database, oldVersion, newVersion);
    	FormInstanceMappingTable.onUpgrade(database, oldVersion, newVersion);
    	ApplicationSettingsTable.onUpgrade(database, oldVersion, newVersion);
    	
    	AppLogging.getInstance().log(PlaceDatabaseHelper.class, Level.INFO, "Tables upgraded.");
    }
}
