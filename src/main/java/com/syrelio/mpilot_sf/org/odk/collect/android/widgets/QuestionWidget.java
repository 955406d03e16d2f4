package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * One question on screen: its label and help text, then the answer controls of the subclass.
 */
public abstract class QuestionWidget extends LinearLayout {

    protected final FormEntryPrompt mPrompt;
    protected final int mAnswerFontsize;

    public QuestionWidget(Context context, FormEntryPrompt prompt) {
        super(context);
        mPrompt = prompt;
        mAnswerFontsize = Collect.getQuestionFontsize();
        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 7, 0, 0);

        String text = prompt.getLongText();
        TextView label = new TextView(context);
        label.setText((prompt.isRequired() ? "* " : "") + (text != null ? text : ""));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize);
        label.setTypeface(null, Typeface.BOLD);
        addView(label);

        String help = prompt.getHelpText();
        if (help != null && help.length() > 0) {
            TextView helpText = new TextView(context);
            helpText.setText(help);
            helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize - 3);
            helpText.setTypeface(null, Typeface.ITALIC);
            addView(helpText);
        }
    }

    public FormEntryPrompt getPrompt() {
        return mPrompt;
    }

    public abstract IAnswerData getAnswer();

    public abstract void clearAnswer();

    /**
     * True when the widget uses the swipe itself, so the screen must not change on it.
     */
    public boolean suppressFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Path of the question in the instance, e.g. /Feedback_Form/feedback_frm/cust_name.
     */
    protected String getQuestionPath() {
        return mPrompt.getQuestion().getBind().getReference().toString();
    }
}
