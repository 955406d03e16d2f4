package com.torveria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.torveria.android.strategy.AnnoyingPopUpStrategy;
import com.torveria.android.strategy.FriendlyPopUpStrategy;
import com.torveria.android.strategy.StatusBarStrategy;
import com.torveria.android.strategy.Strategy;
import com.torveria.android.strategy.StrategyEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public final class PushLink {
	
	//Private Static Vars
	private static String protocol = "https"; //http, https
	private static String domain = "push-link.com"; //push-link.com
	private static Context context;
	private static int icon;
	private static String apiKey;
	private static Strategy strategy;
	private static AlertDialog alertDialog;
	private static int requestIntervalInSeconds;
	private static int checkVersionCountDown;
	private static ScheduledFuture<?> scheduledFuture;
	private static int reminderCountDown;
	private static String lastDownloadHash = "";
	private static Intent installIntent;
	private static String packageName;
	private static String appName;
	private static File apk;
	private static HashManager hashManager;
	private static boolean exceptionNotification;
	private static ExceptionHandler exceptionHandler;
	
	private PushLink() {}

	/////////////////////////////////////
	// Public
	/////////////////////////////////////
	public static void start(Context context, int icon, int requestIntervalInSeconds, String apiKey, boolean exceptionNotification) {
		//If not started
		if(scheduledFuture == null) {
			//Validate
			Validation.validate(context, icon, requestIntervalInSeconds, apiKey, exceptionNotification);
			
			//Defines
			PushLink.context = context;
			PushLink.icon = icon;
			PushLink.packageName = context.getPackageName();
			
			//Default strategy
			PushLink.strategy = createStrategy(StrategyEnum.STATUS_BAR);
			PushLink.requestIntervalInSeconds = requestIntervalInSeconds;
			PushLink.apiKey = apiKey;
			PushLink.exceptionNotification = exceptionNotification;
			
			//Start the magic
			start();
		} else {
			//Log it
			Log.e("PUSHLINK", "PushLink.start called twice. Second call ignored!");
		}
	}
	
	public static void setCurrentStrategy(StrategyEnum strategyEnum) {
		//Validate
		Validation.validate(context);
		
		//Set the strategy
		strategy = createStrategy(strategyEnum);
	}
	
	public static Strategy getCurrentStrategy() {
		//Validate
		Validation.validate(context);
		
		return strategy;
	}
	
	public static void setCurrentPopUpTarget(Activity activity) {
		context = activity;
	}
	
	public static void requestUpdateRightNow() {
		//Validate
		Validation.validate(context);
		
		//Proccess
		try {
			//count down go to 0 and request an update
			checkVersionCountDown = 0;
			checkVersion();
		} catch (Throwable e) {
			Log.e("PUSHLINK", "requestUpdateRightNow(): Error!", e);
		}
	}
	
	public static void sendExceptionNotification(Throwable e) {
		//Validate
		Validation.validate(exceptionHandler);
		
		exceptionHandler.sendExceptionNotification(e);
	}
	
	public static void addUserInfoForExceptionNotification(String label, String value) {
		//Validate
		Validation.validate(exceptionHandler);
		
		exceptionHandler.addUserInfoForExceptionNotification(label, value);
	}
	
	/////////////////////////////////////
	// Private
	/////////////////////////////////////
	private static void start() {
		//Get the hash manager
		hashManager = new HashManager(context);
		
		//Create the exception handler
		if(exceptionNotification) {
			ExceptionHandler currentHandler = new ExceptionHandler(protocol, domain, packageName, apiKey, hashManager.getLastInstalledHash(packageName), Thread.getDefaultUncaughtExceptionHandler());
			exceptionHandler = currentHandler; 
			Thread.setDefaultUncaughtExceptionHandler(currentHandler);
		}
		
		//Runnable to request update 
		Runnable runnableCheck = new Runnable() {
			@Override
			public void run() {
				try {
					//Count down to check version
					checkVersionCountDown();
					
					//Reminder to update
					reminderCountDown();
				} catch (Throwable e) {
					Log.e("PUSHLINK", "start().run(): Error!", e);
				}
			}
		};
		
		//Schedule to execute the requests
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		scheduledFuture = scheduler.scheduleWithFixedDelay(runnableCheck, 0, 1, TimeUnit.SECONDS);
	}
	
	private static void checkVersionCountDown() throws Throwable {
		//Check version
		if(checkVersionCountDown == 0) {
			checkVersionCountDown = requestIntervalInSeconds;
			
			checkVersion();
		}
		
		checkVersionCountDown -= 1;
	}
	
	private static void reminderCountDown() {
		//Get the latest version hash
		String hashToRemind = hashManager.getLastDownloadHash(packageName);
		
		//If user don't have the latest version
		if(!hashToRemind.equals("") && !hashToRemind.equals(hashManager.getLastInstalledHash(packageName))) {
			//Create the installation intent
			installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(FileProvider.getUriForFile(context, packageName + ".fileprovider", apk), "application/vnd.android.package-archive");
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			if(strategy.isStatusBarStrategy()) {
				//Send one notification only to make sure that the last version downloaded will not change in the middle of the process
				if(!hashToRemind.equals(lastDownloadHash)) {
					lastDownloadHash = hashToRemind;
					
					handler.sendEmptyMessage(0);
				}
			} else if(strategy.isFriendlyPopUpStrategy()) {
				//If have a new version
				if(!hashToRemind.equals(lastDownloadHash)) {
					lastDownloadHash = hashToRemind;
					
					//Dismiss the last dialog
					if(alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					
					handler.sendEmptyMessage(0);
				} else {
					if(alertDialog != null && alertDialog.isShowing()) {
						//Renew the count down if dialog is showing
						reminderCountDown = getCurrentTimeInSeconds();
					}
					
					FriendlyPopUpStrategy friendlyPopupStrategy = (FriendlyPopUpStrategy)strategy;
					
					//Renew count down
					if(reminderCountDown == 0 || getCurrentTimeInSeconds() - reminderCountDown > friendlyPopupStrategy.getReminderTimeInSeconds()) {
						reminderCountDown = getCurrentTimeInSeconds();
						
						//Send reminder
						handler.sendEmptyMessage(0);
					}
				}
			} else if(strategy.isAnnoyingPopUpStrategy()) {
				//If have a new version
				if(!hashToRemind.equals(lastDownloadHash)) {
					lastDownloadHash = hashToRemind;
					
					//Dismiss the last dialog
					if(alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
				}
				
				if(alertDialog == null || !alertDialog.isShowing()) {
					handler.sendEmptyMessage(0);
				}
			}
		} else {
			lastDownloadHash = "";
			
			//Dismiss the alert if is showing
			if(alertDialog != null) {
				alertDialog.dismiss();
			}
			
			//Dismiss the notification
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(packageName.hashCode());
		}
	}
	
	private static int getCurrentTimeInSeconds() {
		return (int)(System.currentTimeMillis()/1000);
	}
	
	private static synchronized void checkVersion() throws Throwable {
		//Build the url
		String refreshUrl = protocol + "://" + domain + "/download?package=" + packageName + "&api_key=" + apiKey + "&hash=" + hashManager.getLastDownloadHash(packageName);
		
		//Name of the apk
		String apkName = packageName + ".apk";
		apk = context.getFileStreamPath(apkName);
		
		HttpURLConnection urlConnection;
		
		//Request the url
		if(protocol.equals("https")) {
			URL url = new URL(refreshUrl);
			urlConnection = (HttpsURLConnection) url.openConnection();
		} else {
			URL url = new URL(refreshUrl);
			urlConnection = (HttpURLConnection) url.openConnection();			
		}
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			inputStream = urlConnection.getInputStream();
			
			//If has an update to return
			if(urlConnection.getContentType() != null && urlConnection.getContentType().equals("application/vnd.android.package-archive")) {
				fileOutputStream = context.openFileOutput(apkName, Context.MODE_PRIVATE);
				
				writeFile(inputStream, fileOutputStream);
				
				//Set the file hash
				hashManager.setLastDownloadHash(packageName, hashManager.fileHash(apk));
			}
		} finally {
			//Close the flow
			try {
				if(fileOutputStream != null) {
					fileOutputStream.close();
				}
			} finally {
				try {
					if(inputStream != null) {
						inputStream.close();
					}
				} finally {
					urlConnection.disconnect();
				}
			}
		}
	}
	
	private static Strategy createStrategy(StrategyEnum strategyEnum) {
		Strategy currentStrategy = null;
		
		//Get the application name
		appName = getAppName();
		
		switch (strategyEnum) {
		case STATUS_BAR:
			//Create status bar strategy
			StatusBarStrategy statusBarStrategy = new StatusBarStrategy();
			
			//Assign
			currentStrategy = statusBarStrategy;
			
			//Defines
			statusBarStrategy.setStatusBarTitle("New version of " + appName);
			statusBarStrategy.setStatusBarDescription("Click to Update");
			break;
		case FRIENDLY_POPUP:
			//Create friendly pop up strategy
			FriendlyPopUpStrategy friendlyPopUpStrategy = new FriendlyPopUpStrategy();
			
			//Assign
			currentStrategy = friendlyPopUpStrategy;
			
			//Defines
			friendlyPopUpStrategy.setPopUpMessage("New version of " + appName + ". Do you want to update it?");
			friendlyPopUpStrategy.setNotNowButton("Not now");
			friendlyPopUpStrategy.setUpdateButton("Update");
			friendlyPopUpStrategy.setReminderTimeInSeconds(3 * 3600); //Remember to upgrade in every 3 hours	
			break;
		case ANNOYING_POPUP:
			//Create annoying pop up strategy
			AnnoyingPopUpStrategy annoyingPopUpStrategy = new AnnoyingPopUpStrategy();
			
			//Assign
			currentStrategy = annoyingPopUpStrategy;
			
			//Defines
			annoyingPopUpStrategy.setPopUpMessage("For security reasons " + appName + " needs to be updated!");
			annoyingPopUpStrategy.setUpdateButton("Update");
			break;
		default:
			break;
		}
		
		//Return the strategy
		return currentStrategy;
	}
	
	private static String getAppName() {
		try {
			//Get package
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			//Get and Return the app name
			return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
		} catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}
	
	private static void writeFile(InputStream inputStream, OutputStream outputStream) throws Throwable {
		byte[] buffer = new byte[1024];
		int bufferLength = 0;
		
		//Reads 1024 bytes by default
		while ((bufferLength = inputStream.read(buffer)) != -1)
		{
			//Writting the bufferLength readed bytes
			outputStream.write(buffer, 0, bufferLength);
		}

		//Close the input stream
		inputStream.close();

		//Flushes and closes the output stream
		outputStream.close();
	}
	
	private static void showNotification() {
			if(strategy.isStatusBarStrategy()) {
				//Get the status bar settings
				StatusBarStrategy statusBarStrategy = (StatusBarStrategy)strategy;
				
				//Create the notification
				Notification notification = new Notification(icon, statusBarStrategy.getStatusBarTitle(), System.currentTimeMillis());
			    notification.flags |= Notification.FLAG_NO_CLEAR;
			    
			    //Create the notification intent
			    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
			    
				//Send notification
			    Notification.Builder notificationBuilder = new Notification.Builder(context);
			    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    	((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(packageName, appName, NotificationManager.IMPORTANCE_DEFAULT));
			    	notificationBuilder.setChannelId(packageName);
			    }
			    notification = notificationBuilder.setSmallIcon(icon).setTicker(notification.tickerText).setWhen(notification.when).setContentTitle(statusBarStrategy.getStatusBarTitle()).setContentText(statusBarStrategy.getStatusBarDescription()).setContentIntent(contentIntent).build();
			    notification.flags |= Notification.FLAG_NO_CLEAR;
			    
			    //Show the notification
			    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			    notificationManager.notify(packageName.hashCode(), notification);
			} else {
				if(alertDialog == null || !alertDialog.isShowing()) {
					if(strategy.isFriendlyPopUpStrategy()) {
						//Get the friend pop up settings
						FriendlyPopUpStrategy friendlyPopUpStrategy = (FriendlyPopUpStrategy)strategy;
						
						//Create an alert builder
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	
						//Set the alert dialog builder
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setMessage(friendlyPopUpStrategy.getPopUpMessage());
						alertDialogBuilder.setPositiveButton(friendlyPopUpStrategy.getNotNowButton(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								//Dismiss the dialog
								alertDialog.dismiss();
							}
						});
						
						alertDialogBuilder.setNegativeButton(friendlyPopUpStrategy.getUpdateButton(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								//Install the app
								context.startActivity(installIntent);
							}
						});
						
						//Create the dialog
						alertDialog = alertDialogBuilder.create();
						
						//Set the pop up message and title
						alertDialog.setTitle(appName);
						alertDialog.setIcon(icon);
						
						//Show the pop up
						alertDialog.show();
					} else if(strategy.isAnnoyingPopUpStrategy()) {
						//Get the annoying pop up settings
						AnnoyingPopUpStrategy annoyingPopUpStrategy = (AnnoyingPopUpStrategy)strategy;
						
						//Create an alert builder
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
	
						//Set the alert dialog builder
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setMessage(annoyingPopUpStrategy.getPopUpMessage());
						alertDialogBuilder.setPositiveButton(annoyingPopUpStrategy.getUpdateButton(), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								//Install the app
								context.startActivity(installIntent);
							}
						});
						
						//Create the dialog
						alertDialog = alertDialogBuilder.create();
						
						//Set the pop up message and title
						alertDialog.setTitle(appName);
						alertDialog.setIcon(icon);
						
						//Show the pop up
						alertDialog.show();
					}
					
				}
			}
	}
	
	private static Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		try {
    			//Call notify
    			showNotification();
			} catch (Throwable e) {
				Log.e("PUSHLINK", "handler.handleMessage().showNotification(): Error!", e);
			}
    	}
	};
}
