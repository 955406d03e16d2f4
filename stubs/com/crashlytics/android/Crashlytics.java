// Stand-in for the Crashlytics crash-reporting service (old static API): it sends nothing, keeps
// the keys it is handed and writes them to the app's log.
package com.crashlytics.android;

import android.content.Context;

import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final Map<String, String> keys = new HashMap<String, String>();

    public static void start(Context context) {
        AppLogging.getInstance().log(Crashlytics.class, Level.INFO, "Crash reporting started for " + context.getPackageName());
    }

    public static void setString(String key, String value) {
        synchronized (keys) {
            keys.put(key, value);
        }
        AppLogging.getInstance().log(Crashlytics.class, Level.INFO, "Crash report key " + key + " = " + value);
    }
}
