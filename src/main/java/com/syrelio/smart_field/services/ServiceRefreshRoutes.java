/*
 * Runs a background route refresh on a fixed five-minute timer and tells bound clients when a
 * refresh completes. onStartCommand creates the Handler and posts refreshEvent. Each run starts a
 * TripRefreshService with this service as its listener, then schedules the next run. Clients bind
 * to get the Messenger binder and register their replyTo Messenger. onPostExecute then sends
 * MSG_ROUTE_REFRESHED to every registered client. For application type 1 with sub type 2, a
 * TripDataObserver is registered for the length of each refresh, and onPostExecute, onCancelled or
 * onDestroy unregisters it.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TripRefreshService;
import com.syrelio.smart_field.observers.TripDataObserver;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.util.ArrayList;

import org.apache.log4j.Level;

public class ServiceRefreshRoutes extends Service implements NetworkProcessListener {
    private static final String TAG = "ServiceRefreshRoutes";
    /**
     * 5 * 60000 ms is 300,000 ms, or five minutes. It is also the first delay after a start
     * command, so the first refresh comes five minutes after onStartCommand, not at once.
     */
    private static final long ROUTE_REFRESH_INTERVAL = 5 * 60000;
    public static final long SERVICE_IMMEDIATE_START_INTERVAL = 2000;
    /**
     * Message sent to clients when routes are refreshed
     */
    public static final int MSG_ROUTE_REFRESHED = 3;

    /**
     * Command to register client with the service
     */
    public static final int MSG_REGISTER_CLIENT = 1;

    /**
     * Command to unregister client with the service,
     */
    public static final int MSG_UN_REGISTER_CLIENT = 2;

    /**
     * Messengers of bound clients that sent MSG_REGISTER_CLIENT. add does not check for
     * duplicates, so a client that registers twice gets two messages for each refresh.
     */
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
            Log.v(TAG, "route refresh event runs");
            refreshRoute();
            // Clearing pending posts before the new post leaves at most one queued refresh after
            // each run. For example, if two start commands queued two runs, the first run removes
            // the second.
            scheduler.removeCallbacks(refreshEvent);
            scheduler.postDelayed(refreshEvent, ROUTE_REFRESH_INTERVAL);
        }
    };
    private TripDataObserver tripDataObserver;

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
        appLogging.log(ServiceRefreshRoutes.class, Level.INFO, "In service on StartCommand");
        if (scheduler == null) {
            scheduler = new Handler();
        }
        // Each start command adds one more delayed post without removing earlier ones. Repeated
        // starts within five minutes can queue several runs until the first of them runs and
        // collapses the queue.
        scheduler.postDelayed(refreshEvent, ROUTE_REFRESH_INTERVAL);
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here, so a null redelivery does not matter.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable stops any refresh from firing after the service is
        // destroyed.
        if (scheduler != null)
            scheduler.removeCallbacks(refreshEvent);
        if (tripDataObserver != null)
            getContentResolver().unregisterContentObserver(tripDataObserver);
    }

    @Override
    public void onCancelled(Object process) {
        if (tripDataObserver != null)
            getContentResolver().unregisterContentObserver(tripDataObserver);
    }

    @Override
    public void onPreExecute(Object process) {

    }

    @Override
    public void onPostExecute(CommunicationResult result, Object process) {
        if (tripDataObserver != null)
            getContentResolver().unregisterContentObserver(tripDataObserver);
        // Only a null result notifies clients. Any non-null result sends nothing, and clients wait
        // for a later refresh.
        if (result == null) {
            // The loop walks from the last index down, so removing index i does not shift clients
            // still to be visited. With three clients, dropping index 2 leaves indices 1 and 0
            // valid.
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    appLogging.log(ServiceRefreshRoutes.class, Level.INFO, "Sending routes.");
                    Message msg = new Message();
                    msg.what = MSG_ROUTE_REFRESHED;
                    mClients.get(i).send(msg);
                } catch (DeadObjectException e) {
                    // The client process is gone; it can no longer be notified.
                    mClients.remove(i);
                } catch (Exception e) {
                    // Other send failures are only logged. The client stays registered and is
                    // tried again after the next refresh.
                    AppLogging.getInstance().log(ServiceRefreshRoutes.class, Level.ERROR, e.getMessage());
                    appLogging.log(ServiceRefreshRoutes.class, e);
                }
            }

        }
    }

    private void refreshRoute() {
        appLogging.log(ServiceRefreshRoutes.class, Level.INFO, "Refreshing route");
        // Application type 1 with sub type 2 watches place changes during the refresh
        if (TeampPilotApplication.getApplicationType() == 1 && TeampPilotApplication.getApplicationSubType() == 2) {
            // A new observer is made on each refresh. It watches the place URI with descendants
            // enabled, so changes to child URIs also notify it until the refresh ends.
            tripDataObserver = new TripDataObserver(null);
            getContentResolver().registerContentObserver(TaskContentProvider.PLACE_CONTENT_URI, true, tripDataObserver);
        }
        // Passing this as the listener routes completion back through onPostExecute or
        // onCancelled, which ends the observer's registration.
        new TripRefreshService(context, context.getString(R.string.metadata_background_refresh), "", this).initialize();
    }


    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // replyTo carries the client's own Messenger. Messenger equality compares the
            // underlying binders, so unregistering removes the first matching entry.
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UN_REGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                default:
                    // Unknown codes go to the base Handler, which ignores them.
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
