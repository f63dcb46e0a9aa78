/*
 * Records, per alarm type, when an alarm was cleared or dismissed and whether the user cleared it,
 * plus the last reschedule time and whether an alarm was stopped. Clearing the signal-loss alarm
 * also updates the shared AlarmsManager.alarmsState flags.
 */
package unnamed;

import com.torvodor.app.core.alarms.AlarmsManager;
import com.torvodor.app.database.AlarmsStateEntity;

import java.util.EnumMap;

/** Alarm state, kept in memory for the running app. */
public class AlarmRepository {

    public final EnumMap<AlarmType, Long> clearedAt = new EnumMap<>(AlarmType.class);
    public final EnumMap<AlarmType, Boolean> userCleared = new EnumMap<>(AlarmType.class);
    public final EnumMap<AlarmType, Long> dismissedAt = new EnumMap<>(AlarmType.class);
    /** When alarms were last rescheduled from, 0 before that. */
    public long rescheduledFrom;
    public boolean alarmStopped;

    /**
     * Repeated calls for a type overwrite its earlier time and flag; only SIGNAL_LOSS also marks
     * the shared state cleared and ends its episode.
     */
    public void clearAlarm(AlarmType type, long time, boolean isUserCleared) {
        clearedAt.put(type, time);
        userCleared.put(type, isUserCleared);
        if (type == AlarmType.SIGNAL_LOSS) {
            AlarmsStateEntity state = AlarmsManager.alarmsState;
            state.isSignalLossAlarmCleared = true;
            state.isSignalLossEpisodeOngoing = false;
        }
    }

    public void dismissAlarm(AlarmType type, long time) {
        dismissedAt.put(type, time);
    }

    public void rescheduleAlarms(long time) {
        rescheduledFrom = time;
    }

    /**
     * No method here sets it back to false.
     */
    public void stopAlarm() {
        alarmStopped = true;
    }

    @Override
    public String toString() {
        return "cleared " + clearedAt + ", user cleared " + userCleared + ", dismissed " + dismissedAt
                + ", rescheduled from " + rescheduledFrom + ", alarm stopped " + alarmStopped;
    }
}
