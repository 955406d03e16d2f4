/*
 * Exercises LocationComponent under different settings and logs what comes back. onCreate loads
 * the layout and calls testCases, which starts the continuous-update scenario and keeps that
 * component in continuousLocationComponent so onDestroy can cancel its timeout and callbacks. The
 * getSingleFix variants build a fresh component each, apply timeout, accuracy, last-known and
 * wait-till-timeout options, and share locationComponentListener, which only logs. The file also
 * defines listeners that append locations to a list adapter or show them in a text view, and a
 * click listener that runs testCases again.
 */
package com.syrelio.application_location_manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.application_location_manager.R;
import com.syrelio.application_location_manager.fused_location_components.components.LocationComponent;
import com.syrelio.application_location_manager.fused_location_components.listener.LocationComponentListener;
import com.syrelio.application_location_manager.utils.CentralLocationFinder;
import com.syrelio.application_location_manager.utils.LocationFinder;
import com.syrelio.application_location_manager.utils.LoggingUtil;
import com.syrelio.logging.AppLogging;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Level;

public class TestActivity extends Activity {

	public static final String TAG = "TestActivity";
	
	
	Intent serviceIntent;
	
	EditText editText;
	
	listLocationAdapter objListLocationAdapter;
	
	TextView txtView;
	
	int[] providers;

	CentralLocationFinder centralLocationFinder;
	
	LocationFinder locationFinder;
	
	/**
	 * Set only by getContinuousLocationUpdates. onDestroy dereferences it, so testCases must have
	 * reached that method before the activity is destroyed.
	 */
	LocationComponent continuousLocationComponent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Runs in onCreate, so updates start as soon as the activity is created.
		// buttonClickListener can run this again; each run builds a new component and overwrites
		// continuousLocationComponent, so onDestroy stops only the latest one.
		testCases();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Picks the scenario to run. Calling one of the getSingleFix methods here instead runs that
	 * scenario, but onDestroy still expects continuousLocationComponent to be set.
	 */
	private void testCases(){
		
		getContinuousLocationUpdates();
	}
	
	/**
	 * Each single-fix variant applies every setting and the listener before calling getLocation
	 * last. The variants differ only in which options they set.
	 */
	private void getSingleFix0(){
//		Test for single fix with 1 min. time out, accuracy accepted - 28 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, accuracy accepted - 28");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		// 60*1000 = 60000, the one minute named in the comment above.
		objLocationComponent.setTimeOut(60*1000);
		objLocationComponent.setLocationAccuracy(28);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	private void getSingleFix1(){
//		Test for single fix with 2 min. time out, need to wait till time out 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 2 min. time out, need to wait till time out");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		// 2*60*1000 = 120000, twice the timeout of the other variants.
		objLocationComponent.setTimeOut(2*60*1000);
		objLocationComponent.setWaitTillTimeOut(true);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	private void getSingleFix2(){
//		Test for single fix with 1 min. time out, last location allowed 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		objLocationComponent.setTimeOut(1*60*1000);
		objLocationComponent.setLastKnownLocationAllowed(true);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	private void getSingleFix3(){
//		Test for single fix with 1 min. time out, last location allowed, need to wait till time out 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed, need to wait till time out");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		objLocationComponent.setTimeOut(1*60*1000);
		objLocationComponent.setLastKnownLocationAllowed(true);
		objLocationComponent.setWaitTillTimeOut(true);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	private void getSingleFix4(){
//		Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		objLocationComponent.setTimeOut(1*60*1000);
		objLocationComponent.setLastKnownLocationAllowed(true);
		objLocationComponent.setLocationAccuracy(28);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	private void getSingleFix5(){
//		Test for single fix with 1 min. time out, accuracy accepted - 28, need to wait till time out 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, accuracy accepted - 28, need to wait till time out");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		objLocationComponent.setTimeOut(1*60*1000);
		objLocationComponent.setLocationAccuracy(28);
		objLocationComponent.setWaitTillTimeOut(true);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	private void getSingleFix6(){
//		Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28, need to wait till time out 	
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Test for single fix with 1 min. time out, last location allowed, accuracy accepted - 28, need to wait till time out");		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		objLocationComponent.setTimeOut(1*60*1000);
		objLocationComponent.setLastKnownLocationAllowed(true);
		objLocationComponent.setLocationAccuracy(28);
		objLocationComponent.setWaitTillTimeOut(true);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.getLocation();
	}
	
	/**
	 * The only scenario testCases runs. Unlike the single-fix variants, it sets continuous
	 * updates, a frequency and a much longer timeout, and uses its own inline listener.
	 */
	private void getContinuousLocationUpdates(){

		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		continuousLocationComponent = objLocationComponent;
		objLocationComponent.setContinuousLocationUpdate(true);
		objLocationComponent.setLocationAccuracy(500);
		// 120*1500 = 180000 is passed as the frequency.
		objLocationComponent.setLocationFrequency(120*1500);
		// 4*15*60*1000 = 3600000, the largest timeout used in this file.
		objLocationComponent.setTimeOut(4*15*60*1000);
		
		// Read before the listener is attached and before getLocation. String concatenation prints
		// "null" if nothing is stored yet.
		Location objLocation = objLocationComponent.getLastLocation();
		
		AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Last Location - " + objLocation);
		
		// An inline listener, not the shared one, so these log lines can be told apart from
		// single-fix output.
		objLocationComponent.setLocationComponentListener(new LocationComponentListener() {
			
			@Override
			public void onTimeOut() {
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "In OnTimeOut");
			}
			
			@Override
			public void lastLocation(Location objLocation) {
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Last Location found - " + objLocation);
			}
			
			@Override
			public void onLocationChanged(Location objLocation) {
				AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Location found - " + objLocation);
			}
		});
		objLocationComponent.getLocation();
	
	}
	
	/**
	 * Sets only single-fix mode and the listener, so every other option keeps the component's
	 * defaults.
	 */
	private void getSingleFix(){
		
		LocationComponent objLocationComponent = new LocationComponent(TestActivity.this);
		
		objLocationComponent.setLocationComponentListener(locationComponentListener);
		objLocationComponent.setSingleLocationFix(true);
		objLocationComponent.getLocation();
	}
	
	/**
	 * Shared by every single-fix variant and getSingleFix. Each callback only logs the event and
	 * the Location's string form.
	 */
	LocationComponentListener locationComponentListener = new LocationComponentListener() {
		
		@Override
		public void onTimeOut() {
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, " timeout reached");
		}
		
		@Override
		public void lastLocation(Location objLocation) {
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, " Last Location - " + objLocation);
		}
		
		@Override
		public void onLocationChanged(Location objLocation) {
			AppLogging.getInstance().log(TestActivity.class, Level.INFO, "Location - " + objLocation);
			
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Ends the continuous updates and their timeout started in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// Cancels the pending timeout first, then the update callbacks, both before the superclass
		// teardown.
		continuousLocationComponent.removeTimeOutCallback();
		continuousLocationComponent.removeCallbacks();
		super.onDestroy();
	}
	
	
	/**
	 * Appends each update to objListLocationAdapter and writes a line to the location log. A null
	 * update still produces a row, so the list keeps one entry per callback.
	 */
	LocationListener locationAsServiceListener = new LocationListener() {
		
		@Override
		public void onLocationChanged(Location location) {
			// "hh" is the 12-hour clock and the pattern has no AM/PM marker. Long.valueOf lets the
			// formatter treat the epoch milliseconds as a date.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy hh:mm");
			if (location != null) {
				LoggingUtil.appendLocationLog("TIME : " + dateFormat.format(Long.valueOf(location.getTime())) + " Provider = " + location.getProvider() + " Latitude ::  " + location.getLatitude() + " : Longitude :: " + location.getLongitude(), "fileName");
				objListLocationAdapter.add(location);
				objListLocationAdapter.notifyDataSetChanged();
			}
			else {
				// placeholder entry so the list still shows a row for this update
				Location emptyLocation = new Location(" NO LOCATION AT THIS TIME");
				// This branch logs raw System.currentTimeMillis() instead of the formatted date
				// used for real fixes.
				LoggingUtil.appendLocationLog("TIME : " + System.currentTimeMillis() + " NO LOCATION AT THIS TIME", "fileName");
				// The placeholder carries 0,0 and the current time, so it sorts and displays like
				// a real fix.
				emptyLocation.setLatitude(0);
				emptyLocation.setLongitude(0);
				emptyLocation.setTime(System.currentTimeMillis());
				objListLocationAdapter.add(emptyLocation);
				objListLocationAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Shows one fix in txtView and logs it. Null locations are ignored, so the text keeps its last
	 * value.
	 */
	protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {
		@Override public void onLocationChanged(Location location) {
			if (location != null) { 
				Log.v(TAG, "LocationListener onLocationChanged :: LAT :: " + location.getLatitude() + " :: LON :: " + location.getLongitude()); 
				txtView.setText("Provider = " +location.getProvider() + "Lat = " + location.getLatitude() +"Lon = " + location.getLongitude());
			}
		}
		public void onProviderDisabled(String provider) { Log.v(TAG,"onProviderDisabled"); }
		public void onProviderEnabled(String provider) { Log.v(TAG,"onProviderEnabled"); }
		public void onStatusChanged(String provider, int status, Bundle extras) { Log.v(TAG,"onStatusChanged"); }
	};
	
	
	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			testCases();
		}
	};
	
	
	
	/**
	 * Holds one row's TextViews: provider, time, latitude, longitude and fix number.
	 */
	static class ViewHolder {
        public TextView provider;
        public TextView time;
        public TextView latitude;
        public TextView longitude;
        public TextView fix_no;
    }
	
	/**
	 * ArrayAdapter of Location entries filled by locationAsServiceListener. getView returns the
	 * convertView it is given.
	 */
	class listLocationAdapter extends ArrayAdapter<Location>
    {

		private LayoutInflater mInflater;
		/**
		 * Keeps at most four decimals, e.g. 12.345678 becomes "12.3457".
		 */
		DecimalFormat formater = new DecimalFormat("###.####");
		listLocationAdapter(Context context, int resourceId) {
			super(context, resourceId);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }
    }
	
}
