/*
 * Decides whether to show an alert about being offline, location settings, airplane mode or
 * missing internet, and shows it by starting an activity through an Intent that carries the
 * message and a settings action. The offline and combined location/internet alerts are
 * rate-limited. Each compares the time it was last shown with a threshold through
 * isDialogDisplayTimeProper. The offline alert stores its time under its own DBSharedPreferences
 * key, while the combined alert uses PreferenceUtils. The public methods share this instance's
 * monitor, so the check and the timestamp write happen together.
 */
package com.syrelio.smart_field.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;

public class DialogManager extends ApplicationManager {
    /**
     * 1 × 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes between offline alerts.
     */
    public static final long DEFAULT_DIALOG_DISPLAY_TIME = 1 * 30 * 60 * 1000;
    public static final int LOCATION_PROVIDER_OFF_ALERT_DIALOG = 2;
    public static final int OFFLINE_ALERT_DIALOG = 1;
    public static final int AIRPLANE_MODE_ON_ALERT_DIALOG = 3;
    public static final int NO_INTERNET_ALERT_DIALOG = 4;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms, which is 20 minutes between combined location and internet
     * alerts.
     */
    private static final long LAST_TIME_LOCATION_DIALOG_DISPLAY_THRESHOLD = 20 * 60 * 1000;
    public static final int NO_INTERNET_AND_LOCATION_PROVIDER_OFF_ALERT_DIALOG = 5;

    public DialogManager(Context context) throws NullPointerException {
        super(context);
    }

    /**
     * Returns true only when the offline alert passed its time check or the combined check
     * actually showed a dialog. Types 2, 3 and 4 show their dialog every time they are requested
     * and return false. An unknown type shows nothing and returns false.
     */
    public boolean checkAndDisplayDialog(int alertDialogType) {
        synchronized (this) {
            boolean dialogAlreadyOpened = false;
            if (alertDialogType == OFFLINE_ALERT_DIALOG) {
                boolean canOpenOfflineAlertDialog = canDisplayOfflineDialog();
                dialogAlreadyOpened = canOpenOfflineAlertDialog;
                appLogging.log(DialogManager.class, Level.INFO, "Display offline dialog - " + canOpenOfflineAlertDialog);
                if (canOpenOfflineAlertDialog) {
                    // The time is saved before the dialog starts, so the next 30 minutes are
                    // blocked even if starting the activity fails.
                    dbSharedPreferences.putLong("KEY_LAST_TIME_OFFLINE_DIALOG_DISPLAYED", System.currentTimeMillis());
                    // Below KitKat the message uses a different string, but both branches send the
                    // user to the location source settings.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        displayDialog("com.syrelio.dialog.offline", context.getString(R.string.offline_alert_msg, context.getString(R.string.app_name)), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    } else {
                        displayDialog(
                                "com.syrelio.dialog.offline",
                                context.getString(
                                        R.string.offline_alert_msg_kitkat_above,
                                        context.getString(R.string.app_name)), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    }
                }
            } else if (alertDialogType == LOCATION_PROVIDER_OFF_ALERT_DIALOG) {
                appLogging.log(DialogManager.class, Level.INFO, "Display location sources off dialog");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    displayDialog(
                            "com.syrelio.dialog.locationsourcesoff",
                            context.getString(R.string.msg_dialog_location_setting_change_both_off, context.getString(R.string.app_name)), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                } else {
                    displayDialog(
                            "com.syrelio.dialog.locationsourcesoff",
                            context.getString(R.string.msg_dialog_location_setting_change_high_accuracy_mode_required, context.getString(R.string.app_name)), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                }
            } else if (alertDialogType == AIRPLANE_MODE_ON_ALERT_DIALOG) {
                appLogging.log(DialogManager.class, Level.INFO, "Display airplane mode on dialog");
                displayDialog(
                        "com.syrelio.dialog.airplanemodeon",
                        context.getString(R.string.msg_dialog_airplane_mode_on, context.getString(R.string.app_name)), Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            } else if (alertDialogType == NO_INTERNET_ALERT_DIALOG) {
                appLogging.log(DialogManager.class, Level.INFO, "Display no internet dialog");
                displayDialog("com.syrelio.dialog.nointernet",
                        context.getString(R.string.msg_internet_connection_chk, context.getString(R.string.app_name)), Settings.ACTION_WIRELESS_SETTINGS);
            } else if (alertDialogType == NO_INTERNET_AND_LOCATION_PROVIDER_OFF_ALERT_DIALOG) {
                // The last-shown time is saved only inside checkLocationSourcesAndInternet, when a
                // dialog is really displayed. A passed check that finds nothing wrong does not
                // restart the 20-minute wait.
                boolean canOpenOfflineAlertDialog = canDisplayDialog(PreferenceUtils.getLocationSettingsDialogDisplayedTime(), LAST_TIME_LOCATION_DIALOG_DISPLAY_THRESHOLD);

                appLogging.log(DialogManager.class, Level.INFO, "Display dialog - " + canOpenOfflineAlertDialog);
                if (canOpenOfflineAlertDialog) {
                    dialogAlreadyOpened = checkLocationSourcesAndInternet();
                }
            }
            return dialogAlreadyOpened;
        }
    }

    /**
     * Builds one combined message from the location state and network state, then shows it if it
     * is not empty. On KitKat and above, only a location mode other than high accuracy counts as a
     * problem. Below KitKat, the GPS and network providers are checked separately.
     */
    private boolean checkLocationSourcesAndInternet() {
        boolean isNetworkProviderEnabled;
        boolean isGpsEnabled;
        String msgString = "";
        String intentAction = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                boolean isHighAccuracy = General.isLocationModeHighAccuracy(context);
                appLogging.log(DialogManager.class, Level.INFO, "isLocationModeHighAccuracy - " + isHighAccuracy);
                if (!isHighAccuracy) {
                    msgString = context.getString(R.string.msg_dialog_location_setting_change_high_accuracy_mode_required, context.getString(R.string.app_name));
                    intentAction = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                }
            } catch (Settings.SettingNotFoundException e1) {
                appLogging.log(DialogManager.class, Level.INFO, "Setting not found exception.");
                appLogging.log(DialogManager.class, e1);
            } catch (NullPointerException e) {
                appLogging.log(DialogManager.class, Level.INFO, "Null point exception while checking for location mode");
                appLogging.log(DialogManager.class, e);
            }
        } else {
            isGpsEnabled = General.isGpsEnabled(context);
            isNetworkProviderEnabled = General.isNetworkProviderEnabled(context);

            // With both providers enabled, no branch matches, so the message stays empty and no
            // location action is set.
            if (!isGpsEnabled && !isNetworkProviderEnabled) {
                msgString = context.getString(R.string.msg_dialog_location_setting_change_both_off, context.getString(R.string.app_name));
            } else if (!isGpsEnabled && isNetworkProviderEnabled) {
                msgString = context.getString(R.string.msg_dialog_location_setting_change_gps_off, context.getString(R.string.app_name));
            } else if (isGpsEnabled && !isNetworkProviderEnabled) {
                msgString = context.getString(R.string.msg_dialog_location_setting_change_network_off, context.getString(R.string.app_name));
            }

            if (!msgString.equals("")) {
                intentAction = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            }
        }

        boolean isActiveNetwork = General.isNetworkAvailable(context);
        if (!isActiveNetwork) {
            // A blank line separates the internet text when a location message comes first. For
            // example, GPS off plus no network gives "gps-off text\n\ninternet text".
            if (!msgString.trim().equals("")) {
                msgString += "\n" + "\n";
            }
            msgString += context.getString(R.string.msg_internet_connection_chk, context.getString(R.string.app_name));
            // If a location action was already chosen, it is kept over the wireless settings,
            // because only one action can be sent.
            if (intentAction.trim().equals("")) {
                intentAction = Settings.ACTION_WIRELESS_SETTINGS;
            }
        }

        if (!msgString.trim().equals("")) {
            appLogging.log(DialogManager.class, Level.INFO, "Displaying dialog with message - " + msgString);
            displayDialog("com.syrelio.dialog.offline", msgString, intentAction);
            // Saved after the dialog starts. canDisplayDialog reads this time on the next combined
            // request.
            PreferenceUtils.saveLocationSettingsDialogDisplayedTime(System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * -1 is the default when no offline alert has ever been stored, and it makes the check pass
     * straight away.
     */
    public synchronized boolean canDisplayOfflineDialog() {
        long lastTimeOfflineAlertDialogDisplayed = dbSharedPreferences.getLong("KEY_LAST_TIME_OFFLINE_DIALOG_DISPLAYED", -1L);
        appLogging.log(DialogManager.class, Level.INFO, "Last time offline dialog displayed - " + lastTimeOfflineAlertDialogDisplayed);
        return isDialogDisplayTimeProper(System.currentTimeMillis(), lastTimeOfflineAlertDialogDisplayed, DEFAULT_DIALOG_DISPLAY_TIME);
    }

    public synchronized boolean canDisplayDialog(long lastTimeDialogDisplayed, long dialogDisplayTimeThreshold) {
        appLogging.log(DialogManager.class, Level.INFO, "Last time dialog displayed - " + lastTimeDialogDisplayed);
        return isDialogDisplayTimeProper(System.currentTimeMillis(), lastTimeDialogDisplayed, dialogDisplayTimeThreshold);
    }

    /**
     * Passes when the current time is strictly later than the last time plus the threshold, or
     * when nothing was recorded (-1). For example, last = 1,000,000 and threshold = 1,800,000 pass
     * only once current > 2,800,000, and 2,800,000 itself fails.
     */
    public synchronized boolean isDialogDisplayTimeProper(long currentTime, long lastTimeDialogDisplayed, long dialogDisplayTimeThreshold) {
        return (currentTime > (lastTimeDialogDisplayed + dialogDisplayTimeThreshold)) || (lastTimeDialogDisplayed == -1);
    }

    public synchronized void displayDialog(String intentName, String msgString, String intentActionToHandle) {
        Intent offlineAlertDialogIntent = new Intent(intentName);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the top
        // instead of stacking another.
        offlineAlertDialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The receiving activity reads these two extras for the text to show and for the settings
        // action to open.
        offlineAlertDialogIntent.putExtra("INTENT_EXTRA_MESSAGE", msgString);
        offlineAlertDialogIntent.putExtra("INTENT_EXTRA_ACTION_TO_HANDLE", intentActionToHandle);
        context.startActivity(offlineAlertDialogIntent);
    }
}
