/*
 * Shares the provider's authority, the instance status values, and the column names, content URIs
 * and MIME types of both tables between InstanceProvider and its callers.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.syrelio.mpilot_sf.Utils.ApplicationConstants;

/**
 * Contract of InstanceProvider: saved form instances and the downloaded form definitions.
 */
public final class InstanceProviderAPI {

    /**
     * The content resolver routes these URIs by this string, so the provider must be registered
     * under the same authority.
     */
    public static final String AUTHORITY = ApplicationConstants.AUTHORITY
            + "com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProvider";

    /**
     * Values for the status column. The uploader sets submitted or submissionFailed after each
     * attempt.
     */
    public static final String STATUS_INCOMPLETE = "incomplete";
    public static final String STATUS_COMPLETE = "complete";
    public static final String STATUS_SUBMITTED = "submitted";
    public static final String STATUS_SUBMISSION_FAILED = "submissionFailed";

    private InstanceProviderAPI() {
    }

    public static final class InstanceColumns implements BaseColumns {
        /**
         * The "instances" path matches the provider's table name, and the provider appends row ids
         * to this URI to address single rows.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/instances");
        /**
         * Returned by getType for the table URI and the row URI respectively.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.odk.instance";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.odk.instance";

        /** Display name of the form, which the app's mapping tables store as form_name. */
        public static final String DISPLAY_NAME = "displayName";
        public static final String INSTANCE_FILE_PATH = "instanceFilePath";
        public static final String JR_FORM_ID = "jrFormId";
        public static final String STATUS = "status";
        /**
         * The stored column is named "date"; the provider fills it with milliseconds since the
         * epoch.
         */
        public static final String LAST_STATUS_CHANGE_DATE = "date";

        private InstanceColumns() {
        }
    }

    public static final class FormsColumns implements BaseColumns {
        /**
         * The "forms" path resolves to the forms table, whose version and hash columns may be
         * null.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/forms");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.odk.form";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.odk.form";

        public static final String DISPLAY_NAME = "displayName";
        public static final String JR_FORM_ID = "jrFormId";
        public static final String JR_VERSION = "jrVersion";
        public static final String FORM_FILE_PATH = "formFilePath";
        public static final String MD5_HASH = "md5Hash";

        private FormsColumns() {
        }
    }
}
