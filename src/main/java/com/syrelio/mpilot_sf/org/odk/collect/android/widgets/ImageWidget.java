/*
 * Takes a photo answer. The button builds a path in the folder of the current form instance, named
 * by the current time in milliseconds plus .jpg, and starts CameraActivity for a result with
 * IMAGE_CAPTURE. setBinaryData later receives the picture path, and if that file exists its name
 * becomes the answer as StringData. mWaiting is set on the tap and cleared by setBinaryData or
 * cancelWaitingForBinaryData, so isWaitingForBinaryData reports which widget started the camera.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.mpilot_sf.Utils.camerautils.CameraActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;

import java.io.File;

import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Image answer: the app's CameraActivity writes the picture into the instance folder and the
 * answer is its file name, sent with the instance as an attachment.
 */
public class ImageWidget extends QuestionWidget implements IBinaryWidget {

    private final TextView mValue;
    /**
     * A file name only, not a full path; null means unanswered.
     */
    private String mBinaryName;
    /**
     * True from the camera launch until a result or a cancel arrives.
     */
    private boolean mWaiting;

    public ImageWidget(final Context context, FormEntryPrompt prompt) {
        super(context, prompt);
        mValue = new TextView(context);
        mValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mAnswerFontsize);
        addView(mValue);
        mBinaryName = prompt.getAnswerText();
        if (!prompt.isReadOnly()) {
            Button capture = new Button(context);
            capture.setText("Take picture");
            capture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent of the instance file, so the picture sits in the same folder as
                    // the instance; mkdirs makes it if it is not there yet.
                    File folder = new File(Collect.getFormController().getInstancePath()).getParentFile();
                    folder.mkdirs();
                    Intent intent = new Intent(context, CameraActivity.class);
                    intent.putExtra(CameraActivity.INTENT_DATA_IMAGE_FILE_PATH,
                            new File(folder, System.currentTimeMillis() + ".jpg").getAbsolutePath());
                    // Set before launching, so the flag is already true when the result is
                    // delivered.
                    mWaiting = true;
                    ((Activity) context).startActivityForResult(intent, FormEntryActivity.IMAGE_CAPTURE);
                }
            });
            addView(capture);
        }
        mValue.setText(mBinaryName);
    }

    /**
     * answer is the path of the picture taken.
     */
    @Override
    public void setBinaryData(Object answer) {
        // Waiting ends even when the file is missing; in that case the previous answer and text
        // stay.
        mWaiting = false;
        // String.valueOf turns null into "null", so a null answer checks for a file of that name
        // instead of throwing.
        File file = new File(String.valueOf(answer));
        if (file.exists()) {
            mBinaryName = file.getName();
            mValue.setText(mBinaryName);
        }
    }

    @Override
    public void cancelWaitingForBinaryData() {
        mWaiting = false;
    }

    @Override
    public boolean isWaitingForBinaryData() {
        return mWaiting;
    }

    @Override
    public IAnswerData getAnswer() {
        // No file name means no answer.
        return mBinaryName == null ? null : new StringData(mBinaryName);
    }

    @Override
    public void clearAnswer() {
        // Only the name is dropped; the picture file stays on disk.
        mBinaryName = null;
        mValue.setText(null);
    }
}
