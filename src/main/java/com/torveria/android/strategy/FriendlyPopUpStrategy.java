/*
 * Holds the text and timing for a pop-up that offers both an update button and a not-now button.
 * It is a mutable bean of plain getters and setters with no validation, read through the Strategy
 * base type.
 */
package com.torveria.android.strategy;

/**
 * A strategy to render a pop-up.
 */
public final class FriendlyPopUpStrategy extends Strategy {

    private String popUpMessage;
    /**
     * This is the label for the dismiss choice that AnnoyingPopUpStrategy lacks.
     */
    private String notNowButton;
    private String updateButton;
    /**
     * The field is a boxed Integer, so an unset value reads back as null rather than 0, and
     * callers must handle that before unboxing.
     */
    private Integer reminderTimeInSeconds;

    public String getPopUpMessage() {
        return popUpMessage;
    }

    public void setPopUpMessage(String popUpMessage) {
        this.popUpMessage = popUpMessage;
    }

    public String getNotNowButton() {
        return notNowButton;
    }

    public void setNotNowButton(String notNowButton) {
        this.notNowButton = notNowButton;
    }

    public String getUpdateButton() {
        return updateButton;
    }

    public void setUpdateButton(String updateButton) {
        this.updateButton = updateButton;
    }

    public Integer getReminderTimeInSeconds() {
        return reminderTimeInSeconds;
    }

    public void setReminderTimeInSeconds(Integer reminderTimeInSeconds) {
        this.reminderTimeInSeconds = reminderTimeInSeconds;
    }
}
