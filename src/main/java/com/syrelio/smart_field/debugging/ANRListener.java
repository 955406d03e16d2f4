/*
 * Receives hang reports from the ANR watchdog library and writes each one to the app log twice: as
 * an info message carrying the error's text and as the logged error itself.
 */
package com.syrelio.smart_field.debugging;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.syrelio.logging.AppLogging;

import org.apache.log4j.Level;

public class ANRListener implements ANRWatchDog.ANRListener {
    private AppLogging appLogging = AppLogging.getInstance();

    @Override
    public void onAppNotResponding(ANRError anrError) {
        appLogging.log(ANRListener.class, Level.INFO, "ANR Error Received - " + anrError);
        appLogging.log(ANRListener.class, anrError);
    }
}
