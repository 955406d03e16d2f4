/*
 * Opens PlaceCheckInConfirmationActivity only when the broadcast carries all four values:
 * location, selected place, column id and place status. Each value is copied to the same extra key
 * it arrived under. All keys are read from string resources, so the sender must use those same
 * resource strings.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.ui.PlaceCheckInConfirmationActivity;

import java.io.Serializable;

public class PlaceCheckInBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Parcelable parcelableExtra = intent.getParcelableExtra(context.getString(R.string.intent_parcelable_extra_location));
        Serializable serializableExtra = intent.getSerializableExtra(context.getString(R.string.intent_selected_place_to_update));
        // -1 is the "missing" default for both int extras. A real value of -1 is therefore treated
        // as absent, and no activity is started.
        int columnId = intent.getIntExtra(context.getString(R.string.intent_extra_column_id), -1);
        int checkInRequired = intent.getIntExtra(context.getString(R.string.intent_extra_place_status), -1);
        if (parcelableExtra != null && serializableExtra != null && columnId != -1 && checkInRequired != -1) {
            Intent intent1 = new Intent(context, PlaceCheckInConfirmationActivity.class);
            // A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required for
            // startActivity to launch from here.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra(context.getString(R.string.intent_parcelable_extra_location), parcelableExtra);
            intent1.putExtra(context.getString(R.string.intent_extra_column_id), columnId);
            intent1.putExtra(context.getString(R.string.intent_selected_place_to_update), serializableExtra);
            intent1.putExtra(context.getString(R.string.intent_extra_place_status), checkInRequired);
            context.startActivity(intent1);
        }

    }
}
