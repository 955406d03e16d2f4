/*
 * Lists stored location fixes read through LocationDB, drawing each as a row with fix number,
 * time, provider, coordinates and battery state through the inner adapter. onCreate registers a
 * battery-change receiver, which onDestroy unregisters, then builds the adapter and fills it from
 * the database. The check button inserts a "CHECK" row with zero coordinates and the battery state
 * from shared preferences, then reloads the whole list. When onDataReceived gets the login marker,
 * a LocationFinder starts feeding fixes to locationAsServiceListener, which appends each fix to
 * the list and hands it to LocationSyncService.
 */
package com.syrelio.smart_field.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrelio.application_location_manager.utils.LocationFinder;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.LocationDB;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.CommunicationError;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.LocationSyncService;
import com.syrelio.smart_field.receivers.BatteryLevelReceiver;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class MainActivity extends GDActivity implements NetworkProcessListener
{
	/**
	 * Compared against the object passed to onDataReceived; only an equal string starts location
	 * tracking.
	 */
	private static final String	LOGIN_REQUEST		= "LOGIN_REQUEST";
	private static final String	LOCATION_REQUEST	= "LOCATION_REQUEST";
	listLocationAdapter objListLocationAdapter;
	LocationFinder locationFinder;
	/**
	 * Provider codes handed to LocationFinder, filled with 0 and 1 in onCreate.
	 */
	private int[]				providers;

	/**
	 * Kept in a field because onDestroy must unregister this same instance.
	 */
	BatteryLevelReceiver batteryLevelReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBars().setType(ActionBar.Type.Dashboard);
		setActionBarContentView(R.layout.main);
		setTitle("Main");
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
		// battery state as soon as it is registered.
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryLevelReceiver = new BatteryLevelReceiver();
		registerReceiver(batteryLevelReceiver, ifilter);
		// Constructed only for its constructor's effect; the instance is not kept.
		new DBSharedPreferences(this);

		// The resource id 0 is never used, because getView inflates its own row layout.
		objListLocationAdapter = new listLocationAdapter(this, 0);
		ListView listViewLocationFixes = (ListView) findViewById(R.id.lg_sf_locationListView);
		listViewLocationFixes.setAdapter(objListLocationAdapter);
		
		// The view with id cancel serves as the check-in button.
		Button btnCheckin = (Button) findViewById(R.id.cancel);
		btnCheckin.setOnClickListener(buttonClickListener);

		providers = new int[2];
		providers[0] = 0;
		providers[1] = 1;
		// Filled from the database before any live fix can arrive, so stored rows come first.
		populateList();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v("ON_DESTROY", "ON DESTROY");
		unregisterReceiver(batteryLevelReceiver);
	}

	/**
	 * Button click listener for populate
	 */
	Button.OnClickListener buttonClickListener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			// Reads the battery state last stored under BATTERY_STATE; -1 when nothing is stored,
			// and the row then shows "-1".
			DBSharedPreferences objDBSP = new DBSharedPreferences(v.getContext());
			// Stores provider "CHECK", the current time in milliseconds, coordinates as the
			// strings "0.0", battery state as text, status "SYNCED" and 0.0f; the zero latitude
			// makes getView show the provider without coordinates.
			LocationDB.getInstance().addNewLocation(
					getContentResolver(),
					"CHECK",
					System.currentTimeMillis(),
					"0.0",
					"0.0",
					objDBSP.getInt("BATTERY_STATE", -1) + "", "SYNCED", 0.0f);
			// Reloads from the database instead of adding one item, so the list matches the table
			// including the new row.
			populateList();
		}
	};

	private void populateList()
	{
		// Clearing first keeps rows from doubling, since every call re-adds every row.
		objListLocationAdapter.clear();
		
		Cursor cursor = LocationDB.getInstance().selectAllQuery(getContentResolver());
		cursor.getCount();
		for (int i = 0; i < cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);

			LocalizedLocation objLocation = new LocalizedLocation(cursor.getString(cursor
					.getColumnIndex("provider")));
			// Coordinates are stored as text and parsed with Double.valueOf; a non-numeric value
			// throws NumberFormatException and stops the reload before the cursor is closed.
			objLocation.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
			objLocation.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
			objLocation.setBatteryState(cursor.getInt(cursor.getColumnIndex("battery_state")));
			objLocation.setBpid(cursor.getString(cursor.getColumnIndex("bpid")));
			// Stored times are epoch milliseconds, as LocationDB and the location store write them.
			objLocation.setTime(cursor.getLong(cursor.getColumnIndex("time")));

			objListLocationAdapter.add(objLocation);
		}

		cursor.close();

		objListLocationAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public void onDataReceived(String referenceId, Object object)
	{
		// Only a string equal to LOGIN_REQUEST starts tracking; any other object is ignored, and a
		// null object throws NullPointerException here.
		if (object.equals(LOGIN_REQUEST))
		{

			// Passes 180000 (60000 * 3), the provider codes and the listener below, then calls
			// startService.
			locationFinder = new LocationFinder(MainActivity.this, 60000 * 3, providers,
					locationAsServiceListener);
			locationFinder.startService();
			return;
		}

	}

	public void onAbort()
	{

	}

	@Override
	public void onPreExecute(Object object)
	{

	}

	@Override
	public void onPostExecute(CommunicationResult response, Object object)
	{

	}

	public boolean onError(CommunicationError error)
	{
		return false;
	}

	public void onDataReceived(String referenceId)
	{

	}

	@Override
	public void onCancelled(Object object)
	{

	}

	/**
	 * Receives fixes from the LocationFinder started in onDataReceived.
	 */
	LocationListener locationAsServiceListener = new LocationListener()
	{
		public void onLocationChanged(Location p_location)
		{

			SimpleDateFormat date_format = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm");

			if (p_location != null)
			{
				date_format.format(p_location.getTime());
				String name = p_location.getProvider();
				double latname = p_location.getLatitude();
				double longname = p_location.getLongitude();

				HashMap<String, String> hm_location = new HashMap<String, String>();
				hm_location.put("lat", p_location.getLatitude() + "");
				hm_location.put("lon", p_location.getLongitude() + "");
				hm_location.put("accuracy", p_location.getAccuracy() + "");
				hm_location.put("mobileNumber", "");

				// The wrapped fix goes to LocationSyncService with "LOCATION_METADATA" and this
				// activity as listener, so network callbacks arrive at the empty handlers above.
				LocalizedLocation siteLocation = new LocalizedLocation(p_location);

				LocationSyncService objLocationSyncService = new LocationSyncService(MainActivity.this, siteLocation, "LOCATION_METADATA", MainActivity.this);
				
				objLocationSyncService.initialize();

				// Added straight to the adapter, not written through LocationDB here, so the next
				// populateList clears it and shows only database rows.
				objListLocationAdapter.add(siteLocation);
				objListLocationAdapter.notifyDataSetChanged();
			}
			else
			{
				// The provider string doubles as the row text: with latitude 0.0, getView hides
				// the coordinates and shows this string alone.
				Location p_locationTemp = new Location(" NO LOCATION AT THIS TIME");
				date_format.format(System.currentTimeMillis());
				p_locationTemp.setLatitude(0.0);
				p_locationTemp.setLongitude(0.0);
				p_locationTemp.setTime(System.currentTimeMillis());
				LocalizedLocation siteLocation = new LocalizedLocation(p_locationTemp);
				objListLocationAdapter.add(siteLocation);
				objListLocationAdapter.notifyDataSetChanged();

			}
		}

		public void onStatusChanged(String p_provider, int p_status, Bundle p_extras)
		{
		}

		public void onProviderEnabled(String p_provider)
		{
		}

		public void onProviderDisabled(String p_provider)
		{
		}
	};
	/**
	 * Renders LocalizedLocation items; latitude or longitude exactly 0.0 is treated as no
	 * coordinate.
	 */
	class listLocationAdapter extends ArrayAdapter<LocalizedLocation>
	{
		private LayoutInflater	mInflater;
		/**
		 * Keeps at most four decimals, so 12.34567 prints as "12.3457".
		 */
		DecimalFormat formater = new DecimalFormat("###.####");

		listLocationAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			LocalizedLocation locationFix = getItem(position);
			// A fresh row is inflated on every call and convertView is ignored, so a GONE set
			// below never carries over to another row.
			View rowView = mInflater.inflate(R.layout.list_cell_view, parent, false);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.fix_no = (TextView) rowView.findViewById(R.id.lg_sf_fix_no);
			viewHolder.time = (TextView) rowView.findViewById(R.id.lg_sf_time);
			viewHolder.provider = (TextView) rowView.findViewById(R.id.lg_sf_provider);
			viewHolder.latitude = (TextView) rowView.findViewById(R.id.lg_sf_latitude);
			viewHolder.longitude = (TextView) rowView.findViewById(R.id.lg_sf_longitude);
			viewHolder.battery_stat = (TextView) rowView.findViewById(R.id.lg_sf_battery_status);
			
			rowView.setTag(viewHolder);

			// Position is zero-based, so the first row reads "FIX NO :: 1".
			viewHolder.fix_no.setText("FIX NO :: " + (position + 1));
			java.text.SimpleDateFormat date_format = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm");
			String dateList = date_format.format(locationFix.getTime());
			viewHolder.time.setText(dateList);
			// A zero latitude hides that line and shows the provider unlabelled; CHECK rows and
			// placeholder rows take this branch.
			if (locationFix.getLatitude() == 0.0){
				viewHolder.latitude.setVisibility(View.GONE);
				viewHolder.provider.setText(locationFix.getProvider());
			}else{
				viewHolder.latitude.setText("Latitude :: " + formater.format(locationFix.getLatitude()));
				viewHolder.provider.setText("Provider ::  " + locationFix.getProvider());
			}

			// Checked apart from latitude, so a fix with latitude 0.0 and non-zero longitude hides
			// only the latitude line.
			if (locationFix.getLongitude() == 0.0) {
				viewHolder.longitude.setVisibility(View.GONE);
			}else{
				viewHolder.longitude.setText("Longitude :: " + formater.format(locationFix.getLongitude()));
			}
				
			viewHolder.battery_stat.setText("Battery Status :: " + locationFix.getBatteryState());
			return rowView;
		}
	}
	/**
	 * Holds the six text views found in one row.
	 */
	static class ViewHolder
	{
		public TextView time;
		public TextView	provider;
		public TextView	latitude;
		public TextView	longitude;
		public TextView battery_stat;
		public TextView	fix_no;

	}
}
