/*
 * Accepts any broadcast it is registered for and does nothing with it, because onReceive has an
 * empty body.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TestingSetStartTimeReceiver extends BroadcastReceiver {

    public TestingSetStartTimeReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
