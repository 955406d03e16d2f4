/*
 * Sets a dashboard action bar on creation, then fires one vibration alert and one sound alert back
 * to back, so both can be checked by hand.
 */
package com.syrelio.smart_field.ui;

import android.os.Bundle;

import com.syrelio.smart_field.models.VibrationAlert;
import com.syrelio.smart_field.models.taskmodel.SoundAlert;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class TestActivity extends GDActivity {
	
	public final static String TAG = "TestActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBars().setType(ActionBar.Type.Dashboard);
		testVibration();
		testNotificationSound();
	}
	
	public void testVibration()
	{
		new VibrationAlert(this, 200).startAlert();
	}
	
	public void testNotificationSound()
	{
		new SoundAlert(this).startAlert();
	}

}
