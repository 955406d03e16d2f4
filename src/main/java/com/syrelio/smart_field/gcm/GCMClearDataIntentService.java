/*
 * Wipes the app's local data when started, then relaunches the splash screen.
 * startClearDataService takes a partial wake lock and starts the service. onStartCommand clears
 * three named preference files, every entry in the app's data directory, the log directory and the
 * ODK root, and then releases the wake lock. If the intent marks the IMEI as changed, the service
 * also shows a notification and ends the process after launching the splash screen.
 */
package com.syrelio.smart_field.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.ui.SplashActivity;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.File;

import org.apache.log4j.Level;

public class GCMClearDataIntentService extends Service {
    /**
     * Guards creation and release of the shared static wake lock between startClearDataService and
     * onStartCommand.
     */
    private static final Object LOCK = GCMClearDataIntentService.class;
    /**
     * Created once per process and reused; it is acquired in startClearDataService and released in
     * onStartCommand.
     */
    private static PowerManager.WakeLock sWakeLock;
    boolean imeiUpdated;
    public static final String KEY_EXTRA_IMEI_UPDATED = "imeiUpdated";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, in which case the IMEI flag
        // defaults to false.
        imeiUpdated = intent != null && intent.getBooleanExtra(KEY_EXTRA_IMEI_UPDATED, false);
        // App Data Clearing.
        clearData();
        // Released only after clearData returns, so the device stays awake while the files are
        // deleted.
        synchronized (LOCK) {
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void clearData() {
        // Clearing SharedPref.
        clearSharedPrefs("PREFERENCES_FILE");
        clearSharedPrefs("EMPLOYEE_FILE");
        clearSharedPrefs("NETWORK_TIME");

        // Clearing the application data directory.
        clearApplicationData(getCacheDir());

        // Clearing Log Files
        File logFile = new File(AppLogging.getLogPath());
        deleteDir(logFile);

        // Clearing data from the ODK Directory
        deleteDir(new File(Collect.ODK_ROOT));

        if (!imeiUpdated) {
            // Normal path: opens the splash screen in a new task on top of a cleared back stack
            // and flags it with CLEAR_DATA.
            Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
            redirect.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            redirect.putExtra("CLEAR_DATA", true);
            getApplicationContext().startActivity(redirect);
        } else {
            BasicUtils.showImeiNumberChangedNotification(getApplicationContext());
            Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
            redirect.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            redirect.putExtra("imeiUpdated", true);
            getApplicationContext().startActivity(redirect);
            // Ends the process right after requesting the splash screen, so nothing runs after
            // clearData on this path.
            System.exit(0);
        }
    }


    private void clearSharedPrefs(String name) {
        SharedPreferences.Editor editor = getSharedPreferences(
                name, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Deletes each child of the data directory separately and logs only the entries whose deletion
     * succeeded.
     */
    public static void clearApplicationData(File cacheDirectory) {
        File appDir = new File(cacheDirectory.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                File file = new File(appDir, s);
                if (deleteDir(file)) {
                    AppLogging.getInstance().log(GCMReceiveIntentService.class, Level.INFO,
                            String.format(" DELETED -> " + file.getAbsolutePath()));
                }
            }
        }
    }

    /**
     * Deletes depth first and stops at the first child that fails, leaving the remaining siblings
     * in place; a plain file or a missing path goes straight to delete.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory() && dir.exists()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Wake locks are reference-counted by default, so each acquire here is matched by the single
     * release in onStartCommand. The caller's intent is pointed at this service before it is
     * started, so its extras such as imeiUpdated reach onStartCommand.
     */
    public static void startClearDataService(Context context, Intent intent) {
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
                sWakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
            }
        }
        sWakeLock.acquire();
        intent.setClassName(context, GCMClearDataIntentService.class.getName());
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
