/*
 * Takes a free-text answer in one EditText, limiting the keyboard to signed numbers for integer
 * and decimal questions. getAnswer parses the text into IntegerData, DecimalData or StringData
 * according to the question's data type. The field is disabled when the prompt is read-only or
 * Collect lists the question path as read-only. A number that does not parse marks the field with
 * an error and counts as no answer.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;

import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;

import org.javarosa.core.model.Constants;
import org.javarosa.core.model.data.DecimalData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.IntegerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Text answer; integer and decimal questions take numbers. Questions the form or the app marks
 * read-only only show their answer.
 */
public class StringWidget extends QuestionWidget {

    private final EditText mAnswer;

    public StringWidget(Context context, FormEntryPrompt prompt) {
        super(context, prompt);
        mAnswer = new EditText(context);
        mAnswer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize);
        if (prompt.getDataType() == Constants.DATATYPE_INTEGER) {
            // Signed allows a leading minus; decimal questions also allow a decimal point.
            mAnswer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else if (prompt.getDataType() == Constants.DATATYPE_DECIMAL) {
            mAnswer.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        String answer = prompt.getAnswerText();
        if (answer != null) {
            mAnswer.setText(answer);
        }
        // The Collect lookup by question path can lock a field that the form itself leaves
        // editable.
        if (prompt.isReadOnly() || Collect.isReadOnlyField(getQuestionPath())) {
            mAnswer.setFocusable(false);
            mAnswer.setEnabled(false);
        }
        addView(mAnswer);
    }

    /**
     * Text set here goes through the same parsing in getAnswer as typed text.
     */
    public void setAnswerText(String text) {
        mAnswer.setText(text);
    }

    @Override
    public IAnswerData getAnswer() {
        // Trimmed, so whitespace-only input counts as empty and gives null.
        String text = mAnswer.getText().toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            if (mPrompt.getDataType() == Constants.DATATYPE_INTEGER) {
                // " 42 " gives 42; "4.2" or "3000000000", which is beyond int range, throws and
                // ends in the error below.
                return new IntegerData(Integer.parseInt(text));
            } else if (mPrompt.getDataType() == Constants.DATATYPE_DECIMAL) {
                // Double parsing also accepts forms such as "1e3", which gives 1000.0.
                return new DecimalData(Double.parseDouble(text));
            }
        } catch (NumberFormatException e) {
            mAnswer.setError("Not a valid number");
            return null;
        }
        // Every other data type stores the trimmed text.
        return new StringData(text);
    }

    @Override
    public void clearAnswer() {
        mAnswer.setText(null);
    }
}
