/*
 * Lists the five alarm kinds; each index equals its ordinal, so it runs 0 to 4.
 */
package unnamed;

/** The alarm kinds. The order is fixed, as each kind's position is sent in intents. */
public enum AlarmType {
    HIGH_GLUCOSE, LOW_GLUCOSE, FIX_LOW_GLUCOSE, SIGNAL_LOSS, ALARMS_UNAVAILABLE;

    /** The position sent as the NOTIFICATION_TYPE extra. */
    public final int index = ordinal();
}
