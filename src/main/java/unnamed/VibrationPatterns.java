/*
 * The leading 0 means no delay, so the whole pattern lasts 3200 ms.
 */
package unnamed;

public final class VibrationPatterns {

    /** Off and on times in ms: three long pulses. */
    public static final long[] ALARM = {0, 800, 400, 800, 400, 800};
}
