/*
 * On each alarm, schedules the next file-delete alarm and then removes a fixed log folder under
 * the external storage root, but only while that storage is mounted writable.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.syrelio.smart_field.utils.BasicUtils;

import java.io.File;

public class DeleteFilesForNewLogsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BasicUtils.setFileDeleteAlarm(context);
        Log.v("DeleteFilesForNewLogsReceiver", "Deleting Files for Refreshing the Logs");

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        // MEDIA_MOUNTED_READ_ONLY sets only the available flag, so deletion is skipped both for
        // read-only storage and for every unmounted state.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        if(mExternalStorageAvailable==true && mExternalStorageWriteable==true)
        DeleteLogsFolder();
    }
    public void DeleteLogsFolder()
    {
        DeleteRecursive(new File(Environment.getExternalStorageDirectory()+"/team_pilot_location_guru/"));
    }
    /**
     * Deletes depth-first: children go before their parent because a directory must be empty to be
     * removed. When listFiles returns null, the descent stops at that level and only delete is
     * attempted.
     */
    public  void DeleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.isDirectory() ? fileOrDirectory.listFiles() : null;
        if (children != null)
            for (File child : children)
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }
}
