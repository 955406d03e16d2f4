/*
 * On each broadcast it receives, this receiver passes its context to
 * BasicUtils.setTestingStartAndEndTimings and does nothing else. The intent is never read.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelio.smart_field.utils.BasicUtils;

public class TestingStartAndEndTimeReceiver extends BroadcastReceiver {

    public TestingStartAndEndTimeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BasicUtils.setTestingStartAndEndTimings(context);
    }
}
