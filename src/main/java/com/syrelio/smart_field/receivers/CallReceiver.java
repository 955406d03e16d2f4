/*
 * Watches phone-state broadcasts and, after an answered incoming call ends, opens
 * CallReceiverActivity for numbers that match a fixed set. RINGING saves the caller's number,
 * OFFHOOK marks the call as answered, and IDLE checks both flags, schedules the activity and
 * resets them. The flags are static fields so they survive between the separate broadcasts of one
 * call.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.ui.CallReceiverActivity;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class CallReceiver extends BroadcastReceiver {
    private static boolean isIncoming;
    private static String incomingNumber;
    private static boolean isCallReceived;
    public static final long ACTIVITY_SHOWN_DELAY = 100L;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceUtils.isAlreadyLoggedIn()) {
            AppLogging.getInstance().log(CallReceiver.class, Level.INFO,"License acceptance pending");
            return;
        }

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        AppLogging.getInstance().log(CallReceiver.class, Level.INFO,"Call Received. State - " + state);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            isIncoming = true;

            AppLogging.getInstance().log(CallReceiver.class, Level.INFO,"Incoming Number - " + incomingNumber);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            isCallReceived = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Only a ring followed by off-hook qualifies. An outgoing call reaches OFFHOOK without
            // RINGING, and a missed call reaches IDLE without OFFHOOK, so neither opens the
            // activity.
            if (isIncoming && isCallReceived) {
                // The Handler is bound to the thread running onReceive and delays the start by
                // ACTIVITY_SHOWN_DELAY, 100 ms. The static number is read when the Runnable runs,
                // not when it is posted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCallReceiverActivity(context, incomingNumber);
                    }
                }, ACTIVITY_SHOWN_DELAY);
            }

            isCallReceived = false;
            isIncoming = false;
        }

        AppLogging.getInstance().log(CallReceiver.class, Level.INFO,"Is Call Received - " + isCallReceived + ", isIncoming - " + isIncoming);
    }

    public void startCallReceiverActivity(Context context, String number) {
        // Matching uses contains, so any number that includes one of these digit strings is
        // accepted, for example one with a country prefix; a null number opens nothing.
        if (number != null) {
            // BREAKDOWN_LINEAR_NUMBERS
            if (number.contains(context.getString(R.string.default_calling_no_for_breakdown)) || number.contains("5550000001") ||
                    number.contains("5550000002") ||
                    number.contains("5550000003") ||
                    number.contains("5550000004") ||
                    number.contains("5550000005")) {
                AppLogging.getInstance().log(CallReceiver.class, Level.INFO,"Starting CallReceiverActivity. Number- " + number);

                Intent intent = new Intent(context, CallReceiverActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("Number", number);
                context.startActivity(intent);
            }
        }
    }
}
