/*
 * Decides whether the location-tracking service should keep running, and schedules its next
 * wake-up when it should not, all from values in DBSharedPreferences. continueTracking is the main
 * entry: the stored rule picks the window test (office hours on a working day), the trip test, or
 * either of them. After that, the member, customer, employee and battery checks must all pass.
 * When the window test passes but a later check fails, reschedule sets a wake-up alarm through
 * BasicUtils, plus a restart alarm two minutes after it. The device-restart methods reuse these
 * pieces to re-arm alarms after boot.
 */
package com.syrelio.smart_field.app_rules;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.DateTimeUtility;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.Calendar;

import org.apache.log4j.Level;

public class TrackingRules extends ApplicationRules
{
	/**
	 * Values of the stored KEY_LOCATION_TRACKING_RULE; 3 is also the default when the key is
	 * absent.
	 */
	public static final int RULE_LOCATION_TRACKING_BY_TIME = 1;
	public static final int RULE_LOCATION_TRACKING_CUSTOM = 2;
	public static final int RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM = 3;

	/**
	 * -1 marks an unknown reading for both charging status and battery level. The battery checks
	 * treat an unknown level as fine for continuing to track.
	 */
	public static final int BATTERY_CHARGING_STATUS_NOT_AVAILABLE = -1;
	/**
	 * Default thresholds when none is stored: tracking stops at or below 10%, and the reduced
	 * interval applies at or below 30%.
	 */
	public static final int BATTERY_LEVEL_LOW = 10;
	public static final int BATTERY_LEVEL_MEDIUM = 30;
	public static final int BATTERY_LEVEL_NOT_AVAILABLE = -1;
	
	/**
	 * Delays in milliseconds: 600,000 (10 minutes) after a low-battery stop, and 3,600,000 (1
	 * hour) after a member, customer or employee is disabled.
	 */
	public static final long TRACKING_RESTART_TIME_AFTER_LOW_BATTERY = 10 * 60 * 1000;
	public static final long TRACKING_RESTART_TIME_AFTER_MEMBER_DISABLED = 1 * 60 * 60 * 1000;

	public TrackingRules(Context context) throws NullPointerException
	{
		super(context);
	}

	/**
	 * Defaults to time-and-custom (3) when the key is absent or there are no preferences.
	 */
	public int getTrackingRule()
	{
		if (dbSharedPreferences != null)
		{
			return dbSharedPreferences.getInt("KEY_LOCATION_TRACKING_RULE",
					RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM);
		}
		else
		{
			return RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM;
		}
	}

	/**
	 * Returns true only when the rule's window test and all four status checks pass. If the window
	 * test passes but a status check fails, reschedule runs before false is returned. If the
	 * window test fails, or the rule value is unknown, false comes back without scheduling
	 * anything.
	 */
	public boolean continueTracking()
	{
		if (dbSharedPreferences != null)
		{
			int locationTrackingRule = dbSharedPreferences.getInt("KEY_LOCATION_TRACKING_RULE",
					RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM);

			if (locationTrackingRule == RULE_LOCATION_TRACKING_BY_TIME)
			{
				if (checkForOfficeTimings() && !isNonWorkingDay())
				{
					if (isMemberEnabled()
							&& isCustomerActivated()
							&& isEmployeeActivated()
							&& isBatteryStatusValid())
					{
						return true;
					}
					else
					{
						reschedule();
					}
				}

			}
			else if (locationTrackingRule == RULE_LOCATION_TRACKING_CUSTOM)
			{
				if (checkForTripStatus())
				{
					if (isMemberEnabled()
							&& isCustomerActivated()
							&& isEmployeeActivated()
							&& isBatteryStatusValid())
					{
						return true;
					}
					else
					{
						reschedule();
					}
				}

			}
			else if (locationTrackingRule == RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM)
			{
				// && binds tighter than ||, so this reads (office hours and a working day) or a
				// trip in progress. For example, at night with a trip started and not ended, the
				// window test still passes.
				if (checkForOfficeTimings() && !isNonWorkingDay() || checkForTripStatus())
				{
					if (isMemberEnabled()
							&& isCustomerActivated()
							&& isEmployeeActivated()
							&& isBatteryStatusValid())
					{
						return true;
					}
					else
					{
						reschedule();
					}
				}
			}

		}
		return false;
	}

	/**
	 * Picks the delay by cause. An inactive member, customer or employee gives one hour; otherwise
	 * a failing battery check gives the stored low-battery delay; otherwise the delay is 500 ms.
	 * The restart alarm is set 120,000 ms (two minutes) after the wake-up time.
	 */
	private void reschedule()
	{
		long scheduledTime = System.currentTimeMillis() + 500;
		// Account state is checked before battery, so a disabled member with a low battery waits
		// the full hour.
		if (!isCustomerActivated() || !isEmployeeActivated() || !isMemberEnabled())
		{
			scheduledTime = System.currentTimeMillis() + TRACKING_RESTART_TIME_AFTER_MEMBER_DISABLED;
		}
		else if (!isBatteryStatusValid())
		{
			scheduledTime = System.currentTimeMillis() + getTrackingRestartTimeAfterLowBatteryStop();
		}
		
		appLogging
				.log(TrackingRules.class, Level.INFO, "Rescheduling tracking service - " + scheduledTime);

		BasicUtils.wakeUpServiceSetup(context, scheduledTime);
		BasicUtils.registerReStartServiceAlarm(context, scheduledTime + 2 * 60 * 1000);
	}

	/**
	 * Tracking continues while the level is strictly above the stop threshold, or is unknown. With
	 * the default threshold of 10, level 11 passes, 10 fails and -1 passes.
	 */
	public boolean isBatteryStatusValid()
	{
		if (dbSharedPreferences != null)
		{
			int batteryPercentToStopTracking = dbSharedPreferences.getInt("KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING",
					TrackingRules.BATTERY_LEVEL_LOW);

			int batteryLevel = getBatteryLevel();

			appLogging.log(TrackingRules.class, Level.INFO, "Is battery level valid - " + batteryLevel +
					" batteryPercentToStopTracking - " + batteryPercentToStopTracking);
			
			if (batteryLevel > batteryPercentToStopTracking || batteryLevel == -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return true;
		}
	}

	public boolean canSetLowBatteryTrackingInterval()
	{
		return canSetLowBatteryTrackingInterval(getBatteryLevel());
	}

	/**
	 * True only in the band above the stop threshold and at or below the change threshold. With
	 * the defaults 10 and 30, levels 11 to 30 qualify, while 10, 31 and an unknown -1 do not.
	 */
	public boolean canSetLowBatteryTrackingInterval(int batteryLevel)
	{
		
		appLogging.log(TrackingRules.class, Level.INFO, "Can set low battery tracking interval for battery level - " + batteryLevel);
		
		if (dbSharedPreferences != null)
		{
			
			int batteryPercentToChangeTrackingInterval = dbSharedPreferences.getInt(
					"KEY_LOW_BATTERY_PERCENT_TO_CHANGE_TRACKING_INTERVAL",
					TrackingRules.BATTERY_LEVEL_MEDIUM);

			int batteryPercentToStopTracking = dbSharedPreferences.getInt("KEY_LOW_BATTERY_PERCENT_TO_STOP_TRACKING",
					TrackingRules.BATTERY_LEVEL_LOW);
			
			appLogging.log(TrackingRules.class, Level.INFO, "Can set low battery tracking interval with batteryPercentToChangeTrackingInterval - " + batteryPercentToChangeTrackingInterval +" and batteryPercentToStopTracking - " +batteryPercentToStopTracking);

			if (batteryLevel != -1
					&& batteryLevel > batteryPercentToStopTracking
					&& batteryLevel <= batteryPercentToChangeTrackingInterval)
			{
				return true;
			}
			else
			{
				return false;
			}

		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Matches today against a comma-separated list of Calendar.DAY_OF_WEEK numbers (Sunday is 1,
	 * Saturday is 7), so "1,7" marks weekends. An empty or missing list makes every day a working
	 * day.
	 */
	public boolean isNonWorkingDay()
	{
		String curtNonWorkingDays = dbSharedPreferences
				.getString("CURRENT_NON_WORKING_DAYS", "");

		if (curtNonWorkingDays != null && !curtNonWorkingDays.trim().equals(""))
		{
			String nonWorkingDaysArr[] = curtNonWorkingDays.split(",");
			int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			if (nonWorkingDaysArr != null && nonWorkingDaysArr.length > 0)
			{
				for (int nonWorkingDayCounter = 0; nonWorkingDayCounter < nonWorkingDaysArr.length; nonWorkingDayCounter++)
				{
					// Integer.parseInt does not trim, so an entry such as " 7", or any non-numeric
					// entry, throws NumberFormatException out of this method.
					if (dayOfWeek == Integer.parseInt(nonWorkingDaysArr[nonWorkingDayCounter]))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * True only while now plus 5 seconds lies strictly between the stored start and end times, as
	 * converted by DateTimeUtility.getTimeInMillis. An empty start or end time gives false, and so
	 * does any exception, which is logged.
	 */
	public boolean checkForOfficeTimings()
	{
		boolean isInTrackingPeriod = false;
		try
		{
			String currOfficeStartTime = dbSharedPreferences.getString(
					"CURRENT_START_TIME", "");
			String currOfficeEndTime = dbSharedPreferences.getString(
					"CURRENT_END_TIME", "");
			if (currOfficeStartTime != null && currOfficeEndTime != null
					&& !currOfficeStartTime.equals("") && !currOfficeEndTime.equals(""))
			{
				long startTimeInMillis = DateTimeUtility.getTimeInMillis(currOfficeStartTime);
				long endTimeInMillis = DateTimeUtility.getTimeInMillis(currOfficeEndTime);
				// Because of the 5,000 ms lead, a check made up to 5 s before the start already
				// counts as inside the window, and one within 5 s of the end counts as outside.
				long timeKeyedBeforeTenMins = System.currentTimeMillis() + 5 * 1000;
				if (timeKeyedBeforeTenMins > startTimeInMillis
						&& timeKeyedBeforeTenMins < endTimeInMillis)
				{
					isInTrackingPeriod = true;

					AppLogging.getInstance().log(TrackingRules.class, Level.INFO,
							" current time  between start and end time continue the service");
				}
				else
				{
					AppLogging.getInstance().log(TrackingRules.class,Level.INFO,
							" current time not between start and end time stopping the service");

				}
			}
		}
		catch (NumberFormatException nfe)
		{
			AppLogging.getInstance().log(TrackingRules.class,Level.INFO,
					"Exception while checking for service stop");
			AppLogging.getInstance().log(TrackingRules.class,nfe);

		}
		catch (Exception e)
		{
			AppLogging.getInstance().log(TrackingRules.class,Level.INFO,
					"Exception while checking for service stop");
			AppLogging.getInstance().log(TrackingRules.class,e);
		}
		return isInTrackingPeriod;

	}

	/**
	 * True once the stored end time, converted by DateTimeUtility.getTimeInMillis, is at or before
	 * now; an empty end time gives false.
	 */
	public boolean isNowOfficeEndTime()
	{
		String currOfficeEndTime = dbSharedPreferences.getString(
				"CURRENT_END_TIME", "");

		if (currOfficeEndTime != null && !currOfficeEndTime.equals(""))
		{
			long endTimeInMillis = DateTimeUtility.getTimeInMillis(currOfficeEndTime);
			if (endTimeInMillis <= System.currentTimeMillis())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Delay that reschedule uses after a low-battery stop: the stored value if present, else
	 * 600,000 ms.
	 */
	public long getTrackingRestartTimeAfterLowBatteryStop()
	{
		long returnValue = TrackingRules.TRACKING_RESTART_TIME_AFTER_LOW_BATTERY;
		if(dbSharedPreferences != null)
		{
			returnValue = dbSharedPreferences.getLong("KEY_LOW_BATTERY_TRACKING_RESCHEDULE_TIME",
					TrackingRules.TRACKING_RESTART_TIME_AFTER_LOW_BATTERY);
		}
		
		appLogging.log(TrackingRules.class, Level.INFO, "Tracking restart time after low battery stop return value - " + returnValue);
		
		
		return returnValue;
	}
	
	/**
	 * Reads the same threshold as canSetLowBatteryTrackingInterval, with the 30% default.
	 */
	public int getMediumBatteryLevelToChangeTrackingInterval()
	{
		int returnValue = TrackingRules.BATTERY_LEVEL_MEDIUM;
		if(dbSharedPreferences != null)
		{
			returnValue = dbSharedPreferences.getInt("KEY_LOW_BATTERY_PERCENT_TO_CHANGE_TRACKING_INTERVAL", TrackingRules.BATTERY_LEVEL_MEDIUM);
		}
		
		appLogging.log(TrackingRules.class, Level.INFO, "Medium battery level return value - " + returnValue);
		
		return returnValue;
		
	}

	/**
	 * A trip is in progress only when the started flag is set and the ended flag is not; both
	 * flags default to false.
	 */
	public boolean checkForTripStatus()
	{
		if (dbSharedPreferences != null)
		{
			boolean tripStarted = dbSharedPreferences.getBoolean(
					"KEY_IS_TRIP_STARTED", false);
			boolean tripEnded = dbSharedPreferences.getBoolean(
					"KEY_IS_TRIP_ENDED", false);

			if (tripStarted && !tripEnded)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Last stored battery percentage; -1 when nothing is stored or there are no preferences.
	 */
	public int getBatteryLevel()
	{
		int returnValue = TrackingRules.BATTERY_LEVEL_NOT_AVAILABLE;
		if(dbSharedPreferences != null)
		{
			returnValue = dbSharedPreferences.getInt("BATTERY_STATE", TrackingRules.BATTERY_LEVEL_NOT_AVAILABLE);
		}
		
		appLogging.log(TrackingRules.class, Level.INFO, "Battery level return value - " + returnValue);
		
		return returnValue;
	}
	
	/**
	 * These three account flags default to true, so they block tracking only after a false value
	 * is stored.
	 */
	public boolean isMemberEnabled()
	{
		if(dbSharedPreferences != null)
		{
			return dbSharedPreferences.getBoolean("MEMBER_ENABLED", true);
		}
		else
		{
			return true;
		}
	}
	
	public boolean isCustomerActivated()
	{
		if(dbSharedPreferences != null)
		{
			return dbSharedPreferences.getBoolean("CUSTOMER_ACTIVATED", true);
		}
		else
		{
			return true;
		}
	}
	
	public boolean isEmployeeActivated()
	{
		if(dbSharedPreferences != null)
		{
			return dbSharedPreferences.getBoolean("EMPLOYEE_ACTIVATED", true);
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Schedules a wake-up 100 ms from now and a restart alarm two minutes after it, without
	 * checking any rule.
	 */
	public void trackingActionAfterDeviceRestart()
	{
		long restartTimeAfterDeviceBoot = System.currentTimeMillis() + 100;
		
		appLogging.log(TrackingRules.class, Level.INFO, "Restart time after device boot - " + restartTimeAfterDeviceBoot);
		
		BasicUtils.wakeUpServiceSetup(context, restartTimeAfterDeviceBoot);
		BasicUtils.registerReStartServiceAlarm(context, restartTimeAfterDeviceBoot + 2 * 60 * 1000);
		
	}
	
	/**
	 * With no stored restart time (-1), tracking is decided afresh. If it is allowed, a wake-up is
	 * set at currTime + 100 ms; otherwise, for time-based rules on a working day, today's start
	 * alarm is armed. A false continueTracking may already have called reschedule. A stored time
	 * is reused instead. Either way, time-based rules then re-register the weekday start/end
	 * alarms.
	 */
	public void trackingActionAfterDeviceRestart(long currTime)
	{
		long trackingRestartTime = dbSharedPreferences.getLong("KEY_SERVICE_RESTART_TIME", -1);
		
		appLogging.log(TrackingRules.class, Level.INFO, "Restart time - " + trackingRestartTime);
		
		// A restart time of -1 means no restart is stored
		if (trackingRestartTime == -1)
		{
			boolean continueTracking = continueTracking();
			if(continueTracking)
			{
				long scheduledTime = currTime + 100;
				BasicUtils.wakeUpServiceSetup(context, scheduledTime);
				BasicUtils.registerReStartServiceAlarm(context, scheduledTime + 2 * 60 * 1000);
				
			}
			else
			{
				// check for type of tracking rule
				int trackingRuleType = getTrackingRule();
				
				if((trackingRuleType == RULE_LOCATION_TRACKING_BY_TIME ||
						trackingRuleType == RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM) && !isNonWorkingDay())
				{
					registerTodaysStartAlarm(context);
				}
				
			}
			
		}
		else
		{
			// Reuse the stored restart time, moved forward if it has already passed
			long updatedTrackingRestartTime = trackingRestartTime + 100;

			// A stored time more than 100 ms in the past is replaced. Stored 1,000 with currTime
			// 5,000 gives 5,100; stored 5,000 with currTime 5,050 keeps 5,100, taken from the
			// stored value.
			if(trackingRestartTime <= currTime - 100)
			{
				updatedTrackingRestartTime = currTime + 100;
			}
			appLogging.log(TrackingRules.class, Level.INFO, "New Restart Time after device boot - " + updatedTrackingRestartTime);
			BasicUtils.wakeUpServiceSetup(context, updatedTrackingRestartTime);
			BasicUtils.registerReStartServiceAlarm(context, updatedTrackingRestartTime + 2 * 60 * 1000);
			
		}
		
		int trackingRuleType = getTrackingRule();
		
		if(trackingRuleType == RULE_LOCATION_TRACKING_BY_TIME ||
				trackingRuleType == RULE_LOCATION_TRACKING_BY_TIME_AND_CUSTOM)
		{
			// register week days start end alarm
			BasicUtils.registerWeekDaysStartEndAlarm(context, true);
		}
	}
	
	/**
	 * Takes today's start time from PreferenceUtils, falling back to the stored CURRENT_START_TIME
	 * string, and wakes the service then. If neither gives a time, the wake-up is 100 ms from now.
	 * The restart alarm goes two minutes after that start unless KEY_SERVICE_RESTART_TIME is
	 * stored, in which case that stored time is used. Nothing happens on a non-working day.
	 */
	public void registerTodaysStartAlarm (Context context)
	{
		if (!isNonWorkingDay())
		{
			long startTimeForTodayInMillis = PreferenceUtils.getTodaysStartTime();
			if (startTimeForTodayInMillis == -1)
			{
				String todaysStartTime = dbSharedPreferences.getString("CURRENT_START_TIME", "");
				startTimeForTodayInMillis = DateTimeUtility.getTimeInMillis(todaysStartTime);
			}

			long trackingRestartTime = dbSharedPreferences.getLong("KEY_SERVICE_RESTART_TIME", -1);
			
			if (startTimeForTodayInMillis != -1)
			{
				BasicUtils.wakeUpServiceSetup(context, startTimeForTodayInMillis);
			}
			else
			{
				// No start time available: schedule the service 100 ms from now
				startTimeForTodayInMillis = System.currentTimeMillis() + 100;
				appLogging.log(TrackingRules.class, Level.INFO, "Computing wakeUpServiceSetup from Tracking Rules if todays start time is not available - " + startTimeForTodayInMillis);
				 
			}

			appLogging.log(TrackingRules.class, Level.INFO, "Calling wakeUpServiceSetup from Tracking Rules with todays start time - " + startTimeForTodayInMillis);

			BasicUtils.wakeUpServiceSetup(context, startTimeForTodayInMillis);

			if (trackingRestartTime == -1)
			{
				registerServiceRestartAlarm(context, startTimeForTodayInMillis + 2 * 60 * 1000);
			}
			else
			{
				registerServiceRestartAlarm(context, trackingRestartTime);
			}
			

		}
	}
	
	private void registerServiceRestartAlarm(Context context, long restartTime)
	{
		appLogging.log(TrackingRules.class, Level.INFO, "Registering service restart alarm - " + restartTime);
		BasicUtils.cancelReStartServiceAlarm(context);
		BasicUtils.registerReStartServiceAlarm(context, restartTime);
	}
	
	/**
	 * Stored charging status; -1 when none is stored or there are no preferences.
	 */
	public int getBatteryChargingStatus()
	{
		int returnValue = BATTERY_CHARGING_STATUS_NOT_AVAILABLE;
		
		if(dbSharedPreferences != null)
		{
			returnValue = dbSharedPreferences.getInt("KEY_BATTERY_CHARGING_STATUS", BATTERY_CHARGING_STATUS_NOT_AVAILABLE);
		}
		appLogging.log(TrackingRules.class, Level.INFO, "Battery charging status return value - " + returnValue);
		return returnValue;
	}
}
