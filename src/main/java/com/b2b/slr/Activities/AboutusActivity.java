/*
 * Fills the about screen with the app name from string resources and a version label from
 * Utility.getVersionCode, all in onCreate after the layout is set.
 */
package com.b2b.slr.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.b2b.slr.R;
import com.b2b.slr.Utility.Utility;

/**
 * Shows the app's name and version.
 */
public class AboutusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);

        TextView appName = (TextView) findViewById(R.id.aboutAppName);
        TextView appVersion = (TextView) findViewById(R.id.aboutAppVersion);
        appName.setText(getString(R.string.app_name));
        // The label is "Version " followed by whatever getVersionCode returns.
        appVersion.setText("Version " + Utility.getVersionCode(this));
    }
}
