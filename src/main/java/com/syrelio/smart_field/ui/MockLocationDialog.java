/*
 * An activity shown as a dialog with two buttons: OK just closes it, while the second returns to
 * MainWithServiceActivity with FLAG_ACTIVITY_CLEAR_TOP and an "EXIT" extra set to true, then
 * closes itself. The screen is locked to portrait and the title shows the app name.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.smart_field.R;

public class MockLocationDialog extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mock_location_dialog);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Button btnOk = (Button) findViewById(R.id.lg_sf_notification_dialog_button1);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.lg_sf_notification_dialog_button2);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getApplicationContext(), MainWithServiceActivity.class);
		        // CLEAR_TOP brings an existing MainWithServiceActivity forward and finishes the
		        // activities above it, and that instance receives the EXIT extra.
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("EXIT", true);
		        startActivity(intent);
				finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.lg_sf_message_dialog_alertTitle);
		txtTitle.setText(getText(R.string.app_name));
	}
}
