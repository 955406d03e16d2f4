/*
 * Each broadcast asks BasicUtils to start the bulk location sync service after 200 ms. As a
 * NetworkProcessListener, it also handles a successful LOGIN_METADATA result. When
 * isMyServiceRunning reports false and the current time of day has reached the start time in the
 * result, it schedules a wake-up 100 ms from now. The context field is set in onReceive and read
 * by onPostExecute.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Level;

public class EveryHourLoginChecker extends BroadcastReceiver implements NetworkProcessListener {
    public static final String TAG = "EveryHourLoginChecker";
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        AppLogging.getInstance().log(EveryHourLoginChecker.class, Level.INFO,"TIME :: "+new Date().toLocaleString());
        Log.v(TAG, "THIS IS FROM " + TAG);

        BasicUtils.checkAndStartBulkLocationSyncService(context, 200);
    }

    @Override
    public void onPostExecute(CommunicationResult result, Object tag) {
        // A null result is ignored; otherwise only a SUCCESS result tagged LOGIN_METADATA is acted
        // on.
        if (result==null)
        {
            return;
        }
        if(tag.equals("LOGIN_METADATA")&&result.isSuccessOrError().equals("SUCCESS")){
            HashMap<String,String> resultSet= (HashMap<String, String>) result.getSuccessMsg();
            long tomorrows_start_time=Long.valueOf(resultSet.get("TOMORROWS_START_TIME"));
            long todays_end_time=Long.valueOf(resultSet.get("TODAYS_END_TIME"));

            if(!BasicUtils.isMyServiceRunning(context)){



                // Only the hour and minute of the start time count, read in the device's default
                // time zone, so its date is ignored. For example, a 09:30 start with the time now
                // 10:15 schedules the wake-up, while 09:10 does not.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(tomorrows_start_time);
                int hr_tomorrow=calendar.get(Calendar.HOUR_OF_DAY);
                int mn_tomorrow=calendar.get(Calendar.MINUTE);

                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int hr_now=calendar.get(Calendar.HOUR_OF_DAY);
                int mn_now=calendar.get(Calendar.MINUTE);


                // wake up the service once the current time of day reaches the start time
                if(hr_now>hr_tomorrow || (hr_now==hr_tomorrow && mn_now>=mn_tomorrow))
                {
                    BasicUtils.wakeUpServiceSetup(context,System.currentTimeMillis()+100);
                }

            }



        }
    }

    @Override
    public void onCancelled(Object tag) {

    }

    @Override
    public void onPreExecute(Object tag) {

    }
}
