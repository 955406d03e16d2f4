// Stand-in for the push (C2DM) host, a service of another app that isn't here: it answers an app's
// REGISTER with a REGISTRATION broadcast and delivers the messages sent to a registration id as RECEIVE.
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class C2DMHostService extends Service {

    /** Registration id to the app's package and the sender it registered for. */
    private static final Map<String, String[]> REGISTRATIONS = new HashMap<String, String[]>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.android.c2dm.intent.REGISTER".equals(intent.getAction())) {
            register(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** The app is known by the PendingIntent it hands over; the answer goes to that package only. */
    private void register(Intent request) {
        PendingIntent app = request.getParcelableExtra("app");
        if (app == null) {
            return;
        }
        String packageName = app.getCreatorPackage();
        String sender = request.getStringExtra("sender");
        Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(packageName).addCategory(packageName);
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (sender == null || sender.trim().length() == 0) {
            answer.putExtra("error", "INVALID_SENDER");
        } else if (network == null || !network.isConnected()) {
            answer.putExtra("error", "SERVICE_NOT_AVAILABLE");
        } else {
            answer.putExtra("registration_id", registrationId(packageName, sender));
        }
        sendBroadcast(answer);
    }

    /** One id per app and sender, kept while the host runs. */
    private static synchronized String registrationId(String packageName, String sender) {
        for (Map.Entry<String, String[]> entry : REGISTRATIONS.entrySet()) {
            if (entry.getValue()[0].equals(packageName) && entry.getValue()[1].equals(sender)) {
                return entry.getKey();
            }
        }
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        String id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        REGISTRATIONS.put(id, new String[]{packageName, sender});
        return id;
    }

    /**
     * A sender's message to a registration id as the device gets it: RECEIVE to the registered app
     * with the message's data as string extras. False for an id this host did not give.
     */
    public static boolean deliver(Context context, String registrationId, Map<String, String> data) {
        String[] app;
        synchronized (C2DMHostService.class) {
            app = REGISTRATIONS.get(registrationId);
        }
        if (app == null) {
            return false;
        }
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app[0]).addCategory(app[0]);
        message.putExtra("from", app[1]);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putExtra(entry.getKey(), entry.getValue());
        }
        context.sendBroadcast(message);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
