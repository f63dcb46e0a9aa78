package unnamed;

/** The alarm kinds. The service switches on ordinals, so the order is fixed. */
public enum AlarmType {
    HIGH_GLUCOSE, LOW_GLUCOSE, FIX_LOW_GLUCOSE, SIGNAL_LOSS, ALARMS_UNAVAILABLE;

    /** The position sent as the NOTIFICATION_TYPE extra. */
    public final int index = ordinal();
}
