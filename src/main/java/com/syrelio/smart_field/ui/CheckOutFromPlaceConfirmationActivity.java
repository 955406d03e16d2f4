/*
 * Check-out form for a place passed in the Intent. It shows the place title, preselects a
 * completed or pending status from the place's current status, and takes an optional comment.
 * Pressing the check-out button rejects comments containing ';' or '\'. Otherwise it hands the
 * place, the comment and the chosen status to CheckOutManager and closes right away, without
 * waiting for the check-out to finish.
 */
package com.syrelio.smart_field.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.CheckOutManager;
import com.syrelio.smart_field.models.placemodel.Place;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class CheckOutFromPlaceConfirmationActivity extends GDActivity implements View.OnClickListener {
	public static final String PREFERENCES_FILE = "PREFERENCES_FILE";

	private static final String TAG = "CheckOutFromPlaceConfirmationActivity";

	private Place selectedPlace;

	private RadioButton rdoBtnPlaceCompleted;

	private RadioButton rdoBtnPlacePending;

	private EditText comment;

	private Button btnCheckOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectedPlace = (Place) getIntent().getSerializableExtra(getString(R.string.intent_selected_place_to_check_out));

		// Subtype 2 shows the app name in an image-left action bar; every other subtype uses an
		// empty bar with a check-out title.
		if (TeampPilotApplication.getApplicationSubType() == 2) {
			getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
			getActionBars().setTitle(getString(R.string.app_name));
		} else {
			getActionBars().setType(ActionBar.Type.Empty);
			setTitle(getString(R.string.check_out));
		}

		setActionBarContentView(R.layout.layout_check_out_from_route_place);

		TextView txtView = (TextView) findViewById(R.id.lg_sf_txt_checkout_place_name);
		txtView.setText(selectedPlace.getAddress().getTitle());
		txtView.setTypeface(TeampPilotApplication.getTypeFace(this));

		txtView = (TextView) findViewById(R.id.lg_sf_txt_checkout_place_label);
		txtView.setTypeface(TeampPilotApplication.getTypeFace(this));

		txtView = (TextView) findViewById(R.id.lg_sf_txt_change_status_label);
		txtView.setTypeface(TeampPilotApplication.getTypeFace(this));

		txtView = (TextView) findViewById(R.id.lg_sf_txt_comments_label);
		txtView.setTypeface(TeampPilotApplication.getTypeFace(this));

		rdoBtnPlaceCompleted = (RadioButton) findViewById(R.id.lg_sf_rdo_btn_place_completed);
		rdoBtnPlaceCompleted.setTypeface(TeampPilotApplication.getTypeFace(this));

		rdoBtnPlacePending = (RadioButton) findViewById(R.id.lg_sf_rdo_btn_place_pending);
		rdoBtnPlacePending.setTypeface(TeampPilotApplication.getTypeFace(this));

		RadioGroup rdoGroup = (RadioGroup) findViewById(R.id.lg_sf_rdo_grp_status);

		// A place already in status 6 opens with pending selected; any other status opens with
		// completed selected.
		if (selectedPlace.getPlaceStatus() == 6) {
			rdoBtnPlacePending.setChecked(true);
		} else {
			rdoBtnPlaceCompleted.setChecked(true);
		}

		comment = (EditText) findViewById(R.id.lg_sf_edt_txt_checkout_place_comment);
		comment.setTypeface(TeampPilotApplication.getTypeFace(this));

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks for the soft keyboard to be hidden so it does not cover the form when the screen
		// opens.
		imm.hideSoftInputFromWindow(comment.getWindowToken(), 0);

		btnCheckOut = (Button) findViewById(R.id.lg_sf_btn_checkout_place);
		btnCheckOut.setText(R.string.check_out);
		btnCheckOut.setOnClickListener(this);
		btnCheckOut.setTypeface(TeampPilotApplication.getTypeFace(this));
	}

	private void showCommentValidationToast() {
		Toast t = Toast.makeText(this, "; and \\ are not allowed", Toast.LENGTH_SHORT);
		t.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.lg_sf_btn_checkout_place) {
			if (comment.getText() != null) {
				String commentText = comment.getText().toString();
				// On a rejected comment the method returns before CheckOutManager runs, so the
				// screen stays open for editing.
				if (commentText.contains(";") || commentText.contains("\\")) {
					showCommentValidationToast();
					return;
				}
			}

			// 5 = completed, 6 = pending
			int validate = -1;
			if (rdoBtnPlaceCompleted.isChecked()) {
				validate = 5;
			} else if (rdoBtnPlacePending.isChecked()) {
				validate = 6;
			}

			// The chosen status stays -1 only if neither radio button is checked.
			new CheckOutManager(this, selectedPlace, comment.getText().toString(), validate).startCheckOutProcess();
			finish();
		}
	}
}
