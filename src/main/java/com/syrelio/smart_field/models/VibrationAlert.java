/*
 * Alert that vibrates the device once for a fixed time, with no way to stop it early.
 */
package com.syrelio.smart_field.models;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class VibrationAlert extends Alert {

	private int howLong;
	private Context context;

	public VibrationAlert(Context context, int howLong) {
		super();
		this.context = context;
		this.howLong = howLong;
	}

	@Override
	public boolean startAlert() {

		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		Log.v("", "--------- Before Vibration-----");
		// howLong is the duration in milliseconds; true is returned without checking the outcome.
		vibrator.vibrate(howLong);
		Log.v("", "--------- After Vibration-----");

		return true;
	}

	@Override
	public boolean stopAlert() {
		// Cancels no running vibration and only reports false.
		return false;
	}

}
