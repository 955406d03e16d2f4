/*
 * Records a location answer with one button. On a tap it asks ODKFormActionsUtility for a location
 * string and, if one is ready, parses it into GeoPointData through setBinaryData; otherwise it
 * starts location finding and asks the user to tap again. The location is read at tap time and
 * never comes back from another activity, so the waiting methods of IBinaryWidget do nothing.
 * mAnswer is the only state, read by getAnswer and shown by showValue.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.mpilot_sf.Utils.ODKFormActionsUtility;
import com.syrelio.mpilot_sf.org.odk.collect.android.logic.FormController;

import org.javarosa.core.model.data.GeoPointData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Location answer ("lat lon alt accuracy"), taken from the app's location finding.
 */
public class GeoPointWidget extends QuestionWidget implements IBinaryWidget {

    private final TextView mValue;
    /**
     * The current point; null means unanswered and is returned as is by getAnswer.
     */
    private GeoPointData mAnswer;

    public GeoPointWidget(final Context context, FormEntryPrompt prompt) {
        super(context, prompt);
        mValue = new TextView(context);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize);
        addView(mValue);
        // instanceof is false for null, so a missing answer leaves mAnswer null.
        if (prompt.getAnswerValue() instanceof GeoPointData) {
            mAnswer = (GeoPointData) prompt.getAnswerValue();
        }
        if (!prompt.isReadOnly()) {
            Button record = new Button(context);
            record.setText("Record location");
            record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String location = ODKFormActionsUtility.getLocationDataToSetInLocationWidget(context);
                    // Null means no location is ready yet; the started search lets a later tap
                    // find one.
                    if (location != null) {
                        setBinaryData(location);
                    } else {
                        ODKFormActionsUtility.startFindingLocation(context);
                        Toast.makeText(context, "Finding location, please try again shortly.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            addView(record);
        }
        showValue();
    }

    private void showValue() {
        mValue.setText(mAnswer == null ? "" : mAnswer.getDisplayText());
    }

    @Override
    public void setBinaryData(Object answer) {
        // Null clears the answer; any other object is turned into text and parsed, so the location
        // string from the button can be passed straight in.
        mAnswer = answer == null ? null : FormController.toGeoPoint(answer.toString());
        showValue();
    }

    @Override
    public void cancelWaitingForBinaryData() {
    }

    @Override
    public boolean isWaitingForBinaryData() {
        // Always false, since nothing is pending between taps.
        return false;
    }

    @Override
    public IAnswerData getAnswer() {
        return mAnswer;
    }

    @Override
    public void clearAnswer() {
        // Going through setBinaryData also clears the shown text.
        setBinaryData(null);
    }
}
