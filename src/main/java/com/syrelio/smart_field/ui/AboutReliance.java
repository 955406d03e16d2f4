/*
 * Shows a second about screen whose only code step appends a space and the version string to the
 * layout's version label.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.syrelio.smart_field.R;

public class AboutReliance extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_reliance);
        TextView versionTextView = (TextView) findViewById(R.id.lg_sf_about_reliance_txtVersion);
        versionTextView.append(" "+getString(R.string.version_no));
    }
}
