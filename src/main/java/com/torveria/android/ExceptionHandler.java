package com.torveria.android;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class ExceptionHandler
	implements Thread.UncaughtExceptionHandler {
	
	//Atributos
	private String protocol;
	private String domain;
	private String packageName;
	private String apiKey;
	private String lastInstalledHash;
	private Map<String, String> userInfo;
	private Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler;
	private volatile Thread lastNotificationThread;
	
	public ExceptionHandler(String protocol, String domain, String packageName, String apiKey, String lastInstalledHash, Thread.UncaughtExceptionHandler systemUncaughtExceptionHandler) {
		this.protocol = protocol;
		this.domain = domain;
		this.packageName = packageName;
		this.apiKey = apiKey;
		this.lastInstalledHash = lastInstalledHash;
		this.systemUncaughtExceptionHandler = systemUncaughtExceptionHandler;
		this.userInfo = new HashMap<String, String>();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		//Send the exception report
		sendExceptionNotification(error);
		
		//Wait for the report to be delivered
		Thread notificationThread = this.lastNotificationThread;
		if(notificationThread != null) {
			try {
				notificationThread.join(10000);
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		
		//Call the previous
		this.systemUncaughtExceptionHandler.uncaughtException(thread, error);
	}
	
	protected void sendExceptionNotification(final Throwable error) {
		//Do it in another thread
		(this.lastNotificationThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = null;
				
				try {
					//Create the http client
					httpclient = new DefaultHttpClient();
					
					//Prepare the http post
					HttpPost httppost = new HttpPost(protocol + "://" + domain + "/exception");
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					
					//Send the application info
					values.add(new BasicNameValuePair("package", packageName));
					values.add(new BasicNameValuePair("api_key", apiKey));
					values.add(new BasicNameValuePair("hash", lastInstalledHash));
					values.add(new BasicNameValuePair("board", Build.BOARD));
					values.add(new BasicNameValuePair("brand", Build.BRAND));
					values.add(new BasicNameValuePair("model", Build.MODEL));
					values.add(new BasicNameValuePair("product", Build.PRODUCT));
					values.add(new BasicNameValuePair("osversion", Build.VERSION.RELEASE));
					//Send the user info
					appendUserInfo(values);
					
					//Send the stack trace
					appendStackTrace(error, values);
					
					//Send the LogCat
					appendLogCat(values);
					
					//Prepare the entity
					httppost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
					
					//Execute the post
					HttpResponse response = httpclient.execute(httppost);
					
					//Get the response
					String responseContent = EntityUtils.toString(response.getEntity());
					
					//If has some response from server
					if(responseContent.trim().length() > 0) {
						//Send to LogCat
						Log.e("PUSHLINK", responseContent);
					}
				} catch(Throwable e) {
					//Log it
					Log.e("PUSHLINK", "Can not notify exception " + e);
				} finally {
					if(httpclient != null) {
						//Release the connection
						httpclient.getConnectionManager().shutdown();
					}
				}
			}
		})).start();
	}
	
	public void addUserInfoForExceptionNotification(String label, String value) {
		this.userInfo.put(label, value);
	}
	
	/**
	 * Append user info to the array
	 * @param values Array
	 */
	private void appendUserInfo(List<NameValuePair> values) {
		int i = 0;
		
		//For each user info
		for(Map.Entry<String, String> item : this.userInfo.entrySet()) {
			//Add the entry
			values.add(new BasicNameValuePair("userInfo" + i + "[]", item.getKey()));
			values.add(new BasicNameValuePair("userInfo" + i + "[]", item.getValue()));
			++i;
		}
	}
	
	/**
	 * Append Stack Trace to the param array
	 * @param error
	 * @param values
	 */
	private void appendStackTrace(Throwable error, List<NameValuePair> values) {
		//Prepare the writer
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		
		//Send the stack trace
		error.printStackTrace(printWriter);
		
		//Split by line
		String[] stackTraceLines = stringWriter.toString().split("\n");
		
		//Create the entry for each line
		for(String line : stackTraceLines) {
			values.add(new BasicNameValuePair("st[]", line));
		}
	}
	
	/**
	 * Append last 100 logcat lines to the param array
	 * @param values
	 */
	private void appendLogCat(List<NameValuePair> values) {
		try {
			//Get the logcat
			int LOG_LIMIT = 100;
			Process process = Runtime.getRuntime().exec("logcat -v time -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = bufferedReader.readLine();
			LinkedList<String> logList = new LinkedList<String>();
			while (line != null) {
				logList.addLast(line);
				
				if(logList.size() > LOG_LIMIT) {
					logList.removeFirst();
				}
				line = bufferedReader.readLine();
			}
			
			//Close the reader
			bufferedReader.close();
			
			//Create a entry for each log
			for(String logLine : logList) {
				values.add(new BasicNameValuePair("lc[]", logLine));
			}
			
		} catch(Throwable e) {
			//Log it
			Log.e("PUSHLINK", "Can not read LogCat.", e);
		}
	}
}
