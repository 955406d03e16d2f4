package com.syrelio.smart_field.utils;

import android.os.Build;

import com.syrelio.logging.AppLogging;

import java.io.File;

import org.apache.log4j.Level;

/**
 * Root detection: a build signed with test keys, or an su binary or Superuser app in one of the
 * usual places.
 */
public class RootUtils {

    private static final String[] SU_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            AppLogging.getInstance().log(RootUtils.class, Level.INFO, "Build tags - " + buildTags);
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                AppLogging.getInstance().log(RootUtils.class, Level.INFO, "Found - " + path);
                return true;
            }
        }
        return false;
    }
}
