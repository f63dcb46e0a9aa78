/*
 * Shows the alarm tutorial string as the activity's only view, a single TextView set directly as
 * content, with no layout file.
 */
package com.torvodor.app.ui.help;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.freestylelibre.app.pl.R;

/** Explains the alarms, opened from the alarms-unavailable notification. */
public class AlarmTutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.alarm_tutorial_text);
        setContentView(text);
    }
}
