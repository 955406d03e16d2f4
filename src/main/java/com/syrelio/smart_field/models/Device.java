package com.syrelio.smart_field.models;

/**
 * Used to collect identifying information
 * about a device.
 * 
 * */
public class Device {

	/**
	 * Plain public fields, all null until a caller sets them.
	 */
	public String deviceName;
	public String msisdn;
	public String imei;
	
}
