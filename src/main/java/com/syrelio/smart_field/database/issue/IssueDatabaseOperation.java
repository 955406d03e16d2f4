/*
 * Stores a fetched list of issues in the issues table through the task content provider, on a
 * background task. saveIssuesDatabaseOperation starts SaveIssuesAsyncTask, which deletes the
 * stored rows, converts the vector to ContentValues with getIssueContentValue and bulk-inserts
 * them. When the task finishes, the listener gets the caller's metadata back so it can tell which
 * save completed. The two getIssueContentValue overloads map an Issue's getters one-to-one onto
 * the IssueTable column names and can also be used on their own.
 */
package com.syrelio.smart_field.database.issue;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.models.issues_model.Issue;

import java.util.Vector;

import org.apache.log4j.Level;

public class IssueDatabaseOperation {
    AppLogging appLogging = AppLogging.getInstance();

    /**
     * Returns at once; the delete and insert run off the calling thread, and the listener is
     * called back only after they finish.
     */
    public void saveIssuesDatabaseOperation(Context context, Object metadata, Vector<Issue> issues,
                                            TaskDatabaseOperationListener taskDatabaseOperationListener) {
        new SaveIssuesAsyncTask(context, metadata, taskDatabaseOperationListener).execute(issues);
    }

    /**
     * Holds the caller's context, metadata and listener so the result can be reported once the
     * background work is done.
     */
    private class SaveIssuesAsyncTask extends AsyncTask {
        private Context context;
        private Object metadata;
        private TaskDatabaseOperationListener taskDatabaseOperationListener;

        public SaveIssuesAsyncTask(Context context, Object metadata, TaskDatabaseOperationListener taskDatabaseOperationListener) {
            this.context = context;
            this.metadata = metadata;
            this.taskDatabaseOperationListener = taskDatabaseOperationListener;
        }

        @Override
        protected Object doInBackground(Object... params) {
            if (params != null && params[0] != null) {
                try {
                    Vector<Issue> issues = (Vector<Issue>) params[0];
                    if (issues != null) {
                        // The fetched list replaces the stored one, so a refresh shows changed and new issues.
                        context.getContentResolver().delete(TaskContentProvider.ISSUES_URI, "_id!=?", new String[]{"-1"});
                        // An empty vector still clears the table and inserts nothing, so an empty
                        // fetch leaves no stored issues.
                        if (issues.size() > 0) {
                            ContentValues[] contentValueArr = getIssueContentValue(issues);
                            context.getContentResolver().bulkInsert(TaskContentProvider.ISSUES_URI, contentValueArr);
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged and swallowed, and onPostExecute still reports completion,
                    // so the listener cannot tell a failed save from a successful one.
                    appLogging.log(IssueDatabaseOperation.class, Level.INFO,
                            "Error while adding issues.");
                    appLogging.log(IssueDatabaseOperation.class, e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (taskDatabaseOperationListener != null) {
                // The result argument is always null here; only the metadata identifies the
                // operation.
                taskDatabaseOperationListener.onDatabaseOperationCompleted(metadata, null);
            }
        }
    }

    /**
     * Returns null for a null or empty vector, otherwise an array in the same order as the vector;
     * a null Issue gives a null entry at its index.
     */
    public ContentValues[] getIssueContentValue(Vector<Issue> issues) {
        ContentValues[] contentValues = null;
        if (issues != null && issues.size() > 0) {
            int size = issues.size();
            Issue issue;
            contentValues = new ContentValues[size];
            for (int i = 0; i < size; ++i) {
                issue = issues.get(i);
                contentValues[i] = getIssueContentValue(issue);
            }
        }
        return contentValues;
    }

    public ContentValues getIssueContentValue(Issue issue) {
        ContentValues contentValue = null;
        if (issue != null) {
            contentValue = new ContentValues();
            // A database id of -1 leaves _id out so the autoincrement key assigns one; any other
            // value is written as the row key.
            if (issue.getDbId() != -1) {
                contentValue.put(IssueTable.COLUMN_ID, issue.getDbId());
            }
            contentValue.put(IssueTable.COLUMN_ISSUE_ID, issue.getIssueId());
            contentValue.put(IssueTable.COLUMN_ERROR_CODE, issue.getErrorCode());
            contentValue.put(IssueTable.COLUMN_DESCRIPTION, issue.getDescription());
            contentValue.put(IssueTable.COLUMN_STATUS, issue.getStatus());
            contentValue.put(IssueTable.COLUMN_SITE_ID, issue.getSiteId());
            contentValue.put(IssueTable.COLUMN_SITE_NAME, issue.getSiteName());
            contentValue.put(IssueTable.COLUMN_REPORTED_BY, issue.getReportedBy());
            contentValue.put(IssueTable.COLUMN_REPORTED_AT, issue.getReportedAt());
            contentValue.put(IssueTable.COLUMN_LAST_COMMENTS, issue.getLastComments());
        }
        return contentValue;
    }

}
