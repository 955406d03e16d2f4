/*
 * Writes and reads plain-text log files under a fixed folder on external storage. Each writer
 * builds its line, resolves the path through createNewFile, which creates the parent folder if
 * needed, then appends the line and a newline in try-with-resources and ignores IOException.
 * Location lines are comma separated, and parseLocationStoreFile reads such a file back into maps
 * keyed by a caller-supplied header. The clear and delete helpers truncate, delete or recursively
 * remove the files and the folder.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.os.Environment;

import com.syrelio.application_location_manager.utils.base.LocalizedLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Logs location updates and application messages into files on external
 * storage and reads them back.
 */
public final class LoggingUtil {

    /**
     * Every path in this class is made by appending to this string, so it must keep its trailing
     * separator; it is evaluated once, when the class loads.
     */
    public static String basePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/team_pilot_location_guru/";

    /**
     * filename is relative to basePath; the file is opened in append mode, so each call adds one
     * line and creates the file if it is absent.
     */
    public static void appendLocationLog(String logData, String filename) {
        File logFile = createNewFile(basePath + filename);
        try (BufferedWriter bufferWriter = new BufferedWriter(
                new FileWriter(logFile, true))) {
            bufferWriter.append(logData);
            bufferWriter.newLine();
        } catch (IOException e) {
        }
    }

    public static ArrayList<HashMap<String, String>> parseLocationStoreFile(
            String filename, String headData) {
        ArrayList<HashMap<String, String>> arrayListLData = new ArrayList<HashMap<String, String>>();
        File logFile = createNewFile(basePath + filename);
        BufferedReader bufferReader = null;
        try {
            bufferReader = new BufferedReader(new FileReader(logFile));
            String[] headerData = splitCSVString(headData);
            String data = null;
            while ((data = bufferReader.readLine()) != null) {
                HashMap<String, String> hashData = new HashMap<String, String>();
                String[] actualData = splitCSVString(data);
                // A line whose field count differs from the header's produces an empty map and is
                // dropped; split also drops trailing empty fields, so a line ending in a comma has
                // fewer fields.
                if (headerData.length == actualData.length) {
                    for (int i = 0; i < headerData.length; i++) {
                        hashData.put(headerData[i], actualData[i]);
                    }
                }
                if (hashData.size() > 0) {
                    arrayListLData.add(hashData);
                }

            }
        } catch (IOException e) {
            // A read failure, such as a file that does not exist yet, returns null instead of a
            // partial list.
            arrayListLData = null;
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                }
            }
        }
        return arrayListLData;
    }

    public static String[] splitCSVString(String userInfo) {
        // A plain comma split with no quoting, so a value that contains a comma shifts every later
        // field.
        String[] hr = userInfo.split(",");
        return hr;

    }

    /**
     * writes the data to sdcard onto file.
     *
     * @param logData
     *            - data to be written onto file.
     */
    public static void appendApplicationLog(String logData) {
        String filename = basePath + "application_log.txt";
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Timestamps use the device's default time zone, so application log times follow local
        // time.
        dateFormat.setTimeZone(TimeZone.getDefault());
        String storeDate = dateFormat.format(new Date(System
                .currentTimeMillis()));
        logData = storeDate + " ::" + " " + logData;
        File logFile = createNewFile(filename);
        try (BufferedWriter bufferWriter = new BufferedWriter(
                new FileWriter(logFile, true))) {
            bufferWriter.append(logData);
            bufferWriter.newLine();
        } catch (IOException e) {
        }
    }

    /**
     * writes the exception's stack trace to sdcard onto file.
     *
     * @param ex
     *            - exception to be written onto file.
     */
    public static void appendApplicationExceptionLog(Exception ex) {
        Writer writer = new StringWriter();
        // A null exception still produces a timestamped line with an empty body.
        if (ex != null) {
            ex.printStackTrace(new PrintWriter(writer));
        }
        String logData = writer.toString();
        String filename = basePath + "application_exception_log.txt";
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String storeDate = dateFormat.format(new Date(System
                .currentTimeMillis()));
        logData = storeDate + " ::" + " " + logData;
        File logFile = createNewFile(filename);
        try (BufferedWriter bufferWriter = new BufferedWriter(
                new FileWriter(logFile, true))) {
            bufferWriter.append(logData);
            bufferWriter.newLine();
        } catch (IOException e) {
        }
    }

    /**
     * writes the location to sdcard onto file.
     *
     * @param location
     *            - location to be written onto file.
     */
    public static void appendLocationLog(LocalizedLocation location) {
        String logData = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        if (location != null) {
            // The line layout is provider, latitude, longitude, formatted fix time and battery
            // state; a null location writes NULL placeholders and the current time, so the line
            // still has five columns.
            logData = location.getProvider() + ","
                    + location.getLatitude() + ","
                    + location.getLongitude() + ","
                    + dateFormat.format(location.getTime())+","+location.getBattery_stat();
        } else {
            logData = "NULL,NULL,NULL,"
                    + dateFormat.format(System.currentTimeMillis())+","+"NULL";
        }
        String filename = basePath + "location_log.txt";
        File logFile = createNewFile(filename);
        try (BufferedWriter bufferWriter = new BufferedWriter(
                new FileWriter(logFile, true))) {
            bufferWriter.append(logData);
            bufferWriter.newLine();
        } catch (IOException e) {
        }
    }

    private static File createNewFile(String filename) {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                throw new IOException("SDCard is not Mounted."
                        + " It's state is" + state + ".");
            } catch (IOException e) {
            }
        }
        // Only the immediate parent folder is created, with mkdir, and the File is returned
        // without being created; a FileWriter creates the file on first append, while a FileReader
        // on a missing file fails.
        File dir = new File(filename).getParentFile();
        if (!dir.exists()) {
            dir.mkdir();
        }
        File logFile = new File(filename);
        return logFile;
    }

    public static void clearApplicationLog(Context context) {
        String filename = basePath + "application_log.txt";
        try {
            // Truncates the file to zero length instead of deleting it; mode rw creates the file
            // if it is absent, and any failure is ignored.
            RandomAccessFile raf = new RandomAccessFile(filename, "rw");
            try {
                raf.setLength(0);
            } finally {
                raf.close();
            }
        } catch (Exception e) {
        }
    }

    public static void clearApplicationExceptionLog() {
        String filename = basePath + "application_exception_log.txt";
        File logFile = new File(filename);
        // The result of delete is not checked, so a missing file passes without error.
        logFile.delete();
    }

    /**
     * Removes basePath and everything under it; the next write recreates the folder through
     * createNewFile.
     */
    public static void DeleteLogsFolder() {

        File fileOrDirectory = new File(basePath);
        DeleteRecursive(fileOrDirectory);

    }

    public static void DeleteRecursive(File fileOrDirectory) {
        // Children are deleted first because a directory can only be deleted once it is empty; for
        // a plain file, or a directory that cannot be listed, only the entry itself is deleted.
        File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
        if (children != null)
            for (File child : children)
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

}
