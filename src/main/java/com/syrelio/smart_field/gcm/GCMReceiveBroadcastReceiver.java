/*
 * Filters incoming GCM push broadcasts by comparing the "app" extra with the application sub type,
 * then routes accepted pushes by the numeric "alertType" extra. Task and trip pushes go to
 * GCMReceiveIntentService under a wake lock. Clear-data and sync-status pushes start helper
 * services through BasicUtils. The broadcast result is set to OK only after an alert type has been
 * parsed and dispatched.
 */
package com.syrelio.smart_field.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import org.apache.log4j.Level;

public class GCMReceiveBroadcastReceiver extends BroadcastReceiver
{
	private AppLogging appLogging = AppLogging.getInstance();
	/**
	 * Keys of the push intent extras, both read as strings.
	 */
	private final static String INETNT_EXTRAS_APP_TYPE = "app";
	private final static String INETNT_EXTRAS_ALERT_TYPE = "alertType";
	/**
	 * Codes compared with the parsed "alertType" extra: 0, 1, 3 and 4 are forwarded to
	 * GCMReceiveIntentService, 2 starts the clear-data service and 5 starts the request sync
	 * service.
	 */
	public static final int PUSH_TYPE_NEW_TASK = 0;
	public static final int PUSH_TYPE_UPDATE_TASK = 1;
	public static final int PUSH_TYPE_CLEAR_DATA_DELETE_USER = 2;
	public static final int PUSH_TYPE_DELETE_TASK = 3;
	public static final int PUSH_TYPE_END_TRIP = 4;
	public static final int PUSH_TYPE_SYNC_STATUS_REQUESTS = 5;

	
    @Override
    public void onReceive(Context context, Intent intent)
    {
	    appLogging.log(GCMReceiveBroadcastReceiver.class, Level.INFO, "GCM Push Message Received in broadcast Receiver");
	    boolean shouldPushBeReceived = false;
	    
	    // A push without an "app" extra is dropped with no log of the drop and no result set.
	    if(intent != null && intent.hasExtra(INETNT_EXTRAS_APP_TYPE))
	    {
	    	String pushAppType = intent.getExtras().getString(INETNT_EXTRAS_APP_TYPE);
		    appLogging.log(GCMReceiveBroadcastReceiver.class, Level.INFO, "GCM Push Message Received ");
		    appLogging.log(GCMReceiveBroadcastReceiver.class, Level.INFO, "App type - " + pushAppType);
	    	/** Check whether message type is for this application type eg : DT and WFM */
	    	if(pushAppType == null)
		    {
			    // Reached when the app extra is null or is not a string, because Bundle.getString
			    // then returns null; such a push is accepted whatever the sub type.
			    shouldPushBeReceived = true;
		    }
	    	else
	    	{
			    // Sub type 1 accepts only "WFM" and sub type 2 only "DT", case sensitive but
			    // trimmed; any other sub type accepts every push. For example, sub type 2 with "
			    // DT " passes, but with "WFM" it is dropped.
			    switch(TeampPilotApplication.getApplicationSubType())
			    {
			    	case 1:
			    		if(pushAppType.trim().equals("WFM"))
			    			shouldPushBeReceived = true;
			    		break;
			    	case 2:
			    		if(pushAppType.trim().equals("DT"))
			    			shouldPushBeReceived = true;
			    		break;
			    	default:
			    		shouldPushBeReceived = true;
			    		break;
			    }
	    	}

	    	if(shouldPushBeReceived)
	    	{
	    		/** Dispatch the push according to its alert type */
	    		if(intent.hasExtra(INETNT_EXTRAS_ALERT_TYPE))
			    {
				    // A non-numeric or missing string value, such as "abc" or a non-string extra,
				    // makes parseInt throw NumberFormatException; that is logged and setResult is
				    // skipped.
				    try
				    {
					    int alertType = Integer.parseInt(intent.getExtras().getString(INETNT_EXTRAS_ALERT_TYPE));
					    appLogging.log(GCMReceiveBroadcastReceiver.class, Level.INFO, "GCM PUCH Recieved for type " + alertType);
					    switch(alertType)
					    {
						    case PUSH_TYPE_NEW_TASK:
						    case PUSH_TYPE_UPDATE_TASK:
						    	// The original intent, with all its extras, is passed on;
						    	// runIntentInService takes the wake lock before starting the
						    	// service.
						    	GCMReceiveIntentService.runIntentInService(context, intent);
						    	break;
						    case PUSH_TYPE_CLEAR_DATA_DELETE_USER:
							    BasicUtils.checkAndStartClearDataService(context);
							    break;
						    case PUSH_TYPE_DELETE_TASK:
						    case PUSH_TYPE_END_TRIP:
						    	GCMReceiveIntentService.runIntentInService(context, intent);
							    break;
						    case PUSH_TYPE_SYNC_STATUS_REQUESTS:
						    	BasicUtils.checkAndStartRequestSyncService(context, 200);
						    	break;
							default:
							    appLogging.log(GCMClearDataIntentService.class, Level.INFO, "GCM PUCH Recieved for type INVALID");
						    	break;
					    }
					    // Also reached for unknown codes that fall to default, so any integer
					    // alert type marks the broadcast as handled.
					    setResult(Activity.RESULT_OK, null, null);
				    }
				    catch (NumberFormatException nfEx)
				    {
					    appLogging.log(GCMReceiveBroadcastReceiver.class, Level.INFO, "NumberFormatException while parsing alertType - " + nfEx.getMessage());
					    appLogging.log(GCMRegisterBroadCastReceiver.class, nfEx);
				    }
					catch (Exception ex)
					{
						appLogging.log(GCMReceiveBroadcastReceiver.class, Level.INFO, "Exception while parsing alertType - " + ex.getMessage());
						appLogging.log(GCMRegisterBroadCastReceiver.class, ex);
					}
			    }
	    	}
	    }
    }
}
