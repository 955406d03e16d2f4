/*
 * Shows a prompt's choices as radio buttons for select-one or check boxes for select-multiple,
 * checks those named in the existing answer, and rebuilds the answer from the checked buttons.
 * mChoices and mButtons are filled in the same order, so index i links a button to its choice, and
 * getAnswer relies on that pairing. Existing selections are matched to choices by their value
 * strings.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.javarosa.core.model.Constants;
import org.javarosa.core.model.SelectChoice;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.SelectMultiData;
import org.javarosa.core.model.data.SelectOneData;
import org.javarosa.core.model.data.helper.Selection;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Select-one answer (radio buttons) or select-multiple answer (check boxes).
 */
public class SelectWidget extends QuestionWidget {

    /**
     * Taken from the prompt; if null, no buttons are made and getAnswer always returns null.
     */
    private final List<SelectChoice> mChoices;
    /**
     * Parallel to mChoices: button i belongs to choice i.
     */
    private final List<CompoundButton> mButtons = new ArrayList<CompoundButton>();
    private final boolean mMultiple;

    public SelectWidget(Context context, FormEntryPrompt prompt) {
        super(context, prompt);
        // Only the select-multiple control gives check boxes; any other control type is treated as
        // select-one.
        mMultiple = prompt.getControlType() == Constants.CONTROL_SELECT_MULTI;
        mChoices = prompt.getSelectChoices();
        List<String> selected = new ArrayList<String>();
        // Select-one answers hold one Selection and select-multiple answers a list of them; null
        // or any other value leaves nothing checked.
        Object value = prompt.getAnswerValue() == null ? null : prompt.getAnswerValue().getValue();
        if (value instanceof Selection) {
            selected.add(((Selection) value).getValue());
        } else if (value instanceof List) {
            for (Object selection : (List<?>) value) {
                selected.add(((Selection) selection).getValue());
            }
        }
        // The radio group keeps radio buttons mutually exclusive; check boxes inside it are not
        // affected.
        RadioGroup group = new RadioGroup(context);
        for (int i = 0; mChoices != null && i < mChoices.size(); i++) {
            CompoundButton button = mMultiple ? new CheckBox(context) : new RadioButton(context);
            // The group tracks its checked button by id, so each button gets a distinct one:
            // choice 0 gets id 1, choice 1 gets id 2.
            button.setId(i + 1);
            button.setText(prompt.getSelectChoiceText(mChoices.get(i)));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize);
            // Read-only prompts keep their buttons visible with the checked state shown, but
            // disabled.
            button.setEnabled(!prompt.isReadOnly());
            group.addView(button);
            button.setChecked(selected.contains(mChoices.get(i).getValue()));
            mButtons.add(button);
        }
        addView(group);
    }

    @Override
    public IAnswerData getAnswer() {
        List<Selection> selections = new ArrayList<Selection>();
        // Walking in button order returns selections in choice order.
        for (int i = 0; i < mButtons.size(); i++) {
            if (mButtons.get(i).isChecked()) {
                selections.add(new Selection(mChoices.get(i)));
            }
        }
        // Nothing checked means unanswered.
        if (selections.isEmpty()) {
            return null;
        }
        // Select-one takes the first checked button; the radio group already allows at most one.
        return mMultiple ? new SelectMultiData(selections) : new SelectOneData(selections.get(0));
    }

    @Override
    public void clearAnswer() {
        for (CompoundButton button : mButtons) {
            button.setChecked(false);
        }
    }
}
