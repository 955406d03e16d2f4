/*
 * Runs one push registration attempt per start and retries by alarm when it fails. onCreate
 * cancels any pending restart alarm, reads the stored push key from the content provider and
 * starts a registration request with itself as listener. An ERROR result or a cancelled request
 * schedules a restart two minutes later, and the service stops itself once the request ends.
 */
package com.syrelio.smart_field.gcm;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.concurrent.TimeUnit;

public class GCMPushRegistrationService extends Service implements NetworkProcessListener {
    private static final String TAG = GCMPushRegistrationService.class.getSimpleName();

    /**
     * Delay before a failed or cancelled registration is retried through the restart alarm.
     */
    private static final long SERVICE_RESTART_TIME = TimeUnit.MINUTES.toMillis(2);

    private void rescheduleService() {
        BasicUtils.scheduleRestartGCMPushRegistrationService(GCMPushRegistrationService.this,
                System.currentTimeMillis() + SERVICE_RESTART_TIME);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {

        super.onCreate();

        /** Unregister restart alarm as already started */
        BasicUtils.cancelGCMPushRegistrationServiceRestartAlarm(this);

        // Stays empty when the provider returns no cursor or no rows; only the first row's key is used.
        String gcmKey = "";
        Cursor gcmKeyCursor = getContentResolver().query(
                TaskContentProvider.GCM_CONTENT_URI, null, null, null, null);
        if (gcmKeyCursor != null) {
            try {
                if (gcmKeyCursor.moveToFirst()) {
                    gcmKey = gcmKeyCursor.getString(gcmKeyCursor.getColumnIndex("user_gcm_key"));
                }
            } finally {
                gcmKeyCursor.close();
            }
        }
        // A null loading message means no loading animation, since a service has no screen to show
        // one on.
        GCMPushNetworkService gcmpushNetworkService = new GCMPushNetworkService(GCMPushRegistrationService.this,
                getString(R.string.metadata_push_registration), gcmKey, true, null, this);
        gcmpushNetworkService.initialize();
    }

    @Override
    public void onPreExecute(Object metadata) {
    }

    @Override
    public void onPostExecute(CommunicationResult communicationResult, Object metadata) {
        // A null result means the server replied with code 200, so only an ERROR result schedules
        // a retry.
        if (communicationResult != null) {
            if (communicationResult.isSuccessOrError().equals("ERROR")) {
                rescheduleService();
            }
        }
        stopSelf();
    }

    @Override
    public void onCancelled(Object metadata) {
        // A cancelled request, for example one made with no network, is always retried later.
        rescheduleService();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
