/*
 * Makes a RelativeLayout row Checkable by delegating all checked state to its child CheckBox with
 * id R.id.checkbox, found fresh on every call; no state is kept here, so the layout must contain
 * that CheckBox.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.syrelio.mpilot_sf.R;

public class TwoItemMultipleChoiceView extends RelativeLayout implements Checkable {

    public TwoItemMultipleChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TwoItemMultipleChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoItemMultipleChoiceView(Context context) {
        super(context);
    }

    @Override
    public boolean isChecked() {
        CheckBox cb = (CheckBox) findViewById(R.id.checkbox);
        return cb.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        CheckBox cb = (CheckBox) findViewById(R.id.checkbox);
        cb.setChecked(checked);
    }

    @Override
    public void toggle() {
        CheckBox cb = (CheckBox) findViewById(R.id.checkbox);
        // Toggle reads the CheckBox state and writes back its inverse through setChecked.
        cb.setChecked(!cb.isChecked());
    }

}
