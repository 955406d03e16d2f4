/*
 * Maps a prompt to a new QuestionWidget. Input controls go by data type to the date/time, location
 * or text widget; the image-choose control goes to the camera widget; select-one and
 * select-multiple go to the select widget; and every other control gets the text widget.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.content.Context;

import org.javarosa.core.model.Constants;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Chooses the widget for a prompt from its control and data type.
 */
public class WidgetFactory {

    public static QuestionWidget createWidgetFromPrompt(FormEntryPrompt prompt, Context context) {
        switch (prompt.getControlType()) {
            case Constants.CONTROL_INPUT:
                // Every branch of this inner switch returns, so control never falls through into
                // the image case.
                switch (prompt.getDataType()) {
                    case Constants.DATATYPE_DATE:
                    case Constants.DATATYPE_TIME:
                    case Constants.DATATYPE_DATE_TIME:
                        return new DateTimeWidget(context, prompt);
                    case Constants.DATATYPE_GEOPOINT:
                        return new GeoPointWidget(context, prompt);
                    default:
                        return new StringWidget(context, prompt);
                }
            case Constants.CONTROL_IMAGE_CHOOSE:
                return new ImageWidget(context, prompt);
            case Constants.CONTROL_SELECT_ONE:
            case Constants.CONTROL_SELECT_MULTI:
                return new SelectWidget(context, prompt);
            default:
                return new StringWidget(context, prompt);
        }
    }
}
