package com.syrelio.logging;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * <p>
 * Log utility class to log messages in text file.
 * </p>
 * 
 */
public class AppLogging {

    /**
     * Default log path
     */
    public static final String DEFAULT_LOG_PATH = Environment
            .getExternalStorageDirectory() + File.separator + ".logs";

    /**
     * Default log file name
     */
    public static final String DEFAULT_LOG_FILE_PATH = DEFAULT_LOG_PATH
            + File.separator + "Logs.log";

    /**
     * Default root log level
     */
    public static final Level DEFAULT_ROOT_LEVEL = Level.DEBUG;

    /**
     * Default log level
     */
    public static final Level DEFAULT_LEVEL = Level.DEBUG;

    /**
     * Default log name.
     */
    public static final String DEFAULT_LOGGER_NAME = "com.syrelio";

    private static String LOG_PATH = DEFAULT_LOG_PATH;

    private static String LOG_FILE_PATH = DEFAULT_LOG_FILE_PATH;

    private static Level ROOT_LEVEL = DEFAULT_ROOT_LEVEL;

    private static Level LEVEL = DEFAULT_LEVEL;

    private static String LOGGER_NAME = DEFAULT_LOGGER_NAME;

    /**
     * Default MAx File size. 524288L == 512 KB.
     */
    public static final long DEFAULT_MAX_FILE_SIZE_IN_BYTES = 524288L;

    private static long MAX_FILE_SIZE_IN_BYTES = DEFAULT_MAX_FILE_SIZE_IN_BYTES;

    /**
     * Defualt backup size.
     */
    public static final int DEFAULT_MAX_BACKUP_SIZE = 5;

    private static int MAX_BACKUP_SIZE = DEFAULT_MAX_BACKUP_SIZE;

    private LogConfigurator logConfigurator;

    private static AppLogging instance;

    private HashMap<Class, Logger> logMap;

    DailyRollingFileAppender dst = null;

    /**
     * Static flag that stays false until configuration succeeds; every log call retries
     * configuration while it is false.
     */
    private static boolean isConfigureMemberVariable = false;

    private static final String TAG = "AppLogging";

    private AppLogging() {
        configureMemberVariables();
    }

    /**
     * <p>
     * Method to get AppLogging instance.
     * </p>
     * 
     * @return
     */
    public static synchronized AppLogging getInstance() {
        // synchronized ensures only one instance is created even when first callers race.
        if (instance == null) {
            instance = new AppLogging();
        }

        return instance;
    }

    /**
     * <p>
     * Method to set log path.
     * </p>
     * 
     * @param path
     */
    public static void setLogPath(final String path) {
        // Only stored here. Configuration reads LOG_FILE_PATH, so changing this alone does not
        // move the log file.
        LOG_PATH = path;
    }

    /**
     * <p>
     * Method to get log path.
     * </p>
     * 
     * @return
     */
    public static String getLogPath() {
        return LOG_PATH;
    }

    /**
     * <p>
     * Method to set log file path.
     * </p>
     * 
     * @param file
     */
    public static void setLogFile(final String file) {
        LOG_FILE_PATH = file;
        // the next log call configures again, so the file takes effect when the logger was set up before
        isConfigureMemberVariable = false;
    }

    /**
     * <p>
     * Method to get log file.
     * </p>
     * 
     * @return
     */
    public static String getLogFile() {
        return LOG_FILE_PATH;
    }

    /**
     * Sets root log level.
     * 
     * @param level
     */
    public static void setRootLevel(final Level level) {
        ROOT_LEVEL = level;
    }

    /**
     * Gets root log level.
     * 
     * @return .
     */
    public static Level getRootLevel() {
        return ROOT_LEVEL;
    }

    /**
     * Sets log level.
     * 
     * @param level
     */
    public static void setLevel(final Level level) {
        LEVEL = level;
    }

    /**
     * Gets log level.
     * 
     * @return
     */
    public static Level getLevel() {
        return LEVEL;
    }

    /**
     * Sets logger name.
     * 
     * @param name
     */
    public static void setLoggerName(final String name) {
        LOGGER_NAME = name;
    }

    /**
     * Gets logger name.
     * 
     * @return
     */
    public static String getLoggerName() {
        return LOGGER_NAME;
    }

    /**
     * Sets maximum file size.
     * 
     * @param maxFileSize
     */
    public static void setMaxFileSize(final long maxFileSize) {
        MAX_FILE_SIZE_IN_BYTES = maxFileSize;
    }

    /**
     * Gets maximum file size.
     * 
     * @return
     */
    public static long getMaxFileSize() {
        return MAX_FILE_SIZE_IN_BYTES;
    }

    /**
     * Sets maximum backup file size.
     * 
     * @param maxBackupSize
     */
    public static void setMaxBackupSize(final int maxBackupSize) {
        MAX_BACKUP_SIZE = maxBackupSize;
    }

    /**
     * Gets max backup file size.
     * 
     * @return
     */
    public static int getMaxBackupSize() {
        return MAX_BACKUP_SIZE;
    }

    /**
     * Settings are read only here: on the first getInstance call, again after a failed attempt and
     * after setLogFile. Other setters called after a successful configuration do not change the
     * running logger. Any
     * Throwable, such as inaccessible external storage, leaves the flag false instead of
     * propagating.
     */
    private void configureMemberVariables() {

        try {
            // A fresh map on each attempt, so loggers are fetched again after a retry.
            logMap = new HashMap<Class, Logger>();
            logConfigurator = new LogConfigurator();
            logConfigurator.setFileName(LOG_FILE_PATH);
            logConfigurator.setRootLevel(ROOT_LEVEL);
            logConfigurator.setLevel(LOGGER_NAME, LEVEL);
            logConfigurator.setMaxFileSize(MAX_FILE_SIZE_IN_BYTES);
            logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
            logConfigurator.configure();
            isConfigureMemberVariable = true;

        } catch (final Throwable t) {
            Log.v(TAG, "Exception in accessing SD Card");
            t.printStackTrace();
            isConfigureMemberVariable = false;
        }
    }

    /**
     * <p>
     * Method to log messages to a text file.
     * </p>
     * 
     * @param clazz
     *            class type.
     * @param level
     *            Log level.
     * @param message
     *            String to be logged.
     */
    public synchronized void log(final Class clazz, final Level level, final String message) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }
        try {
            if (isConfigureMemberVariable) {
                // Caches one log4j logger per class; the private helpers and the Throwable
                // overload read only this cache.
                if (logMap.get(clazz) == null) {
                    final Logger getLogger = LogManager.getLogger(clazz);
                    System.out.println("-------Classs name-------"
                            + clazz.getName() + "---Level -- " + level);
                    logMap.put(clazz, getLogger);
                }
                // Only INFO, ERROR and DEBUG are written; other levels cache the logger but log
                // nothing. Levels are compared by identity with the Level constants.
                if (level == Level.INFO) {
                    logInfo(clazz, message);
                } else if (level == Level.ERROR) {
                    logError(clazz, message);
                } else if (level == Level.DEBUG) {
                    logDebug(clazz, message);
                }
            }
        } catch (final Throwable t) {
            // Failures go to logcat and stderr and are never thrown to the caller.
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

    /**
     * <p>
     * Helps to print Exceptions e.g NullPointerException, SQLException, etc.
     * </p>
     * 
     * @param throwable
     */
    public synchronized void log(final Class clazz, final Throwable throwable) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }
        try {
            if (isConfigureMemberVariable) {
                // The full stack trace is rendered into one string so it is written as a single
                // error entry.
                final StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                final String str = sw.toString();
                // A class not yet cached gets its logger fetched and cached here.
                Logger logger = logMap.get(clazz);
                if (logger == null) {
                    logger = LogManager.getLogger(clazz);
                    logMap.put(clazz, logger);
                }
                logger.error(str);
            }
        } catch (final Throwable t) {
            Log.v(TAG, "Throwable in Logging ");
            t.printStackTrace();
        }
    }

    // Log.i
    private void logInfo(final Class clazz, final String message) {
        // Reached only from log(Class, Level, String), after the class has been cached.
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }
        try {
            if (isConfigureMemberVariable) {
                logMap.get(clazz).info(message);
            }

        } catch (final Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

    // Log.d
    private void logDebug(final Class clazz, final String message) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }
        try {
            if (isConfigureMemberVariable) {
                logMap.get(clazz).debug(message);
            }
        } catch (final Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

    // Log.e
    private void logError(final Class clazz, final String message) {
        if (!isConfigureMemberVariable) {
            configureMemberVariables();
        }
        try {
            if (isConfigureMemberVariable) {
                logMap.get(clazz).error(message);
            }
        } catch (final Throwable t) {
            Log.v(TAG, "Exception in Logging ");
            t.printStackTrace();
        }
    }

}
