/*
 * Shows the about screen: appends the version string to the layout's version text and picks the
 * logo from TeampPilotApplication.getApplicationType().
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.smart_field.R;

public class About extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        TextView versionTextView = (TextView) findViewById( R.id.lg_sf_txtVersion );
        // append keeps the layout's label in front of the version.
        versionTextView.append( getString( R.string.version_no ));

        ImageView appLogo = (ImageView) findViewById(R.id.lg_sf_img_app_name);
        int applicationType = TeampPilotApplication.getApplicationType();
        // Types 2 and 1 each get their own logo; any other value keeps the image set in the
        // layout.
        switch (applicationType){
            case 2:
                appLogo.setImageResource(R.drawable.sf_about_screen_logo);
                break;
            case 1:
                appLogo.setImageResource(R.drawable.tp_about_screen_logo);
                break;
        }

    }
}
