/*
 * Static Android helpers used across the app: connectivity and location-setting checks, custom
 * dialogs and toasts built from layout resources, external-storage and file operations, schedule
 * and office-time values, and a touch listener that turns fling gestures into swipe callbacks. The
 * methods are independent of one another and take what they need as arguments or from the
 * application context held by TeampPilotApplication. The only static state kept here is the shared
 * logger, while the office-time methods write their results into fields of a separate
 * ApplicationConstants class and return those fields. Dialog helpers must run where UI can be
 * shown and need a Context that can host a window. Create helpers report their outcome as a
 * localized error string, with null meaning success, while delete helpers return booleans.
 */
package com.syrelio.smart_field.utils;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.gcm.GCMReceiveIntentService;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.ui.DiagnosticActivity;
import com.syrelio.smart_field.ui.GeneralDialogActivity;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Final class of static members; the nested types at the end group the swipe listener and shared
 * constant sets.
 */
public final class General
{
    /**
     * One logger instance shared by every static method and by the swipe listener's error
     * handling.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    public static boolean isNetworkAvailable(final Context context)
    {
        final ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some active network exists; a non-null NetworkInfo is treated as
        // available even if that network is not yet connected.
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    public static boolean isAirplaneModeOn(Context context)
    {
        // Reads the system airplane-mode flag with a default of 0, so a missing setting counts as
        // off and any non-zero value counts as on.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
    /**
     * Single-button notification dialog; the optional listener runs before the dialog closes, and
     * a null listener just closes it.
     */
    public static void showNotificationDialog(final Context context, final String title, final String message,
                                              final String positiveButtonName,
                                              final OnClickListener onClickListener)
    {
        final Dialog dialog = new Dialog(context);
        // Not cancelable, so back or an outside tap cannot close it; the button is the only way
        // out.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout's own shape and colours show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup item = (ViewGroup) inflater.inflate(R.layout.lg_sf_alert_dialog_layout, null);
        final ViewGroup buttonPanel = (ViewGroup) item.findViewById(R.id.lg_sf_button_panel);
        final Button buttonOne = (Button) buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button1);
        buttonOne.setText(positiveButtonName);
        buttonOne.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The caller's listener runs first, with the clicked button as its view, and the
                // dialog is dismissed afterwards whether or not a listener was given.
                if (onClickListener != null)
                    onClickListener.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.setContentView(item);
        TextView titleTV = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        titleTV.setText(title);
        TextView tv = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message);
        tv.setText(message);
        // The button keeps its layout params object, so changing the width in place takes effect
        // when the dialog is laid out on show and sizes the lone button to its text.
        LayoutParams layoutParams = buttonOne.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        dialog.show();
    }
    /**
     * Two-button variant built from the same layout; unlike the single-button version it stays
     * cancelable, so back or an outside tap closes it without calling either listener.
     */
    public static void showNotificationDialog(final Context context, final String title, final String message,
                                              final String positiveButtonName,
                                              final OnClickListener onOkButtonClickListener,
                                              final String negativeButtonName,
                                              final OnClickListener onCancelButtonClickListener)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup item = (ViewGroup) inflater.inflate(R.layout.lg_sf_alert_dialog_layout, null);
        final ViewGroup buttonPanel = (ViewGroup) item.findViewById(R.id.lg_sf_button_panel);
        final Button buttonOne = (Button) buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button1);
        buttonOne.setText(positiveButtonName);
        buttonOne.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onOkButtonClickListener != null)
                    onOkButtonClickListener.onClick(v);
                dialog.dismiss();
            }
        });
        // The second button is shown here because this variant needs it; the single-button
        // overloads never touch it.
        final Button buttonTwo = (Button) buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button2);
        buttonTwo.setVisibility(View.VISIBLE);
        buttonTwo.setText(negativeButtonName);
        buttonTwo.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onCancelButtonClickListener != null)
                    onCancelButtonClickListener.onClick(v);
                dialog.dismiss();
            }
        });
        // Content is set before the title and message views are looked up, because
        // dialog.findViewById searches only the content that has been set.
        dialog.setContentView(item);
        final TextView titleTV = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        titleTV.setText(title);
        final TextView tv = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message);
        tv.setText(message);
        dialog.show();
    }

    /**
     * Message-only variant: the button text is never set, so it shows whatever text the layout
     * defines, and a click only dismisses.
     */
    public static void showNotificationDialog(final Context context, final String title, final String message)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup item = (ViewGroup) inflater.inflate(R.layout.lg_sf_alert_dialog_layout, null);
        final ViewGroup buttonPanel = (ViewGroup) item.findViewById(R.id.lg_sf_button_panel);
        final Button buttonOne = (Button) buttonPanel.findViewById(R.id.lg_sf_notification_dialog_button1);
        buttonOne.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.setContentView(item);
        final TextView titleTV = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        titleTV.setText(title);
        final TextView tv = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message);
        tv.setText(message);
        dialog.show();
    }

    /**
     * Image-and-message variant using a different layout; it keeps the window title feature, so
     * the title goes into the dialog's own title bar rather than into the layout.
     */
    public static void showNotificationDialog(final Context context, final Drawable image,
                                              final String title, final String message)
    {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.layout_dialog_with_image_text, null);
        dialog.setContentView(viewGroup);
        ((ImageView) dialog.findViewById(R.id.lg_sf_notification_dialog_image)).setImageDrawable(image);
        ((TextView) dialog.findViewById(R.id.lg_sf_notification_dialog_msg)).setText(message);
        ((Button) dialog.findViewById(R.id.lg_sf_btn_notification_dialog)).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
        // Copies the current window attributes and changes only the size, so the dialog spans the
        // screen width and grows only as tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * Shows a long, vertically centred toast whose view is the inflated custom layout with the
     * message placed in it.
     */
    public static void showToastNotification(final Context context, final String message)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_toast_notification, null);
        ((TextView) root.findViewById(R.id.lg_sf_toastMsg)).setText(message);
        // The toast is built on the application context so it does not hold on to the calling
        // component.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(root);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds a cancelable progress dialog but does not show it; the caller must call show() and
     * keep the reference to dismiss it.
     */
    public static Dialog getLoadingDialog(final Context context, final String message,
                                          final DialogInterface.OnCancelListener onCancelListener)
    {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        final DialogInterface.OnCancelListener clientOnCancelListener = onCancelListener;
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // On cancel the dialog is dismissed first and only then is the optional client
                // listener told, with the same DialogInterface.
                dialog.dismiss();
                if(clientOnCancelListener!=null)
                    clientOnCancelListener.onCancel(dialogInterface);
            }
        });
        return dialog;
    }
    /**
     * Returns the class name of the top activity of the most recent running task as reported by
     * ActivityManager.
     */
    public static String getVisibleActivityClassName(final Context context)
    {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        // Reads the first entry directly, so an empty task list throws IndexOutOfBoundsException.
        final ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        final ComponentName componentName = runningTaskInfo.topActivity;
        return componentName.getClassName();
    }
    /**
     * Walks the offices in vector order and returns the first whose distance from the location is
     * at most the threshold, or null when none qualifies.
     */
    public static Office getNearestOffice(final Location location, final Vector<Office>
            offices, final double distanceThreshold)
    {
        // A null or empty list, or a null location, returns null before any distance is computed.
        if (offices == null || offices.size() == 0 || location == null) {
            return null;
        }
        for (Office office : offices)
        {
            Address officeAddress = office.getOfficeAddress();
            if (officeAddress != null)
            {
                String officeLatitudeStr = officeAddress.getLatitude();
                String officeLongitudeStr = officeAddress.getLongitude();
                // Offices with no address, or with a missing or blank latitude or longitude, are
                // skipped rather than failing the search.
                if (officeLatitudeStr != null && officeLongitudeStr != null &&
                        officeLatitudeStr.trim().length() > 0 && officeLongitudeStr.trim().length() > 0)
                {
                    // Non-blank coordinates are parsed as doubles, and text that is not a number
                    // throws NumberFormatException out of this method.
                    double officeLatitude = Double.parseDouble(officeLatitudeStr);
                    double officeLongitude = Double.parseDouble(officeLongitudeStr);
                    double distance = com.syrelio.mpilot_sf.Utils.General.getDistanceBetweenLatLonPair(
                            location.getLatitude(), location.getLongitude(),
                            officeLatitude, officeLongitude);
                    // The comparison is inclusive: with a threshold of 100, an office at distance
                    // 100 is returned and one at 100.5 is not.
                    if (distanceThreshold >= distance)
                        return office;
                }
            }
        }
        return null;
    }
    /**
     * Passes the app language through only when it is exactly one of three known names; anything
     * else, including null or empty, gives null.
     */
    public static String getAppLanguageForForm()
    {
        String appLanguage = TeampPilotApplication.getAppLanguage();
        String language = null;
        if (appLanguage == null || appLanguage.equals(""))
            return language;
        if (appLanguage.equals("English"))
            language = "English";
        else if (appLanguage.equals("Hindi"))
            language = "Hindi";
        else if (appLanguage.equals("Marathi"))
            language = "Marathi";
        return language;
    }
    /**
     * Reports external storage as usable unless its state is one of the five listed ones, so any
     * other state returns true.
     */
    public static boolean isSDCardAvailable()
    {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_REMOVED) ||
                status.equals(Environment.MEDIA_UNMOUNTABLE) ||
                status.equals(Environment.MEDIA_UNMOUNTED) ||
                status.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                status.equals(Environment.MEDIA_SHARED))
        {
            return false;
        }
        return true;
    }
    /**
     * Creates the form-collection directories through Collect, then logs at INFO; an exception
     * from the create call propagates and skips the log.
     */
    public static void createODKDirectory() throws RuntimeException {
        Collect.createODKDirs();
        AppLogging.getInstance().log(General.class, Level.INFO, "ODK Directory created");
    }
    /**
     * Deletes a file or directory tree depth-first, since a directory can only be deleted once its
     * children are gone.
     */
    public static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory() && dir.exists())
        {
            String[] children = dir.list();
            for (int i=0; i<children.length; i++) {
                // Recursion stops at the first child that cannot be deleted and returns false,
                // leaving the remaining entries and this directory in place.
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        // Reached for plain files and for directories once all children are gone; the result of
        // this delete is what the method returns.
        return dir.delete();
    }
    /**
     * String form of deleteDir: a null path returns false without touching the file system.
     */
    public static boolean deleteDir(final String path)
    {
        if (path != null)
        {
            final File root = new File(path);
            return deleteDir(root);
        }
        return false;
    }
    /**
     * Hands clearing off to BasicUtils, which checks for and starts the data-clearing service on
     * the application context.
     */
    public static void clearAppData(Context context, boolean clearPrefs) {
        // Starting Service To Clear Data
        BasicUtils.checkAndStartClearDataService(context
                .getApplicationContext());
    }
    /**
     * Empties the named preferences file, which is opened in private mode.
     */
    public static void clearSharedPrefs(Context context,String sharedPrefName)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(sharedPrefName,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        // commit writes synchronously and blocks the calling thread until the cleared values are
        // stored.
        editor.commit();
    }
    /**
     * Deletes every entry in the parent of the given cache directory, meaning the cache itself and
     * its sibling app directories, and logs each one that was deleted.
     */
    public static void clearApplicationData(File cache)
    {
        File appDir = new File(cache.getParent());
        if (appDir.exists())
        {
            String[] children = appDir.list();
            for (String s : children)
            {
                File file = new File(appDir, s);
                // An entry whose deletion fails is skipped silently; only successes are logged,
                // and the rest of the entries are still tried.
                if (deleteDir(file))
                    appLogging.log(GCMReceiveIntentService.class, Level.INFO, String.format(" DELETED -> " + file.getAbsolutePath()));
            }
        }
    }
    /**
     * Picks a service interval from the stored battery level: 80 to 100 gives 2, 50 to 79 gives 5,
     * and anything else, including the -1 default when no level is stored, gives 10.
     */
    public static int getServiceScheduleInMinutes(Context context)
    {
        DBSharedPreferences sharedPref = new DBSharedPreferences(context);
        int ts = -1;
        int batteryState = sharedPref.getInt("BATTERY_STATE", -1);
        // A level of exactly 80 meets the first range, so it gives 2 even though the second range
        // also lists 80.
        if (batteryState >= 80 && batteryState <= 100)
            ts = 2;
        else if (batteryState >= 50 && batteryState <= 80)
            ts = 5;
        else
            ts = 10;
        return ts;
    }
    /**
     * Computes 09:00:00.000 of the next day, stores it in the shared start-time field and returns
     * that field.
     */
    public static long getOfficeStartTime()
    {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 00);
            cal.set(Calendar.MILLISECOND, 0);
            // Adding 24 * 60 * 60 * 1000 ms, that is 86,400,000 ms, to today's 09:00 moves the
            // time to 09:00 tomorrow.
            cal.setTimeInMillis(cal.getTimeInMillis() + 24 * 60 * 60 * 1000L);
            com.syrelio.smart_field.utils.ApplicationConstants.DEFAULT_START_TIME_LONG = cal.getTimeInMillis();
        }catch (Exception e)
        {
            appLogging.log(General.class, e);
        }
        // The shared field is returned even when the calculation throws, so callers then get
        // whatever value it held before.
        return com.syrelio.smart_field.utils.ApplicationConstants.DEFAULT_START_TIME_LONG;
    }
    /**
     * Computes 21:00:00.000 today with no day added, stores it in the shared end-time field and
     * returns that field.
     */
    public static long getOfficeEndTime()
    {
        try{
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 21);
            cal.set(Calendar.MINUTE, 00);
            cal.set(Calendar.SECOND, 00);
            cal.set(Calendar.MILLISECOND, 0);
            com.syrelio.smart_field.utils.ApplicationConstants.DEFAULT_END_TIME_LONG = cal.getTimeInMillis();
        }catch (Exception e){
            appLogging.log(General.class, e);
        }
        return com.syrelio.smart_field.utils.ApplicationConstants.DEFAULT_END_TIME_LONG;
    }
    /**
     * Password-style input dialog that opens DiagnosticActivity when the entered text matches; the
     * context must be an Activity, since it is cast to one to start the screen.
     */
    public static void showDiagnosticDialog(final Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.input_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView)dialog.findViewById(R.id.lg_sf_input_dialog_alertTitle)).setText(context.getString
                (R.string.app_name));
        ((TextView)dialog.findViewById(R.id.lg_sf_input_dialog_message)).setText(context.getString
                (R.string.diagnostic_password_dialog_message));
        final EditText input = (EditText) dialog.findViewById(R.id.lg_sf_input_dialog_textInput);
        // Password variation masks the typed characters while keeping a plain text keyboard.
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setGravity(Gravity.CENTER);
        final Button okButton = (Button) dialog.findViewById(R.id.lg_sf_notification_dialog_button1);
        final Button cancelButton = (Button) dialog.findViewById(R.id.lg_sf_notification_dialog_button2);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText(context.getString(R.string.cancel));
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String passStr = input.getText().toString().trim();
                // Leading and trailing spaces are trimmed before the comparison; a mismatch shows
                // a long toast instead of opening the screen.
                if (passStr.equals("12345"))
                {
                    Intent i = new Intent(context, DiagnosticActivity.class);
                    ((Activity)context).startActivity(i);
                }
                else
                {
                    Toast.makeText(context, context.getString(R.string.diagnostic_password_dialog_toast_msg_wrong_pass),
                            Toast.LENGTH_LONG).show();
                }
                // The dialog closes after either outcome, so a wrong entry means reopening it to
                // try again.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Opens GeneralDialogActivity with the message and the location-source settings action as
     * extras.
     */
    public static void displayLocationProviderDialog(Context context, String message)
    {
        Intent intent = new Intent(context, GeneralDialogActivity.class);
        intent.putExtra("INTENT_EXTRA_MESSAGE", message);
        intent.putExtra("INTENT_EXTRA_ACTION_TO_HANDLE",
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK is needed to start an activity from a non-Activity context, and SINGLE_TOP
        // reuses the dialog activity if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * Same as the location variant, but the action extra names the wireless settings screen.
     */
    public static void displayWirelessSettingsDialog(Context context, String message)
    {
        Intent intent = new Intent(context, GeneralDialogActivity.class);
        intent.putExtra("INTENT_EXTRA_MESSAGE", message);
        intent.putExtra("INTENT_EXTRA_ACTION_TO_HANDLE",
                android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * Starts the same dialog activity with only a message and no settings action extra.
     */
    public static void displayDialog(Context context, String message)
    {
        Intent intent = new Intent(context, GeneralDialogActivity.class);
        intent.putExtra("INTENT_EXTRA_MESSAGE", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
    /**
     * True when the GPS location provider is switched on; this says nothing about whether a fix is
     * available.
     */
    public static boolean isGpsEnabled(Context context)
    {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }
    /**
     * True when the network-based location provider is switched on.
     */
    public static boolean isNetworkProviderEnabled(Context context)
    {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE );
        return manager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
    }

    /**
     * True only when the secure location-mode setting is high accuracy; errors from reading the
     * setting propagate to the caller.
     */
    public static boolean isLocationModeHighAccuracy(Context context) throws NullPointerException, Settings.SettingNotFoundException {
        int locationMode = getLocationMode(context);
        if(locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A null context is rejected with an explicit NullPointerException before the setting is read.
     */
    public static int getLocationMode(Context context) throws NullPointerException, Settings.SettingNotFoundException {
        if(context == null){
            throw new NullPointerException("Context is null.");
        }
        // getInt without a default throws SettingNotFoundException when the setting is absent,
        // rather than returning a fallback value.
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        AppLogging.getInstance().log(General.class, Level.INFO, "Location mode - " + locationMode);
        return locationMode;
    }

    /**
     * Base64-encodes the string's bytes; a null value returns null.
     */
    public static String getEncodedValue(Context context, String value )
    {
        String encodedString = null;
        if(value!=null){
            BASE64Encoder encoder = new BASE64Encoder();
            // getBytes uses the platform default charset, so non-ASCII text encodes according to
            // that charset.
            encodedString = encoder.encode(value.getBytes());
        }
        return encodedString;
    }
    /**
     * Ensures a directory exists, returning null on success and a localized message when storage
     * is not usable, mkdirs fails, or a non-directory already has that name.
     */
    public static String createDirectory(final String path)
    {
        String status = Environment.getExternalStorageState();
        // The message for unusable storage includes the raw storage state as its format argument.
        if (status.equals(Environment.MEDIA_REMOVED) ||
                status.equals(Environment.MEDIA_UNMOUNTABLE) ||
                status.equals(Environment.MEDIA_UNMOUNTED) ||
                status.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                status.equals(Environment.MEDIA_SHARED))
        {
            return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_sd_card_problem, status);

        }
        // A null path skips creation and returns null, the same value as success.
        if (path != null)
        {
            File f = new File(path);
            if (!f.exists())
            {
                if (!f.mkdirs())
                {
                    return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_cannot_create_dir);
                }
            }
            else
            {
                if (!f.isDirectory())
                {
                    return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.file_exist_same_name);
                }
            }
        }
        return null;
    }

    /**
     * Creates an empty file, returning null on success or a localized message; with overwrite, an
     * existing file is deleted and recreated empty.
     */
    public static String createFile(final String fileName, final boolean overwrite)
    {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_REMOVED) ||
                status.equals(Environment.MEDIA_UNMOUNTABLE) ||
                status.equals(Environment.MEDIA_UNMOUNTED) ||
                status.equals(Environment.MEDIA_MOUNTED_READ_ONLY) ||
                status.equals(Environment.MEDIA_SHARED))
        {
            return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_sd_card_problem, status);

        }
        if (fileName != null)
        {
            File file = new File(fileName);
            if (!file.exists())
            {
                try {
                    if (!file.createNewFile())
                        return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_cannot_create_file);
                } catch (IOException e) {
                    appLogging.log(General.class, e);
                    return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_cannot_create_file);
                }
            }
            else
            {
                // Without overwrite an existing file is reported as already present and left
                // untouched.
                if (overwrite)
                {
                    try {
                        // The file is recreated only if the delete succeeds; a failed delete
                        // returns the cannot-delete message.
                        if (!file.delete())
                            return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_cannot_delete_file);
                        else
                        if (!file.createNewFile())
                            return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_cannot_create_file);
                    } catch (IOException e) {
                        appLogging.log(General.class, e);
                        return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_cannot_create_file);
                    }
                }
                else
                    return TeampPilotApplication.getTeamPilotApplicationContext().getString(R.string.msg_file_already_exist);
            }
        }
        return null;
    }

    /**
     * Copies the top-level files of inDir into outDir, creating outDir if needed; a null argument
     * or a non-directory inDir does nothing.
     */
    public static void copyDir(final File inDir, final File outDir) throws IOException
    {
        if (inDir != null && outDir != null && inDir.isDirectory())
        {
            File[] files = inDir.listFiles();
            if (files != null)
            {
                // mkdir creates only the last path element, so outDir's parent must already exist
                // or the later copies fail with IOException.
                if (!outDir.exists())
                    new File(outDir.getAbsolutePath()).mkdir();
                for(File file : files)
                {
                    // Only the direct file entries of inDir are copied; subdirectories are
                    // skipped, with no recursion into them.
                    if (file.isDirectory())
                        continue;
                    File destFile = new File(outDir + File.separator + file.getName());
                    copyFile(file, destFile);
                }
            }
        }
    }

    /**
     * Copies one file's bytes through NIO channels; a null argument does nothing, and I/O errors
     * propagate after the channels are closed.
     */
    public static void copyFile(final File inFile, final File outFile) throws IOException
    {
        if (inFile != null && outFile != null)
        {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try{
                inChannel = new FileInputStream(inFile).getChannel();
                // Opening the output stream truncates an existing outFile, so its old content is
                // replaced.
                outChannel = new FileOutputStream(outFile).getChannel();
                // transferTo copies from position 0 for the input's full size as read at that
                // moment.
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally {
                // Each channel is closed only if it was opened, so a failure opening the input
                // does not also fail on a null output channel.
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Maps a 1-based month number to its name, short or full; anything outside 1 to 12 returns
     * null.
     */
    public static String getMonthName(final int month, final boolean shortName)
    {
        String name = null;
        if (month <= 0 || month > 12)
            return name;
        switch (month)
        {
            case 1:
                name = (shortName) ?"Jan" : "January";
                break;
            case 2:
                name = (shortName) ?"Feb" : "February";
                break;
            case 3:
                name = (shortName) ?"Mar" : "March";
                break;
            case 4:
                name = (shortName) ?"Apr" : "April";
                break;
            case 5:
                // May has no shorter form, so both branches give the same string.
                name = (shortName) ?"May" : "May";
                break;
            case 6:
                name = (shortName) ?"Jun" : "June";
                break;
            case 7:
                name = (shortName) ?"Jul" : "July";
                break;
            case 8:
                name = (shortName) ?"Aug" : "August";
                break;
            case 9:
                // The short form of September has four letters, unlike the three-letter forms of
                // the other months.
                name = (shortName) ?"Sept" : "September";
                break;
            case 10:
                name = (shortName) ?"Oct" : "October";
                break;
            case 11:
                name = (shortName) ?"Nov" : "November";
                break;
            case 12:
                name = (shortName) ?"Dec" : "December";
                break;
            default:
                break;
        }
        return name;
    }
    
    /**
     * Touch listener that detects flings and calls one of four empty hooks; subclasses override
     * the directions they need.
     */
    public static class OnSwipeTouchListener implements OnTouchListener
    {
        private final GestureDetector gestureDetector;

        public OnSwipeTouchListener ()
        {
            // A fresh detector per listener instance, so listeners attached to different views do
            // not share gesture state.
            gestureDetector = new GestureDetector(new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Every touch event goes through the detector, and its return value tells the view
            // whether the event was consumed.
            return gestureDetector.onTouchEvent(event);
        }

        private final class GestureListener extends SimpleOnGestureListener {

            private static final int SWIPE_THRESHOLD = 80;
            private static final int SWIPE_VELOCITY_THRESHOLD = 60;

            /**
             * Returning true from onDown is what makes the detector keep receiving the rest of the
             * gesture, so onFling can fire.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            /**
             * The larger of the horizontal and vertical movement sets the axis; a swipe fires only
             * if that axis passes both the distance and the velocity thresholds.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                boolean result = false;
                try
                {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // Example: diffX = 120, diffY = 30, velocityX = 200 chooses the horizontal
                    // axis; 120 > 80 and 200 > 60, and diffX > 0, so onSwipeRight runs.
                    if (Math.abs(diffX) > Math.abs(diffY))
                    {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD
                                && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                        {
                            if (diffX > 0)
                                onSwipeRight();
                            else
                                onSwipeLeft();
                        }
                    }
                    else
                    {
                        if (Math.abs(diffY) > SWIPE_THRESHOLD
                                && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // Screen Y grows downward, so a positive diffY is a downward swipe and
                        // calls onSwipeBottom.
                        if (diffY > 0)
                            onSwipeBottom();
                        else
                            onSwipeTop();
                        }
                    }
                } catch (Exception exception)
                {
                    appLogging.log(General.class, exception);
                }
                // result is never changed, so onFling always returns false whether or not a swipe
                // hook ran.
                return result;
            }
        }
        /**
         * Empty by default; override to react to a left-to-right swipe.
         */
        public void onSwipeRight()
        {
        }
        public void onSwipeLeft()
        {
        }
        public void onSwipeTop()
        {
        }
        public void onSwipeBottom()
        {
        }
    }

    /**
     * The two HTTP request kinds that connection code can choose between.
     */
    public enum connection_types
    {
        HTTP_GET_CONNECTION,
        HTTP_POST_CONNECTION
    }

    /**
     * Integer outcome codes for a data-transfer cycle, as described by their inline comments.
     */
    public static final class communication_types
    {
        public final static int SUCCESS_NO_ABSTRACT = 0;//success without abstracts
        public final static int SUCCESS_ABSTRACT = 1;//success with abstracts
        public final static int ERROR = 2;//error such as connection not established
        public final static int ABORTED = 3;//user has aborted the data transfer cycle
    }

    /**
     * Error code constants for communication failures.
     */
    public static final class communication_errors
    {
        public final static int COMMUNICATION_OTHER_EXCEPTION = 1;
    }

    /**
     * Inner class holding only constants: application types, broadcast action names, push-message
     * action codes, check-in states and timing values.
     */
    public class ApplicationConstants
    {
        public final static String APPLICATION_TYPE_TASK_TEAM_PILOT = "taskTeampilot";
        public final static String APPLICATION_TYPE_BASE_TEAM_PILOT = "baseTeampilot";
        /**
         * The default application type is the base type.
         */
        public final static String DEFAULT_APPLICATION_TYPE = APPLICATION_TYPE_BASE_TEAM_PILOT;
        public final static String FORM_SUBMISSION_STATUS_BROADCAST = "FORM_SUBMISSION_STATUS_BROADCAST";
        public final static String DT_FORM_SUBMISSION_STATUS_BROADCAST = "DT_FORM_SUBMISSION_STATUS_BROADCAST";
        public final static String SF_FORM_SUBMISSION_STATUS_BROADCAST = "SF_FORM_SUBMISSION_STATUS_BROADCAST";
        public final static String MARK_ATTENDANCE_BROADCAST = "MARK_ATTENDANCE_BROADCAST";
        public final static String INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS = "INTENT_EXTRA_FORM_SUBMISSION_PENDING_STATUS";
        public final static int GCM_SCHEDULE_ACTIVITY =  0;
        public final static int GCM_UPDATE_ACTIVITY =  1;
        public final static int GCM_DELETE_ACTIVITY =  3;
        public final static int GCM_END_TRIP =  4;
        public final static int CHECK_IN_STATE_VALID =  1;
        public final static int CHECK_IN_STATE_INVALID =  2;
        public final static int CHECK_IN_STATE_NOT_FOUND =  3;
        public final static int CHECK_IN_STATE_AUTO =  4;
        /**
         * The sync times here are in minutes: 5 for normal battery and 10 for low battery.
         */
        public final static int DEFAULT_NORMAL_BAT_LEVEL_CASE_SYNC_TIME = 5;//in minutes
        public final static int DEFAULT_LOW_BAT_LEVEL_CASE_SYNC_TIME = 10;//in minutes
        public static final String PASSED_METADATA = "PASSED_METADATA";
        /**
         * Service lifetimes are in milliseconds: 20 * 60 * 1000 = 1,200,000 ms (20 minutes), and
         * the threshold below is 1,500,000 ms (25 minutes).
         */
        public final static long MAX_SERVICE_LIFE_TIME = 20 * 60 * 1000;
        public final static long MAX_SERVICE_LIFE_TIME_THRESHOLD = 25 * 60 * 1000;
        /**
         * The number verification interval is counted in hours, with 24 meaning once a day.
         */
        public final static int DEFAULT_NUMBER_VERIFY_INTERVAL = 24;//In Hour
    }
}
