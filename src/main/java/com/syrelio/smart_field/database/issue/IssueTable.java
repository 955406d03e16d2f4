/*
 * Defines the issues table schema and its column-name constants, which IssueDatabaseOperation uses
 * to build rows. onCreate runs the create statement, and onUpgrade creates the table only when
 * upgrading from older schema versions.
 */
package com.syrelio.smart_field.database.issue;

import net.sqlcipher.database.SQLiteDatabase;

public class IssueTable {
    /**
     * issue_id is unique and not null, so each server issue can occupy one row at most; the local
     * _id is a separate autoincrement key.
     */
    public static final String CREATE_TABLE = "create table issues(" +
            "_id integer primary key autoincrement, " +
            "issue_id integer unique not null, " +
            "error_code text, " +
            "description text, " +
            "site_id text, " +
            "site_name text, " +
            "status text, " +
            "reported_by text, " +
            "reported_at long, " +
            "last_comments text " +
            ")";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ISSUE_ID = "issue_id";
    public static final String COLUMN_ERROR_CODE = "error_code";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_SITE_ID = "site_id";
    public static final String COLUMN_SITE_NAME = "site_name";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REPORTED_BY = "reported_by";
    public static final String COLUMN_REPORTED_AT = "reported_at";
    public static final String COLUMN_LAST_COMMENTS = "last_comments";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE);
    }

    /**
     * Versions 1 to 12 all fall through to onCreate and create the table; upgrades from any later
     * version leave the table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                onCreate(database);
            default:
                break;
        }
    }

}
