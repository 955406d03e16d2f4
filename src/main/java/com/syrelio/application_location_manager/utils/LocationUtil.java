/*
 * Two static checks for mock location on the device: isMockSettingsON reads the secure
 * mock-location setting, and areThereMockPermissionApps scans installed packages for other apps
 * that request the mock-location permission.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.syrelio.logging.AppLogging;

import java.util.List;

import org.apache.log4j.Level;

/**
 * Utility functions related to Location
 */
public class LocationUtil {

    public static boolean isMockSettingsON(Context context) {
        // A missing setting counts as off, and any value other than 0 counts as on.
        String value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return value != null && !value.equals("0");
    }

    public static boolean areThereMockPermissionApps(Context context) {
        int count = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // check all the apps which has the permission
        for (ApplicationInfo applicationInfo : packages) {
            try {
                // Permissions need a second lookup for each package, because the
                // installed-applications list is fetched with metadata only.
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);
                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

                // A package that cannot be found at lookup time, for example one removed after the
                // list was read, is logged and skipped.
                AppLogging.getInstance().log(LocationUtil.class, Level.INFO,
                        "Got exception " + e.getMessage());

            }
        }
        if (count > 0)
            return true;
        return false;
    }
}
