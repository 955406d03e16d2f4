/*
 * Reads the SMS PDUs from the broadcast extras. For each message part, it sends an in-process
 * "otp" broadcast carrying that part's sender and the text collected so far.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

public class SMSBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            final SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // The text keeps growing across the loop, with "\r\n" after each part. For parts
                // "A" and "B", the first broadcast carries "A\r\n" and the second carries
                // "A\r\nB\r\n".
                message += messages[i].getMessageBody().toString();
                message += "\r\n";
                String phone = messages[i].getOriginatingAddress(); //get sender
                Intent smsIntent = new Intent("otp");
                smsIntent.putExtra("message", message);
                smsIntent.putExtra("sender", phone);
                // LocalBroadcastManager delivers only to receivers registered within this app's
                // process.
                LocalBroadcastManager.getInstance(context).sendBroadcast(smsIntent);
            }
        }
    }
}
