/*
 * Holds three signal-loss flags, all false until set; AlarmRepository.clearAlarm updates them and
 * the test runner prints them.
 */
package com.torvodor.app.database;

public class AlarmsStateEntity {
    public boolean isSignalLossAlarmUserDismissed;
    public boolean isSignalLossEpisodeOngoing;
    public boolean isSignalLossAlarmCleared;

    @Override
    public String toString() {
        return "signal loss: user dismissed " + isSignalLossAlarmUserDismissed + ", episode ongoing "
                + isSignalLossEpisodeOngoing + ", cleared " + isSignalLossAlarmCleared;
    }
}
