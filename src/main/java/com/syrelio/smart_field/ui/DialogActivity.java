/*
 * Shows a yes/no dialog-style screen for a site passed in the launching intent, and returns
 * RESULT_OK for yes or RESULT_CANCELED for no to the caller. The message comes from an intent
 * extra when that extra is non-blank, and otherwise from the site check-in location string. The
 * site is only tested for presence and cast, never read further. Back presses are ignored, so the
 * two buttons are the exits this code provides.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.sitemodel.Site;

import java.io.Serializable;

public class DialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lg_sf_alert_dialog_layout);
		Intent i = getIntent();
		Serializable serializableExtra = i.getSerializableExtra(getString(R.string.intent_extra_site));
		String passedDialogMessage = i.getStringExtra(getString(R.string.intent_extra_dialog_message));
		// Without the site extra, none of the texts, fonts or click listeners below are set.
		if (serializableExtra != null) {
			// The cast throws ClassCastException if the extra is some other Serializable type.
			Site speciallyPassedSite = (Site) serializableExtra;
			TextView title = (TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle);
			title.setText(R.string.app_name);
			title.setTypeface(TeampPilotApplication.getTypeFace(this));
			TextView message = (TextView) findViewById(R.id.lg_sf_message_dialog_message);
			
			String dialogMessageText;
			// For example, a passed message of "   " counts as blank and shows the default string
			// instead.
			if (passedDialogMessage != null && !passedDialogMessage.trim().equals("")) {
				dialogMessageText = passedDialogMessage;
			} else {
				dialogMessageText = getString(R.string.msg_site_check_in_location);
			}
			
			message.setText(dialogMessageText);
			message.setClickable(true);
			message.setTypeface(TeampPilotApplication.getTypeFace(this));
			Button yesButton = (Button) findViewById(R.id.lg_sf_notification_dialog_button1);
			yesButton.setText(R.string.yes);
			yesButton.setTypeface(TeampPilotApplication.getTypeFace(this));
			yesButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// setResult is called before finish so the caller receives the answer when
					// this screen closes.
					DialogActivity.this.setResult(RESULT_OK);
					DialogActivity.this.finish();
				}
			});
			Button noButton = ((Button) findViewById(R.id.lg_sf_notification_dialog_button2));
			noButton.setTypeface(TeampPilotApplication.getTypeFace(this));
			noButton.setText(R.string.no);
			noButton.setVisibility(View.VISIBLE);
			noButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DialogActivity.this.setResult(RESULT_CANCELED);
					DialogActivity.this.finish();
				}
			});
		}
	}

	/**
	 * Leaving the method empty, without calling super, stops the back key from finishing the
	 * activity, so no result is delivered that way.
	 */
	@Override
	public void onBackPressed() {
		//Disable back key.
	}
}
