/*
 * Runs a background task refresh on a ten-minute timer and notifies bound clients when it
 * completes, using the same Messenger pattern as the route refresher. onStartCommand posts
 * refreshEvent, and each run starts a TaskRefreshService with this service as listener, then
 * reschedules itself. Clients bind, register their replyTo Messenger, and get MSG_TASK_REFRESHED
 * from onPostExecute. A tick is skipped while PreferenceUtils reports that a token refresh is in
 * progress.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class ServiceRefreshTasks extends Service implements NetworkProcessListener {
    private static final String TAG = "ServiceRefreshTasks";
    /**
     * 10 * 60000 ms is 600,000 ms, or ten minutes. It is used both for the first delay and between
     * runs.
     */
    private static final long TASK_REFRESH_INTERVAL = 10 * 60000;
    public static final long SERVICE_IMMEDIATE_START_INTERVAL = 2000;
    /**
     * Message sent to clients when tasks are refreshed
     */
    public static final int MSG_TASK_REFRESHED = 3;

    /**
     * Command to register client with the service
     */
    public static final int MSG_REGISTER_CLIENT = 1;

    /**
     * Command to unregister client with the service,
     */
    public static final int MSG_UN_REGISTER_CLIENT = 2;

    private ArrayList<Messenger> mClients = new ArrayList<>();
    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private AppLogging appLogging = AppLogging.getInstance();
    private Handler scheduler;
    private Context context;
    private Runnable refreshEvent = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "task refresh event runs");
            refreshTask();
            // Removing before reposting keeps a single pending run, even if several start commands
            // each queued one.
            scheduler.removeCallbacks(refreshEvent);
            scheduler.postDelayed(refreshEvent, TASK_REFRESH_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appLogging.log(ServiceRefreshTasks.class, Level.INFO, "In service on StartCommand");
        if (scheduler == null) {
            scheduler = new Handler();
        }
        // Every start command queues another delayed run. Extra runs fire until the first one
        // collapses them.
        scheduler.postDelayed(refreshEvent, TASK_REFRESH_INTERVAL);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops queued refreshes from running on a destroyed service.
        if (scheduler != null)
            scheduler.removeCallbacks(refreshEvent);
    }

    @Override
    public void onCancelled(Object process) {

    }

    @Override
    public void onPreExecute(Object process) {

    }

    @Override
    public void onPostExecute(CommunicationResult result, Object process) {
        // Clients are messaged only for a null result.
        if (result == null) {
            // The loop goes backwards so that removal at index i leaves the remaining lower
            // indices intact.
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    appLogging.log(ServiceRefreshTasks.class, Level.INFO, "Sending tasks.");
                    Message msg = new Message();
                    msg.what = MSG_TASK_REFRESHED;
                    mClients.get(i).send(msg);
                } catch (Exception e) {
                    appLogging.log(ServiceRefreshTasks.class, Level.ERROR, e.getMessage());
                    appLogging.log(ServiceRefreshTasks.class, e);
                    // Any exception during send drops that client for good, unlike the route
                    // service, which keeps clients on errors other than a dead object.
                    mClients.remove(i);
                }
            }

        }
    }

    private void refreshTask() {
        appLogging.log(ServiceRefreshTasks.class, Level.INFO, "Refreshing Tasks.");
        // While a token refresh is running, this tick does nothing. refreshEvent still
        // reschedules, so the next attempt comes ten minutes later.
        if(!PreferenceUtils.isTokenRefreshing())
        new TaskRefreshService(context, context.getString(R.string.metadata_background_refresh), "", this, false).initialize();
    }


    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Register appends the replyTo Messenger. Unregister removes its first equal entry,
            // matched by binder.
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UN_REGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                default:
                    // Codes other than register or unregister fall through to the default Handler.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
