/*
 * Shows the license text and, on creation, a location disclaimer that cannot be cancelled.
 * Pressing its OK button requests the location permissions. A grant starts crash reporting, and a
 * denial shows an error dialog whose button closes the screen. Accepting deletes the directory at
 * Collect.ODK_ROOT, records acceptance in DBSharedPreferences, then opens either the main screen
 * or Android-id verification. Exiting only closes the screen.
 */
package com.syrelio.smart_field.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.registration.VerifyAndroidIdActivity;
import com.syrelio.smart_field.utils.BasicUtils;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Level;

public class LicenseAgreementActivity extends Activity implements View.OnClickListener {

    private TextView eulaTxt;
    private Button btnAccept;
    private Button btnExit;

    /**
     * One shared AppLogging instance used by the static deleteDirectory and by the instance
     * methods.
     */
    private static AppLogging appLogging = AppLogging.getInstance();

    /**
     * Deletes depth-first so each directory is empty before its own delete; returns only whether
     * the given path itself was removed, and false when it does not exist or an exception is
     * caught.
     */
    public static boolean deleteDirectory(File path) {
        try {
            if (path.exists()) {
                File[] files = path.listFiles();
                // listFiles returns null for a plain file, which is then deleted directly.
                if (files == null) {
                    return path.delete();
                }
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        // Results of deleting children are not checked; a child that stays behind
                        // makes the final delete of this directory return false.
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
            return (path.delete());
        } catch (Exception e) {
            appLogging.log(LicenseAgreementActivity.class, e);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_license_agreement);
        // The dialog is shown over the layout and blocks the screen until OK is pressed, since it
        // cannot be cancelled.
        showBackgroundLocationDialog();
        // The license string resource takes the server address as a format argument.
        String eulaText = getString(R.string.eula_text, "https://fieldtrack.example:8243/");
        eulaTxt = (TextView) findViewById(R.id.lg_sf_license_text);

        eulaTxt.setText(eulaText);

        btnAccept = (Button) findViewById(R.id.lg_sf_btn_accept_license);
        btnAccept.setOnClickListener(this);

        btnExit = (Button) findViewById(R.id.lg_sf_btn_exit_license);
        btnExit.setOnClickListener(this);

        DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);
        // This flag is set to true each time the screen is created.
        dbSharedPreferences.putBoolean("IS_FIRST_TIME_AFTER_INSTALL", true);
        AppLogging.getInstance().log(LicenseAgreementActivity.class, Level.INFO, "LicenseAgreement screen displayed.");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lg_sf_btn_accept_license) {
            AppLogging.getInstance().log(LicenseAgreementActivity.class, Level.INFO, "License accepted.");
            try {
                String ODK_ROOT = Collect.ODK_ROOT;
                // Accepting wipes the directory tree at Collect.ODK_ROOT; any failure is only
                // logged and the accept flow continues.
                deleteDirectory(new File(ODK_ROOT));
            }catch (Exception e){
                appLogging.log(LicenseAgreementActivity.class, e);
            }

            DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);
            // Acceptance is stored before the next screen opens.
            dbSharedPreferences.putBoolean("LICENCE_ACCEPTED", true);
            // BasicUtils.isVerificationNeeded picks the next screen: the main screen, or
            // VerifyAndroidIdActivity with request code 101; this screen then closes either way.
            if (!BasicUtils.isVerificationNeeded(this))
                startActivity(new Intent(LicenseAgreementActivity.this, MainWithServiceActivity.class));
            else
                startActivityForResult(new Intent(this, VerifyAndroidIdActivity.class), 101);
            finish();
        } else if (id == R.id.lg_sf_btn_exit_license) {
            AppLogging.getInstance().log(LicenseAgreementActivity.class, Level.INFO, "License not accepted.");
            // Exiting closes the screen without storing acceptance.
            finish();
        }
    }

    /**
     * Shows the location disclaimer and then requests the location permissions.
     */
    private void showBackgroundLocationDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setMessage(R.string.location_disclaimer_message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Fine and coarse location are requested on every Android version.
                        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        // Background location is added only when the running SDK is exactly Q (API
                        // 29), not on later versions.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                        }
                        Permissions.check(LicenseAgreementActivity.this,
                                permissions,
                                null, null,
                                new PermissionHandler() {
                                    @Override
                                    public void onGranted() {
                                        // On grant, crash reporting starts with the application
                                        // context and is tagged with the device id and the
                                        // application address.
                                        Crashlytics.start(TeampPilotApplication.getTeamPilotApplicationContext());
                                        Crashlytics.setString("imeiNumber", BasicUtils.getIMEINumber(TeampPilotApplication.getTeamPilotApplicationContext()));
                                        Crashlytics.setString("Application URL", "https://fieldtrack.example:8243/lg/");
                                    }

                                    @Override
                                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                        // The list of denied permissions is logged, then the error
                                        // dialog is shown.
                                        appLogging.log(LicenseAgreementActivity.class, AppLogging.DEFAULT_LEVEL, deniedPermissions.toString());
                                        showDenyDialog();
                                    }
                                });
                    }
                })
                .create()
                .show();
    }

    /**
     * Tells the user that required permissions are missing and closes the screen.
     */
    private void showDenyDialog() {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(Html.fromHtml("<font color=#000000>Permission Error</font>"))
                .setMessage("The app does not have critical permissions needed to run. Please check your permission setting.")
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismissing the error closes this screen, so the license cannot be
                        // accepted without the permissions.
                        finish();
                    }
                })
                .create()
                .show();
    }
}
