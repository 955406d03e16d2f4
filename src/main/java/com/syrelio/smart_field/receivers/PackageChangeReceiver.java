/*
 * Whenever it receives a broadcast, it copies the hidden logs directory from external storage into
 * the app's internal files directory and then deletes the external copy. If a member is logged in,
 * it also flags that the task list needs refreshing. The incoming intent's action is not checked.
 */
package com.syrelio.smart_field.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.settings.TaskPreferences;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;

public class PackageChangeReceiver extends BroadcastReceiver {

    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        appLogging.log(PackageChangeReceiver.class, Level.INFO, "Package Replaced");
        File externalFile = new File(Environment.getExternalStorageDirectory() + File.separator + ".jiotrack_logs");
        File internalFile = new File(context.getFilesDir() + File.separator + ".jiotrack_logs");

        try {
            // Source and target use the same directory name, so the internal copy mirrors the
            // external layout under getFilesDir().
            General.copyDir(externalFile, internalFile);
        } catch (IOException e) {
            appLogging.log(PackageChangeReceiver.class, e);
        }

        // Deletion runs whether or not the copy succeeded; after an IOException, files that were
        // not yet copied are not kept anywhere.
        General.deleteDir(externalFile);

        boolean isMemberLoggedIn = PreferenceUtils.isAlreadyLoggedIn();

        // A member who is not logged in is logged as pending license acceptance, and the refresh
        // flag is left untouched.
        if (isMemberLoggedIn) {
            TaskPreferences.setIsTaskRefreshRequired(context, true);
        } else {
            appLogging.log(PackageChangeReceiver.class, Level.INFO,"License acceptance pending");
        }

    }
}
