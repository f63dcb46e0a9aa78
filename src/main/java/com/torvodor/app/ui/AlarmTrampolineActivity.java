/*
 * Passes the launching intent unchanged to GlucoseAlarmService.enqueueWork and closes at once, so
 * a notification tap ends in the service's work queue without showing a screen.
 */
package com.torvodor.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.torvodor.app.services.GlucoseAlarmService;

/** Receives a tap on an alarm notification or its button and hands it to the alarm service. */
public class AlarmTrampolineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlucoseAlarmService.enqueueWork(this, getIntent());
        finish();
    }
}
