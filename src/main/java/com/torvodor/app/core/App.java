/*
 * Sets up process-wide state at start. It builds the single AppComponent that other code reads
 * through App.component, then registers the five alarm notification channels, all at high
 * importance. The channel ids are plain strings that must match the ids used when alarms are
 * posted and when channels are checked, as in DeviceUtils and the tests.
 */
package com.torvodor.app.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.freestylelibre.app.pl.R;

import unnamed.AppComponent;

public class App extends Application {

    /**
     * Null until onCreate assigns it, and assigned afresh on each onCreate.
     */
    public static AppComponent component;
    /** While set, the alarm service skips its work. */
    public static volatile boolean isRestarting = false;
    /** Whether the app shows glucose values. */
    public static boolean glucoseEnabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        component = new AppComponent(this);
        NotificationManager manager = getSystemService(NotificationManager.class);
        createChannel(manager, "highGlucoseAlarmChannelId", R.string.channel_high_glucose);
        createChannel(manager, "lowGlucoseAlarmChannelId", R.string.channel_low_glucose);
        createChannel(manager, "fixedLowGlucoseAlarmChannelId", R.string.channel_fixed_low_glucose);
        createChannel(manager, "signalLossAlarmChannelId", R.string.channel_signal_loss);
        createChannel(manager, "errorsChannelId", R.string.channel_errors);
    }

    private void createChannel(NotificationManager manager, String id, int nameId) {
        manager.createNotificationChannel(new NotificationChannel(id, getString(nameId), NotificationManager.IMPORTANCE_HIGH));
    }
}
