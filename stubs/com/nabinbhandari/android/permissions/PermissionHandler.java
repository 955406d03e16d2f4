// Stand-in for the nabinbhandari Android Permissions library: the callback told whether the
// permissions asked for are granted.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        AppLogging.getInstance().log(PermissionHandler.class, Level.INFO, "Permissions denied: " + deniedPermissions);
    }
}
