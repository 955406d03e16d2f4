/*
 * Holds the title and description text for a status bar notice. Both fields are plain mutable
 * strings with no validation.
 */
package com.torveria.android.strategy;

/**
 * A strategy to render a status bar.
 */
public final class StatusBarStrategy extends Strategy {

    /**
     * These fields stay null until set, and nothing here checks them, so a reader must allow for
     * missing text.
     */
    private String statusBarTitle;
    private String statusBarDescription;

    public String getStatusBarTitle() {
        return statusBarTitle;
    }

    public void setStatusBarTitle(String statusBarTitle) {
        this.statusBarTitle = statusBarTitle;
    }

    public String getStatusBarDescription() {
        return statusBarDescription;
    }

    public void setStatusBarDescription(String statusBarDescription) {
        this.statusBarDescription = statusBarDescription;
    }
}
