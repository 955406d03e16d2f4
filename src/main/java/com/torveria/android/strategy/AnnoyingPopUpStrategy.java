/*
 * Holds the text for a pop-up whose only button is an update button. Unlike FriendlyPopUpStrategy
 * it has no not-now button and no reminder delay.
 */
package com.torveria.android.strategy;

/**
 * A strategy to render a pop-up.
 */
public final class AnnoyingPopUpStrategy extends Strategy {

    /**
     * Both fields stay null until their setters run, and nothing here checks them.
     */
    private String popUpMessage;
    private String updateButton;

    public String getPopUpMessage() {
        return popUpMessage;
    }

    public void setPopUpMessage(String popUpMessage) {
        this.popUpMessage = popUpMessage;
    }

    public String getUpdateButton() {
        return updateButton;
    }

    public void setUpdateButton(String updateButton) {
        this.updateButton = updateButton;
    }
}
