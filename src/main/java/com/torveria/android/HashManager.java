package com.torveria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public final class HashManager {
	
	//Atributos
	private Context context;
	private SharedPreferences settings;
	
	public HashManager(Context context) {
		this.context = context;
		
		//Get the SharedPreferences
		this.settings = context.getSharedPreferences("pushLink.cfg", Context.MODE_PRIVATE);
	}
	
	/**
	 * Get the last hash of the param package
	 * @param packageName
	 * @return String
	 */
	public String getLastDownloadHash(String packageName) {
		String hashId = packageName + "_ld";
		return this.settings.getString(hashId, "");
	}
	
	/**
	 * Define the last hash of the param package
	 * @param packageName
	 * @param hash
	 */
	public void setLastDownloadHash(String packageName, String hash) {
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putString(packageName + "_ld", hash);
		editor.commit();
	}
	
	/**
	 * Get the current package file hash
	 * @param packageName
	 * @return String
	 */
	public String getLastInstalledHash(String packageName) {
		//Try to read the package file
		try {
			
			//Get the Application Info
			ApplicationInfo applicationInfo = getApplicationInfo(packageName);
			
			//If installed
			if(applicationInfo != null) {
				//Get the package
				File packageFile = new File(applicationInfo.sourceDir);
				
				//Return file_hash
				return fileHash(packageFile);
			} else {
				return "";
			}
		} catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Get an ApplicationInfo for param package
	 * @param packageName
	 * @return the matching ApplicationInfo, or null if not installed
	 */
	private ApplicationInfo getApplicationInfo(String packageName) {
		PackageManager pm = this.context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
	    
		if (packages != null) {
	        for (ApplicationInfo packageInfo : packages) {
	            if (packageInfo.packageName.equals(packageName)) {
	            	return packageInfo;
	            }
	        }
	    }
	    
	    return null;
	}
	
	/**
	 * Get MD5 file hash
	 * @param file
	 * @return the hash as 32 hex digits
	 */
	public String fileHash(File file) throws Throwable {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[8192];
		int read = 0;
		while ((read = is.read(buffer)) > 0) {
			md.update(buffer, 0, read);
		}
		is.close();
		byte[] md5sum = md.digest();
		BigInteger bigInt = new BigInteger(1, md5sum);
		String output = bigInt.toString(16);
		
		while(output.length() < 32) {
			output = "0" + output;
		}
		return output;
	}
}
