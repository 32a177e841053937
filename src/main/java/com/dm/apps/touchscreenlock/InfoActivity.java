/*
 * A static screen that shows the activity_info layout and has no logic or state.
 */
package com.dm.apps.touchscreenlock;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's how-to text.
 */
public class InfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
