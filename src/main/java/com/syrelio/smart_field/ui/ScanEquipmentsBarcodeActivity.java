/*
 * Shows one button that hands barcode scanning to an external app through the
 * "com.google.zxing.client.android.SCAN" intent. The scanned text is read back in
 * onActivityResult. If no app handles that action, a short toast says so and nothing else happens.
 */
package com.syrelio.smart_field.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syrelio.smart_field.R;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class ScanEquipmentsBarcodeActivity extends GDActivity implements View.OnClickListener
{

	private static final String TAG = "ScanEquipmentsBarcodeActivity";
	/**
	 * Request code used to recognise the scanner's reply in onActivityResult; results carrying any
	 * other code are ignored.
	 */
	private static final int BARCODE_REQUEST_CODE = 3001;

	private Button btnScanBarcode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.layout_scan_equipments_barcode);
		
		getActionBars().setType(ActionBar.Type.Dashboard);

		btnScanBarcode = (Button) findViewById(R.id.lg_sf_btnScanBarcode);
		btnScanBarcode.setOnClickListener(this);
		btnScanBarcode.setTypeface(TeampPilotApplication.getTypeFace(this));

	}

	@Override
	public void onClick(View aView)
	{

		if (aView.getId() == R.id.lg_sf_btnScanBarcode)
		{
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			// startActivityForResult throws ActivityNotFoundException when no installed app
			// handles the action, and catching it turns that case into a toast.
			try
			{
				startActivityForResult(intent, BARCODE_REQUEST_CODE);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(this, "No barcode scanner app is installed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result)
	{

		super.onActivityResult(requestCode, resultCode, result);

		// Both checks are needed, so a cancelled scan or another request's result is passed over;
		// the scanned text arrives in the "SCAN_RESULT" extra.
		if (resultCode == RESULT_OK && requestCode == BARCODE_REQUEST_CODE)
		{

			String scanResult = result.getStringExtra("SCAN_RESULT");

		}

	}

}
