/*
 * Defines the equipment table through column name constants, a CREATE statement built from them,
 * and static hooks that run against an SQLCipher database. The column names match the keys that
 * DatabaseOperationTask writes for each equipment row.
 */
package com.syrelio.smart_field.database;

import com.syrelio.logging.AppLogging;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.log4j.Level;

public class EquipmentTable {

    /**
     * _id is the autoincrement primary key. barcode_id, equip_id, task_id and site_id are declared
     * not null, so an insert that lacks any of them fails.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TASK_ID = "task_id";
    public static final String COLUMN_EQUIPMENT_ID = "equip_id";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_EQUIPMENT_NAME = "equip_name";
    public static final String COLUMN_VENDOR_NAME = "vendor_name";
    public static final String COLUMN_VENDOR_PHONE_NO = "vendor_ph_no";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_SKU = "sku";
    public static final String COLUMN_FREQUENCY = "frequency";
    public static final String COLUMN_MAKE = "make";
    public static final String COLUMN_TIMESTAMP = "timeStamp";
    public static final String COLUMN_BARCODE_ID = "barcode_id";
    public static final String COLUMN_INSTALLED_DATE = "install_date";
    public static final String COLUMN_REMARK = "remark";
    public static final String COLUMN_CAPACITY = "capacity";

    private static final String TAG = "EquipmentTable";

    // Database creation sql statement
    public static final String DATABASE_CREATE = "Create Table equipment(" + COLUMN_ID + " Integer Primary key autoincrement, "
            + COLUMN_BARCODE_ID + " Text not null, " + COLUMN_EQUIPMENT_ID + " Long not null, " + COLUMN_TASK_ID + " Long not null, "
            + COLUMN_SITE_ID + " Long not null, " + COLUMN_MODEL + " Text, " + COLUMN_EQUIPMENT_NAME + " Text, "
            + COLUMN_VENDOR_NAME + " Text, " + COLUMN_VENDOR_PHONE_NO + " Long, " + COLUMN_TYPE + " Text, " + COLUMN_SKU + " Text, "
            + COLUMN_FREQUENCY + " Decimal, " + COLUMN_MAKE + " Text, " + COLUMN_TIMESTAMP + " Long, "
            + COLUMN_INSTALLED_DATE + " Long, " + COLUMN_CAPACITY + " Text, " + COLUMN_REMARK + " Text)";


    /**
     * Logs the statement and then runs it; because the statement has no IF NOT EXISTS, execSQL
     * throws if an equipment table already exists.
     */
    public static void onCreate(SQLiteDatabase database) {
        AppLogging.getInstance().log(EquipmentTable.class, Level.INFO, "creating table with statement - " + DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }


    /**
     * Makes no schema change for any version pair, so existing equipment columns and rows stay as
     * they are.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }




}
