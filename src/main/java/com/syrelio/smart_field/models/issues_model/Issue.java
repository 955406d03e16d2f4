/*
 * Plain data holder for a reported site issue, filled through its setters and read back through
 * its getters, plus a static helper that turns a status string into a color from the app's
 * resources. Status values are plain strings compared against the STATUS_* constants, so callers
 * must store one of those exact strings for the helper to pick the matching color.
 */
package com.syrelio.smart_field.models.issues_model;

import android.content.Context;
import android.content.res.Resources;

import com.syrelio.smart_field.R;

/*
 * Data object holding the details of an issue reported for a site.
 */
public class Issue {

    /* Local database id of the issue, -1 if not stored */
    private int dbId;

    /**
     * Status strings are matched with case-sensitive equals in getStatusBackgroundColor, so a
     * status of "in progress" in lower case matches none of these and falls back to the New color.
     */
    public static final String STATUS_NEW = "New";
    public static final String STATUS_IN_PROGRESS = "In Progress";
    public static final String STATUS_PENDING = "Pending";
    public static final String STATUS_REOPENED = "Reopened";
    public static final String STATUS_RESOLVED = "Resolved";
    public static final String STATUS_CLOSED = "Closed";

    /* Basic attributes of an issue */
    private int issueId;
    private String errorCode;
    private String siteName;
    private String siteId;
    private String description;
    private String reportedBy;
    private long reportedAt;
    private String status;
    private String lastComments;

    public Issue() {
        // A fresh issue starts with dbId -1, while issueId and reportedAt stay 0 and every string
        // field stays null until set.
        dbId = -1;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getIssueId() {
        return issueId;
    }

    public void setIssueId(int issueId) {
        this.issueId = issueId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReportedBy() {
        return reportedBy;
    }

    public void setReportedBy(String reportedBy) {
        this.reportedBy = reportedBy;
    }

    public long getReportedAt() {
        return reportedAt;
    }

    public void setReportedAt(long reportedAt) {
        this.reportedAt = reportedAt;
    }

    public String getStatus() {
        return status;
    }

    /**
     * No check is made against the STATUS_* constants, so any string can be stored here; an
     * unknown one only matters when the color helper falls back to its default.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getLastComments() {
        return lastComments;
    }

    public void setLastComments(String lastComments) {
        this.lastComments = lastComments;
    }

    @Override
    public String toString() {
        // Fields are written in this fixed order, with string values in single quotes; a null
        // field prints as the word null.
        return "Issue{" +
                "dbId=" + dbId +
                ", issueId=" + issueId +
                ", errorCode='" + errorCode + '\'' +
                ", siteId='" + siteId + '\'' +
                ", siteName='" + siteName + '\'' +
                ", description='" + description + '\'' +
                ", reportedBy='" + reportedBy + '\'' +
                ", reportedAt=" + reportedAt +
                ", status='" + status + '\'' +
                ", lastComments='" + lastComments + '\'' +
                '}';
    }

    /**
     * Util method to return status specific background color of issue
     */
    public static int getStatusBackgroundColor(Context currentContext, String issueStatus) {

        /* Current resources */
        Resources resources = currentContext.getResources();

        // A null status skips every comparison and drops to the default color below instead of
        // throwing from equals.
        if (issueStatus != null) {

            // Checks run in the order New, In Progress, Pending, Reopened, Resolved, Closed, and
            // the first equal constant decides the color, each mapped to its own color resource.
            if (issueStatus.equals(STATUS_NEW)) {
                return resources.getColor(R.color.color_issue_status_new);
            } else if (issueStatus.equals(STATUS_IN_PROGRESS)) {
                return resources.getColor(R.color.color_issue_status_in_progress);
            } else if (issueStatus.equals(STATUS_PENDING)) {
                return resources.getColor(R.color.color_issue_status_pending);
            } else if (issueStatus.equals(STATUS_REOPENED)) {
                return resources.getColor(R.color.color_issue_status_reopened);
            } else if (issueStatus.equals(STATUS_RESOLVED)) {
                return resources.getColor(R.color.color_issue_status_resolved);
            } else if (issueStatus.equals(STATUS_CLOSED)) {
                return resources.getColor(R.color.color_issue_status_closed);
            }
        }

        /* Default color code */
        return resources.getColor(R.color.color_issue_status_new);
    }
}
