/*
 * Static helpers shared across the app: device, network and storage checks, dialog builders, time
 * and distance arithmetic, and conversion between decimal degrees and rational
 * degree-minute-second text. They also control the form upload service. setFormUploaderEvent and
 * cancelFormUploaderEvent build the same broadcast PendingIntent (same receiver, action and
 * request code 0), so a cancel removes the alarm a set created.
 * checkAndStartServiceFormUploaderService clears that alarm before starting the service when no
 * instance runs. The service checks scan the running services for this package.
 */
package com.syrelio.mpilot_sf.Utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.application_location_manager.utils.CentralLocationFinder;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.receivers.FormUploadEventReceiver;
import com.syrelio.mpilot_sf.services.ServiceFormUploader;

import java.io.File;

import org.apache.log4j.Level;

public class General {

	private static final String TAG = "General";

	public static String getDeviceIMEI(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts any active network entry as available; it does not ask whether that network is
		// connected.
		boolean isNetworkAvailable = activeNetworkInfo != null;
		AppLogging.getInstance().log(General.class, Level.INFO, "isNetworkAvailable - " + isNetworkAvailable);
		return isNetworkAvailable;
	}
	
	/**
	 * Returns null unless start is before end. Seconds are dropped: 125000 ms becomes "02:05" and
	 * then "02 mins", while 3725000 ms becomes "1:02:05" and then "1 hr 02 mins".
	 */
	public static String getFormattedTimeDifference(long startTimeInMilis , long endTimeInMilis){
		String formattedTimeDifference = null;
		if(startTimeInMilis < endTimeInMilis){
			formattedTimeDifference = DateUtils.formatElapsedTime((endTimeInMilis - startTimeInMilis)/1000);
			String[] split = formattedTimeDifference.split(":");
			if(split.length == 2){
				formattedTimeDifference = split[0] + " mins";
			}else if(split.length == 3){
				formattedTimeDifference = split[0] + " hr " + split[1] + " mins";
			}else{
				formattedTimeDifference = null;
			}
		}
		return formattedTimeDifference;
	}

	public static void showNotificationDialog(final Context context, final String title, final String messageToShow,
			final String buttonTitle, final View.OnClickListener callBack) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.lg_mp_alert_dialog_layout, null);

		// The button is looked up in the inflated layout before setContentView, while the title
		// and message are found through the dialog after it.
		ViewGroup layout_button_panel = (ViewGroup) layout.findViewById(R.id.lg_mp_button_panel);
		Button buttonOkApply = (Button) layout_button_panel.findViewById(R.id.lg_mp_notification_dialog_button);
		buttonOkApply.setText(buttonTitle);
		buttonOkApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before calling the callback, so the callback sees the dialog already
				// closed; a null callback just closes it.
				dialog.dismiss();
				if(callBack != null){
					callBack.onClick(v);
				}
			}
		});
		dialog.setContentView(layout);

		TextView dialogTitle = (TextView) dialog.findViewById(R.id.lg_mp_message_dialog_alertTitle);
		dialogTitle.setText(title);
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.lg_mp_message_dialog_message);
		dialogMessage.setText(messageToShow);
		dialog.show();
	}

	public static boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// Matches a literal class name, so renaming or moving the uploader service class stops
			// this from finding it.
			if ("com.syrelio.mpilot_sf.services.ServiceFormUploader".equals(service.service.getClassName())
					&& context.getPackageName().equals(service.service.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public static void setFormUploaderEvent(Context context, long time) {
		AppLogging.getInstance().log(General.class, Level.INFO, "Reschedule ServiceFormUploader alarm at - " + time);
        Intent alarmIntent = new Intent(context, FormUploadEventReceiver.class);
        alarmIntent.setAction(ServiceFormUploader.class.getName());
        // Must stay identical to the intent in cancelFormUploaderEvent, since the alarm manager
        // cancels only a PendingIntent that matches in target, action and request code.
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(context,0, alarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes time as wall-clock epoch millis and wakes the device when the alarm
        // fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent );
	   }
	
	public static void cancelFormUploaderEvent(Context context){
		Log.v(TAG, "cancelling form uploader event");
		AppLogging.getInstance().log(General.class, Level.INFO, "Cancelling form uploader event.");
        Intent alarmIntent = new Intent(context, FormUploadEventReceiver.class);
        alarmIntent.setAction(ServiceFormUploader.class.getName());
        PendingIntent pendingIntent =  PendingIntent.getBroadcast(context,0, alarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M? PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
	}

	public static void DeleteRecursive(File fileOrDirectory) {

		// Children are removed first because File.delete does not remove a non-empty directory.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);
		}
		fileOrDirectory.delete();
	}

	public static Location getUserLastKnownLocation(Context context) {
		CentralLocationFinder locationFinder = new CentralLocationFinder(context, null, new int[] { 0 });
		return locationFinder.getLastKnownLocation();
	}

	public static double getDistanceBetweenLatLonPair(double lat1, double lon1, double lat2, double lon2) {
		double earthRadius = 6371;

		double dLat = Math.toRadians(lat2 - lat1);
		double dLan = Math.toRadians(lon2 - lon1);

		// Haversine formula on a sphere of radius 6371 km; for example, points one degree of
		// latitude apart on one meridian give about 111195 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLan / 2) * Math.sin(dLan / 2);

		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		double distance = earthRadius * c;

		/**
		 * from km to meters
		 */
		distance = distance * 1000;

		return distance;
	}

	public static boolean isStorageMediaMounted(Context context) {
			return true;
	}

	public static Dialog getLoadingAnimation(final Context context, String message) {
		
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_dialog_layout);

		/**
		 * setting progress title
		 */
		TextView progressTitle = (TextView) dialog.findViewById(R.id.progressMessageTxt);
		progressTitle.setText(message);
		
		// Not cancelable by back press or outside touch, so the cancel listener runs only when
		// cancel() is called in code; the caller shows and dismisses the returned dialog.
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				
				dialog.dismiss();
			}
		});
		return dialog;
	}

	public static void startFormUploaderService(Context context) {
		boolean isMyServiceRunning = General.isMyServiceRunning(context);
		if (!isMyServiceRunning) {
			AppLogging.getInstance().log(General.class, Level.INFO, "Starting ServiceFormUploader service.");
			Intent service = new Intent(context.getApplicationContext(), ServiceFormUploader.class);
			// Uses the application context for the Intent but the given context to start it; when
			// the service is already running, only a log line is written.
			context.startService(service);
		} else{
			AppLogging.getInstance().log(General.class, Level.INFO, "ServiceFormUploader service is running.");
		}
	}

	public static long getTimeDifference(long time1, long time2) {
		// Absolute value, so argument order does not matter.
		return Math.abs(time1 - time2);
	}
	
	public static Float convertToDegree(String string)
	  {
	  // Expects three numerator/denominator pairs separated by commas, e.g. "12/1,30/1,36/1" gives
	  // 12 + 30/60 + 36/3600 = 12.51; no sign or hemisphere is read from the string.
	  String[] DMS = string.split(",", 3);

	           String[] stringD = DMS[0].split("/", 2);
	           Double d0 = new Double(stringD[0]);
	           Double d1 = new Double(stringD[1]);
	           Double FloatD = d0 / d1;

	           String[] stringM = DMS[1].split("/", 2);
	           Double M0 = new Double(stringM[0]);
	           Double M1 = new Double(stringM[1]);
	           Double FloatM = M0 / M1;

	           String[] stringS = DMS[2].split("/", 2);
	           Double S0 = new Double(stringS[0]);
	           Double S1 = new Double(stringS[1]);
	           Double FloatS = S0 / S1;

	     Float result = new Float(FloatD + (FloatM / 60) + (FloatS / 3600));

	           return result;
	   };

	/**
	 * Converts a decimal coordinate into "degrees/1,minutes/1,seconds/1" form.
	 */
	public static String decimalToDMS(double coord) {
        String output, degrees, minutes, seconds;

        // Each step splits off the whole part by truncation toward zero. So 10.75 gives degrees
        // 10, then 0.75*60 = 45 minutes and 0 seconds, output "10/1,45/1,0/1". Any fraction of a
        // second is dropped, and negative input gives negative parts.
        double mod = coord % 1;
        int intPart = (int)coord;

        degrees = String.valueOf(intPart);

        coord = mod * 60;
        mod = coord % 1;
        intPart = (int)coord;

        minutes = String.valueOf(intPart);

        coord = mod * 60;
        intPart = (int)coord;

        seconds = String.valueOf(intPart);

        output = degrees + "/1," + minutes + "/1," + seconds + "/1";

        return output;
    }

	public static boolean isServiceRunning(Context context, String classPath) {

		// A null or blank class name is reported as not running.
		if ((classPath == null) || (classPath.trim().length() <= 0)) {
			return false;
		}

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (classPath.equals(service.service.getClassName()) && context.getPackageName().equals(service.service.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Synchronized on the General class, so concurrent calls run the check, cancel and start one
	 * at a time; when the service is already running, nothing is touched, not even the alarm.
	 */
	public static synchronized void checkAndStartServiceFormUploaderService(Context context) {
		if (!General.isMyServiceRunning(context)) {
			AppLogging.getInstance().log(FormUploadEventReceiver.class, Level.INFO, "Cancelling previous form uploader alarms");
			General.cancelFormUploaderEvent(context);
			AppLogging.getInstance().log(FormUploadEventReceiver.class, Level.INFO, "Starting form uploader service.");
			Log.v(TAG, "Starting form uploader service.");
			context.startService(new Intent(context, ServiceFormUploader.class));
		}
	}

	
	public static boolean isSDCardPresent() {
	    // Only the fully mounted state counts; read-only media and every other state return false.
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        return false;
	    }
		return true;
	}

	public static String getLatitudeRef(double latitude) {
	   // Zero returns null rather than a hemisphere letter, and so does NaN, since both
	   // comparisons fail.
	   return latitude>0?"N":latitude<0?"S":null;
	}

	/**
	 * Returns the longitude reference, "E" or "W", or null for zero.
	 */
	public static String getLongitudeRef(double longitude) {
	  return longitude>0?"E":longitude<0?"W":null;
	}

}
