/*
 * Bundles unsynced log files from the app's log directory into a timestamped zip, sends up to two
 * .zip files from ApplicationConstants.LOG_PATH through LogsSyncNetworkService, and on the network
 * callback either deletes the sent zips or marks their log rows as failed, then books its next run
 * and stops. Each log file copied into a zip is recorded through TaskContentProvider.LOGS_SYNC_URI
 * by modification time and length, and that row keeps the file out of later zips. The files vector
 * is the shared state: syncZippedLogDir fills it and deleteSyncedFiles deletes what it holds. A
 * delayed handler callback stops and reschedules the service after five minutes.
 */
package com.syrelio.smart_field.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.LogsSyncNetworkService;
import com.syrelio.smart_field.ui.MainWithServiceActivity;
import com.syrelio.smart_field.utils.ApplicationConstants;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Level;

public class LogsSyncService extends Service {

    /**
     * Passed to LogsSyncNetworkService as its third constructor argument; nothing else in this
     * class reads it.
     */
    private static final String LOGS_SYNC_METADATA = "LOGS_SYNC_METADATA";

    /**
     * Prefix for each new zip; onStartCommand appends System.currentTimeMillis() and ".zip",
     * giving a name such as zip_file_12345.zip inside the log directory.
     */
    public static final String ZIP_FILE_PATH = AppLogging.getLogPath() + File.separator + "zip_file_";

    public static final String ZIP_FILE_CONTENT_TYPE = "application/zip";

    public static final String ZIP_FILE_EXTENSION = ".zip";

    /**
     * syncZippedLogDir stops adding zips once the vector holds this many.
     */
    public static final long MAX_NO_OF_FILES_TO_SYNC = 2;

    /**
     * 86,400,000 ms. Rows with sync_status 1 whose last_modified_time is older than this are pruned.
     */
    public static final long FILE_DELETE_LAST_MODIFIED_TIME = (1000 * 60 * 60) * 24;

    private AppLogging appLogging = AppLogging.getInstance();

    /**
     * Holds the zips handed to the current upload; it is replaced in syncZippedLogDir and read
     * again in deleteSyncedFiles from the network callback, so it must keep those entries until
     * the callback runs.
     */
    private Vector<File> files = new Vector<>();

    /**
     * Created lazily in scheduleHandler and set back to null by removeCallback.
     */
    private Handler handler;

    /**
     * 5 * 60,000 = 300,000 ms before stopServiceRunnable forces a stop.
     */
    public static final long SERVICE_STOP_DELAY = (1000 * 60) * 5;

    /**
     * 3 * 3,600,000 = 10,800,000 ms, used only as the default when reading KEY_LOGS_SYNC_INTERVAL.
     */
    public static final long SERVICE_RESCHEDULE_TIME = (1000 * 60 * 60) * 3;

    public static final long IMMEDIATE_SERVICE_SCHEDULE = 200;



    public LogsSyncService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(LogsSyncService.this);
        String isLoggedIn = dbSharedPreferences.getString("IS_ALREADY_LOGGED_IN", "FALSE");

        // Runs before the early returns so every start on API 26 and above promotes the service to
        // the foreground, even one that stops at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        }

        // Only the exact string FALSE, also the default when the key is missing, counts as logged
        // out; this path stops without booking another run.
        if(isLoggedIn.equals("FALSE")){
            rescheduleAndStopService(false);
            return START_STICKY;
        }

        // A token refresh is in progress, so stop now but book a retry.
        if(PreferenceUtils.isTokenRefreshing()){
            rescheduleAndStopService(true);
            return START_STICKY;
        }

        // Arms the five-minute stop guard before any work, so the service still stops and
        // reschedules if the upload never calls back.
        scheduleHandler();
        String path = AppLogging.getLogPath();

        // The upload runs only when zipFiles returns true; on false the service stays started
        // until the guard fires.
        if (zipFiles(path, ZIP_FILE_PATH + System.currentTimeMillis() + ZIP_FILE_EXTENSION))
        {
            syncZippedLogDir();
        }

        return START_STICKY;
    }

    /**
     * Creates an IMPORTANCE_NONE channel and a persistent notification whose tap reopens
     * MainWithServiceActivity, then calls startForeground with notification id 1.
     */
    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "com.syrelio.WorkforceMonitoringApp";
        String channelName = "LogsSyncService running in Background";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent notificationIntent = new Intent(getApplicationContext(), MainWithServiceActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int uniqueId = 0;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used there
        // and FLAG_UPDATE_CURRENT on older versions.
        int PENDING_INTENT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE: PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), uniqueId, notificationIntent, PENDING_INTENT_FLAG);

        Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setColor(getResources().getColor(R.color.solid_blue_noti))
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle("App is running in background")
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        startForeground(1, notification);
    }


    // ---------------------------------------------------------------------------------------------- SERVICE MANAGEMENT

    private void scheduleHandler(){
        // Because removeCallback nulls the field, a later call builds a fresh Handler bound to the
        // calling thread's looper.
        if (handler == null) {
            handler = new Handler();
        }

        appLogging.log(LogsSyncService.class, Level.INFO, "Scheduling handler");
        // Each call posts the runnable again; removeCallbacks in removeCallback clears every
        // pending post of it.
        handler.postDelayed(stopServiceRunnable, SERVICE_STOP_DELAY);
    }

    private Runnable stopServiceRunnable = new Runnable() {
        @Override
        public void run() {
            appLogging.log(LogsSyncService.class, Level.INFO, "Handler runnable called");
            rescheduleAndStopService(true);
        }
    };

    /**
     * The early returns, the stop guard and both network callbacks end here: optionally book the
     * next run, cancel the guard, then stop.
     */
    private void rescheduleAndStopService(boolean reschedule){

        if(reschedule) {
            DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(LogsSyncService.this);
            dbSharedPreferences.getLong("KEY_LOGS_SYNC_INTERVAL", SERVICE_RESCHEDULE_TIME);
            // The next run is booked 5 * 60 * 1000 = 300,000 ms ahead, e.g. a call at t =
            // 1,000,000 ms books t = 1,300,000 ms.
            BasicUtils.setLogsSyncEvent(this, System.currentTimeMillis() + 5 * 60 * 1000);
        }

        removeCallback();
        stopSelf();
    }

    /**
     * Nulling the handler after removal means a second call, as from rescheduleAndStopService
     * followed by onDestroy, only sets the field to null again.
     */
    public void removeCallback() {
        if (handler != null) {
            appLogging.log(LogsSyncService.class, Level.INFO, "Removing callback");
            handler.removeCallbacks(stopServiceRunnable);
        }
        handler = null;
    }

    @Override
    public void onDestroy() {
        appLogging.log(LogsSyncService.class, Level.INFO, "Destroying LogsSyncService");
        removeCallback();
        super.onDestroy();
    }


    // ---------------------------------------------------------------------------------------------- FILE SYNC UTILITIES

    private void syncZippedLogDir() {

        // A null result (missing directory or empty listing) leaves the vector empty.
        List<File> zipFiles = getAllZippedFiles(ApplicationConstants.LOG_PATH);
        files = new Vector<>();
        if (zipFiles != null && zipFiles.size() > 0)
        {
            // File.listFiles guarantees no order, so which two zips go first is not fixed; with
            // five zips present, the first two returned are sent.
            for (File zipFile : zipFiles)
            {
                    files.add(zipFile);

                    if (files.size() == MAX_NO_OF_FILES_TO_SYNC)
                    {
                        break;
                    }
             }
        }

        // Starts the upload even with an empty vector; the outcome arrives in
        // networkProcessListener.
        new LogsSyncNetworkService(this, files, LOGS_SYNC_METADATA, null, networkProcessListener).initialize();
    }

    /**
     * Returns null for a null path, a missing or non-directory path, or an empty or unreadable
     * listing, otherwise a list, possibly empty, of entries whose absolute path ends in .zip.
     */
    private List<File> getAllZippedFiles(String path) {
        File directory;
        File[] files;

        if (path != null) {
            directory = new File(path);

            if (directory.exists() && directory.isDirectory()) {
                files = directory.listFiles();

                if (files != null && files.length > 0) {
                    List<File> listZipFiles = new ArrayList<>();
                    for (File file : files) {
                        if (file.getAbsolutePath().endsWith(".zip"))
                            listZipFiles.add(file);
                    }
                    return listZipFiles;
                }
            }
        }
        return null;
    }



    /**
     * Copies each matching file under sourcePath that has no sync row into one new zip in
     * 2048-byte chunks and records it, returning true once the zip is closed, and false on any
     * exception or an empty or non-directory source.
     */
    private boolean zipFiles(String sourcePath, String zipFilePath) {

        final int BUFFER = 2048;

        try {
            BufferedInputStream origin;
            File directory = new File(sourcePath);
            FileOutputStream dest;
            if (directory.isDirectory()) {
                // Listed before the output stream opens, so the new zip is not part of its own
                // input.
                File[] files = directory.listFiles();
                if (files != null && files.length > 0){

                    dest = new FileOutputStream(zipFilePath);

                    ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                    try {
                    byte data[] = new byte[BUFFER];
                    // Matches any name containing .log, e.g. app.log and app.log.1, but not
                    // zip_file_12345.zip.
                    Pattern regex = Pattern.compile("^.*[.][l][o][g].*$");
                    for (int i = 0; i < files.length; i++) {
                        String unmodifiedFilePath = files[i].getAbsolutePath();
                        // Only log files that are not yet synced are compressed
                        if (files[i].getName().matches(regex.pattern()) && ((checkForFileSyncStatus(files[i]) != 2))) {
                            // The file is recorded with sync_status 1 only after its bytes are
                            // copied, so a failure mid-copy leaves no row.
                            appLogging.log(LogsSyncService.class, Level.INFO, "Compressing file : " + unmodifiedFilePath);
                            FileInputStream fi = new FileInputStream(unmodifiedFilePath);
                            origin = new BufferedInputStream(fi, BUFFER);
                            try {
                            // The entry name is the text after the last slash, e.g.
                            // /logs/app.log.1 becomes app.log.1.
                            ZipEntry entry = new ZipEntry(unmodifiedFilePath.substring(unmodifiedFilePath.lastIndexOf("/") + 1));
                            out.putNextEntry(entry);
                            int count;
                            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                                out.write(data, 0, count);
                            }
                            } finally {
                                origin.close();
                            }
                            logEntryIntoDatabase(files[i]);
                        }
                    }
                    } finally {
                        // Closing a ZipOutputStream that has no entries throws ZipException, so
                        // when no file qualifies the catch below makes the method return false.
                        out.close();
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            appLogging.log(LogsSyncService.class, e);
        }
        return false;
    }

    /**
     * The creation_time column receives file.length(), the value checkForFileSyncStatus matches
     * on, so a file counts as recorded only while its modification time and size are unchanged;
     * appending to a log makes it eligible again.
     */
    private void logEntryIntoDatabase(File file) {
        if (file != null && !file.isDirectory()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("file_name", file.getName());
            contentValues.put("last_modified_time", file.lastModified());
            contentValues.put("creation_time", file.length());
            contentValues.put("sync_status", 1);
            Uri uri = getContentResolver().insert(TaskContentProvider.LOGS_SYNC_URI, contentValues);
            appLogging.log(LogsSyncService.class, Level.INFO, "Row Inserted - " + String.valueOf(uri));
        }
    }

    /**
     * Returns 2 when any LOGS_SYNC row has this file's modification time and length, whatever its
     * sync_status, and 3 when none does or the query throws; e.g. a 4096-byte file last modified
     * at 50,000 ms matches a row with last_modified_time 50000 and creation_time 4096.
     */
    private int checkForFileSyncStatus(File file) {
        String selectionClause = "last_modified_time =? and creation_time =? ";
        String[] selectionArgs = new String[]{String.valueOf(file.lastModified()), String.valueOf(file.length())};


        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(TaskContentProvider.LOGS_SYNC_URI, null, selectionClause, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                return 2;
            }
        } catch (Exception e) {
            appLogging.log(LogsSyncService.class, Level.INFO, "Exception while checking file status - " + e.getMessage());
            appLogging.log(LogsSyncService.class, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 3;
    }

    /**
     * onCancelled and onPostExecute both end with a rescheduled stop, so the stop guard acts only
     * when neither arrives.
     */
    private NetworkProcessListener networkProcessListener = new NetworkProcessListener() {
        @Override
        public void onPreExecute(Object caller) {
            appLogging.log(LogsSyncService.class, Level.INFO, "In onPreExecute - " + String.valueOf(caller));
        }

        @Override
        public void onCancelled(Object object) {
            appLogging.log(LogsSyncService.class, Level.INFO, "In onCancelled - " + String.valueOf(object));
            rescheduleAndStopService(true);
        }

        @Override
        public void onPostExecute(CommunicationResult result, Object caller) {
            appLogging.log(LogsSyncService.class, Level.INFO, "In onPostExecute - " + String.valueOf(caller));
            appLogging.log(LogsSyncService.class, Level.INFO, "In onPostExecute CommunicationResult - " + String.valueOf(result));

            // SUCCESS, or ERROR with code 806, deletes the sent zips; any other ERROR moves status
            // 1 rows to 3; a null result or any other response string changes no rows.
            if (result != null) {
                String response = result.isSuccessOrError();
                if (response != null) {
                    if (response.equals("SUCCESS")) {
                        deleteSyncedFiles();
                    }else  if (response.equals("ERROR")) {
                        if (result.getErrorCode() == 806) {
                            deleteSyncedFiles();
                        } else {
                            updateSyncStatus(3);
                        }
                    }
                }
            }

            rescheduleAndStopService(true);


        }
    };

    /**
     * Marks pending rows as sent, prunes aged status 1 rows, then passes each zip in files to
     * General.deleteDir and logs the returned status.
     */
    private void deleteSyncedFiles() {
        updateSyncStatus(2);
        // At now = 100,000,000 ms the cutoff is 13,600,000 ms; rows last modified at or before it
        // qualify.
        deleteOldFileEntries(1, System.currentTimeMillis() - FILE_DELETE_LAST_MODIFIED_TIME);

        if (files != null && files.size() > 0) {
            for (File file : files) {
                boolean status = General.deleteDir(file);
                appLogging.log(LogsSyncService.class, Level.INFO, "File deleted - " + file.getAbsolutePath() + " status - " + status);
            }
        }
    }

    /**
     * Only rows still at sync_status 1, the ones written during zipping, change.
     */
    private void updateSyncStatus(int syncStatus){

            ContentValues contentValues = new ContentValues();
            contentValues.put("sync_status", syncStatus);
            String selection = "sync_status =? ";
            String[] selectionArgs = new String[]{String.valueOf(1)};
            int updatedRows = getContentResolver().update(TaskContentProvider.LOGS_SYNC_URI, contentValues, selection, selectionArgs);
            appLogging.log(LogsSyncService.class, Level.INFO, "No. of rows updated - " + updatedRows);

    }

    /**
     * Both conditions must hold, so rows with any other status are kept regardless of age.
     */
    private void deleteOldFileEntries(int syncStatus, long lastModifiedTime) {
        String selection = "sync_status =? and last_modified_time <=? ";
        String[] selectionArgs = new String[]{String.valueOf(syncStatus), String.valueOf(lastModifiedTime)};
        int deletedRows = getContentResolver().delete(TaskContentProvider.LOGS_SYNC_URI, selection, selectionArgs);
        appLogging.log(LogsSyncService.class, Level.INFO, "No. of old rows deleted - " + deletedRows);
    }

}
