package com.syrelio.smart_field;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormDownloadList;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;
import com.syrelio.smart_field.services.ServiceNetworkRequestsManager;
import com.syrelio.smart_field.ui.ActivityManualLogin;
import com.syrelio.smart_field.ui.MainWithServiceActivity;
import com.syrelio.smart_field.ui.WelcomeActivity;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the host (the device and its user) does for the tests: the device's ids and permissions,
 * and waiting on the main looper while the app talks to the backend stand-in
 * (stubs/server/start.sh; .ci/run starts it).
 */
public final class TestHost {

    /** The approved device of employee 101 in stubs/server/seed.json. */
    public static final String KNOWN_DEVICE = "358240051111110";

    /** The approved device of employee 301, whose customer works in task mode with every feature. */
    public static final String TASK_MODE_DEVICE = "358240053333330";

    private TestHost() {
    }

    /** A device whose ids all read as the given one, with its number verified by OTP before. */
    public static Application device(String deviceId) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setDeviceId(deviceId);
        shadowOf(telephonyManager).setImei(deviceId);
        BasicUtils.setVerified(app, true);
        BasicUtils.setAlarmDateForExpireOTP(app);
        return app;
    }

    /** Opens the main screen on the given device; it logs in against the backend stand-in. */
    public static MainWithServiceActivity openMainScreen(String deviceId) {
        device(deviceId);
        return Robolectric.buildActivity(MainWithServiceActivity.class).setup().get();
    }

    /** Logs the known device in through the main screen and waits until the login is stored. */
    public static MainWithServiceActivity login() {
        MainWithServiceActivity activity = openMainScreen(KNOWN_DEVICE);
        DBSharedPreferences preferences = new DBSharedPreferences(activity);
        waitFor(() -> "TRUE".equals(preferences.getString("IS_ALREADY_LOGGED_IN", "FALSE")));
        return activity;
    }

    /**
     * Logs the task-mode device in: the login downloads its forms, the user types the name and
     * password the server asks for; then opens the home screen as the app's next start does.
     */
    public static WelcomeActivity home() {
        MainWithServiceActivity main = openMainScreen(TASK_MODE_DEVICE);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent forms = shadowOf(main).getNextStartedActivity();
        if (!FormDownloadList.class.getName().equals(forms.getComponent().getClassName())) {
            throw new AssertionError("the login downloads its customer's forms first, not " + forms);
        }
        FormDownloadList download = Robolectric.buildActivity(FormDownloadList.class, forms).setup().get();
        waitFor(download::isFinishing);
        shadowOf(main).receiveResult(forms, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        ActivityManualLogin login = Robolectric.buildActivity(ActivityManualLogin.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.lg_sf_edttxt_username)).setText("meera.iyer");
        ((EditText) login.findViewById(R.id.lg_sf_edttxt_password)).setText("meera@301");
        login.findViewById(R.id.lg_sf_btn_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(login).getNextStartedActivity(); // the service orders, which the login opens first
        MainWithServiceActivity again = Robolectric.buildActivity(MainWithServiceActivity.class).setup().get();
        return Robolectric.buildActivity(WelcomeActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the condition holds; fails after a minute. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The host's GPS gives a fix at the point to the app's location requests; the main looper then runs past their window. */
    public static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        // the app's background work (saves, requests) is done and its location requests and fences are registered first
        settle();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper(95, TimeUnit.SECONDS);
    }

    /** The tracking stores a GPS fix at the point and time in the app's location table; returns its row id. */
    public static int trackedFix(Context context, double latitude, double longitude, long time) {
        LocalizedLocation fix = new LocalizedLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(time);
        fix.setLocId(String.valueOf(time));
        return LocalLocationDatabaseOperation.getInstance().performRequiredActions(context, fix).getPrimaryId();
    }

    /** The alarm the app has set for the receiver or service, null when there is none. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> target) {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && target.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the app's background work (saves, requests) is done. A task just handed to a new
     * worker thread is not counted as active until that thread runs it, so the work must look done twice in a row.
     */
    public static void settle() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean[] doneBefore = {false};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            boolean done = background.getActiveCount() == 0 && background.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            boolean settled = done && doneBefore[0];
            doneBefore[0] = done;
            return settled;
        });
    }

    /** Runs the app's request queue service, as its alarm would, until the server took every queued request. */
    public static void sendQueuedRequests() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ServiceNetworkRequestsManager.class).create().startCommand(0, 1);
        waitFor(() -> {
            Cursor cursor = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null, null, null);
            int pending = cursor.getCount();
            cursor.close();
            return pending == 0;
        });
    }

    /** The backend stand-in's stored data (its state file). */
    public static JSONObject serverState() {
        try {
            return new JSONObject(new String(Files.readAllBytes(serverFile("state.json").toPath()), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The back office stores its changes to the stand-in's data, which reads its state file again. */
    public static void backOffice(JSONObject state) {
        try {
            Files.write(serverFile("state.json").toPath(), state.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A file in the backend stand-in's state folder. */
    public static File serverFile(String path) {
        return new File(System.getenv().getOrDefault("STUB_SERVER_STATE_DIR", "stubs/server/state"), path);
    }

    /**
     * Plays the forms engine for a screen that just opened a form: downloads it first when the
     * screen asks for that, then pages to the form's end and saves it finished. Returns the saved
     * instance's XML.
     */
    public static String finishForm(Activity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (FormDownloadList.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
            FormDownloadList download = Robolectric.buildActivity(FormDownloadList.class, started).setup().get();
            waitFor(download::isFinishing);
            shadowOf(screen).receiveResult(started, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
            started = shadowOf(screen).getNextStartedActivity();
        }
        return saveForm(Robolectric.buildActivity(FormEntryActivity.class, started).setup().get());
    }

    /** Pages an open form to its end and saves it finished; returns the saved instance's XML. */
    public static String saveForm(FormEntryActivity entry) {
        for (int page = 0; find(entry, Button.class, "Save form and exit") == null && page < 20; page++) {
            find(entry, Button.class, "Next  >").performClick();
        }
        find(entry, Button.class, "Save form and exit").performClick();
        Cursor cursor = entry.getContentResolver().query(InstanceColumns.CONTENT_URI, null, null, null, InstanceColumns._ID + " DESC");
        try {
            cursor.moveToFirst();
            return new String(Files.readAllBytes(new File(cursor.getString(cursor.getColumnIndex(InstanceColumns.INSTANCE_FILE_PATH))).toPath()), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            cursor.close();
        }
    }

    /** The first view of the type (with the text, if given) on the screen. */
    public static View find(Activity activity, Class<?> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }


    /** The device as the app first starts on it: its ids, the user's grants, storage mounted, the number not yet verified. */
    public static Application newDevice(String deviceId) {
        Application app = device(deviceId);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BasicUtils.setVerified(app, false);
        return app;
    }

    /**
     * The phone receives the SMS with the OTP that the backend stand-in last wrote to its log
     * (it sends none), from the sender id the app's SMS receiver listens for.
     */
    public static String receiveOtpSms() throws IOException {
        String otp = null;
        Pattern sent = Pattern.compile("OTP for \\d+: (\\d{6})");
        for (String line : Files.readAllLines(serverFile("server.log").toPath())) {
            Matcher m = sent.matcher(line);
            otp = m.find() ? m.group(1) : otp;
        }
        sms("AD-JIONET", otp + " is your OTP");
        return otp;
    }

    /** An SMS arrives (an SMS_RECEIVED broadcast with one GSM SMS-DELIVER PDU, text in UCS-2). */
    private static void sms(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] address = new byte[(sender.length() * 7 + 7) / 8];
        for (int i = 0; i < sender.length(); i++) { // GSM 7-bit packing: letters, digits and '-' keep their ASCII codes
            int bit = i * 7;
            address[bit / 8] |= sender.charAt(i) << (bit % 8);
            if (bit % 8 > 1) {
                address[bit / 8 + 1] |= sender.charAt(i) >> (8 - bit % 8);
            }
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
        pdu.write(0xD0); // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7); // sent 2024-01-01 00:00:00
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the given approved device in through the main screen, as login() does the known one. */
    public static MainWithServiceActivity login(String deviceId) {
        MainWithServiceActivity activity = openMainScreen(deviceId);
        DBSharedPreferences preferences = new DBSharedPreferences(activity);
        waitFor(() -> "TRUE".equals(preferences.getString("IS_ALREADY_LOGGED_IN", "FALSE")));
        return activity;
    }
}

