/*
 * Keeps sound choices and signal-loss flags in static fields shared by the whole process, plus one
 * AlarmRepository per instance, reached through AppComponent's single AlarmsManager.
 */
package com.torvodor.app.core.alarms;

import com.torvodor.app.database.AlarmsStateEntity;

import unnamed.AlarmRepository;

public class AlarmsManager {

    /** Which sound each alarm plays: 0, the default, is the app's own, any other the system's. */
    public static final class SoundSettings {
        public int highGlucoseSound;
        public int lowGlucoseSound;
        public int signalLossSound;
    }

    public static final SoundSettings soundSettings = new SoundSettings();
    /**
     * Static, so a new AppComponent does not reset these flags.
     */
    public static final AlarmsStateEntity alarmsState = new AlarmsStateEntity();

    public final AlarmRepository repository = new AlarmRepository();

    public static long now() {
        return System.currentTimeMillis();
    }
}
