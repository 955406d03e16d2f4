/*
 * Checks that AppLogging writes by level: an INFO message reaches its log file and a WARN one does
 * not. The test does not trust the path it passed to setLogFile. It reads back whatever file the
 * root log4j logger's FileAppender writes to, and first checks that this file's name ends with
 * Logs.log.
 */
package com.syrelio.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLoggingTest {

    @Test
    public void writesInfoButNotWarnMessagesIntoItsLogFile() throws Exception {
        // takes effect when nothing has logged yet in this sandbox; else the file set up first is used
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        AppLogging.setLogFile(new File(filesDir, "logs/Logs.log").getAbsolutePath());

        AppLogging.getInstance().log(AppLoggingTest.class, Level.INFO, "check-in sent");
        AppLogging.getInstance().log(AppLoggingTest.class, Level.WARN, "not written");

        String logFile = null;
        // Each FileAppender on the root logger overwrites logFile, so the last one listed is the
        // file read. If none is attached, logFile stays null and the assertion below fails with
        // the message "null".
        for (Object appender : Collections.list(Logger.getRootLogger().getAllAppenders())) {
            if (appender instanceof FileAppender) {
                logFile = ((FileAppender) appender).getFile();
            }
        }
        assertTrue(String.valueOf(logFile), logFile != null && logFile.endsWith("Logs.log"));
        String text = new String(Files.readAllBytes(new File(logFile).toPath()), "UTF-8");
        assertTrue(text, text.contains("check-in sent"));
        // The WARN line must be missing from the same file that holds the INFO line, which shows
        // that the level filter drops it.
        assertFalse(text, text.contains("not written"));
    }
}
