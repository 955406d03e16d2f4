/*
 * Lets the user answer a date, time or date-and-time question through the platform's picker
 * dialogs and returns the choice as a JavaRosa answer. The constructor seeds one shared Calendar
 * from any existing Date answer. The picker callbacks write into that same Calendar, set mSet and
 * redraw the text, and getAnswer wraps the Calendar's time in the data class matching the prompt's
 * data type. For a date-and-time question the date dialog's callback opens the time dialog, so
 * both parts land in one Calendar. clearAnswer only drops mSet, so the Calendar keeps its last
 * value as the starting point of the next pick.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.javarosa.core.model.Constants;
import org.javarosa.core.model.data.DateData;
import org.javarosa.core.model.data.DateTimeData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.TimeData;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Date, time or date-and-time answer, picked in the platform's date and time dialogs.
 */
public class DateTimeWidget extends QuestionWidget {

    private final TextView mValue;
    /**
     * Holds the answer between dialogs; it starts at the current time, which is where the dialogs
     * open when there is no earlier answer.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Whether mCalendar counts as an answer: false until an existing Date is loaded or a dialog
     * sets a value, and reset by clearAnswer.
     */
    private boolean mSet;

    public DateTimeWidget(Context context, FormEntryPrompt prompt) {
        super(context, prompt);
        mValue = new TextView(context);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize);
        addView(mValue);
        IAnswerData answer = prompt.getAnswerValue();
        // Only a Date value seeds the calendar; a null or other answer leaves it at now and mSet
        // false.
        if (answer != null && answer.getValue() instanceof Date) {
            mCalendar.setTime((Date) answer.getValue());
            mSet = true;
        }
        // Read-only prompts get no button, so their value can only be shown.
        if (!prompt.isReadOnly()) {
            Button pick = new Button(context);
            // Date and date-time questions start with the date dialog, so only time-only questions
            // say "Select time".
            pick.setText(hasDate() ? "Select date" : "Select time");
            pick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasDate()) {
                        pickDate();
                    } else {
                        pickTime();
                    }
                }
            });
            addView(pick);
        }
        showValue();
    }

    private boolean hasDate() {
        // True for every data type but time, so date-time counts as having a date.
        return mPrompt.getDataType() != Constants.DATATYPE_TIME;
    }

    private boolean hasTime() {
        // True for every data type but date, so date-time counts as having a time.
        return mPrompt.getDataType() != Constants.DATATYPE_DATE;
    }

    private void pickDate() {
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Keeps the hour and minute already in the calendar; month is zero-based, as
                // DatePicker delivers it.
                mCalendar.set(year, month, day);
                mSet = true;
                showValue();
                // Chains the time dialog for date-time questions; if it is cancelled, the picked
                // date is already stored and mSet is already true.
                if (hasTime()) {
                    pickTime();
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime() {
        // Opens in 24-hour mode on the calendar's hour and minute; seconds and milliseconds in the
        // calendar are left as they were.
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                mCalendar.set(Calendar.HOUR_OF_DAY, hour);
                mCalendar.set(Calendar.MINUTE, minute);
                mSet = true;
                showValue();
            }
        }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true).show();
    }

    private void showValue() {
        if (!mSet) {
            mValue.setText("");
            return;
        }
        // Date-only uses the default date format, date-time the default date-time format, and
        // time-only the short time format.
        DateFormat format = !hasTime() ? DateFormat.getDateInstance()
                : hasDate() ? DateFormat.getDateTimeInstance() : DateFormat.getTimeInstance(DateFormat.SHORT);
        mValue.setText(format.format(mCalendar.getTime()));
    }

    @Override
    public IAnswerData getAnswer() {
        if (!mSet) {
            return null;
        }
        Date date = mCalendar.getTime();
        // The same Date goes into the wrapper chosen by data type: date gives DateData, time gives
        // TimeData, and any other type gives DateTimeData.
        if (!hasTime()) {
            return new DateData(date);
        }
        return hasDate() ? new DateTimeData(date) : new TimeData(date);
    }

    @Override
    public void clearAnswer() {
        // The calendar fields are kept, so the next dialog opens on the cleared value.
        mSet = false;
        showValue();
    }
}
