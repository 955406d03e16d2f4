/*
 * Forwards each registration broadcast to GCMRegisterIntentService under its wake lock and sets
 * the result to OK.
 */
package com.syrelio.smart_field.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMRegisterBroadCastReceiver  extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	GCMRegisterIntentService.runIntentInService(context, intent);
        setResult(Activity.RESULT_OK, null, null);
    }

}
